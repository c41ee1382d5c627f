/*
 * Provides the shared base for the Struts config editing pages: a page lives inside a ConfigDialog
 * given through setDialog, and createControl lays out a message row (icon plus wrapping read-only
 * text) above a grid composite that each subclass fills with its own fields. Field events from
 * every subclass field reach the page through the one TypeFieldsAdapter, which forwards them to
 * the abstract typePage* and listAdapterSelectionChanged hooks, where subclasses validate and
 * report through setMessage. chooseType opens a class picker over the Java project owning the
 * selected project's first source root. selectedIndex holds the edited element's position in
 * attributeList, or -1 when creating a new one.
 */
package com.privavik.eclipse.struts.dialogs;

import com.privavik.eclipse.core.portability.NewWizardMessages;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;

import org.easystruts.eclipse.EasyStrutsPlugin;
import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.easystruts.struts.config.ConfigWriter;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.ui.dialogs.TypeSelectionDialog2;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

public abstract class ConfigDialogPage extends DialogPage {
    
    /**
     * Owning dialog; it has to be set before any field event arrives, because updateButtons and
     * the subclasses' validation both call getDialog().getOKButton().
     */
    private ConfigDialog dialog;

    /**
     * Last text handed to showMessage; a null message is stored as empty, and the value is
     * compared with the next one to skip redundant widget updates.
     */
    private String message= ""; //$NON-NLS-1$
    
    private Label messageImageLabel;
    private Text messageLabel;
    /**
     * Icon currently shown, compared by reference with the new icon in showMessage.
     */
    private Image messageImage;
    
    /**
     * While true, showMessage still records the new text and icon but leaves the widgets
     * untouched.
     */
    private boolean showingError;

    /**
     * A single adapter instance serves as button, change and list listener for every field a
     * subclass registers.
     */
    protected TypeFieldsAdapter adapter = new TypeFieldsAdapter();

    protected boolean editMode;
    
    /**
     * Position of the edited element in attributeList, or -1 for a new element; subclasses pass it
     * on to their config's validate.
     */
    protected int selectedIndex;
    
    protected ListDialogField attributeList;
    
    public ConfigDialogPage(String title, ConfigWriter cfg, ListDialogField attributeList, boolean editMode) {
        super(title);
        this.attributeList = attributeList;
        this.editMode = editMode;
        // In edit mode the index comes from looking cfg up in attributeList; a new element starts
        // at -1.
        if(this.editMode) {
            selectedIndex = attributeList.getIndexOfElement(cfg);
        } else {
            selectedIndex = -1;
        }
    }

    public void setDialog(ConfigDialog dialog) {
        this.dialog = dialog;
    }
    
    public ConfigDialog getDialog() {
        return dialog;
    }
    
    /**
     * Disables OK until a later validation enables it, and relabels it as an update button when an
     * existing element is edited (selectedIndex not -1); nothing happens while the OK button does
     * not exist yet.
     */
    public void updateButtons() {
        Button okButton = getDialog().getOKButton();
        if(okButton!=null) {
            okButton.setEnabled(false);
            if(selectedIndex!=-1)
                okButton.setText(Messages.button_update);
        }
    }
    
    protected abstract void typePageChangeControlPressed(DialogField field);
    protected abstract void typePageCustomButtonPressed(DialogField field, int index);
    protected abstract void typePageDialogFieldChanged(DialogField field);
    protected abstract void listAdapterSelectionChanged(DialogField field);
    protected abstract ConfigWriter getConfig();
    protected abstract void update();

    /**
     * The IListAdapter methods taking a ListDialogField have empty bodies; only the DialogField
     * overloads and changeControlPressed forward to the page's hooks.
     */
    private class TypeFieldsAdapter implements IStringButtonAdapter, IDialogFieldListener, IListAdapter {

        // -------- IStringButtonAdapter
        public void changeControlPressed(DialogField field) {
            ConfigDialogPage.this.typePageChangeControlPressed(field);
        }

        // -------- IListAdapter
        public void customButtonPressed(ListDialogField field, int index) {
        }

        public void selectionChanged(ListDialogField field) {
        }
        
        public void doubleClicked(ListDialogField field) {
        }

        // -------- IDialogFieldListener
        public void dialogFieldChanged(DialogField field) {
            ConfigDialogPage.this.typePageDialogFieldChanged(field);
        }
        
        public void customButtonPressed(DialogField field, int index) {
            ConfigDialogPage.this.typePageCustomButtonPressed(field, index);
        }
        
        public void selectionChanged(DialogField field) {
            ConfigDialogPage.this.listAdapterSelectionChanged(field);
        }

    }
    
    /**
     * Maps null config values to empty text so the fields can be filled without null checks.
     */
    protected String getString(String str) {
        return str==null?"":str;
    }
    
    protected void createSeparator(Composite parent, int numColumns) {
        Separator separator= new Separator(SWT.SEPARATOR | SWT.HORIZONTAL);
        // Spacing is one character line high, converted with the dialog units that createControl
        // sets up.
        separator.doFillIntoGrid(parent, numColumns, convertHeightInCharsToPixels(1));
    }
    
    /**
     * Thirty character widths in pixels; like every conversion here it relies on
     * initializeDialogUnits having run, which createControl does first.
     */
    protected int getMaxFieldWidth() {
        return convertWidthInCharsToPixels(30);
    }
    
    protected int getMaxFieldWidth(int w) {
        return convertWidthInCharsToPixels(w);
    }
    
    protected IType chooseType() {
        return chooseType(null);
    }
    
