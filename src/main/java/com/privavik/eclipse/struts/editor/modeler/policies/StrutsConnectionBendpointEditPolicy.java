package com.privavik.eclipse.struts.editor.modeler.policies;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsTransition;
import com.privavik.eclipse.struts.editor.modeler.model.commands.StrutsCreateBendpointCommand;
import com.privavik.eclipse.struts.editor.modeler.model.commands.StrutsDeleteBendpointCommand;
import com.privavik.eclipse.struts.editor.modeler.model.commands.StrutsMoveBendpointCommand;
import com.privavik.eclipse.struts.editor.modeler.ui.BendpointGridSnapCreationHandle;
import com.privavik.eclipse.struts.editor.modeler.ui.BendpointGridSnapMoveHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.Bendpoint;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.BendpointEditPolicy;
import org.eclipse.gef.handles.BendpointCreationHandle;
import org.eclipse.gef.handles.BendpointMoveHandle;
import org.eclipse.gef.requests.BendpointRequest;

public class StrutsConnectionBendpointEditPolicy extends BendpointEditPolicy {

  /**
   * Shared by every instance of this policy: setReferencePoints fills these with the dragged
   * bendpoint's neighbours, in absolute coordinates, and showMoveBendpointFeedback tests the
   * pointer against the line between them.
   */
  private static final Point previousPoint = new Point();
	private static final Point nextPoint = new Point();
	
	/**
	 * True while the dragged bendpoint lies on the straight line between its neighbours;
	 * getCommand then turns the move into a delete.
	 */
	private boolean isDeleting;
	
	/**
	 * @see org.eclipse.gef.editpolicies.BendpointEditPolicy#getCreateBendpointCommand(org.eclipse.gef.requests.BendpointRequest)
	 */
	protected Command getCreateBendpointCommand(BendpointRequest request) {
	  StrutsCreateBendpointCommand command = new StrutsCreateBendpointCommand();
	  Point location = request.getLocation();
	  Connection connection = getConnection();
	  // Changes location in place from absolute to connection coordinates, so the command and the
	  // offsets below share one coordinate space.
	  connection.translateToRelative(location);
	  command.setLocation(location);
	  
	  //convert to a relative offset from each end point:
	  Point startRef = connection.getSourceAnchor().getReferencePoint();
	  Point endRef = connection.getTargetAnchor().getReferencePoint();
	  connection.translateToRelative(startRef);
	  connection.translateToRelative(endRef);
	  // Each bendpoint is stored as offsets from both ends; for example, location (100,50) with
	  // source reference (40,20) gives (60,30).
	  command.setRelDims(
	  		location.getDifference(startRef),
			location.getDifference(endRef));
	  command.setTransition(
			  (StrutsTransition) request.getSource().getModel());
	  command.setIndex(request.getIndex());
	  return command;
	}
	
	/**
	   * @see org.eclipse.gef.editpolicies.BendpointEditPolicy#getMoveBendpointCommand(org.eclipse.gef.requests.BendpointRequest)
	   */
	  protected Command getMoveBendpointCommand(BendpointRequest request) {
		  StrutsMoveBendpointCommand command = new StrutsMoveBendpointCommand();
		  Point location = request.getLocation();
		  Connection connection = getConnection();
		  connection.translateToRelative(location);
		  command.setLocation(location);
		  
		  //convert to a relative offset from each end point:
		  Point startRef = connection.getSourceAnchor().getReferencePoint();
		  Point endRef = connection.getTargetAnchor().getReferencePoint();
		  connection.translateToRelative(startRef);
		  connection.translateToRelative(endRef);
		  command.setRelDims(
		  		location.getDifference(startRef),
				location.getDifference(endRef));
		  command.setTransition(
				  (StrutsTransition) request.getSource().getModel());
		  command.setIndex(request.getIndex());
		  return command;
	  }

  /**
	 * @see org.eclipse.gef.editpolicies.BendpointEditPolicy#getDeleteBendpointCommand(org.eclipse.gef.requests.BendpointRequest)
	 */
	protected Command getDeleteBendpointCommand(BendpointRequest request) {
	  StrutsDeleteBendpointCommand command = new StrutsDeleteBendpointCommand();
	  command.setLocation(request.getLocation());
	  command.setTransition(
			  (StrutsTransition) request.getSource().getModel());
	  command.setIndex(request.getIndex());
	  return command;
	}

	/**
	 * The router drew bends (more than two points) although the user placed no bendpoints.
	 */
	private boolean isAutomaticallyBending(){
		List constraint = (List) getConnection().getRoutingConstraint();
		if (getConnection().getPoints().size() > 2 && 
				(constraint == null || constraint.isEmpty())) {
			return true;
		}
		return false;
	}
	
	/**
	 * @override BendpointEditPolicy#createSelectionHandles
	 */
	protected List createSelectionHandles() {
		List list = new ArrayList();
		List link = null;
		if (isAutomaticallyBending()) {
			link = createHandlesForAutomaticBendpoints();
		} else {
			link = createHandlesForUserBendpoints();
		}
		return link;
	}
	
