/*
 * Keeps the editor's shared display settings in step with the preference store. propertyChange
 * receives each preference change event and matches its key against a fixed set of names. It
 * writes the new grid spacing, font, color or connection width into the static fields of
 * StrutsConstants, then asks the editor or its config diagram to refresh. Fonts and colors come
 * through getFontData and getColor, which take the value from the event when it has the expected
 * type and otherwise read it back from the store given at construction. Keys that match no branch
 * are ignored.
 */
package com.privavik.eclipse.struts.editor.modeler.model;

import com.privavik.eclipse.struts.editor.modeler.core.StrutsConstants;
import com.privavik.eclipse.struts.editor.modeler.core.StrutsEditor;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.SnapToGrid;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

/**
 * Handles preference changes.
 *
 */
public class ModelerPreferenceChangeListener implements IPropertyChangeListener {

    /**
     * Editor whose graphical viewer, grid and config diagram are refreshed after each matched
     * change.
     */
    StrutsEditor editor;
    /**
     * Store that getFontData and getColor read when the event's new value is not of the type they
     * cast it to.
     */
    IPreferenceStore store;
    
    public ModelerPreferenceChangeListener(StrutsEditor editor, 
                                                    IPreferenceStore store) {
        this.editor = editor;
        this.store = store;
    }
    
