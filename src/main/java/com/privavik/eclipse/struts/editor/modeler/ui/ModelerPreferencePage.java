/*
 * Preference page for the Struts diagram editor, backed by the plug-in's preference store.
 * createFieldEditors builds the groups and registers each editor with addField, so the inherited
 * page loads, resets and stores them. createContents runs that step through the superclass and
 * then fixes column counts and spans, because the editors sit in nested composites rather than in
 * one flat grid. The node colour editors live on seven pages of a PageBook, and the stored "Node
 * Type" value chooses the visible page, both at start and whenever the combo changes in
 * propertyChange.
 */
package com.privavik.eclipse.struts.editor.modeler.ui;

import com.privavik.eclipse.modeling.ui.SingleLineRadioGroupFieldEditor;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;

import com.privavik.eclipse.modeling.ui.ComboFieldEditor;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FontFieldEditor;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.part.PageBook;

/**
 * This class represents a preference page that is contributed to the Preferences
 * dialog. By sub-classing <samp>FieldEditorPreferencePage</samp>, we can use the
 * field support built into JFace that allows us to create a page that is small
 * and knows how to save, restore and apply itself.
 * <p>
 * This page is used to modify preferences only. They are stored in the preference
 * store that belongs to the main plug-in class. That way, preferences can
 * be accessed directly via the preference store.
 */