	private List createHandlesForAutomaticBendpoints() {
		List list = new ArrayList();
		ConnectionEditPart owner = (ConnectionEditPart) getHost();
		int index = 0;
		PointList points = getConnection().getPoints();
		// One creation handle per segment; four points give three handles, all at constraint index
		// 0, since no user bendpoint exists yet.
		while (index < points.size() - 1) {
			BendpointCreationHandle handle =
				new BendpointGridSnapCreationHandle(owner, 0, index);
			list.add(handle);
			index++;
		}
		return list;
	}
	
	private List createHandlesForUserBendpoints() {
		List list = new ArrayList();
		ConnectionEditPart owner = (ConnectionEditPart) getHost();
		int pointsIndex = 0;
		int constraintIndex = 0;
		PointList points = getConnection().getPoints();
		List constraint = (List) getConnection().getRoutingConstraint();
		// A connection without a constraint has no user bendpoints.
		if (constraint == null)
			constraint = NULL_CONSTRAINT;
		Point bendpointLoc = null;
		if (!constraint.isEmpty()) {
			bendpointLoc = ((Bendpoint) constraint.get(constraintIndex))
					.getLocation();
		}
		while (pointsIndex < points.size() - 1) {
			BendpointCreationHandle handle = new BendpointGridSnapCreationHandle(
					owner, constraintIndex, pointsIndex);
			list.add(handle);
			// The constraint index advances only when the next drawn point equals the next user
			// bendpoint. For points A,B,C with constraint [B] this gives create(0,0), move(0,1),
			// then create(1,1), so each creation handle carries its insert position.
			if (pointsIndex < points.size() - 1
					&& constraintIndex < constraint.size()
					&& bendpointLoc.equals(points.getPoint(pointsIndex + 1))) {
				BendpointMoveHandle locatorHandle = new BendpointGridSnapMoveHandle(
						owner, constraintIndex, pointsIndex + 1);
				list.add(locatorHandle);
				constraintIndex++;
				if (constraintIndex < constraint.size())
					bendpointLoc = ((Bendpoint) constraint
							.get(constraintIndex)).getLocation();
			}
			pointsIndex++;
		}
		return list;
	}
	
	/**
	 * @override
	 */
	public Command getCommand(Request req) {
		if (RequestConstants.REQ_MOVE_BENDPOINT.equals(req.getType()))
			if (isDeleting) {	//had previously decided to delete
				return getDeleteBendpointCommand((BendpointRequest) req);
			} else {
				return getMoveBendpointCommand((BendpointRequest) req);
			}
		if (RequestConstants.REQ_CREATE_BENDPOINT.equals(req.getType()))
			return getCreateBendpointCommand((BendpointRequest) req);
		return null;
	}
	
	protected void showMoveBendpointFeedback(BendpointRequest request) {
		Point newPosition = new Point(request.getLocation());
		// Delete feedback changes the constraint, so the neighbours found before the switch are
		// kept while deleting.
		if (!isDeleting) {	//set only if not already set
			setReferencePoints(request);
		}
		//Check if we should switch to deleting.
		//Need to delete if at the current position,
		//the line doesn't have a bend.
		if (lineContainsPoint(previousPoint, nextPoint, newPosition)) {
			if (!isDeleting) {
				// Restores the original constraint and clears originalConstraint, so delete
				// feedback starts from the unmodified list.
				eraseSourceFeedback(request); //move is in erased state
				isDeleting = true;
				showDeleteBendpointFeedback(request);
			}
			return;
		}
		if (isDeleting) {
			//previous step was draw delete feedback, erase it
			isDeleting = false;
			// This also clears originalConstraint, so the move feedback below saves it again.
			eraseSourceFeedback(request);
		}
		
		if (originalConstraint == null) {
			saveOriginalConstraint();
		}
		List constraint = (List) getConnection().getRoutingConstraint();
		getConnection().translateToRelative(newPosition);
		AbsoluteBendpoint point = new AbsoluteBendpoint(newPosition);
		// Edits the copy made by saveOriginalConstraint; the saved original list is not touched.
		constraint.set(request.getIndex(), point);
		getConnection().setRoutingConstraint(constraint);
	}
	
