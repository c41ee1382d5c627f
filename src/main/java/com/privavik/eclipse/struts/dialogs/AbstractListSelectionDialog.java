/*
 * Base for single-choice filtered list dialogs over Struts config elements. Subclasses supply the
 * elements for a module through getList. createDialogArea builds the message, filter text and
 * list, and when getList throws NoStrutsSupportException a label is shown instead of the filter
 * and list. On OK only the first selected element is kept, and getConfig returns it.
 */
package com.privavik.eclipse.struts.dialogs;

import com.privavik.eclipse.struts.Messages;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.easystruts.NoStrutsSupportException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.AbstractElementListSelectionDialog;
import org.eclipse.ui.dialogs.FilteredList;

public abstract class AbstractListSelectionDialog extends AbstractElementListSelectionDialog {

    private String moduleName;

    /*
     * Sorts strings starting with a lower-case letter after the others, then case-insensitively.
     */
    private static class StringComparator implements Comparator {

        /**
         * Both strings must be non-empty, since charAt(0) throws on an empty one. Example: "abc"
         * vs "Xyz" returns 1, so "Xyz" comes first; "ABC" vs "Abc" tie ignoring case, then
         * compareTo gives 'B' minus 'b', which is negative, so "ABC" comes first.
         */
        public int compare(Object string1, Object string2) {
            String s1 = (String) string1;
            String s2 = (String) string2;

            if (Character.isLowerCase(s1.charAt(0)) && !Character.isLowerCase(s2.charAt(0))) {
                return 1;
            }

            if (Character.isLowerCase(s2.charAt(0)) && !Character.isLowerCase(s1.charAt(0))) {
                return -1;
            }

            int ret = s1.compareToIgnoreCase(s2);

            if (ret == 0) {
                ret = s1.compareTo(s2);
            }
            return ret;
        }
    }

    public AbstractListSelectionDialog(Shell parent, String moduleName) {

        super(parent, new StrutsConfigLabelProvider());

        this.moduleName = moduleName;
    }

    public Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        createMessageArea(composite);
        try {
            // getList runs before the filter and list are created, so when it throws, neither
            // widget exists.
            Object[] elements = getList(moduleName);
            createFilterText(composite);
            createFilteredList(composite);
            setListElements(elements);
        } catch (NoStrutsSupportException e) {
            createLabel(parent, Messages.AbstractListSelectionDialog_label_selection_no_struts_support);
        }
        return composite;
    }

    protected abstract Object[] getList(String moduleName) throws NoStrutsSupportException;

    protected Label createLabel(Composite parent, String text) {
        if (text == null)
            return null;

        Label label = new Label(parent, SWT.NONE);
        label.setText(text);

        return label;
    }

    protected void computeResult() {
        List result = new ArrayList(1);
        // Assumes at least one element is selected; an empty selection would throw an index error
        // here.
        result.add(getSelectedElements()[0]);
        setResult(result);
    }

    public Object getConfig() {
        return getFirstResult();
    }

    protected FilteredList createFilteredList(Composite parent) {
        FilteredList list = super.createFilteredList(parent);

        // fFilteredList is the field that super.createFilteredList has just filled, so this
        // replaces the list's default ordering.
        fFilteredList.setComparator(new StringComparator());

        return list;
    }
}
