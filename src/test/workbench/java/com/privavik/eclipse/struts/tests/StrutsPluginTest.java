/*
 * Checks that the workbench activates the plug-in, that one of its image descriptors resolves to a
 * readable file, and that the project selected in the Project Explorer is reported by
 * getSelectedProject.
 */
package com.privavik.eclipse.struts.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.Test;
import org.osgi.framework.Bundle;

import com.privavik.eclipse.struts.StrutsPlugin;

/** The plug-in as one: started by the workbench, its images, the selected project tracked from early startup. */
public class StrutsPluginTest {

	@Test
	public void workbenchStartsThePluginAndItsSelectionTracking() throws Exception {
		Bundle bundle = Platform.getBundle(StrutsPlugin.PLUGIN_ID);
		// Activation may complete after the test starts, so the check polls for up to 10 seconds
		// for both the active state and the default instance.
		assertTrue(Workbench.waitFor(() -> bundle.getState() == Bundle.ACTIVE && StrutsPlugin.getDefault() != null, 10000));
		assertEquals(bundle, StrutsPlugin.getDefault().getBundle());

		// With false, createImage returns null instead of a placeholder when the image file cannot
		// be read.
		Image image = StrutsPlugin.getDefault().getImageDescriptor(StrutsPlugin.FLOW_ACTION_IMAGE).createImage(false);
		assertNotNull("icon file of the diagram's action node", image);
		// SWT images hold OS resources and must be disposed.
		image.dispose();

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("selected");
		project.create(null);
		project.open(null);
		ISetSelectionTarget explorer = (ISetSelectionTarget) Workbench.page().showView(IPageLayout.ID_PROJECT_EXPLORER);
		assertTrue(Workbench.waitFor(() -> {
			explorer.selectReveal(new StructuredSelection(project)); // the explorer shows the new project a moment later
			return project.equals(ProjectEclipseUtils.getSelectedProject());
		}, 5000));
	}
}
