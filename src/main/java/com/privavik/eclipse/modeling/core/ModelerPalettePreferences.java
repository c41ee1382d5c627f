/*
 * Keeps the flyout palette's dock location, width and state as ints in the same preference store
 * the inherited viewer preferences use, under three fixed keys. Each getter reads the store when
 * it is called and each setter writes to it at once, so no value is cached here.
 */
package com.privavik.eclipse.modeling.core;

import org.eclipse.gef.ui.palette.DefaultPaletteViewerPreferences;
import org.eclipse.gef.ui.palette.FlyoutPaletteComposite.FlyoutPreferences;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Palette settings kept in a preference store: the palette viewer's (layout, icons, font) and
 * the flyout palette's dock location, width and state.
 */
public class ModelerPalettePreferences extends DefaultPaletteViewerPreferences implements FlyoutPreferences {
	private static final String PALETTE_DOCK_LOCATION = "Dock location"; //$NON-NLS-1$
	private static final String PALETTE_SIZE = "Palette Size"; //$NON-NLS-1$
	private static final String PALETTE_STATE = "Palette state"; //$NON-NLS-1$

	public ModelerPalettePreferences(IPreferenceStore store) {
		super(store);
		// With this default a fresh store gives a width of 130 instead of 0, while dock location
		// and state still fall back to the store's int default of 0.
		store.setDefault(PALETTE_SIZE, 130);
	}

	public int getDockLocation() {
		return getPreferenceStore().getInt(PALETTE_DOCK_LOCATION);
	}

	public int getPaletteState() {
		return getPreferenceStore().getInt(PALETTE_STATE);
	}

	public int getPaletteWidth() {
		return getPreferenceStore().getInt(PALETTE_SIZE);
	}

	public void setDockLocation(int location) {
		getPreferenceStore().setValue(PALETTE_DOCK_LOCATION, location);
	}

	public void setPaletteState(int state) {
		getPreferenceStore().setValue(PALETTE_STATE, state);
	}

	public void setPaletteWidth(int width) {
		getPreferenceStore().setValue(PALETTE_SIZE, width);
	}
}
