/*
 * Handles a file dropped onto the Struts diagram by building a command that adds an activity
 * referencing that file. A request whose type matches the string passed to the superclass
 * constructor is cast to StrutsFileRequest. Its path is checked against the web root of the
 * editor's project, rewritten relative to that root, and handed to an ActivityCreationCommand
 * together with the drop point. Every other request type gets the inherited handling.
 */
package com.privavik.eclipse.struts.editor.modeler.policies;

import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.modeling.policy.ModelerRootComponentEditPolicy;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsConfigDiagram;
import com.privavik.eclipse.struts.editor.modeler.model.commands.ActivityCreationCommand;
import com.privavik.eclipse.struts.editor.modeler.model.commands.StrutsFileRequest;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Root component edit policy. Used to intercept file requests and create
 * activities that reference the dragged file.
 * <p>
 * Only files located inside the project's web root are accepted.
 * </p>
 */
public class StrutsRootComponentEditPolicy extends ModelerRootComponentEditPolicy {

	public StrutsRootComponentEditPolicy() {
		// getCommand compares the request type against this same literal, so the two must be
		// changed together.
		super("Struts File Request");
	}

	public Command getCommand(Request req) {
		if("Struts File Request".equals(req.getType())) {
			StrutsFileRequest strutsReq = (StrutsFileRequest)req;
			
			IPath path = null;
            
            StrutsConfigDiagram parent = (StrutsConfigDiagram) getHost().getModel();
            IProject project = parent.getStrutsConfigEditor().getProject();
            IPath webRootPath = J2EECore.getDefault().getWebProject(project).getWebRootOSPath(); 

            path = new Path(strutsReq.getFilePath());            
            
            // A file outside the web root gets an error dialog and an unexecutable command, so the
            // drop is refused and no activity is created.
            if(!webRootPath.isPrefixOf(path)) {
            	MessageDialog.openError(null, Messages.StrutsPlugin_common_error_title, Messages.StrutsRootComponentEditPolicy_dialog_error_message_cannot_drag_from_outside_webroot);
            	return UnexecutableCommand.INSTANCE;
            }
            
            // For example, web root /work/site/WebContent (three segments) and file
            // /work/site/WebContent/pages/a.jsp give pages/a.jsp, which then becomes /pages/a.jsp,
            // with any device such as a drive letter removed.
            path = path.removeFirstSegments(webRootPath.segmentCount());
            path = path.makeAbsolute().setDevice(null); 

			ActivityCreationCommand command = new ActivityCreationCommand();
			command.setParent((StrutsConfigDiagram)getHost().getModel());
			command.setDragFile(path.toString());
			Point locationAbs = new Point(strutsReq.getX(), strutsReq.getY());
			Point loc = getViewportTranslatedLocation(locationAbs);
			command.setConstraint(new Rectangle(loc, new Dimension(-1,-1)));
			
			return command;
		}
		return super.getCommand(req);
	}
}