public class ModelerPreferencePage
    extends FieldEditorPreferencePage
    implements IWorkbenchPreferencePage {

    private TabFolder tabFolder;
    private TabItem gridTabItem;
    private TabItem nodeTabItem;
    private BooleanFieldEditor gridVisibility;
    private BooleanFieldEditor snap;
    private BooleanFieldEditor acConnectionAutoApply;
    private BooleanFieldEditor disableDesigner;
    private IntegerFieldEditor gridSpacing;
    private IntegerFieldEditor acConnectionMaxConnects;
    private FontFieldEditor titleFont;
    private FontFieldEditor detailFont;
    private FontFieldEditor connectionFont;
    private ColorFieldEditor globalTitleColor;
    private ColorFieldEditor globalDetailColor;
    private ColorFieldEditor actionTitleColor;
    private ColorFieldEditor actionDetailColor;
    private ColorFieldEditor actionForwardTitleColor;
    private ColorFieldEditor actionForwardDetailColor;
    private ColorFieldEditor xmlTitleColor;
    private ColorFieldEditor xmlDetailColor;
    private ColorFieldEditor jspTitleColor;
    private ColorFieldEditor jspDetailColor;
    private ColorFieldEditor htmlTitleColor;
    private ColorFieldEditor htmlDetailColor;
    private ColorFieldEditor otherTitleColor;
    private ColorFieldEditor otherDetailColor;
    private ColorFieldEditor connectionColor;
    private ColorFieldEditor gridColor;
    /**
     * Combo whose stored value is a node type id from 0 to 6; it selects the visible page of
     * nodeBook and is preserved across performDefaults.
     */
    private ComboFieldEditor nodeType;
    private ComboFieldEditor connectionWidthPref;
    private SingleLineRadioGroupFieldEditor startMode;
    private Group fontGroup;
    private Group nodeGroup;
    private Group gridGrp;
    private Group connectionGroup;
    private Group acConnectionGroup;
    private Composite gridGroup;
    private Composite gridComposite;
    private Composite gridComp;
    private Composite acConnectionComposite;
    /**
     * Holds one composite per node type, each with a title and a detail colour editor; only the
     * page last passed to showPage is visible.
     */
    private PageBook nodeBook;
    private Composite actionForwardPage;
    private Composite actionPage;
    private Composite globalPage;
    private Composite xmlPage;
    private Composite jspPage;
    private Composite htmlPage;
    private Composite otherPage;

    public ModelerPreferencePage() {
        // In GRID style the superclass sets the column count of the editor parent to the widest
        // editor's number of controls; createContents overrides that count afterwards.
        super(FieldEditorPreferencePage.GRID);
        // Every editor added below reads and writes this store under its key string.
        setPreferenceStore(StrutsPlugin.getDefault().getPreferenceStore());
    }

    /**
     * Creates page contents.
     *
     * @param parent The parent for this page's components.
     * @return The created control.
     */
    protected Control createContents(Composite parent) {

         // The superclass creates the field editor parent, calls createFieldEditors, adjusts the
         // grid and loads the stored values, so every field used below is already assigned.
         Control control = super.createContents(parent);

         ((GridLayout)((Composite)control).getLayout()).numColumns = 1;

         // With the page grid forced to one column just above, each group stacks as a full-width
         // row, and the editors inside nested composites are filled again for the two columns
         // their own composites use.
         gridSpacing.fillIntoGrid(gridComposite, 2);
         gridColor.fillIntoGrid(gridComposite, 2);

         nodeGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

         ((GridLayout)nodeGroup.getLayout()).numColumns = 2;
         // Label and combo take one column each, and the combo is then stretched across the group.
         nodeType.fillIntoGrid(nodeGroup, 2);
         nodeType.getComboBoxControl(nodeGroup).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
         // The page book spans both columns, so the colour pages sit under the type combo.
         GridData gd = new GridData();
         gd.horizontalSpan = 2;
         nodeBook.setLayoutData(gd);

         // Each colour page gets its header and body editors laid out in two columns: a label and
         // a colour button.
         actionForwardTitleColor.fillIntoGrid(actionForwardPage, 2);
         actionForwardDetailColor.fillIntoGrid(actionForwardPage, 2);
         actionTitleColor.fillIntoGrid(actionPage, 2);
         actionDetailColor.fillIntoGrid(actionPage, 2);
         globalTitleColor.fillIntoGrid(globalPage, 2);
         globalDetailColor.fillIntoGrid(globalPage, 2);
         xmlTitleColor.fillIntoGrid(xmlPage, 2);
         xmlDetailColor.fillIntoGrid(xmlPage, 2);
         jspTitleColor.fillIntoGrid(jspPage, 2);
         jspDetailColor.fillIntoGrid(jspPage, 2);
         htmlTitleColor.fillIntoGrid(htmlPage, 2);
         htmlDetailColor.fillIntoGrid(htmlPage, 2);
         otherTitleColor.fillIntoGrid(otherPage, 2);
         otherDetailColor.fillIntoGrid(otherPage, 2);

         // Three columns, because a font editor shows a label, a preview of the chosen font and a
         // change button.
         titleFont.fillIntoGrid(fontGroup, 3);
         detailFont.fillIntoGrid(fontGroup, 3);
         fontGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

         // The stored id picks the initial colour page; an id outside 0 to 6 shows no page until
         // the combo changes.
         showPage(getPreferenceStore().getInt("Node Type"));

         return control;
    }

    /**
     * Creates the preference controls.
     */
    public void createFieldEditors() {

        // All groups below are children of the field editor parent and appear in creation order:
        // edit modes, node colours, fonts, connections, then grid.
        Composite parent = getFieldEditorParent();
        parent.setLayoutData(new GridData(GridData.FILL_BOTH));

        Group grpComp = new Group(parent, SWT.NULL);
        grpComp.setText(Messages.ModelerPreferencePage_groupbox_edit_modes);
        grpComp.setLayout(new GridLayout());
        grpComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // startMode is added to this same composite further down, so the edit modes group holds
        // both the designer checkbox and the start mode radios.
        Composite groupBoxComp = new Composite(grpComp, SWT.NULL);
        groupBoxComp.setLayout(new GridLayout(3, false));
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        groupBoxComp.setLayoutData(gridData);

        disableDesigner = new BooleanFieldEditor(
            "Disable Designer",
            Messages.ModelerPreferencePage_label_disable_design_mode,
            groupBoxComp);
        addField(disableDesigner);

        nodeGroup = new Group(parent, SWT.NULL);
        nodeGroup.setText(Messages.ModelerPreferencePage_groupbox_colors);
        nodeGroup.setLayout(new GridLayout());
        nodeGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Values are the node type ids used by showPage
        String[][] nodeTypeValues = new String[][] {
                  {Messages.ModelerPreferencePage_combo_action_forward,
                   Integer.toString(5)},
                  {Messages.ModelerPreferencePage_combo_action,
                   Integer.toString(4)},
                  {Messages.ModelerPreferencePage_combo_global_forward,
                   Integer.toString(6)},
                  {"JSP", Integer.toString(2)},
                  {"HTML", Integer.toString(1)},
                  {"XML", Integer.toString(3)},
                  {Messages.ModelerPreferencePage_combo_other,
                   Integer.toString(0)}
        };
        // The editor stores the second entry of the chosen row, so picking "JSP" stores "2", which
        // propertyChange and createContents turn into the JSP colour page.
        nodeType = new ComboFieldEditor("Node Type",
                                        Messages.ModelerPreferencePage_combo_type,
                                        nodeTypeValues,
                                        nodeGroup);
        addField(nodeType);

        // Must exist before createNodePages, which creates the seven colour pages as its children.
        nodeBook = new PageBook(nodeGroup, SWT.NULL);
        createNodePages();

        fontGroup = new Group(parent, SWT.NULL);
        fontGroup.setText(Messages.ModelerPreferencePage_groupbox_fonts);
        fontGroup.setLayout(new GridLayout());
        fontGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        titleFont = new FontFieldEditor(
            "Title Font",
            Messages.ModelerPreferencePage_label_titles,
            fontGroup);
        addField(titleFont);
        detailFont = new FontFieldEditor(
            "Detail Font",
            Messages.ModelerPreferencePage_label_details,
            fontGroup);
        addField(detailFont);

        connectionGroup = new Group(parent, SWT.NULL);
        connectionGroup.setText(Messages.ModelerPreferencePage_groupbox_basic_connections);
        connectionGroup.setLayout(new GridLayout(3, false));
        connectionGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Label and stored value are the same digit, so the store holds "1", "2" or "3".
        String[][] connectionWidthChoice = new String[][] {
                  {"1", "1"},
                  {"2", "2"},
                  {"3", "3"}
        };
        connectionWidthPref = new ComboFieldEditor(
            "Connection Width",
            Messages.ModelerPreferencePage_label_width,
            connectionWidthChoice,
            connectionGroup);
        addField(connectionWidthPref);
        connectionColor = new ColorFieldEditor(
            "Connection Color",
            Messages.ModelerPreferencePage_label_color,
            connectionGroup);
        addField(connectionColor);
        connectionFont = new FontFieldEditor(
            "Connection Font",
            Messages.ModelerPreferencePage_label_font,
            connectionGroup);
        addField(connectionFont);

        // Placed in the edit modes composite rather than in a group of its own; it stores "design"
        // or "source" under "startmode".
        startMode = new SingleLineRadioGroupFieldEditor(
            "startmode",
            Messages.ModelerPreferencePage_label_start_mode,
            3,
            new String[][] {
            { Messages.StrutsConfigEditor_text_design_tab, "design" },
            { Messages.StrutsConfigEditor_text_source_tab, "source" } },
            groupBoxComp);
        addField(startMode);

        gridGrp = new Group(parent, SWT.NULL);
        gridGrp.setText(Messages.ModelerPreferencePage_groupbox_grid);
        gridGrp.setLayout(new GridLayout());
        gridGrp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Replaces the layout set just above, keeping one column but adding a five-pixel vertical
        // margin.
        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 5;
        gridGrp.setLayout(layout);
        gridComposite = new Composite(gridGrp, SWT.NULL);
        gridComposite.setLayout(new GridLayout());
        gridComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        gridVisibility = new BooleanFieldEditor(
            "Grid Visibility",
            Messages.ModelerPreferencePage_checkbox_visible_at_start, -1,
         	gridComposite);
        addField(gridVisibility);

        snap = new BooleanFieldEditor(
            "Snap Enabled",
            Messages.ModelerPreferencePage_checkbox_snap_enable_at_start, -1,
            gridComposite);
        addField(snap);
        // The three-character text limit, together with the editor's non-negative integer check,
        // lets only values from 0 to 999 through.
        gridSpacing = new IntegerFieldEditor(
            "Grid Spacing",
            Messages.ModelerPreferencePage_label_spacing,
            gridComposite, 3);
            addField(gridSpacing);
        gridColor = new ColorFieldEditor(
            "Grid Color",
            Messages.ModelerPreferencePage_label_color,
            gridComposite);
            addField(gridColor);
    }

    /**
     * Builds the seven colour pages in the order action forward, action, global, XML, JSP, HTML,
     * other, each pairing a title and a detail editor with distinct keys. Every editor is
     * registered with addField, so editors on hidden pages are still loaded, reset and stored with
     * the rest.
     */
    private void createNodePages() {
        actionForwardPage = new Composite(nodeBook, SWT.NULL);
        actionForwardTitleColor = new ColorFieldEditor(
            "Action Forward Title Color",
            Messages.ModelerPreferencePage_label_header_color,
            actionForwardPage);
        addField(actionForwardTitleColor);
        actionForwardDetailColor = new ColorFieldEditor(
            "Action Forward Detail Color",
            Messages.ModelerPreferencePage_label_body_color,
            actionForwardPage);
        addField(actionForwardDetailColor);

        actionPage = new Composite(nodeBook, SWT.NULL);
        actionTitleColor = new ColorFieldEditor(
            "Action Title Color",
            Messages.ModelerPreferencePage_label_header_color,
            actionPage);
        addField(actionTitleColor);
        actionDetailColor = new ColorFieldEditor(
            "Action Detail Color",
            Messages.ModelerPreferencePage_label_body_color,
            actionPage);
        addField(actionDetailColor);

        globalPage = new Composite(nodeBook, SWT.NULL);
        globalTitleColor = new ColorFieldEditor(
            "Global Title Color",
            Messages.ModelerPreferencePage_label_header_color,
            globalPage);
        addField(globalTitleColor);
        globalDetailColor = new ColorFieldEditor(
            "Global Detail Color",
            Messages.ModelerPreferencePage_label_body_color,
            globalPage);
        addField(globalDetailColor);

        xmlPage = new Composite(nodeBook, SWT.NULL);
        xmlTitleColor = new ColorFieldEditor(
            "XML Title Color",
            Messages.ModelerPreferencePage_label_header_color,
            xmlPage);
        addField(xmlTitleColor);
        xmlDetailColor = new ColorFieldEditor(
            "XML Detail Color",
            Messages.ModelerPreferencePage_label_body_color,
            xmlPage);
        addField(xmlDetailColor);

        jspPage = new Composite(nodeBook, SWT.NULL);
        jspTitleColor = new ColorFieldEditor(
            "JSP Title Color",
            Messages.ModelerPreferencePage_label_header_color,
            jspPage);
        addField(jspTitleColor);
        jspDetailColor = new ColorFieldEditor(
            "JSP Detail Color",
            Messages.ModelerPreferencePage_label_body_color,
            jspPage);
        addField(jspDetailColor);

        htmlPage = new Composite(nodeBook, SWT.NULL);
        htmlTitleColor = new ColorFieldEditor(
            "HTML Title Color",
            Messages.ModelerPreferencePage_label_header_color,
            htmlPage);
        addField(htmlTitleColor);
        htmlDetailColor = new ColorFieldEditor(
            "HTML Detail Color",
            Messages.ModelerPreferencePage_label_body_color,
            htmlPage);
        addField(htmlDetailColor);

        otherPage = new Composite(nodeBook, SWT.NULL);
        otherTitleColor = new ColorFieldEditor(
            "Other Title Color",
            Messages.ModelerPreferencePage_label_header_color,
            otherPage);
        addField(otherTitleColor);
        otherDetailColor = new ColorFieldEditor(
            "Other Detail Color",
            Messages.ModelerPreferencePage_label_body_color,
            otherPage);
        addField(otherDetailColor);
    }

    /**
     * Listen for node type changes.
     *
     * @param event The change event.
     */
    public void propertyChange(PropertyChangeEvent event) {

        // The superclass handles validity changes from any editor; only events from the node type
        // combo switch pages here.
        super.propertyChange(event);

        if (event.getSource().equals(nodeType)) {
            // An unchanged value needs no page switch.
            if (event.getNewValue().equals(event.getOldValue())) {
                return;
            }
            // The new value is the id string from nodeTypeValues; choosing "XML", for example,
            // delivers "3" and shows xmlPage.
            showPage(Integer.parseInt((String)event.getNewValue()));
        }
    }

    /**
     * Brings up the given color page.
     *
     * @param colorType the color type starting from 0
     */
    private void showPage(int colorType) {

        // Cases are the ids in the second column of nodeTypeValues, not combo positions; an id
        // outside 0 to 6 matches no case and leaves the current page as it is.
        switch (colorType) {
            case 0:
                nodeBook.showPage(otherPage);
                break;
            case 1:
                nodeBook.showPage(htmlPage);
                break;
            case 2:
                nodeBook.showPage(jspPage);
                break;
            case 3:
                nodeBook.showPage(xmlPage);
                break;
            case 4:
                nodeBook.showPage(actionPage);
                break;
            case 5:
                nodeBook.showPage(actionForwardPage);
                break;
            case 6:
                nodeBook.showPage(globalPage);
                break;
        }
    }

    /**
     * Prevents the node type from being reset to default if user pushes
     * the reset button
     */
    protected void performDefaults() {

        // This is the combo's row position, not a type id: with the rows as listed, position 3 is
        // the JSP row, whose stored id is 2.
        int preservedType = nodeType.getComboBoxControl(nodeGroup).getSelectionIndex();
        // Resets every editor to its default, including the node type combo.
        super.performDefaults();
        // Puts the combo back at the saved position after the reset; the selection event makes the
        // field editor take that type as its value too.
        nodeType.getComboBoxControl(nodeGroup).select(preservedType);
        nodeType.getComboBoxControl(nodeGroup).notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Nothing is taken from the workbench; the store is set in the constructor.
     */
    public void init(IWorkbench workbench) {}
}
