package com.privavik.eclipse.struts.editor.modeler.ui;

import com.privavik.eclipse.struts.StrutsPlugin;

import org.eclipse.gef.ui.palette.DefaultPaletteViewerPreferences;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Provides properties of the palette viewer that can be altered by the user.
 * 
 */
public class StrutsPaletteViewerPreferences extends DefaultPaletteViewerPreferences {
    /**
     * Initialised with the field so it already exists when the constructor registers it.
     */
    private PreferenceStoreListener listener = new PreferenceStoreListener();

    public StrutsPaletteViewerPreferences() {
        // Registered on the plug-in's store, so changes made there through any path reach this
        // viewer via the listener.
        StrutsPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(listener);
    }

    public int getLayoutSetting() {
        // The layout is kept in the plug-in's preference store under this key, so every palette
        // that reads it sees the same value.
        return StrutsPlugin.getDefault().getPreferenceStore().getInt("Layout Setting");
    }

    public void setLayoutSetting(int layoutSetting) {
        StrutsPlugin.getDefault().getPreferenceStore().setValue("Layout Setting", layoutSetting);
    }

    /**
     * Listens to changes in the plug-in's preference store and notifies the
     * viewer when this occurs.
     */
    private class PreferenceStoreListener implements IPropertyChangeListener {
        /**
         * Forwards only the property name; the superclass decides which palette setting changed
         * and notifies its listeners.
         */
        public void propertyChange(PropertyChangeEvent event) {
            handlePreferenceStorePropertyChanged(event.getProperty());
        }// propertyChange
    }// PreferenceStoreListener
}// StrutsPaletteViewerPreferences
