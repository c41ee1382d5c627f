/*
 * Base for outline view actions that open a Struts creation wizard in a dialog. The workbench
 * calls init and selectionChanged, which store the view part, the selection and the action. run
 * then calls isLicenseValid and checks through validateRunnable that an active StrutsConfigEditor
 * with a StrutsProject exists. Only then does it ask the subclass for a wizard through
 * createWizard and open it with launchWizard. Subclasses pick the wizard class from
 * getStrutsVersion, which reads the version from the active editor's project.
 */
package com.privavik.eclipse.struts.editor.outline;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.eclipse.struts.wizards.NewEasyStrutsWizard;
import com.privavik.struts.easystruts.core.StrutsProject;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

abstract public class BasicOpenWizardActionDelegate 
       implements IViewActionDelegate
{
  
  private IViewPart viewPart;
  private ISelection selection;  
  private IAction action;
  
  protected abstract NewEasyStrutsWizard createWizard();

  public BasicOpenWizardActionDelegate() {
	super();
  }

  public void init(IViewPart view) {
    setViewPart(view);
  }

  public void run(IAction action) {
    // Check if we should proceed.
    isLicenseValid(true);
    // Stops before any wizard is built when no Struts config editor is active or it has no
    // project, so the version createWizard reads normally comes from a real project rather than
    // the default.
    if (!validateRunnable(action)) return;
    NewEasyStrutsWizard wizard = createWizard();
    launchWizard(wizard);
  }
  
  public boolean validateRunnable(IAction action) {
    // Return if there is no active editor.
    StrutsConfigEditor editor = StrutsConfigEditor.getActiveStrutsConfigEditor();
    if (editor == null || !(editor instanceof StrutsConfigEditor))
      return false;
      
    // Return if there is no Struts Project.
    StrutsProject project = editor.getStrutsProject();
    if (project == null) 
      return false;
    return true;
  } 

  public void selectionChanged(IAction action,
		  					   ISelection selection) {
    setSelection(selection);
    setAction(action);
  }
		
  public void launchWizard(final IWizard wizard) {
    Runnable runnable =
      new Runnable() {
        public void run() {
          getSelection();
          
          // Launch the wizard.  
          WizardDialog dlg = new WizardDialog(getShell(), wizard);
          // A JFace Window blocks on open by default, so this returns only after the user closes
          // the wizard.
          dlg.open();
        }
      };       
 
    // Run with a busy cursor.
    BusyIndicator.showWhile(Display.getCurrent(), runnable);
  } 
  
  final boolean isLicenseValid(boolean silentValidation) {
    return vU.A__111164asdfae2342fa(silentValidation);
  }  
  
  public Shell getShell() {
    // The dialog parent is the view part's shell when init supplied a view, and the workbench's
    // active shell otherwise.
    return hasViewPart() ? getViewPart().getSite().getShell() : Util.getActiveShell();
  }

  public boolean hasViewPart() {
    return getViewPart() != null ? true : false;
  }

  public IViewPart getViewPart() {
    return viewPart;
  }

  public void setViewPart(IViewPart viewPart) {
    this.viewPart = viewPart;
  }
  
  public ISelection getSelection() {
    return selection;
  }

  public void setSelection(ISelection selection) {
    this.selection = selection;
  }

  public IAction getAction() {
    return action;
  }

  public void setAction(IAction action) {
    this.action = action;
  }
  
  /**
   * Returns 1 when no Struts config editor is active or it has no project. Each subclass maps 1 to
   * its 1_1 wizard, so this default picks that variant.
   */
  public int getStrutsVersion(){
	  int version = 1;
	  
	  StrutsConfigEditor editor = StrutsConfigEditor.getActiveStrutsConfigEditor();
	  if(editor != null){
		  StrutsProject project = editor.getStrutsProject();
		  if(project != null){
			  version = project.getStrutsVersion();
		  }
	  }
	  
	  return version;
  }
  
}
