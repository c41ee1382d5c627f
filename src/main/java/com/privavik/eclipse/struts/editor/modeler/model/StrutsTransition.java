package com.privavik.eclipse.struts.editor.modeler.model;

import com.privavik.eclipse.struts.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.jdom.Element;

import y.base.Edge;
import y.base.YList;
import y.geom.YPoint;
import y.layout.DefaultLayoutGraph;

/**
 * StrutsTransition model class. Represents the physical properties of a
 * transition connection between StrutsActivities.
 */
public class StrutsTransition extends StrutsFlowElement implements
        IPropertySource {

    /**
     * detach, reAttach, toXML and getConfigDiagram all dereference source, so a transition needs a
     * non-null source.
     */
    public StrutsActivity source, target;

    private String name;

    private int type;

    private boolean attached = true;
    
    private boolean touched;

    private YList autoPath;
    
	protected List bendpoints = new ArrayList();

    public static final String BENDPOINT = "bendpoint"; //$NON-NLS-1$
    
    public static final int USER = 0;
    public static final int FORWARD = 1;
    public static final int INPUT = 2;
    
    public int synchPass;
    
    public Edge edge;

    /**
     * Create a new StrutsTransition with the suppled source, target, name and
     * type.
     * 
     * @param source
     *            StrutsActivity indicating the source
     * @param target
     *            StrutsActivity indicating the target
     * @param name
     *            String indicating the name
     * @param type
     *            int indiciating the type
     */
    public StrutsTransition(StrutsActivity source, StrutsActivity target,
            String name, int type) {
        // The new edge is added to the source's diagram graph and flagged true in its edgeMap.
        // reAttach sets the same flag again after reinserting the edge.
        this.source = source;
        this.target = target;
        this.name = name;
        this.type = type;

        source.addOutput(this);
        target.addInput(this);
        
        edge = source.getConfigDiagram().graph.createEdge(source.node, target.node);
        source.getConfigDiagram().edgeMap.setBool(edge, true);
    }

    /**
     * Reverses detach. Listeners are told again that routing is manual, as if it had just switched
     * from automatic, so they restore the manual route. The edge is reinserted only when absent,
     * so a second call still leaves a single edge.
     */
    public void reAttach() {
        source.addOutput(this);
        target.addInput(this);

        // Notify listeners again that this transition is manually routed.
        if (routingType.intValue() == MANUAL_ROUTING) {
            firePropertyChange(ID_ROUTING, new Integer(AUTOMATIC_ROUTING), new Integer(MANUAL_ROUTING)); //$NON-NLS-1$
        }
        attached = true;
        
        DefaultLayoutGraph graph = source.getConfigDiagram().graph;
        
        if (!graph.contains(edge)) {
        	graph.reInsertEdge(edge);
        }
        source.getConfigDiagram().edgeMap.setBool(edge, true);
    }

    /**
     * The activity links are dropped before the edge. detachSource and detachTarget tolerate a
     * null end, but the graph lookup below still needs source.
     */
    public void detach() {
        detachSource();
        detachTarget();
        attached = false;
        DefaultLayoutGraph graph = source.getConfigDiagram().graph;
        if (graph.contains(edge)) {
        	graph.removeEdge(edge);
        }
    }

    public boolean isAttached() {
        return attached;
    }

    /**
     * @return the source of this transition.
     */
    public StrutsActivity getSource() {
        return source;
    }

    /**
     * @return the target of this transition.
     */
    public StrutsActivity getTarget() {
        return target;
    }

    public Integer getRoutingType() {
        return routingType;
    }

    public boolean getTouched() {
        return touched;
    }
    
    public void setTouched(boolean t) {
        touched = t;
    }
    
    /**
     * Sets the name of this transition.
     * 
     * @param name
     *            String representing the name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the name of this transition
     */
    public String getName() {
        return name;
    }

    /**
     * @return the type of this transition.
     */
    public int getType() {
        return type;
    }

    /**
     * This is the identity written as the XML id: source path, name, target path and type joined
     * by commas, e.g. "/login,success,/main.jsp,1" for a FORWARD. A null name or path appears as
     * "null".
     */
    public String getKey() {
        return new StringBuffer(String.valueOf(source.getPath()))
                .append(",") //$NON-NLS-1$
                .append(name).append(",") //$NON-NLS-1$
                .append(target.getPath()).append(",") //$NON-NLS-1$
                .append(type).toString();
     }

    public StrutsConfigDiagram getConfigDiagram() {
        return source.getConfigDiagram();
    }

    public static class NumberedLabelProvider extends LabelProvider {
        public String[] VALS;

        public NumberedLabelProvider(String[] vals) {
            VALS = vals;
        }

        /**
         * Maps an Integer index to its label. An index outside VALS, including a negative one,
         * shows "INVALID" instead of throwing.
         */
        public String getText(Object element) {
            Integer value = (Integer) element;
            try {
                return VALS[value.intValue()];
            } catch (ArrayIndexOutOfBoundsException aiobe) {
            }
            return "INVALID"; //$NON-NLS-1$
        }

        /**
         * A null element in the event tells listeners that any label may have changed.
         */
        public void setValues(String[] vals) {
            VALS = vals;
            fireLabelProviderChanged(null);
        }
    }

    //  ************
    // Property Sheet

    /*
     * Automatic / Manual. Defines mappings for values to description.
     */
    static String R_VALS[] = { Messages.StrutsTransition_label_automatic,
            Messages.StrutsTransition_label_manual};

    /**
     * Static initializers run in textual order, so R_VALS must stay above this line, and this
     * provider must stay above propDescriptors, which reads its VALS.
     */
    private static NumberedLabelProvider routingProvider = new StrutsTransition.NumberedLabelProvider(
            R_VALS);

    public static final String ID_ROUTING = "Routing"; //$NON-NLS-1$

    /**
     * Starts at 0, which is AUTOMATIC_ROUTING. The value doubles as the index into R_VALS for its
     * label.
     */
    private Integer routingType = new Integer(0);

    // Possible values.
    public static int AUTOMATIC_ROUTING = 0;

    public static int MANUAL_ROUTING = 1;

    // Property descriptors.
    private static IPropertyDescriptor propDescriptors[] = { new ComboBoxPropertyDescriptor(
            ID_ROUTING, Messages.StrutsTransition_combobox_routing0,
            routingProvider.VALS) };

    static {
        ((ComboBoxPropertyDescriptor) propDescriptors[0])
                .setLabelProvider(routingProvider);
    }

    public Object getEditableValue() {
        return this;
    }

    public IPropertyDescriptor[] getPropertyDescriptors() {
        return propDescriptors;
    }

    public Object getPropertyValue(Object propertyId) {
        if (propertyId.equals(ID_ROUTING)) {
            return routingType;
        }
        return null;
    }

    public boolean isPropertySet(Object propertyId) {
        return true;
    }

    public void resetPropertyValue(Object propertyId) {
    }

    /**
     * Only the routing property is handled. The value must be an Integer, and the change event
     * fires even when the value is unchanged.
     */
    public void setPropertyValue(Object propertyId, Object value) {
        if (propertyId.equals(ID_ROUTING)) {
            Integer oldValue = routingType;
            routingType = (Integer) value;
            firePropertyChange(ID_ROUTING, oldValue, routingType);
        }
    }

	//	 - Bendpoints ---------------------------------------------------------------
	/**
	 * Sets the bendpoint located at the specified index to the new bendpoint.
	 * This should always be used rather than List.set() so that the appropiate events
	 * are fired.
	 * @param index  The index to be replaced
	 * @param point  The new bendpoint
	 */
	public void setBendpoint(int index, StrutsBendpoint point) {
		// Every bendpoint change fires BENDPOINT with null old and new values, so listeners must
		// re-read getBendpoints().
		bendpoints.set(index, point);
		firePropertyChange(BENDPOINT, null, null);
	}

	/**
	 * Inserts a bendpoint at the specified index into the bendpoint list.
	 * index should be >= 0 && <= the size.
	 * @param index The index of insertion
	 * @param point The bendpoint
	 */
	public void insertBendpoint(int index, StrutsBendpoint point) {
		// A negative index appends at the end. An index above the size throws
		// IndexOutOfBoundsException.
		if (index >= 0)
			bendpoints.add(index, point);
		else
			bendpoints.add(point);
		firePropertyChange(BENDPOINT, null, null);
	}

	/**
	 * Removes the bendpoint at the specified index from the bendpoint list
	 * @param index The index of the bendpoint to be removed
	 */
	public void removeBendpoint(int index) {
		bendpoints.remove(index);
		firePropertyChange(BENDPOINT, null, null);
	}

	/**
	 * Returns the live list; changes made through it fire no BENDPOINT event.
	 */
	public List getBendpoints() {
		return bendpoints;
	}
	
	public void setBendpoints(List newPoints) {
		// Keeps the given list itself, so later changes by the caller show through without events.
		bendpoints = newPoints;
		firePropertyChange(BENDPOINT, null, null);
	}
	
	/**
	 * The Routing event fires before the bendpoints are cleared, and the clear itself fires no
	 * BENDPOINT event.
	 */
	public void resetRouting() {
		setPropertyValue(ID_ROUTING, new Integer(AUTOMATIC_ROUTING));
		this.touched = false;
		bendpoints.clear();
	}
	
    /**
     * Detaches this transition from it's source.
     */
    public void detachSource() {
        // A NullPointerException during removal is swallowed, so a missing source does not stop
        // detach here.
        try {
            source.removeOutput(this);
        } catch (NullPointerException npe) {
        }
    }

    /**
     * Detaches this transition from it's target.
     */
    public void detachTarget() {
        // Same as detachSource: a NullPointerException is ignored.
        try {
            target.removeInput(this);
        } catch (NullPointerException npe) {
        }
    }
    
    public void setAutoPath(YList path) {
    	this.autoPath = path;
    }
    
    public YList getAutoPath() {
    	return autoPath;
    }
        
    /**
     * Touched, manually routed transitions store their bendpoints relative to the ends, as "width,height" pairs
     * rDim1 and rDim2. All others store the current layout path as absolute points.
     */
    protected Element toXML() {
        Element el = new Element("StrutsTransition"); //$NON-NLS-1$
        el.setAttribute("id", getKey()); //$NON-NLS-1$

        boolean manual = touched && routingType.intValue() == MANUAL_ROUTING;
        el.setAttribute("routingType", manual ? routingType.toString() : String.valueOf(AUTOMATIC_ROUTING)); //$NON-NLS-1$

    	//	Manually routed: store the relative bendpoints
        if (manual) {
        	Element bendpointsEl = new Element("Bendpoints"); //$NON-NLS-1$
        	el.addContent(bendpointsEl);
        	
        	for (Iterator iter = bendpoints.iterator(); iter.hasNext();) {
        		Element pointEl = new Element("Point"); //$NON-NLS-1$
        		bendpointsEl.addContent(pointEl);
        		StrutsBendpoint bendpoint = (StrutsBendpoint)iter.next();
        		Dimension d = bendpoint.getFirstRelDim();
        		pointEl.setAttribute("rDim1", new StringBuffer(String.valueOf(d.width)).append(",").append(d.height).toString()); //$NON-NLS-1$ //$NON-NLS-2$
        		d = bendpoint.getSecondRelDim();
        		pointEl.setAttribute("rDim2", new StringBuffer(String.valueOf(d.width)).append(",").append(d.height).toString()); //$NON-NLS-1$ //$NON-NLS-2$
        		}
        	return el;
        } else {
        	Element bendpointsEl = new Element("AutomaticBendpoints"); //$NON-NLS-1$
        
        	el.addContent(bendpointsEl);
        	
            DefaultLayoutGraph g = source.getConfigDiagram().graph;
            
            for (Iterator iter = g.getPath(edge).iterator(); iter.hasNext();) {
            	Element pointEl = new Element("AbsolutePoint"); //$NON-NLS-1$
        		bendpointsEl.addContent(pointEl);
            	YPoint p = (YPoint)iter.next();
            	// Coordinates are truncated to int toward zero: (12.7, -3.2) is saved as "12,-3".
            	pointEl.setAttribute("location", new StringBuffer(String.valueOf((int)p.x)).append(",").append((int)p.y).toString()); //$NON-NLS-1$ //$NON-NLS-2$
            }

        	return el;
            }
    }

}
