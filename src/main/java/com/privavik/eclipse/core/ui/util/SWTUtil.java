/*
 * Size hints for buttons. The width comes from JDT's helper, and the height is the standard dialog
 * button height, converted from dialog units to pixels.
 */
package com.privavik.eclipse.core.ui.util;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.widgets.Button;

/** Button size hints in dialog units of the dialog font. */
public class SWTUtil {
	public static int getButtonWidthHint(Button button) {
		return org.eclipse.jdt.internal.ui.util.SWTUtil.getButtonWidthHint(button);
	}

	public static int getButtonHeightHint(Button button) {
		// The dialog font is set first because PixelConverter measures the button's current font,
		// so the button keeps this font afterwards.
		button.setFont(JFaceResources.getDialogFont());
		return new PixelConverter(button).convertVerticalDLUsToPixels(IDialogConstants.BUTTON_HEIGHT);
	}
}
