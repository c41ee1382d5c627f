/*
 * Models one node of a Struts flow diagram, such as a page, action, forward or error target
 * identified by a path. Its integer node type chooses its icon, title and detail text. The main
 * constructor sets the path, derives the type from the path's ending when given -1, adds label and
 * details child models, and creates a node in the diagram's graph. Most setters store a value and
 * fire a property change so listeners can redraw. The transition lists feed resetRouting, and the
 * class also answers property-sheet queries and serializes path, location and size to XML.
 */
package com.privavik.eclipse.struts.editor.modeler.model;

import com.privavik.eclipse.modeling.core.ModelerImages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.modeler.core.StrutsConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.easystruts.struts.config.ActionConfig;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;
import org.jdom.Element;

import y.base.Node;

/**
 * Model object representing a Struts Activity.
 *
 */
public class StrutsActivity extends StrutsFlowElement {
    // node images
    private static final Image JSP_IMAGE = ModelerImages.getImageDescriptor(
            ModelerImages.PALETTE_JSP_ICON24).createImage();
    /**
     * Together with JSP_IMAGE above, these images are created once when the class loads and are
     * shared by every instance; getIcon returns them for node types 1, 2 and 3.
     */
    private static final Image XML_IMAGE = ModelerImages.getImageDescriptor(
            ModelerImages.PALETTE_XML_ICON24).createImage();
    private static final Image HTML_IMAGE = ModelerImages.getImageDescriptor(
            ModelerImages.PALETTE_HTML_ICON24).createImage();

    /**
     * Property names fired by the location, size and bounds setters and by highlight and
     * unhighlight.
     */
    public static final String LOCATION = "location"; //$NON-NLS-1$
    public static final String SIZE = "size"; //$NON-NLS-1$
    public static final String BOUNDS = "bounds"; //$NON-NLS-1$
    public static final String HIGHLIGHTED = "highlighted"; //$NON-NLS-1$
    public static final String UNHIGHLIGHTED = "unhighlighted"; //$NON-NLS-1$
    public static final String MISSING = "missing";
    public static final String NODE_TYPE = "nodeType";
    /**
     * Lists of StrutsTransition objects kept by the add and remove methods. The getters return
     * these live lists, not copies.
     */
    protected List inputs = new ArrayList();
    protected List outputs = new ArrayList();
    private String path = "SActivity"; //$NON-NLS-1$
    /**
     * Parsed form of path, rebuilt by setPath; getTitle reads its last segment, so it is set only
     * once setPath has run.
     */
    private Path iPath;
    private IPath fullPath;
    private String name;
    private String type;
    private StrutsConfigDiagram configDiagram;
    private ActionConfig actionConfig;
    /**
     * Codes assigned by getNodeTypeFromExtension: 0 other, 1 HTML, 2 JSP, 3 XML, 4 action, 5
     * action forward, 6 global, 7 error.
     */
    private int nodeType;
    private boolean missingFromSource = false;
    private boolean removed = false;
    private Point location;
    private Dimension size;
    private Rectangle autoLayoutConstraints;
    /**
     * Holds the label, then the details, in the order the main constructor adds them;
     * getModelChildren returns this list.
     */
    private List children = new ArrayList(2);
    public boolean processedAsSource = false;
    public int synchPass;
    public Node node;
    private StrutsLabel label;
    private StrutsDetails details;
    /**
     * Property ids
     */
    public static final String ID_NAME = "Name";
    public static final String ID_PATH = "Path";
    public static final String ID_TYPE = "Type";
    
    public StrutsActivity() {
        super();
    }
    
    /**
     * setPath must run first because getNodeTypeFromExtension reads path; e.g. "/login.do" with -1
     * gives type 4. configDiagram must be non-null, since its graph creates the node.
     */
    public StrutsActivity(String path, int nodeType, StrutsConfigDiagram configDiagram) {
    	setPath(path);
        // -1 will cause us to parse the extension of the path to 
        // determine the node type
        if (nodeType == -1)
            this.nodeType = getNodeTypeFromExtension();
        else
            this.nodeType = nodeType;
        this.configDiagram = configDiagram;
    	label = new StrutsLabel(this);
         children.add(label);
         details = new StrutsDetails(this);
         children.add(details);
        // Each activity gets its own node in the diagram's graph, kept in the public node field.
        node = configDiagram.graph.createNode();
    }
    
    public StrutsLabel getLabel() {
    	return label;
    }

    public StrutsDetails getDetails() {
    	return details;
    }

     public List getModelChildren() {
    	 return children;
     }

     public void setFullPath(IPath fullPath) {
     	this.fullPath = fullPath;
     }

     public IPath getFullPath() {
     	return fullPath;
     }

     public void setLocation(int x, int y) {
     	location = new Point(x, y);
        firePropertyChange(LOCATION, null, location);
     }

     public void setLocation(Point location) {
     	this.location = location;
        firePropertyChange(LOCATION, null, this.location);
     }
     
