package com.privavik.eclipse.modeling.core;

/** Constants of the modeler. */
public class ModelerConstants {
	/** The zoom levels offered by the diagram's zoom manager. */
	public static double[] zoomLevelsArray = { 0.25, 0.5, 0.75, 1.0, 1.5, 2.0, 2.5, 3.0, 4.0 };
}
