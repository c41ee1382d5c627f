/*
 * Checks that the flow diagram's overview view draws a thumbnail and that modeler preferences
 * reach an open diagram. Both tests open a Struts project's config through FlowActionsTest.open
 * and close it at the end. The preference test changes the plugin's preference store both directly
 * and through the preference dialog, then resets every key it touched in a finally block so later
 * tests see the defaults.
 */
package com.privavik.eclipse.struts.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.SnapToGrid;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.part.PageBookView;
import org.junit.Test;

import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.modeler.core.StrutsEditor;
import com.privavik.eclipse.struts.editor.modeler.parts.StrutsScalableFreeformRootEditPart;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

/** The overview view of the flow diagram and the modeler preference page. */
public class FlowViewsTest {

	@Test
	public void overviewViewShowsTheThumbnailOfTheDiagram() throws Exception {
		StrutsConfigEditor editor = FlowActionsTest.open(Projects.strutsProject("FlowViewsOverview", 1), "");
		IViewPart view = Workbench.page().showView("com.privavik.eclipse.struts.overview");
		Workbench.page().activate(editor);
		Workbench.flush();
		Canvas thumbnail = null;
		for (Control control : ((Composite) ((PageBookView) view).getCurrentPage().getControl()).getChildren())
			if (control instanceof Canvas && control.isVisible())
				thumbnail = (Canvas) control;
		// The visible canvas is printed into an image so its pixels can be read, and the image is
		// disposed once its data is copied.
		Image image = new Image(thumbnail.getDisplay(), thumbnail.getSize().x, thumbnail.getSize().y);
		GC gc = new GC(image);
		thumbnail.print(gc);
		gc.dispose();
		ImageData pixels = image.getImageData();
		image.dispose();
		int ink = 0;
		for (int y = 0; y < pixels.height; y++)
			for (int x = 0; x < pixels.width; x++) {
				// A pixel counts as ink when its channels sum below 200: 60,60,60 gives 180 and
				// counts, while 100,100,100 gives 300 and does not; more than 300 such pixels show
				// the diagram was drawn.
				RGB rgb = pixels.palette.getRGB(pixels.getPixel(x, y));
				if (rgb.red + rgb.green + rgb.blue < 200)
					ink++;
			}
		assertTrue("dark pixels (borders, links, text): " + ink, ink > 300);
		Workbench.page().hideView(view);
		FlowActionsTest.close(editor);
	}

	@Test
	public void preferencePageChangesColoursFontsAndGridOfOpenDiagrams() throws Exception {
		StrutsConfigEditor editor = FlowActionsTest.open(Projects.strutsProject("FlowViewsPrefs", 1), "");
		StrutsEditor flow = editor.getFlowModeler();
		IPreferenceStore store = StrutsPlugin.getDefault().getPreferenceStore();
		IFigure title = ((GraphicalEditPart) FlowActionsTest.part(flow, "/login.do").getChildren().get(0)).getFigure();
		PreferenceDialog dialog = null;
		try {
			// Writing the store directly must already update the open diagram's title font, title
			// colour and grid colour, before the dialog is used.
			PreferenceConverter.setValue(store, "Title Font", new FontData("Serif", 17, 0));
			PreferenceConverter.setValue(store, "Action Title Color", new RGB(10, 200, 30));
			PreferenceConverter.setValue(store, "Grid Color", new RGB(200, 0, 0));
			StrutsScalableFreeformRootEditPart root = (StrutsScalableFreeformRootEditPart) flow.getGraphicalViewer().getRootEditPart();
			assertEquals(17, title.getFont().getFontData()[0].getHeight());
			assertEquals(new RGB(10, 200, 30), title.getBackgroundColor().getRGB());
			assertEquals(new RGB(200, 0, 0), root.gridLayer.getForegroundColor().getRGB());
			dialog = PreferencesUtil.createPreferenceDialogOn(null, "com.privavik.eclipse.struts.modelerPreferencePage", null, null);
			dialog.setBlockOnOpen(false);
			dialog.open();
			// Restore Defaults is found by JFace's own button label, then the grid spacing field
			// is set to 33 and OK applies both changes.
			Wizards.press(Wizards.button(dialog.getShell(), JFaceResources.getString("defaults")));
			((IntegerFieldEditor) Wizards.field(dialog.getSelectedPage(), "gridSpacing")).setStringValue("33");
			Wizards.press(Wizards.button(dialog, IDialogConstants.OK_ID));
			Workbench.flush();
			assertEquals(PreferenceConverter.getDefaultFontData(store, "Title Font").getHeight(), title.getFont().getFontData()[0].getHeight());
			assertEquals(PreferenceConverter.getDefaultColor(store, "Action Title Color"), title.getBackgroundColor().getRGB());
			assertEquals(PreferenceConverter.getDefaultColor(store, "Grid Color"), root.gridLayer.getForegroundColor().getRGB());
			assertEquals(new Dimension(33, 33), flow.getGraphicalViewer().getProperty(SnapToGrid.PROPERTY_GRID_SPACING));
		} finally {
			if (dialog != null)
				dialog.close();
			// Grid Spacing is reset along with the keys set directly, since the dialog changed it.
			String[] changed = { "Title Font", "Action Title Color", "Grid Color", "Grid Spacing" };
			for (int i = 0; i < changed.length; i++)
				store.setToDefault(changed[i]);
			FlowActionsTest.close(editor);
		}
	}
}
