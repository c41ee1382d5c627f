package com.privavik.eclipse.struts.editor.modeler.model.commands;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.Request;

/**
 * Request to add the page of a file dropped on the diagram: the file's path and the drop point.
 */
public class StrutsFileRequest extends Request {
	private Point location;
	private String filePath;

	public StrutsFileRequest() {
		super("Struts File Request"); //$NON-NLS-1$
	}

	public void setLocation(Point location) {
		this.location = location;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}

	public int getX() {
		return location.x;
	}

	public int getY() {
		return location.y;
	}
}