	/**
	 * Finds the drawn point nearest the bendpoint by squared distance and stops early on an exact
	 * match.
	 */
	private void setReferencePoints(BendpointRequest request) {
		PointList points = getConnection().getPoints();
		int index = -1;
		List constraint = (List) getConnection().getRoutingConstraint();
		Point locationToMatch = ((Bendpoint) constraint.get(request.getIndex()))
				.getLocation();
		int d1 = -1;
		for (int i = 0; i < points.size(); i++) {
			// d1 of -1 means no candidate has been seen yet.
			if (d1 == -1|| points.getPoint(i).getDistance2(locationToMatch) < d1) {
				index = i;
				d1 = points.getPoint(i).getDistance2(locationToMatch);
				if (d1 == 0)
					break; // found it
			}
		}
		//the reference points are only updated when the matched point has
		//neighbours on both sides; otherwise the previous values are kept
		if (index - 1 >= 0 && index + 1 < points.size()) {
			points.getPoint(previousPoint, index - 1);
			getConnection().translateToAbsolute(previousPoint);
			points.getPoint(nextPoint, index + 1);
			getConnection().translateToAbsolute(nextPoint);
		}
	}
	
	/**
	 * True when p lies in the p1-p2 box grown by 7 and its squared distance from the line is at
	 * most 49. A horizontal or vertical line skips the distance and uses only the box.
	 */
	private boolean lineContainsPoint(Point p1, Point p2, Point p) {
		int threshold = 7;
		// The shared SINGLETON rectangle may hold values from other code, so its size is reset and
		// it starts at p1.
		Rectangle rect = Rectangle.SINGLETON;
		rect.setSize(0, 0);
		rect.setLocation(p1.x, p1.y);
		rect.union(p2.x, p2.y);
		rect.expand(threshold, threshold);
		if (rect.contains(p.x, p.y)) {
			int A = 0;
			if (p1.x != p2.x && p1.y != p2.y) {
				int B = p2.x - p1.x, C = p2.y - p1.y;
				// Squared distance is cross^2 / length^2, shifted by 10 bits to keep precision.
				// For p1 (0,0), p2 (100,100), p (50,53): cross -300, length^2 20000, so A is 4 and
				// the point counts as on the line.
				A = (
						(p.x - p1.x) * C - (B) * (p.y - p1.y)
						<< 10
					) / (B * B + C * C)
					* ((p.x - p1.x) * C - (B) * (p.y - p1.y))
					>> 10;
			}
			if (A <= threshold*threshold)
				return true; //contains point
		}
		return false;
	}
	   
  /**
   * Contains a shared, read-only list instance that represents
   * a null constraint, or when there were originally no constraints
   * on the connection, and we want to restore that state at a later time.
   */
  private static final List NULL_CONSTRAINT = new ArrayList();
	
  /**
   * The original constraint; not <code>null</code> during showFeedback.
   */
  private List originalConstraint;
  
  /**
   * Displays create-bendpoint feedback.
   * @see org.eclipse.gef.editpolicies.BendpointEditPolicy#showCreateBendpointFeedback(BendpointRequest)
   */
  protected void showCreateBendpointFeedback(BendpointRequest request) {
  	Point newPosition = new Point(request.getLocation());
	getConnection().translateToRelative(newPosition);
  	AbsoluteBendpoint point = new AbsoluteBendpoint(newPosition);
	List constraint;
  	// On the first call, a new entry is inserted at the request index; later calls only overwrite
  	// it.
  	if (originalConstraint == null) {
  		saveOriginalConstraint();
    		constraint = (List) getConnection().getRoutingConstraint();
    		constraint.add(request.getIndex(), point);
    } else {
    	constraint = (List) getConnection().getRoutingConstraint();
    }
    constraint.set(request.getIndex(), point);
    getConnection().setRoutingConstraint(constraint);
  }

  /**
   * Erases connection feedback.
   * @see org.eclipse.gef.editpolicies.BendpointEditPolicy#eraseConnectionFeedback(org.eclipse.gef.requests.BendpointRequest)
   */
  protected void eraseConnectionFeedback(BendpointRequest request) {
	  	// Clearing the fields lets the next feedback session save a fresh original and find its
	  	// own reference points.
	  	restoreOriginalConstraint();
	    originalConstraint = null;
	    isDeleting = false;
  }
  
  /**
   * Restores the original constraint, if one was saved.
   */
  protected void restoreOriginalConstraint() {
  	if (originalConstraint != null) {
  		// Identity test against the marker, so a connection that had no constraint gets null back,
  		// not an empty list.
  		if (originalConstraint == NULL_CONSTRAINT) {
				getConnection().setRoutingConstraint(null);
  		} else {
				getConnection().setRoutingConstraint(originalConstraint);
  		}
  	}
  }
  
  /**
   * Saves the original constraint (in order to display the feedback)
   * If there wasn't an original bendpoint list, sets the field to the  
   * <code>NULL_CONSTRAINT</code>. Then sets a copy of the list as the
   * connection's routing constraint.
   */
  protected void saveOriginalConstraint() {
		originalConstraint = (List) getConnection().getRoutingConstraint();
    	if (originalConstraint == null) {
    		originalConstraint = NULL_CONSTRAINT;
    	}
		// Feedback always edits a copy; copying NULL_CONSTRAINT yields an empty, editable list and
		// leaves the marker empty.
		getConnection().setRoutingConstraint(new ArrayList(originalConstraint));
  }
	
}
