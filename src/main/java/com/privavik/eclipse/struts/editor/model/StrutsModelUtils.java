package com.privavik.eclipse.struts.editor.model;

import com.privavik.eclipse.core.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility methods used by ModelElements
 * 
 * 
 */
public class StrutsModelUtils {

    public static final boolean DEBUG = false;

    private static final StrutsModelElement[] EMPTY_ARRAY = new StrutsModelElement[0];

    /**
     * Maps tag names to type codes. Element codes rise in the order the elements appear in
     * struts-config, which findLastInsertIndex relies on.
     */
    private static HashMap TAG_ID_MAP = new HashMap();

    static {
        TAG_ID_MAP.put("struts-config", new Integer(StrutsModelElement.STRUTS_CONFIG_TAG)); //$NON-NLS-1$
        TAG_ID_MAP.put("data-sources", new Integer(StrutsModelElement.DATA_SOURCES_TAG)); //$NON-NLS-1$
        TAG_ID_MAP.put("data-source", new Integer(StrutsModelElement.DATA_SOURCE_TAG)); //$NON-NLS-1$
        TAG_ID_MAP.put("form-beans", new Integer(StrutsModelElement.FORM_BEANS_TAG)); //$NON-NLS-1$
        TAG_ID_MAP.put("form-bean", new Integer(StrutsModelElement.FORM_BEAN_TAG)); //$NON-NLS-1$
        TAG_ID_MAP.put("global-exceptions", new Integer(StrutsModelElement.GLOBAL_EXCEPTIONS_TAG)); //$NON-NLS-1$
        TAG_ID_MAP.put("exception", new Integer(StrutsModelElement.EXCEPTION_TAG)); //$NON-NLS-1$
        TAG_ID_MAP.put("global-forwards", new Integer(StrutsModelElement.GLOBAL_FORWARDS_TAG)); //$NON-NLS-1$
        TAG_ID_MAP.put("forward", new Integer(StrutsModelElement.FORWARD_TAG)); //$NON-NLS-1$
        TAG_ID_MAP.put("action-mappings", new Integer(StrutsModelElement.ACTION_MAPPINGS_TAG)); //$NON-NLS-1$
        TAG_ID_MAP.put("action", new Integer(StrutsModelElement.ACTION_TAG)); //$NON-NLS-1$
        TAG_ID_MAP.put("controller", new Integer(StrutsModelElement.CONTROLLER_TAG)); //$NON-NLS-1$
        TAG_ID_MAP.put("message-resources", new Integer(StrutsModelElement.MESSAGE_RESOURCES_TAG)); //$NON-NLS-1$
        TAG_ID_MAP.put("plug-in", new Integer(StrutsModelElement.PLUG_IN_TAG)); //$NON-NLS-1$

        // Attribute tags
        TAG_ID_MAP.put("name", new Integer(StrutsModelElement.NAME_ATTR)); //$NON-NLS-1$
        TAG_ID_MAP.put("path", new Integer(StrutsModelElement.PATH_ATTR)); //$NON-NLS-1$
        TAG_ID_MAP.put("type", new Integer(StrutsModelElement.TYPE_ATTR)); //$NON-NLS-1$
        TAG_ID_MAP.put("key", new Integer(StrutsModelElement.KEY_ATTR)); //$NON-NLS-1$

        // Child nodes
        TAG_ID_MAP.put("action-forward", new Integer(
                StrutsModelElement.FWD_ATTR));
        TAG_ID_MAP.put("include", new Integer(StrutsModelElement.INCL_ATTR));
    }

    /**
     * For a string name return an integer code. If none return -1
     */
    public static int getTypeCode(String name) {
        Integer intObj = (Integer) TAG_ID_MAP.get(name);
        // Unknown names, including null, give UNKNOWN (-1).
        return intObj != null ? intObj.intValue() : StrutsModelElement.UNKNOWN;
    }