    /**
     * Returns null when no source root is found or the picker is cancelled; a non-null validator
     * is installed to check the picker's selection.
     */
    protected IType chooseType(ISelectionStatusValidator validator) {
        IPackageFragmentRoot rootToUse= getPackageFragmentRoot();
        if (rootToUse == null) {
            return null;
        }
        // The scope is the whole Java project of that root, not only the root itself, and the
        // picker lists classes only.
        IJavaSearchScope scope= SearchEngine.createJavaSearchScope(new IJavaElement[] { rootToUse.getJavaProject() });
        TypeSelectionDialog2 dialog= new TypeSelectionDialog2(EasyStrutsPlugin.getActiveWorkbenchShell(), false, EasyStrutsPlugin.getActiveWorkbenchWindow(), scope, IJavaSearchConstants.CLASS);
        dialog.setTitle(NewWizardMessages.NewTypeWizardPage_SuperClassDialog_title); 
        dialog.setMessage(NewWizardMessages.NewTypeWizardPage_SuperClassDialog_message); 
        if (validator != null) {
            dialog.setValidator(validator);
        }
        if (dialog.open() == Window.OK) {
            return (IType) dialog.getFirstResult();
        }
        return null;
    }
    
    /**
     * Takes the first root of source kind in the selected Java project; it returns null when there
     * is none or when the Java model throws, in which case the exception is logged.
     */
    private IPackageFragmentRoot getPackageFragmentRoot() {
		IPackageFragmentRoot fragmentRoot = null;
		try {
			IJavaProject project = ProjectEclipseUtils.getSelectedJavaProject(); 
			IPackageFragmentRoot[] roots = project.getPackageFragmentRoots();
			for (int i = 0 ; i < roots.length ; i++) {
				if (roots[i].getKind() == IPackageFragmentRoot.K_SOURCE) {
					fragmentRoot = roots[i];
					break;
				}
			}
		} catch (JavaModelException e) {
		    StrutsPlugin.getDefault().log(e);
		}
		return fragmentRoot;
    }   
    
    /**
     * Set the message for the dialog.
     * 
     * @param newMessage
     *            the message for the dialog, or <code>null</code> to clear
     *            
     *@param type Severity of the message
     */
    public void setMessage(String newMessage, int type) {
        // Picks the standard JFace dialog icon for the severity; NONE or an unknown type leaves
        // the icon null, and a null message also ends with no icon.
        Image messageImage = null;
        switch (type) {
        case IMessageProvider.NONE:
            if (newMessage != null)
                messageImage = null;
            break;
        case IMessageProvider.ERROR:
            if (newMessage != null)
                messageImage = JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR); //$NON-NLS-1$
            break;
        case IMessageProvider.WARNING:
            if (newMessage != null)
                messageImage = JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_WARNING); //$NON-NLS-1$
            break;
        case IMessageProvider.INFORMATION:
            if (newMessage != null)
                messageImage = JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_INFO); //$NON-NLS-1$
            break;
        }
        showMessage(newMessage, messageImage);
    }

    /**
     * The update is skipped only when both text and icon are unchanged; a null newMessage never
     * equals the stored string, so clearing always reaches the widgets, e.g. setMessage(null,
     * NONE) twice updates both times.
     */
    private void showMessage(String newMessage, Image newImage) {
		// allow null for clearing the message
		if (message.equals(newMessage)) {
			// avoid flickering when
			// same message and hasn't changed
			if (messageImage == newImage) {
				return;
			}
		}
		message = newMessage;
		if (message == null) {
			message = ""; //$NON-NLS-1$
		}
		// A leading space separates the text from the icon when one is shown; the tooltip below
		// gets the text without it.
		String shownMessage = newImage == null ? message : " " + message; //$NON-NLS-1$
		messageImage = newImage;
		// update status controls
		if (!showingError) {
			updateMessage(shownMessage);
			messageImageLabel.setImage(messageImage);
			boolean imageVisible = messageImage != null;
			messageImageLabel.setVisible(imageVisible);
			messageLabel.setToolTipText(message);
		}
	}
	
	private void updateMessage(String text) {
		if (text != null) {
			// single-line text gets a second, blank line appended
			int loc = text.indexOf('\n');
			if (loc == -1) {
			    // Keeping the text at two lines, like the initial text set in createControl, stops
			    // the message row from changing height between messages.
			    text += "\n "; //$NON-NLS-1$
			}				
		}
		messageLabel.setText(text);
	}    
    
    /**
     * Has to run before the subclass adds its fields, since it sets up dialog units and creates
     * the widgets setMessage writes to; it returns the grid composite with numColumns columns, and
     * the caller still calls setControl itself.
     */
    public Composite createControl(Composite parent, int numColumns) {
        initializeDialogUnits(parent);
        
        Composite superComp = new Composite(parent, SWT.NONE);
        superComp.setLayout(new RowLayout(SWT.VERTICAL));
        
        Composite mainComp = new Composite(superComp, SWT.NONE);
        mainComp.setLayout(new RowLayout(SWT.HORIZONTAL));
        
        messageImageLabel = new Label(mainComp, SWT.LEFT);
        // A fixed 16x16 slot, so hiding the icon does not shift the text sideways.
        messageImageLabel.setLayoutData(new RowData(16, 16));

        messageLabel = new Text(mainComp, SWT.WRAP|SWT.READ_ONLY);
        messageLabel.setText("\n"); //$NON-NLS-1$
        messageLabel.setFont(JFaceResources.getDialogFont());
        // Fixed 300-pixel width; height -1 leaves the height to the wrapped text.
        messageLabel.setLayoutData(new RowData(300, -1));
        
        Composite client = new Composite(superComp, SWT.NONE);
        
        GridLayout gl = new GridLayout();
        gl.numColumns = numColumns;
        client.setLayout(gl);
        
        return client;
    }
    
}
