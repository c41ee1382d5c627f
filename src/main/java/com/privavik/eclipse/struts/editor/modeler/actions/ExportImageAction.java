/*
 * Exports the editor's printable diagram layers to an image file the user picks. run asks for a
 * save path in an SWT file dialog, adds ".jpg" when the name ends in neither accepted extension,
 * and passes the path to exportImage. exportImage paints the printable layer into an offscreen SWT
 * image of the layer's size and saves it as JPEG through ImageLoader. Any failure while painting
 * or saving is logged and shown in an error dialog. runOld follows the same steps but offers PNG,
 * JPEG and BMP, and falls back to PNG.
 */
package com.privavik.eclipse.struts.editor.modeler.actions;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.modeler.core.StrutsEditor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.MessageFormat;

import javax.imageio.ImageIO;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action that will export an image of a flow to JPEG format.
 */
public class ExportImageAction extends SelectionAction
{
	/**
	 * Editor whose graphical viewer is exported; it is the part given to the constructor.
	 */
	private StrutsEditor editorPart;
	
	/**
	 * The part must be a StrutsEditor, or the cast throws ClassCastException during construction.
	 */
	public ExportImageAction(IWorkbenchPart part) {
		super(part);
		editorPart = (StrutsEditor) part;
		setText(Messages.ExportImageAction_label_export_as_jpeg);
		setImageDescriptor(StrutsPlugin.getDefault().getImageDescriptor(StrutsPlugin.FLOW_EXPORT_IMAGE));
	}
	/**
	 * Enabled whatever the selection holds, so the action can also run with nothing selected.
	 */
	@Override
	protected boolean calculateEnabled() 
	{
		//checked at run time
		return true;
	}

	@Override
	public void run() 
	{
		if (!vU.A__111164asdfae2342fa(true)) {
			//not available
			return;
		}

		// open returns null when the dialog is cancelled; the empty check below returns before
		// anything is drawn.
		FileDialog fileDialog = new FileDialog(Display.getCurrent().getActiveShell(), SWT.SAVE);
		fileDialog.setFilterExtensions(new String[] { "*.jpg", "*.jpeg" });
		String path = fileDialog.open();
		if(Util.isNullOrEmpty(path)) {
			return;
		}
		path = path.trim();
		// The path is lower-cased so that "Flow.JPG" also matches. substring(1) drops the leading
		// "*" of each filter, giving ".jpg" and ".jpeg".
		String lowerPath = path.toLowerCase();
		String extension = null;
		String[] exts = fileDialog.getFilterExtensions();
		for (int i=0; i < exts.length; i++) {
			if (lowerPath.endsWith(exts[i].substring(1))) {
				extension = exts[i].substring(1);
				break;
			}
		}
		// For example, "flow" becomes "flow.jpg", "flow.jpeg" stays as it is, and "flow.png"
		// becomes "flow.png.jpg".
		if (Util.isNullOrEmpty(extension)) {
			path = path.concat(".jpg");
		}
		exportImage(path);
	}