    /**
     * Keys are compared exactly and checked in order, and the first match wins. Each branch first
     * replaces a shared value in StrutsConstants and then triggers the matching refresh.
     */
    public void propertyChange(PropertyChangeEvent event) {
        String property = event.getProperty();

        // The single spacing value is used for both axes, so a spacing of 12 gives a 12 x 12 grid.
        // The new value is read from its text, an Integer or a String alike.
        if(property.equals("Grid Spacing"))
        {
            // Text that is not a whole number makes Integer.valueOf throw NumberFormatException
            // out of this method before the viewer property is set.
            Integer spacing = Integer.valueOf(String.valueOf(event.getNewValue()));
            editor.getGraphicalViewer().setProperty(
                        SnapToGrid.PROPERTY_GRID_SPACING, 
                        new Dimension(spacing.intValue(), spacing.intValue()));
        }

        else if (property.equals("Title Font"))
        {
            // Title, detail and connection fonts each replace the shared Font with one built from
            // the resolved FontData, then call the matching update method on the config diagram.
            StrutsConstants.titleFont = new Font(null, 
                                                 getFontData(event, "Title Font"));
            editor.getConfigDiagram().updateTitleFont();
            
        }

        else if (property.equals("Detail Font"))
        {
            StrutsConstants.detailFont = new Font(null, 
                    getFontData(event, "Detail Font"));
            editor.getConfigDiagram().updateDetailFont();
        }
        else if (property.equals("Connection Font"))
        {
            StrutsConstants.connectionFont = new Font(null, 
            getFontData(event, "Connection Font"));
            editor.getConfigDiagram().updateConnectionFont();
        }
    
        else if (property.equals("Action Title Color")) {
            // The code passed to updateNodeColors matches the node type codes StrutsActivity uses:
            // 4 actions, 5 action forwards, 6 globals, 3 XML, 2 JSP, 1 HTML and 0 other pages. The
            // Title and Detail keys of one kind refresh the same code.
            StrutsConstants.ACTION_LABEL_COLOR = 
            new Color(null, getColor(event, property));
            editor.getConfigDiagram().updateNodeColors(4);
        }
            
        else if (property.equals("Action Detail Color")) {
            StrutsConstants.ACTION_DETAIL_COLOR = 
            new Color(null, getColor(event, property));
            editor.getConfigDiagram().updateNodeColors(4);
        }

        else if (property.equals("Action Forward Title Color")) {
            StrutsConstants.ACTION_FORWARD_LABEL_COLOR = 
            new Color(null, getColor(event, property));
            editor.getConfigDiagram().updateNodeColors(5);
        }
            
        else if (property.equals("Action Forward Detail Color")) {
            StrutsConstants.ACTION_FORWARD_DETAIL_COLOR = 
            new Color(null, getColor(event, property));
            editor.getConfigDiagram().updateNodeColors(5);
        }

        else if (property.equals("Global Title Color")) {
            StrutsConstants.GLOBAL_LABEL_COLOR = 
            new Color(null, getColor(event, property));
            editor.getConfigDiagram().updateNodeColors(6);
        }
            
        else if (property.equals("Global Detail Color")) {
            StrutsConstants.GLOBAL_DETAIL_COLOR = 
            new Color(null, getColor(event, property));
            editor.getConfigDiagram().updateNodeColors(6);
        }

        else if (property.equals("XML Title Color")) {
            StrutsConstants.XML_LABEL_COLOR = 
            new Color(null, getColor(event, property));
            editor.getConfigDiagram().updateNodeColors(3);
        }
            
        else if (property.equals("XML Detail Color")) {
            StrutsConstants.XML_DETAIL_COLOR = 
            new Color(null, getColor(event, property));
            editor.getConfigDiagram().updateNodeColors(3);
        }

        else if (property.equals("JSP Title Color")) {
            StrutsConstants.JSP_LABEL_COLOR = 
            new Color(null, getColor(event, property));
            editor.getConfigDiagram().updateNodeColors(2);
        }
            
        else if (property.equals("JSP Detail Color")) {
            StrutsConstants.JSP_DETAIL_COLOR = 
            new Color(null, getColor(event, property));
            editor.getConfigDiagram().updateNodeColors(2);
        }
    
        else if (property.equals("HTML Title Color")) {
            StrutsConstants.HTML_LABEL_COLOR = 
            new Color(null, getColor(event, property));
            editor.getConfigDiagram().updateNodeColors(1);
        }
            
        else if (property.equals("HTML Detail Color")) {
            StrutsConstants.HTML_DETAIL_COLOR = 
            new Color(null, getColor(event, property));
            editor.getConfigDiagram().updateNodeColors(1);
        }
    
        else if (property.equals("Other Title Color")) {
            StrutsConstants.PAGE_LABEL_COLOR = 
            new Color(null, getColor(event, property));
            editor.getConfigDiagram().updateNodeColors(0);
        }
            
        else if (property.equals("Other Detail Color")) {
            StrutsConstants.PAGE_DETAIL_COLOR = 
            new Color(null, getColor(event, property));
            editor.getConfigDiagram().updateNodeColors(0);
        }
            
        else if (property.equals("Connection Color"))
        {
            // Connection color, like connection width below, goes into the shared constants and is
            // refreshed through the diagram's connection update methods.
            StrutsConstants.CONNECTION_COLOR = 
            new Color(null, getColor(event, property));
            editor.getConfigDiagram().updateConnectionColors();
        }

        else if (property.equals("Connection Width"))
        {      
            // Width expects the new value as a String holding a decimal integer, e.g. "2" sets a
            // width of 2; other text makes parseInt throw NumberFormatException.
            StrutsConstants.CONNECTION_WIDTH = 
            Integer.parseInt((String) event.getNewValue());
            editor.getConfigDiagram().updateConnectionWidth();
        }

        else if (property.equals("Grid Color"))
        {
            StrutsConstants.GRID_COLOR = 
            new Color(null, getColor(event, property));
            // The grid belongs to the editor's viewer, so its color is refreshed through the
            // editor rather than the config diagram.
            editor.updateGridColor();
        }
    }

    /**
     * Resolves the font for a font key. The property argument is used only for the store lookup,
     * so it must be the same key the event carries.
     */
    private FontData getFontData(PropertyChangeEvent event, String property) 
    {
        FontData data = null;
        try
        {
            // Only the first entry of the FontData array is used, so a font stored with several
            // entries keeps just that one.
            data = ((FontData[]) event.getNewValue())[0];
        }
        catch (ClassCastException e)
        {
            // new value is not a FontData array, read it from the store
            data = PreferenceConverter.getFontData(store, property);
        }
        return data;
    }

    /**
     * Resolves the color for a color key. An RGB new value is returned as is; any other type fails
     * the cast and the value stored under the same key is returned instead.
     */
    private RGB getColor(PropertyChangeEvent event, String property) {
        RGB color = null;
        try
        {
            color = (RGB) event.getNewValue();
        }
        catch (ClassCastException e)
        {
            // new value is not an RGB, read it from the store
            color = PreferenceConverter.getColor(store, property);
        }
        return color;
    }
}