     public void setSize(Dimension size) {
     	this.size = size;
     	firePropertyChange(SIZE, null, this.size);
     }
     
     public void setSize(int width, int height) {
     	this.size = new Dimension(width, height);
     	firePropertyChange(SIZE, null, this.size);
     }
     
     /**
      * Copies the rectangle into a new Point and Dimension, but fires BOUNDS with the rectangle
      * itself as the new value.
      */
     public void setBounds(Rectangle rectangle) {
     	this.location = new Point(rectangle.x, rectangle.y);
     	this.size = new Dimension(rectangle.width, rectangle.height);
        firePropertyChange(BOUNDS, null, rectangle);
     }
     
     /**
      * Unlike the other bounds, size and location setters, this overload stores both values
      * without firing any event.
      */
     public void setBounds(Point location, Dimension size) {
     	this.location = location;
     	this.size = size;
     }
     
     public boolean getMissingFromSource() {
        return missingFromSource;
     }    
    
     public StrutsConfigDiagram getConfigDiagram() {
     	return configDiagram;
     }
    
     public void setRemoved(boolean removed) {
     	this.removed = removed;
     }

     public void setAutoLayoutConstraints(Rectangle constraints) {
        autoLayoutConstraints = constraints;
     }

     public Rectangle getAutoLayoutConstraints() {
        return autoLayoutConstraints;
     }
     
     public void setActionConfig(ActionConfig actionConfig) {
     	this.actionConfig = actionConfig;
     }

     public ActionConfig getActionConfig() {
     	return actionConfig;
     }
     
     /**
      * Only outgoing transitions are reset; incoming ones belong to their source activity.
      */
     public void resetRouting() {
        Iterator i = getOutgoingTransitions().iterator();
        while(i.hasNext())
            ((StrutsTransition)i.next()).resetRouting();
     }
     
     public boolean isRemoved() {
     	return removed;
     }
    
     public Dimension getSize() {
     	return size;
     }

     public Point getLocation() {
     	return location;
     }     

    public String getPath() {
        // for actions (4) and action forwards (5) found in the source,
        // translate the path to a resource path in the WebApp
        if( (nodeType == 5 || nodeType == 4) && !getMissingFromSource()) {
            return configDiagram.getStrutsConfigEditor().getStrutsProject().actionPath2WebAppPath(path);
        }
        // Every other node type, and any action or forward marked missing, returns the stored path
        // unchanged.
        return path;
    }
    
    /**
     * Takes the last path segment, e.g. "/pages/index.jsp" gives "index.jsp"; for globals (6) that
     * segment is also cut at its first ';'.
     */
    public String getTitle() {
        if (nodeType != 6)
            return iPath.lastSegment();
        else
            return getGlobalForwardPath(iPath.lastSegment());
    }

    /**
     * The split limit of 2 keeps everything after the first ';' in one piece. "success;/a.jsp"
     * gives "success", and text without ';' is returned whole.
     */
    public String getGlobalForwardPath(String p) {
        String[] split = p.split(";", 2);
        return split[0];
    }
    
    /**
     * Actions list name, path and type, e.g. "name: \npath: /login\ntype: null" when name and type
     * are unset. Globals show the text before ';' as name and the name field as path. Other types,
     * including 0, give "url: " plus the path.
     */
    public String getDetailString() {
        String detailText = "";
        switch (nodeType) {
            case 4:
                detailText = "name: ";
                if (name != null)
                    detailText += name;
                detailText += "\npath: " + path + "\ntype: " + type;
                break;
            case 5:
                detailText = "path: " + path;
                break;
            case 6:
                detailText = "name: " + getGlobalForwardPath(path);
                detailText += "\npath: ";
                if (name != null)
                    detailText += name;
                break;
            default:
                detailText = "url: " + path;
        }

        return detailText;
    }
    
    /**
     * Keeps at most the first 20 characters, so a 35-character detail string is cut to 20 even
     * mid-line, while shorter strings pass through unchanged.
     */
    public String getClippedDetailString() {
        String d = getDetailString();
        String dc = "";
        if (d.length() > 20) {
            dc = d.substring(0, 20);
        } else {
            dc = d;
        }
        return dc;
    }
    
    /**
     * iPath is rebuilt on every call so that getTitle follows the new path.
     */
    public void setPath(String path) {
        this.path = path;        
        this.iPath = new Path(path);
        firePropertyChange(ID_PATH, null, path);
    }

    public void setType(String type) {
        this.type = type; 
        firePropertyChange(ID_TYPE, null, type);
    }
    
    public void setName(String name) {
        this.name = name;
        firePropertyChange(ID_NAME, null, name);
    }
    
    /**
     * When true, getPath returns the raw path even for actions and action forwards.
     */
    public void setMissingFromSource(boolean flag) {
        this.missingFromSource = flag;
        firePropertyChange(MISSING, null, new Boolean(flag));
    }
    
