/*
 * Supplies text and icons for a tree that mixes workspace resources, Struts model elements,
 * configuration objects and plain strings. Resources go to the wrapped workbench label provider
 * and its decorators. Model elements are named by their path, key or name attribute. Other objects
 * are first tried as ConfigWriter and then matched by type. Images for config objects come from
 * ImageProvider descriptors and are held in a local resource manager, which dispose releases
 * before the superclass.
 */
package com.privavik.eclipse.struts.dialogs;

import com.privavik.eclipse.struts.editor.model.StrutsModelElement;

import org.apache.struts.config.ActionConfig;
import org.apache.struts.config.DataSourceConfig;
import org.apache.struts.config.ExceptionConfig;
import org.apache.struts.config.FormBeanConfig;
import org.apache.struts.config.ForwardConfig;
import org.easystruts.NoStrutsSupportFound;
import org.easystruts.eclipse.EasyStrutsPlugin;
import org.easystruts.eclipse.editor.ImageProvider;
import org.easystruts.struts.config.ActionConfigView;
import org.easystruts.struts.config.ApplicationConfig;
import org.easystruts.struts.config.ConfigWriter;
import org.easystruts.struts.config.ControllerConfig;
import org.easystruts.struts.config.MessageResourcesConfig;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.internal.ui.viewsupport.AppearanceAwareLabelProvider;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class StrutsConfigLabelProvider extends DecoratingLabelProvider {
	/**
	 * Images created through this manager belong to it and are released together in dispose. The
	 * shared images returned elsewhere are not owned here.
	 */
	private ResourceManager images = new LocalResourceManager(JFaceResources.getResources());

	public StrutsConfigLabelProvider() {
		// Wraps Java-aware labels with the workbench label decorators, so resources show their
		// usual overlays.
		super(new AppearanceAwareLabelProvider(), PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator());
	}

	public String getText(Object element) {

		if (element instanceof IResource) {
			return super.getText(element);
			
		} else if (element instanceof StrutsModelElement) {
			StrutsModelElement strutsElement = (StrutsModelElement)element;
			// Actions are labelled by their path, message resources by their key, and anything
			// else by its name. A missing attribute falls back to toString.
			if (strutsElement.isType(StrutsModelElement.ACTION_TAG)) {
				StrutsModelElement path = strutsElement.getPathAttr();
				if (path != null) {
					return path.getValue();
				}
			} else if (strutsElement.isType(StrutsModelElement.MESSAGE_RESOURCES_TAG)) {
				StrutsModelElement key = strutsElement.getKeyAttr();
				if (key != null) {
					return key.getValue();
				}
			} else {
				StrutsModelElement name = strutsElement.getNameAttr();
				if (name != null) {
					return name.getValue();
				}
			}
			return element.toString();
		}
		
		try {		
			// A null element gives an empty label. The cast fails for any object that is not a
			// ConfigWriter, and an exception thrown by getStrutsKeyValue also falls through to the
			// checks below.
			return (element == null ? "" : ((ConfigWriter) element)  //$NON-NLS-3$ //$NON-NLS-2$
					.getStrutsKeyValue());	
		} catch (Exception ex) {
			// not a ConfigWriter, fall back to the type-based labels below
		}
		
		if (element instanceof ApplicationConfig) {
			ApplicationConfig app = (ApplicationConfig)element;
			// Any version other than 1 shows as 1.0. For version 1 and prefix admin, the label is
			// struts-config 1.1  [admin], with a double space because both padded pieces are
			// joined.
			String version = app.getVersion() == 1 ? " 1.1 " : " 1.0 "; //$NON-NLS-2$ //$NON-NLS-1$				 
			String prefix = ""; //$NON-NLS-1$
			if (app.getPrefix() != null) {
				prefix = new StringBuffer(" [").append(app.getPrefix()).append("]").toString(); //$NON-NLS-2$ //$NON-NLS-1$
			}		
			return new StringBuffer("struts-config").append(version) //$NON-NLS-1$
				.append(prefix).toString(); 
		} else if (element instanceof NoStrutsSupportFound) {
			NoStrutsSupportFound noStruts = (NoStrutsSupportFound) element;
			String errMsg;
			// If reading the project name fails, the exception and its message become the label.
			try {
				errMsg = noStruts.getProjectName();
			} catch (Exception ex) {
				errMsg = new StringBuffer().append(ex).append(" ") //$NON-NLS-1$
					.append(ex.getMessage()).toString();
			}
			return errMsg;
		} else if (element instanceof DataSourceConfig[]) {
			return "data-sources"; //$NON-NLS-1$
		} else if (element instanceof FormBeanConfig[]) {
			return "form-beans"; //$NON-NLS-1$
		} else if (element instanceof ForwardConfig[]) {
			return "global-forwards"; //$NON-NLS-1$
		} else if (element instanceof ExceptionConfig[]) {
			return "global-exceptions";				 //$NON-NLS-1$
		} else if (element instanceof ActionConfig[]) {
			return "action-mappings";				 //$NON-NLS-1$
		} else if (element instanceof ActionConfigView) {
			return ((ActionConfigView)element).getPath();
		} else if (element instanceof ControllerConfig) {
			return "controller"; //$NON-NLS-1$
		} else if (element instanceof MessageResourcesConfig) {
			return "message-resources"; //$NON-NLS-1$
		} else if (element instanceof String) {
			String className = element.toString(); 	
			// For a.b.FooJ, the text after the last dot without the trailing J is Foo, so the
			// label is Foo.java. FooJ, which has no dot, gives the same label.
			if (className.endsWith("J")) { // simple file //$NON-NLS-1$
				className = className.substring(className.lastIndexOf(".")+1, className.length()-1); //$NON-NLS-1$
				className += ".java"; //$NON-NLS-1$
			}		
			return className;
		}
		
		// An unmatched element shows its class description, such as class java.lang.Integer.
		return element.getClass().toString();

	}


	public Image getImage(Object element) {
		if (element instanceof IResource) {
			return super.getImage(element);
		} else if (element instanceof NoStrutsSupportFound) {
			return EasyStrutsPlugin.getDefault().getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_PROJECT);
		} else if (element instanceof String) {
			String className = element.toString();
			// A string ending in J gets the Java compilation unit icon, matching its .java label.
			// Other strings get no image.
			if (className.endsWith("J")) { // simple file				 //$NON-NLS-1$
				return JavaUI.getSharedImages().getImage("org.eclipse.jdt.ui.jcu_obj.gif"); //$NON-NLS-1$
			} else {
				return null;
			}
		}		
		// The provider's image is made once per descriptor and kept until dispose. Any failure,
		// including an element the provider cannot handle, gives no image.
		try {
			return images.createImage(ImageProvider.create(element));
		} catch (Exception e) {
			return null;
		}
	}

	public void dispose() {
		// Disposing the manager releases every image created in getImage before the superclass is
		// disposed.
		images.dispose();
		super.dispose();
	}


}