	/**
	 * Writes JPEG to the given path whatever its extension, so callers must supply the final file
	 * name.
	 */
	public void exportImage(String path) {
		Image img = null;
		GC gc = null;
		try {
			GraphicalViewer viewer = editorPart.getGraphicalViewer();
			LayerManager lManager = (LayerManager) viewer.getEditPartRegistry().get(LayerManager.ID);
			IFigure printableLayer = lManager.getLayer(LayerConstants.PRINTABLE_LAYERS);
			// The image takes the printable layer's current size, so anything drawn outside that
			// size is clipped.
			Dimension contentSize = printableLayer.getSize();
			
			Display display = viewer.getControl().getDisplay();
			try {
				// SWT throws SWTException when the image cannot be allocated. The user is told the
				// image is too large, and the method returns before any GC exists.
				img = new Image(display, contentSize.width, contentSize.height);
			} catch (SWTException e) {
				MessageDialog.openError(null, 
						Messages.StrutsPlugin_common_error_title, 
						Messages.ExportImageAction_dialog_error_message_image_too_large);
				return;
			}
			
			gc = new GC(img);
			Graphics g = new SWTGraphics(gc);
			
			Rectangle figureSize = printableLayer.getBounds();
			// Only negative origins are shifted. Bounds at x=-40, y=10 translate by (40, 0), so
			// the leftmost figure lands in pixel column 0.
			g.translate(figureSize.x < 0 ? -figureSize.x : 0, figureSize.y < 0 ? -figureSize.y : 0);
			printableLayer.paint(g);
			
			g.dispose();
			gc.dispose();
			
			ImageLoader imageLoader = new ImageLoader();
			imageLoader.logicalScreenWidth = contentSize.width;
			imageLoader.logicalScreenHeight = contentSize.height;
			// ImageLoader saves this single frame, sized to the same width and height as the
			// logical screen.
			imageLoader.data = new ImageData[] { img.getImageData() };
			
			imageLoader.save(path, SWT.IMAGE_JPEG);
			
			img.dispose();
		} catch (Throwable e) {
			// A failed paint or save still releases the GC and the image.
			if (gc != null)
				gc.dispose();
			if (img != null)
				img.dispose();
			// An empty message adds no reason. Otherwise the message is wrapped in the reason
			// text, and that text is inserted into the exporting-error message.
			String cause = e.getMessage();
            if (Util.isNullOrEmpty(cause)) {
                cause = ""; //$NON-NLS-1$
            }
            else {
                cause = MessageFormat.format(
                    Messages.ExportImageAction_dialog_error_message_reason, new Object[] { cause });
            }
            MessageDialog.openError(null, 
            			Messages.StrutsPlugin_common_error_title,
            			MessageFormat.format(Messages.ExportImageAction_dialog_error_message_error_exporting, new Object[] { cause}));
			StrutsPlugin.error("Error saving image", e); //$NON-NLS-1$
		} 

	}