    /**
     * Sets the code directly; it is not re-derived from the path.
     */
    public void setNodeType(int type) {
        this.nodeType = type;
        firePropertyChange(NODE_TYPE, null, new Integer(type));
    }
    
    public String getType() {
        return type;
    }
    
    public IFile getFile() {
        return configDiagram.getFile();
    }
    
    public void addInput(StrutsTransition connection) {
        inputs.add(connection);
        fireStructureChange("inputs", connection);
    }
    
    public void addOutput(StrutsTransition connection) {
        outputs.add(connection);
        fireStructureChange("outputs", connection);
    }
    
    /**
     * The structure change fires even when the connection was not in the list.
     */
    public void removeInput(StrutsTransition connection) {
        inputs.remove(connection);
        fireStructureChange("inputs", connection);
    }
    
    public void removeOutput(StrutsTransition connection) {
        outputs.remove(connection);
        fireStructureChange("outputs", connection);
    }
    
    public List getIncomingTransitions() {
        return inputs;
    }

    public List getOutgoingTransitions() {
        return outputs;
    }
    
    public int getNodeType() {
        return nodeType;
    }
    
    /**
     * The first matching test wins. Suffixes are checked without a dot and only in all-lower or
     * all-upper case, e.g. "/login.do" gives 4 and "index.Jsp" gives 0. The error code needs an
     * exact match with StrutsConstants.errorString.
     */
    private int getNodeTypeFromExtension() {
        if (path.endsWith("do") || path.endsWith("DO"))
            return 4;
       else if (path.endsWith("html") || path.endsWith("HTML") || path.endsWith("htm") || path.endsWith("HTM"))
             return 1;
       else if (path.endsWith("jsp") || path.endsWith("JSP"))
            return 2;
        else if (path.endsWith("xml") || path.endsWith("XML"))
            return 3;
        else if (path.endsWith("<global>"))
            return 6;
        // Custom error forward
        else if (path.equals(StrutsConstants.errorString))
            return 7;
        else
            return 0;
    }
    
    /**
     * Types 1 to 3 use the class's own images, and the others come from the plugin's image
     * registry. Any unlisted code, including 0, gets the web image.
     */
    public Image getIcon() {
        switch (nodeType) {
            case 1:
                return HTML_IMAGE;
            case 2:
                return JSP_IMAGE;
            case 4:
                return StrutsPlugin.getDefault().getImage(
                    StrutsPlugin.FLOW_ACTION_IMAGE);
            case 3:
                return XML_IMAGE;
            case 6:
                return StrutsPlugin.getDefault().getImage(
                    StrutsPlugin.FLOW_FORWARD_IMAGE);
            case 5:
                return StrutsPlugin.getDefault().getImage(
                    StrutsPlugin.FLOW_ACTION_FORWARD_IMAGE);
            case 7:
                return StrutsPlugin.getDefault().getImage(
                    StrutsPlugin.FLOW_ERROR_IMAGE);
            default:
                return StrutsPlugin.getDefault().getImage(
                    StrutsPlugin.FLOW_WEB_IMAGE);
        }
    }
    
    /**
     * One static array shared by all instances; only path and type are offered to the property
     * sheet, and name is not.
     */
    private static final IPropertyDescriptor[] pDescriptors =
    {
        new TextPropertyDescriptor(ID_PATH, ID_PATH),
        new TextPropertyDescriptor(ID_TYPE, ID_TYPE),
     };
    
    public Object getEditableValue() {
        return this;
    }

    public IPropertyDescriptor[] getPropertyDescriptors() {
        return pDescriptors;
    }

    /**
     * Answers only the two ids in pDescriptors and returns null for any other, including ID_NAME.
     */
    public Object getPropertyValue(Object propertyId) {
         if(propertyId.equals(ID_PATH))   
            return path;
        if(propertyId.equals(ID_TYPE))   
            return type;
        return null;
    }

    /**
     * Reports no property as set for any id; with the empty reset and set methods below, values
     * change only through the class's own setters.
     */
    public boolean isPropertySet(Object id) {
        return false;
      }
    public void resetPropertyValue(Object id) {
      }
      
      public void setPropertyValue(Object id, Object value) {
      }    

      /**
       * The highlight state is not stored here; both methods only fire an event with null old and
       * new values.
       */
      public void highlight() {
        firePropertyChange(HIGHLIGHTED, null, null);
      }

      public void unhighlight() {
        firePropertyChange(UNHIGHLIGHTED, null, null);
      }
      
      /**
       * Coordinates are written as "x,y" and sizes as "width,height", e.g. "10,20" and "80,40".
       * Either attribute is omitted when still null, and path is written through getPath, so found
       * actions and forwards store the translated path.
       */
      protected Element toXML() {
          Element strutsActivity = new Element("StrutsActivity");
          strutsActivity.setAttribute("path", getPath());
          if (location != null)
            strutsActivity.setAttribute("location", location.x + "," + location.y);
          if (size != null)
              strutsActivity.setAttribute("dimension", size.width + "," +size.height);
          return strutsActivity;
      }

}
