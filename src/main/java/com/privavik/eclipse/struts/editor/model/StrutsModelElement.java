/*
 * Wraps one DOM node of a Struts config document as a tree element with an integer type code,
 * lazily built children and lazily read attribute elements. Children are created by
 * StrutsModelUtils on the first getChildren call and cached until reinitialize. The name, path,
 * type, key, forward and include attributes are each wrapped as an element, filled in by
 * initAttributes on the first attribute getter call. The type code ranges carry meaning: even
 * codes count as containers, codes 101 to 199 as attributes, and the 2xx codes are action
 * subtypes. testAttribute lets workbench action filters match on type or action subtype.
 */
package com.privavik.eclipse.struts.editor.model;

import com.privavik.eclipse.struts.Messages;

import java.util.ArrayList;

import org.eclipse.ui.IActionFilter;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StrutsModelElement implements IActionFilter{
    public static final String NAME_ATTR_KEY = "name";
    public static final String TYPE_ATTR_KEY = "type";
    public static final String PATH_ATTR_KEY = "path";
    public static final String KEY_ATTR_KEY = "key";
    public static final String FORWARD_ATTR_KEY = "forward";
    public static final String INCLUDE_ATTR_KEY = "include";
 
    /**
     * Odd, so an UNKNOWN element is not a container. It is also outside 101 to 199, so it is not
     * an attribute.
     */
    public static final int UNKNOWN = -1;

    /**
     * isContainerElement treats the even codes among these as containers: 0, 2, 4, 6, 8, 10 and
     * 12.
     */
    public static final int STRUTS_CONFIG_TAG = 0;
    public static final int DATA_SOURCES_TAG = 2;
    public static final int DATA_SOURCE_TAG = 3;
    public static final int FORM_BEANS_TAG = 4;
    public static final int FORM_BEAN_TAG = 5;
    public static final int GLOBAL_EXCEPTIONS_TAG = 6;
    public static final int EXCEPTION_TAG = 7;
    public static final int GLOBAL_FORWARDS_TAG = 8;
    public static final int FORWARD_TAG = 9;
    public static final int ACTION_MAPPINGS_TAG = 10;
    public static final int ACTION_TAG = 12;
    public static final int CONTROLLER_TAG = 13;
    public static final int MESSAGE_RESOURCES_TAG = 15;
    public static final int PLUG_IN_TAG = 17;
    
    public static final int ACTION_TYPE_BASIC = 201;
    public static final int ACTION_TYPE_FORWARD = 202;
    public static final int ACTION_TYPE_INCLUDE = 203;
    
    /**
     * 99 lies below the range isAttribute accepts. The named attribute codes 101 to 115 are all
     * odd and inside that range.
     */
    public static final int MIN_ATTR = 99;
    public static final int NAME_ATTR = 101;
    public static final int PATH_ATTR = 103;
    public static final int TYPE_ATTR = 105;
    public static final int KEY_ATTR = 107;
    public static final int FWD_ATTR = 109;
    public static final int INCL_ATTR = 111;
    public static final int UNKNOWN_ATTR = 115;

    /**
     * Shared empty result returned by getChildren. It has no elements, so callers cannot alter it.
     */
    private static StrutsModelElement[] EMPTY_ARRAY = new StrutsModelElement[0];
    
    private IDOMNode xmlNode;
    private int type;
    /**
     * type has no setter, so once this cache is filled it stays correct.
     */
    private String typeString; // lazily initialised
    private ArrayList children;
    /**
     * Stays false until initAttributes runs, and reprocessAttributes sets it back to false. The
     * attribute getters read it to decide whether to scan.
     */
    private boolean attrsInited;
    private StrutsModelElement nameAttr;
    private StrutsModelElement pathAttr;
    private StrutsModelElement typeAttr;
    private StrutsModelElement keyAttr;
    private StrutsModelElement forwardAttr;
    private StrutsModelElement includeAttr;
    private StrutsModelElement parent;
    
    /**
     * Builds an element with no node, type UNKNOWN and no parent. getName then returns the
     * not-applicable text.
     */
    StrutsModelElement() { this(null, UNKNOWN, null); }
    
    StrutsModelElement(IDOMNode node, int type, StrutsModelElement parent) {
        setXMLNode(node);
        this.type = type;
        children = new ArrayList();
        this.parent = parent;
    }
    
    public void reinitialize() {
        // After clearing, the next getChildren rebuilds from the DOM and the next attribute getter
        // rescans the attributes.
        children.clear();
        reprocessAttributes();
    }
    
    public IDOMNode getXMLNode() { return xmlNode; }
    public boolean hasXMLNode() {if (getXMLNode() != null) return true; return false; }
    void setXMLNode(IDOMNode node) { this.xmlNode = node; }
    
    /**
     * Returns the node name
     */
    public String getName() {
        return hasXMLNode() ? getXMLNode().getNodeName() : Messages.StrutsModelElement_common_text_not_applicable; 
    }
    
    public String getValue() { return getValue(false, true); }
    
    /** Returns the node value 
     * @param simpleName - if true, a type value is cut to the part after the last '.'
     * @return value of the node
     * @param notApplicable - if true returns the "not applicable" text for a null or blank value
     */
    public String getValue(boolean simpleName, boolean notApplicable) {
        String nodeVal = null;
        if (hasXMLNode()) { nodeVal = getXMLNode().getNodeValue(); }
        // With simpleName, only the part after the last dot is kept, and only when that part has
        // at least two characters. For example, "a.b.Act" gives "Act", while "a.B", ".Act" and
        // "a.b." stay whole.
        if (getType() == TYPE_ATTR && nodeVal != null) {
            if (simpleName) {
                int i = nodeVal.lastIndexOf('.');
                if (0 < i && i+1 < nodeVal.length()-1) { nodeVal = nodeVal.substring(i+1); }
            }
            else {
                nodeVal = nodeVal.trim();
            }
        }
        // The blank check trims, but the returned value is left untrimmed except for a type value
        // read with simpleName false.
        if ((nodeVal == null || nodeVal.trim().length() == 0) && notApplicable) { nodeVal = Messages.StrutsModelElement_common_text_not_applicable; }
        return nodeVal; 
    }
    
    public String toString() {  
        String s = getValue();
        // Falls back to the node name when the value is null or empty.
        if (s == null || s.length() == 0) { s = getName(); }
        return s;
    }
    public int getType() { return type; }
    public boolean isType(int i) { if (getType() == i) return true; return false; }
    public boolean isContainerElement() {
        // Compares the parity of the type code, so any even code, including unlisted ones, counts
        // as a container.
        if (getType() % 2 == 0) return true; return false;
    }
    /**
     * The checks run in order type, forward, include. An action with both type and forward
     * attributes is therefore ACTION_TYPE_BASIC.
     */
    public int getActionSubtype() {
        if (!isType(ACTION_TAG)) return UNKNOWN;
        if (getTypeAttr() != null) return ACTION_TYPE_BASIC;
        if (getForwardAttr() != null) return ACTION_TYPE_FORWARD;
        if (getIncludeAttr() != null) return ACTION_TYPE_INCLUDE;
        return UNKNOWN;
    }
    public StrutsModelElement getParent() { return parent; }
    public void setParent(StrutsModelElement parent) { this.parent = parent; }
    public boolean isRoot() { if (getType() == STRUTS_CONFIG_TAG) return true; return false; }
    public boolean isAttribute() { 
        int i = getType();
        if (100 < i && i < 200) { return true; }  
        return false;
    }
    public boolean hasChildren() {
        // Returns true if children are cached or the DOM node has any element child, without
        // asking StrutsModelUtils whether it would accept that child.
        if (!children.isEmpty()) { return true; }
        NodeList nl = getXMLNode().getChildNodes();
        if (nl == null) return false;
        boolean b = false;
        for (int i = 0, len = nl.getLength(); i < len && !b; i++) {
            if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) b = true;
        }
        return b;
    }
    public StrutsModelElement[] getChildren() { // child elements are created lazily on first request
        if (!children.isEmpty()) { return (StrutsModelElement[]) children.toArray(new StrutsModelElement[children.size()]); }
        NodeList nl = getXMLNode().getChildNodes();
        if (nl == null) { return EMPTY_ARRAY; }
        int len = nl.getLength();
        // Every DOM child, text nodes included, is offered to createStrutsElement, and null
        // results are skipped. If none are accepted, children stays empty and the next call scans
        // the DOM again.
        for (int i = 0; i < len; i++) {
            // only add if valid
            StrutsModelElement o = StrutsModelUtils.createStrutsElement((IDOMNode)nl.item(i), this);
            if (o != null) {children.add(o);}
        }
        return children.isEmpty() ? EMPTY_ARRAY : (StrutsModelElement[]) children.toArray(new StrutsModelElement[children.size()]);
    }

    
    public void reprocessAttributes() {
    	attrsInited = false;
        nameAttr = null;
        pathAttr = null;
        typeAttr = null;
        keyAttr = null;
        forwardAttr = null;
        includeAttr = null;
    }
    
    public void initAttributes() {
    	NamedNodeMap nodeMap = getXMLNode().getAttributes();
        // The flag is set before the early return, so an element with no attributes is not scanned
        // again.
        attrsInited = true;
        if (nodeMap == null || nodeMap.getLength() == 0) return;
        int len = nodeMap.getLength();
        
        for (int i = 0; i < len; i++) {
            IDOMNode n = (IDOMNode)nodeMap.item(i);
            String localName = n.getLocalName();
            if (n != null) {
                // The forward attribute is looked up and matched below under the name
                // action-forward.
                if (FORWARD_ATTR_KEY.equals(localName)) {
                    localName = "action-forward";
                }
                
                int typeCode = StrutsModelUtils.getTypeCode(localName);
                // Attributes whose type code is UNKNOWN are ignored and leave their field null.
                if (typeCode != UNKNOWN){
                	StrutsModelElement model = 
                			new StrutsModelElement(n, typeCode, this);
                	// An attribute with a known type code but a name not listed here creates an
                	// element that is then dropped.
                	if (TYPE_ATTR_KEY.equals(localName)) {
                		typeAttr = model;
			        } else if (NAME_ATTR_KEY.equals(localName)) {
			            nameAttr = model;
			        } else if (PATH_ATTR_KEY.equals(localName)) {
			            pathAttr = model;
			        } else if (KEY_ATTR_KEY.equals(localName)) {
			            keyAttr = model;
			        } else if ("action-forward".equals(localName)) {
			            forwardAttr = model;
			        } else if (INCLUDE_ATTR_KEY.equals(localName)) {
			            includeAttr = model;
			        }
                }

            }
        }
       }
    

    /**
     * Each getter runs initAttributes at most once until reprocessAttributes resets the flag.
     * Later calls return the cached fields, which may be null when the attribute is absent.
     */
    public StrutsModelElement getTypeAttr() { if (!attrsInited) { initAttributes(); }; return typeAttr; }
    public StrutsModelElement getPathAttr() { if (!attrsInited) { initAttributes(); }; return pathAttr; }
    public StrutsModelElement getNameAttr() { if (!attrsInited) { initAttributes(); }; return nameAttr; }
    public StrutsModelElement getKeyAttr() { if (!attrsInited) { initAttributes(); }; return keyAttr; }
    public StrutsModelElement getForwardAttr() { if (!attrsInited) { initAttributes(); }; return forwardAttr; }
    public StrutsModelElement getIncludeAttr() { if (!attrsInited) { initAttributes(); }; return includeAttr; }
    
    
    /**
     * Only checks that target is a StrutsModelElement. The values compared come from this element,
     * not from target.
     */
    public boolean testAttribute(Object target, String name, String value) {
        if (!(target instanceof StrutsModelElement))
            return false;
        
        if ("type".equals(name)) {
            // Compares against the decimal type code. For example, value "12" matches an
            // ACTION_TAG element.
            if (typeString == null) { typeString = String.valueOf(getType()); }
            return typeString.equals(value);
        }  
        if ("actionSubtype".equals(name)) {
            // Compares against the decimal subtype. For example, "201" matches an action that has
            // a type attribute.
            return value.equals(String.valueOf(getActionSubtype()));
        }
         
        return false;
    }
   
}