	/**
	 * Unlike run, the extension match here is case-sensitive and the fallback is ".png".
	 */
	public void runOld()
	{
		if (!vU.A__111164asdfae2342fa(true)) {
			//not available
			return;
		}

		FileDialog dlg = new FileDialog(Display.getCurrent().getActiveShell(), SWT.SAVE);

		dlg.setFilterExtensions(new String[] { "*.png", "*.jpg", "*.bmp" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		String path = dlg.open();
		if(path == null) {
			return;
		}
		
		String[] exts = dlg.getFilterExtensions();
		int i;
		for(i = 0; i < exts.length; ++i) {
			if( path.endsWith( exts[i].substring(1) ) ) {
				break;
			}
		}
		// i reaches exts.length only when no filter matched, so "flow" becomes "flow.png".
		if(i == exts.length) {
			path += ".png"; //$NON-NLS-1$
		}
		
		Image img = null;
		GC gc = null;
		try {
			GraphicalViewer viewer = editorPart.getGraphicalViewer();
			LayerManager lManager = (LayerManager) viewer.getEditPartRegistry().get(LayerManager.ID);
			IFigure rootFigure = lManager.getLayer(LayerConstants.PRINTABLE_LAYERS);
			Dimension contentSize = rootFigure.getSize();
			
			Display display = viewer.getControl().getDisplay();
			try {
				img = new Image(display, contentSize.width, contentSize.height);
			} catch (SWTException e) {
				MessageDialog.openError(null, 
						Messages.StrutsPlugin_common_error_title, 
						Messages.ExportImageAction_dialog_error_message_image_too_large);
				return;
			}
			
			gc = new GC(img);
			Graphics g = new SWTGraphics(gc);
			
			Rectangle figureSize = rootFigure.getBounds();
			g.translate(figureSize.x < 0 ? -figureSize.x : 0, figureSize.y < 0 ? -figureSize.y : 0);
			rootFigure.paint(g);
			
			g.dispose();
			gc.dispose();
			
			ImageLoader imageLoader = new ImageLoader();
			imageLoader.logicalScreenWidth = contentSize.width;
			imageLoader.logicalScreenHeight = contentSize.height;
			imageLoader.data = new ImageData[] { img.getImageData() };
			
			// The format comes from the path suffix, checked in the order bmp, jpg, png.
			if(path.endsWith(".bmp")){ //$NON-NLS-1$
				imageLoader.save(path, SWT.IMAGE_BMP);
			}
			else if(path.endsWith(".jpg")){ //$NON-NLS-1$
				imageLoader.save(path, SWT.IMAGE_JPEG);
			} 
			else if(path.endsWith(".png")){ //$NON-NLS-1$
				// PNG is written through ImageIO from the raw pixel data
				int depth = display.getDepth();
				// Displays with fewer than 15 bits per pixel get an error dialog; the image is
				// disposed before returning.
				if(depth < 15) {
					MessageDialog.openError(null, 
							Messages.StrutsPlugin_common_error_title, 
							Messages.ExportImageAction_dialog_error_message_screen_depth_unsupported);
					img.dispose();
					return;
				}
				
				ImageData imageData = img.getImageData();
				byte[] data = imageData.data;
				
				// 16-bit rows are padded to an even number of pixels
				int adjwidth = contentSize.width;
				if( (depth <= 16) &&
					(adjwidth % 2 == 1)	) 
				{ ++adjwidth; }	//omit for 32 and 24 bit depth
		
				// Holds adjwidth entries per row. For width 5 at depth 16, adjwidth is 6; the
				// later setRGB call uses adjwidth as its scan size, so the extra entry in each row
				// is skipped.
				int[] rgb = new int[adjwidth * contentSize.height];
				int nrgb = 0;
				int cdata = 0;
				for(int pxidx = 0; pxidx < adjwidth * contentSize.height; ++pxidx) {
					int val = 0;
					// Each row starts at its own scanline, past the padding that ends the row
					// before it (a 24-bit row of 5 pixels takes 16 bytes, not 15).
					if (pxidx % adjwidth == 0) { cdata = pxidx / adjwidth * imageData.bytesPerLine; }
					if(depth <= 16) {
						// 5 bits per channel, scaled up to 8 bits
						int pixel = (data[cdata++] & 0xFF) + (data[cdata++] & 0xFF)*256;
						// Blue is shifted to bits 3-7, green to bits 11-15 and red to bits 19-23.
						// For example, pixel 0x7FFF gives 0xF8F8F8.
						val = (pixel & 0X1F)*0X8 + ((pixel>>5) & 0X1F)*0X800 + ((pixel>>10) & 0X1F)*0X80000;
					}
					else if(depth == 24 || depth == 32) {
						// The first byte becomes the lowest byte of the int.
						val = (data[cdata++] & 0xFF) + (data[cdata++] & 0xFF)*256 + (data[cdata++] & 0xFF)*256*256;
						// At 32 bits, the fourth byte of each pixel is skipped.
						if(depth == 32) { ++cdata; }
					}
					rgb[nrgb++] = val;
				}
				BufferedImage bfImg = new BufferedImage(contentSize.width, contentSize.height, BufferedImage.TYPE_INT_RGB);
				bfImg.setRGB(0, 0, contentSize.width, contentSize.height, rgb, 0, adjwidth);

				ImageIO.getWriterFormatNames();
				// The PNG is written by ImageIO, not by SWT's ImageLoader.
				ImageIO.write(bfImg, "png", new File(path));
			}
			
			img.dispose();
		} catch (Throwable e) {
			if (gc != null)
				gc.dispose();
			if (img != null)
				img.dispose();
    		// Shows a fixed message without the exception's reason, unlike exportImage.
    		MessageDialog.openError(null, 
        			Messages.StrutsPlugin_common_error_title, 
        			Messages.ExportImageAction_error_message_exporting_image);
			StrutsPlugin.error("Error saving image", e); //$NON-NLS-1$
		} 
	}
}