    /**
     * Find the <struts-config> element.
     * 
     * @param rootNode
     *            the top element or its parent if top is Doc.
     */
    private static IDOMNode getStrutsConfigNode(IDOMNode rootNode) {
        // Checks this level's element children first, then descends depth-first in document order.
        // The first struts-config found at the shallowest examined level wins.
        if (rootNode == null) {
            return null;
        }
        NodeList nodeList = rootNode.getChildNodes();
        IDOMNode childNode = null;
        // search at this level
        for (int i = 0; i < nodeList.getLength(); i++) {
            childNode = (IDOMNode) nodeList.item(i);
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                // Names are trimmed before lookup, here and in createStrutsElement.
                Integer type = (Integer) TAG_ID_MAP.get(childNode.getNodeName()
                        .trim());
                if (type != null && type.intValue() == StrutsModelElement.STRUTS_CONFIG_TAG) {
                    return childNode;
                }
            }
        }
        for (int i = 0; i < nodeList.getLength(); i++) {
            childNode = (IDOMNode) nodeList.item(i);
            IDOMNode strutsConfigNode = getStrutsConfigNode(childNode);
            if (strutsConfigNode != null) {
                return strutsConfigNode;
            }
        }
        return null;
    }

    /**
     * @param node
     *            the top element or its parent if top is Doc.
     */
    public static StrutsModelElement createStrutsModel(IDOMNode node) {
        // Returns null when no struts-config element exists anywhere under node. reinitialize runs
        // on the root before its children are attached.
        IDOMNode strutsConfigNode = getStrutsConfigNode(node);
        if (strutsConfigNode == null) {
            return null;
        }
        StrutsModelElement rootElement = createStrutsElement(strutsConfigNode, null);
        rootElement.reinitialize();
        buildOrUpdateStrutsModel(rootElement.getXMLNode(), rootElement);
        return rootElement;
    }

    /**
     * Recursively walk the XML tree building adding ModelElements
     */
    protected static void buildOrUpdateStrutsModel(IDOMNode node, StrutsModelElement parent) {
        StrutsModelElement element;
        IDOMNode childNode;
        NodeList contentList = node.getChildNodes();
        int nodeCount = contentList.getLength();
        for (int i = 0; i < nodeCount; i++) {
            childNode = (IDOMNode) contentList.item(i);
            element = createStrutsElement(childNode, parent);
            if (element == null) {
                element = parent;
            }
            buildOrUpdateStrutsModel(childNode, element);
        }
    }

    /**
     * Create a new <code>StrutsModelElement</code>.
     */
    protected static StrutsModelElement createStrutsElement(IDOMNode node,
            StrutsModelElement parent) {
        // Only element nodes whose trimmed name is in TAG_ID_MAP produce a model element.
        // Everything else returns null.
        if (node == null) {
            return null;
        }
        // If a XML comment then we don't care
        if (node.getNodeType() == Node.COMMENT_NODE) {
            return null;
        }
        // If it isn't an element then try the next node.
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return null;
        }

        // Verify the DOM node has a name.
        String nodeName = node.getNodeName();
        if (nodeName == null) {
            return null;
        }

        // Get the name of the element using the node.
        Integer type = (Integer) TAG_ID_MAP.get(nodeName.trim());
        if (type == null) {
            return null;
        }

        // Create a new model element.
        return new StrutsModelElement(node, type.intValue(), parent);
    }

    /**
     * Recursively walk the model tree looking for element of the specified type.
     * Return the first occurance, whatever it may be.
     */
    public static StrutsModelElement findFirstElement(
            StrutsModelElement rootElement, int type) {
        // Verify that this is not a null element.
        if (rootElement == null) {
            return null;
        }

        // If this element is at type then return it.
        if (rootElement.isType(type)) {
            return rootElement;
        }

        // Search my children looking for the first occurance of the type.
        StrutsModelElement element = null;
        StrutsModelElement childElements[] = rootElement.getChildren();
        // The loop stops at the first child subtree that contains a match, so the result is the
        // first match in pre-order.
        for (int i = 0; i < childElements.length && element == null; i++) {
            StrutsModelElement childElement = childElements[i];
            element = findFirstElement(childElement, type);
        }
        return element;
    }

    /**
     * What is the index of the element just after to where this type of tag
     * belongs?
     */
    public static int findLastInsertIndex(StrutsModelElement parentElement,
            int type) {
        // Returns the index of the first child whose type code is greater than type, or the child
        // count. For children with codes 4, 8, 10 and type 6, the result is 1.
        int i = 0;
        StrutsModelElement childElements[] = parentElement.getChildren();
        for (; i < childElements.length; i++) {
            if (childElements[i].getType() > type)
                break;
        }
        return i;
    }

    private static IDOMNode findNextNode(StrutsModelElement element) {
        return (IDOMNode) element.getXMLNode().getNextSibling();
    }

    /**
     * Measures to the start of the next sibling, so whitespace after the element is included. For
     * example, a start at 100 and a sibling at 140 give 40. The last child falls back to its own
     * end offset.
     */
    public static int getElementLength(StrutsModelElement element) {
        int length = 0;
        IDOMNode startNode = element.getXMLNode();
        IDOMNode nextNode = findNextNode(element);
        if (nextNode != null) {
            length = nextNode.getStartOffset() - startNode.getStartOffset();
        } else {
            length = getXMLNodeLength(startNode);
        }
        return length;
    }

    /**
     * This will find the node that has the end position for a node that has a
     * child.
     */
    public static IDOMNode findClosingNodeOld(StrutsModelElement element) {
        IDOMNode elementNode = element.getXMLNode();

        // The cast assumes the node is an element. An empty tag closes itself.
        if (((ElementImpl) elementNode).isEmptyTag())
            return elementNode;

        IDOMNode parentNode = (IDOMNode) elementNode.getParentNode();
        if (parentNode == null)
            return null;
        NodeList nodeList = parentNode.getChildNodes();
        int count = nodeList.getLength();
        for (int i = 0; i < count; i++) {
            Node testNode = nodeList.item(i);
            if (testNode.equals(elementNode)) {
                // Returns the sibling after the element, or null when the element is last, since
                // NodeList.item returns null past the end.
                return (IDOMNode) nodeList.item(i + 1);
            }
        }
        return null;
    }

    /**
     * Find all model elements starting at a point looking for nodes of
     * requested type.
     */
    public static StrutsModelElement[] findModelElements(StrutsModelElement rootElement,
            int searchType) {
        // Never returns null. The shared EMPTY_ARRAY is returned when nothing matches.
        if (rootElement == null) {
            return EMPTY_ARRAY;
        }
        ArrayList alist = new ArrayList();
        findModelElements(rootElement, searchType, alist);
        if (alist.isEmpty()) {
            return EMPTY_ARRAY;
        }
        StrutsModelElement[] array = new StrutsModelElement[alist.size()];
        return (StrutsModelElement[]) alist.toArray(array);
    }

    /**
     * Find all model elements starting at a point looking for nodes of
     * requested type.
     */
    public static void findModelElements(StrutsModelElement element,
            int searchType, List list) {
        if (element == null)
            return;

        int type = element.getType();
        // The starting element itself is included if it matches, and then its whole subtree is
        // searched in pre-order.
        if (type == searchType) {
            list.add(element);
        }
        if (element.hasChildren()) {
            StrutsModelElement[] children = element.getChildren();
            for (int i = 0; i < children.length; i++) {
                StrutsModelElement child = children[i];
                findModelElements(child, searchType, list);
            }
        }
    }

    /**
     * Find the action mapping whose path attribute equals path.
     */
    public static StrutsModelElement findActionMapping(
            StrutsModelElement tree, String path) {
        // A blank path matches nothing. The stored value is trimmed before comparison, but the
        // argument is not.
        if (tree == null || path == null || path.trim().length() == 0) {
            return null;
        }
        StrutsModelElement[] nodes = StrutsModelUtils.findModelElements(tree,
                StrutsModelElement.ACTION_TAG);
        if (nodes == null || nodes.length == 0) {
            return null;
        }

        StrutsModelElement node = null;
        StrutsModelElement pathNode = null;
        for (int i = 0; i < nodes.length; i++) {
            node = nodes[i];
            pathNode = node.getPathAttr();
            if (pathNode != null) {
                String value = pathNode.getValue();
                if (value != null && path.equals(value.trim())) {
                    break;
                }
            }
            // Reset on each miss, so a non-null pathNode after the loop means the break happened
            // and node is the match.
            pathNode = null;
        }
        return pathNode != null ? node : null;
    }

    /**
     * Find the form bean whose name attribute equals name.
     */
    public static StrutsModelElement findFormBean(StrutsModelElement tree,
            String name) {
        if (tree == null || name == null || name.trim().length() == 0) {
            return null;
        }
        StrutsModelElement[] forms = StrutsModelUtils.findModelElements(tree,
                StrutsModelElement.FORM_BEAN_TAG);
        if (forms == null || forms.length == 0) {
            return null;
        }

        StrutsModelElement form = null;
        StrutsModelElement nameNode = null;
        for (int i = 0; i < forms.length; i++) {
            form = forms[i];
            nameNode = form.getNameAttr();
            if (nameNode != null) {
                String value = nameNode.getValue();
                if (value != null && name.equals(value.trim())) {
                    break;
                }
            }
            nameNode = null;
        }
        return nameNode != null ? form : null;
    }

    /**
     * Only forwards nested under the first action with this path are searched. Global forwards are
     * not.
     */
    public static StrutsModelElement findActionForward(StrutsModelElement tree,
            String path, String fname) {
        if (tree == null || Util.isNullOrEmpty(path)
                || Util.isNullOrEmpty(fname)) {
            return null;
        }
        StrutsModelElement actionNode = findActionMapping(tree, path);
        if (actionNode == null) {
            return null;
        }
        StrutsModelElement[] forwards = StrutsModelUtils.findModelElements(
                actionNode, StrutsModelElement.FORWARD_TAG);
        if (forwards == null || forwards.length == 0) {
            return null;
        }
        StrutsModelElement forward = null;
        StrutsModelElement nameAttr = null;
        for (int i = 0; i < forwards.length; i++) {
            forward = forwards[i];
            nameAttr = forward.getNameAttr();
            if (nameAttr != null
                    && fname.equals(nameAttr.getValue().trim())) {
                break;
            }
            // Cleared on each miss so that a non-null value after the loop marks a real match.
            nameAttr = null;
        }
        return nameAttr != null ? forward : null;
    }

    public static StrutsModelElement findGlobalForward(StrutsModelElement tree,
            String name) {
        // Returns the first global forward whose trimmed name equals name. Blank or null names
        // match nothing.
        if (tree == null || name == null || name.trim().length() == 0) {
            return null;
        }
        StrutsModelElement[] forwards = findGlobalForwards(tree);
        if (forwards == null || forwards.length == 0) {
            return null;
        }
        StrutsModelElement forward = null;
        StrutsModelElement nameAttr = null;
        for (int i = 0; i < forwards.length; i++) {
            forward = forwards[i];
            nameAttr = forward.getNameAttr();
            if (nameAttr != null
                    && name.equals(nameAttr.getValue().trim())) {
                break;
            }
            nameAttr = null;
        }
        return nameAttr != null ? forward : null;
    }

    public static StrutsModelElement[] findGlobalForwards(
            StrutsModelElement rootElement) {
        if (rootElement == null) {
            return EMPTY_ARRAY;
        }
        StrutsModelElement[] allForwards = StrutsModelUtils
                .findModelElements(rootElement, StrutsModelElement.FORWARD_TAG);
        if (allForwards == null || allForwards.length == 0) {
            return EMPTY_ARRAY;
        }
        ArrayList list = new ArrayList(allForwards.length);
        for (int i = 0; i < allForwards.length; i++) {
            StrutsModelElement forward = allForwards[i];
            // Skip forward tags that are action mapping children. Only global
            // forwards.
            StrutsModelElement parent = forward.getParent();
            // Forwards whose direct parent is an action are local to that action and are excluded.
            if (parent != null && parent.isType(StrutsModelElement.ACTION_TAG)) {
                continue;
            }
            list.add(forward);
        }
        return list.isEmpty() ? EMPTY_ARRAY
                : (StrutsModelElement[]) list.toArray(new StrutsModelElement[list
                        .size()]);
    }

    /**
     * Find all form bean elements in the model tree.
     */
    public static StrutsModelElement[] findForms(StrutsModelElement rootElement) {
        if (rootElement == null) {
            return EMPTY_ARRAY;
        }
        StrutsModelElement[] forms = findModelElements(rootElement,
                StrutsModelElement.FORM_BEAN_TAG);
        return forms;
    }

    /**
     * Find all action elements in the model tree.
     * 
     * @param rootElement
     * @return array of action model elements.
     */
    public static StrutsModelElement[] findActions(
            StrutsModelElement rootElement) {
        if (rootElement == null) {
            return EMPTY_ARRAY;
        }

        StrutsModelElement[] actions = findModelElements(rootElement,
                StrutsModelElement.ACTION_TAG);

        return actions;
    }

    /**
     * Returns null if the model tree contains action elements, otherwise an
     * empty array.
     */
    public static StrutsModelElement[] findActionsX(
            StrutsModelElement rootElement) {
        if (rootElement == null) {
            return EMPTY_ARRAY;
        }

        StrutsModelElement[] allActions = StrutsModelUtils.findModelElements(
                rootElement, StrutsModelElement.ACTION_TAG);
        if (allActions != null && allActions.length != 0) {
            return null;
        }

        return allActions;
    }

    /**
     * Static utility class, so instances cannot be created.
     */
    private StrutsModelUtils() {
    } // Nothing to do.

    /**
     * Span of the node in the document. For example, a start of 100 and an end of 130 give 30.
     */
    public static int getXMLNodeLength(IDOMNode xmlNode) {
        int end = xmlNode.getEndOffset();
        int start = xmlNode.getStartOffset();
        return end - start;
    }

}
