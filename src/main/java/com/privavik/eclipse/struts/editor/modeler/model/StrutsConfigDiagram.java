/*
 * Keeps a diagram of Struts nodes and links in step with the model manager's action and global
 * forward configs, and restores saved layout from the companion .mex XML file. Nodes live in
 * strutsActivityMap, keyed by web-app path, or by key plus ";6" for global forwards. Links live in
 * strutsTransitionMap, keyed by "sourcePath,name,targetPath,type". Each synchronizeDiagram run
 * stamps every node and link it reaches with the current synchPass; pruneGraph then removes
 * unstamped config nodes and detaches unstamped config links before the counter advances.
 * differedSynchronize runs a synchronize before parseModelExtension so that .mex entries find
 * existing nodes, and toXML writes the layout back.
 */
package com.privavik.eclipse.struts.editor.modeler.model;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.ModelManager;
import com.privavik.eclipse.struts.editor.modeler.core.DesignerUtil;
import com.privavik.eclipse.struts.editor.modeler.core.StrutsConstants;
import com.privavik.eclipse.struts.editor.modeler.core.StrutsEditor;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.struts.easystruts.core.IStrutsModelManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ForwardConfig;
import org.eclipse.core.internal.resources.ResourceException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.dialogs.MessageDialog;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import y.base.DataMap;
import y.base.EdgeMap;
import y.base.NodeMap;
import y.base.YList;
import y.geom.YPoint;
import y.layout.DefaultLayoutGraph;
import y.layout.Layouter;

public class StrutsConfigDiagram extends StrutsStructuredActivity {
	
	/**
	 * Shared result that split returns when the input holds no tokens.
	 */
	private static final String[] EMPTY_STRING_ARRAY = new String[0];
	/**
	 * Nodes stay in this map after pruneGraph or removePage take them out of children; they are
	 * only flagged removed, so getStrutsActivity can bring the same object back.
	 */
	private HashMap strutsActivityMap = new HashMap();
	/**
	 * Detached links also stay here, so getStrutsTransition can reattach the same object when the
	 * config refers to it again.
	 */
	private HashMap strutsTransitionMap = new HashMap();

	private IFile file;
	/**
	 * Rebuilt on every getConstraintMap call, or replaced wholesale by setConstraintMap.
	 */
	private HashMap constraintMap = null;

	/**
	 * Only read and written through the getter and setter below.
	 */
	private boolean flushSourceUndoStack = false;

	// ===============================================================
	// Parse the String into Substrings on Requested text string
	// ===============================================================
	public static String[] split(String str, String delim)
		throws NullPointerException
	{
	   // StringTokenizer treats each character of delim as a separator and drops empty tokens, so
	   // "10,,20" with "," gives {"10","20"}. A null str throws NullPointerException, which
	   // updateActivity(Element) catches.
	   String result[] = EMPTY_STRING_ARRAY;
	   StringTokenizer st = new StringTokenizer(str, delim);
	   if (st.countTokens() > 0) {
	      result = new String[st.countTokens()];
	      int i = 0;
	      while (st.hasMoreTokens()) {
	         result[i++] = st.nextToken();
	      }
	   }
	   return result;
	}
	
	public boolean getFlushSourceUndoStack() {
		return flushSourceUndoStack;
	}

	/**
	 * Returns the previous value, so a caller can set the flag and restore it later.
	 */
	public boolean setFlushSourceUndoStack(boolean newFlushSourceUndoStack) {
		boolean oldFlushSourceUndoStack = flushSourceUndoStack;
		flushSourceUndoStack = newFlushSourceUndoStack;
		
		return oldFlushSourceUndoStack;
	}
	
	private StrutsEditor strutsEditor;
	
	/**
	 * Cleared only by isMexPresent when no .mex file is accessible; setMexSaved sets it again.
	 */
	private boolean mexSaved = true;

	private ModelManager modelManager;
	
	/**
	 * Starts at 1 and goes up once at the end of each synchronizeDiagram. A node or link whose
	 * synchPass differs from it was not reached in the latest pass.
	 */
	private int synchPass = 1;
	
	//YFiles Layout stuff
	public DefaultLayoutGraph graph;
    public NodeMap nodeMap;
    public EdgeMap edgeMap;
    public DataMap iEdgeMap;
    
    private List selectedNodeList = new ArrayList();
    
    public static final String ROUTING = "routing";

	/**
	 * The node and edge maps are registered as the layouter's selected-node and selected-edge
	 * providers, so selectNode marks nodes for layout through nodeMap.
	 */
	public StrutsConfigDiagram() {
		graph = new DefaultLayoutGraph();
		nodeMap = graph.createNodeMap();
		graph.addDataProvider(Layouter.SELECTED_NODES, nodeMap);
		edgeMap = graph.createEdgeMap();
		graph.addDataProvider(Layouter.SELECTED_EDGES, edgeMap);
	}
		
	/**
	 * strutsEditor must not be null, because differedSynchronize dereferences it at once. The
	 * manager is cast to ModelManager, so any other implementation throws ClassCastException.
	 */
	public StrutsConfigDiagram(IStrutsModelManager modelManager, IFile file, StrutsEditor strutsEditor) {
		this();	
		this.file = file;
		this.modelManager = (ModelManager)modelManager;
		this.strutsEditor = strutsEditor;
		
		differedSynchronize();
	}
	
	/**
	 * On the first load this only checks for the .mex file and clears the first-load flag; the
	 * diagram is not filled. Later calls synchronize from the config first, then lay the nodes out
	 * from the .mex file.
	 */
	public void differedSynchronize() {
		if (!strutsEditor.isFirstLoad()) {
			synchronizeDiagram(modelManager);
			parseModelExtension();
		} else{
			isMexPresent();
			strutsEditor.setFirstLoad(false);
		}
	}

	public StrutsEditor getStrutsEditor() {
		return strutsEditor;
	}
	
	public HashMap getStrutsActivityMap() {
		return strutsActivityMap;
	}

	public HashMap getStrutsTransitionMap() {
		return strutsTransitionMap;
	}

	
	/**
	 * When the .mex file derived from the config file's path is not accessible, the diagram is
	 * marked unsaved and the editor is put in layout mode 1.
	 */
	private boolean isMexPresent() {
		IPath path = DesignerUtil.computeMexPath(file.getFullPath());	
		
		IFile mexFile = file.getWorkspace().getRoot().getFile(path);
		
		if (mexFile != null && mexFile.isAccessible()) {
			
			return true;
		} else {
			mexSaved = false;
			strutsEditor.setLayoutMode(1);
		}
	
		return false;
	}
	
	public void parseModelExtension()	{
		
		IPath mexPath = DesignerUtil.computeMexPath(file.getFullPath());
		Element  rootElement = null;
		try {
			SAXBuilder builder =
				new SAXBuilder();
			// External general and parameter entities are switched off, so parsing does not pull
			// in content from outside the .mex file.
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document mexDocument =
				builder.build(file.getWorkspace().getRoot().getFile(mexPath).getContents());
			// Takes the document's first content item as the root element. Only child elements
			// named StrutsActivity or StrutsTransition are applied; any other element is skipped.
			rootElement = (Element)mexDocument.getContent().get(0);
			Iterator iterator = rootElement.getContent().iterator();
			while (iterator.hasNext())	{
				Object element = iterator.next();
				if (element instanceof Element) {
					Element childElement = (Element)element;
					String elementName = childElement.getName();
					if (elementName.equals("StrutsActivity")) {
						updateActivity(childElement);
					} else if (elementName.equals("StrutsTransition")) {
						updateTransition(childElement);
					}
				}
			}
		} catch(ResourceException e) {
			StrutsPlugin.getDefault().log("Creating mex file: " +mexPath.lastSegment());
			MessageDialog.openInformation(null, Messages.StrutsConfigDiagram_dialog_info_title_notice,  MessageFormat.format(Messages.StrutsConfigDiagram_dialog_message_could_not_locate_mex, new Object[] {mexPath.lastSegment()}));
		} catch (Exception e) {
			StrutsPlugin.getDefault().log("Unable to parse .mex file");
		}	
	}

	/**
	 * Gives every child that lacks a size or a location the full bounds from its auto-layout
	 * constraints, replacing both values even if one was set.
	 */
	public void fixConstraints() {
		Iterator iterator = children.iterator();
		
		while (iterator.hasNext()) {
			StrutsActivity strutsActivity = (StrutsActivity)iterator.next();
			if (strutsActivity.getSize() == null || strutsActivity.getLocation() == null) {
				Rectangle rect = strutsActivity.getAutoLayoutConstraints();
				strutsActivity.setSize(rect.getSize());
				strutsActivity.setLocation(rect.getLocation());
			}
		}
	}
	/**
	 * The path must already be in strutsActivityMap, or this throws NullPointerException. The node
	 * keeps its map entry and is only flagged removed.
	 */
	public void removePage(String path) {
		StrutsActivity strutsActivity = (StrutsActivity) strutsActivityMap.get(path);

		strutsActivity.setRemoved(true);
		removeChild(strutsActivity);
	}

	/**
	 * Creates or revives the page node with entireModel true, so it is not marked missing from
	 * source, then sets its bounds and workspace path.
	 */
	public void insertPage(String pageName, IPath path, Rectangle rect) {
		StrutsActivity strutsActivity = getStrutsActivity(pageName, -1, true);
		strutsActivity.setBounds(rect);	
		strutsActivity.setFullPath(path);
	}

	public void insertPage(String pageName) {
		getStrutsActivity(pageName, -1, true);
	}
	/**
	 * Renames an action node. It is looked up under the web-app form of the original path and
	 * filed again under the web-app form of the new path, and its links are then keyed again by
	 * updateTransitions. An unknown original path throws NullPointerException.
	 */
	public void updateActivity(ActionConfig actionConfig) {
		String actionName = getWebAppPath(actionConfig.getOrigPath());
		String activityName = actionConfig.getPath();

		StrutsActivity strutsActivity = (StrutsActivity) strutsActivityMap.get(actionName);
		strutsActivity.setPath(activityName);
		
		strutsActivityMap.remove(actionName);
		strutsActivityMap.put(getWebAppPath(activityName), strutsActivity);
		updateTransitions(strutsActivity);
	}
	
	/**
	 * Global forward nodes are keyed by key value plus ";6", so a forward renamed from "home" to
	 * "start" moves from "home;6" to "start;6".
	 */
	public void updateActivity(ForwardConfig forwardConfig) {
		String actionName = forwardConfig.getOrigName() + ";" + 6;

		String newActionName = forwardConfig.getStrutsKeyValue() + ";" + 6;
		StrutsActivity strutsActivity = (StrutsActivity) strutsActivityMap.get(actionName);
		strutsActivity.setPath(newActionName);
		
		strutsActivityMap.remove(actionName);
		strutsActivityMap.put(newActionName, strutsActivity);
		updateTransitions(strutsActivity);
	}
	
	/**
	 * Keys the links of a node that was given a new path under their new ids, so that the next
	 * synchronizeDiagram finds them instead of making new ones.
	 */
	public void updateTransitions(StrutsActivity strutsActivity) {
		// Matching links are collected first and put back afterwards: putting into the map while
		// iterating its values would break the iterator, and only iterator.remove is allowed
		// during the loop.
		List transitions = new ArrayList();
		Iterator iterator = strutsTransitionMap.values().iterator();
		while (iterator.hasNext()) {
			StrutsTransition transition = (StrutsTransition) iterator.next();
			if (transition.source == strutsActivity || transition.target == strutsActivity) {
				iterator.remove();
				transitions.add(transition);
			}
		}
		for (int i = 0; i < transitions.size(); i++) {
			StrutsTransition transition = (StrutsTransition) transitions.get(i);
			strutsTransitionMap.put(transition.getKey(), transition);
		}
	}
	
	/**
	 * Looks the node up under its current web-app path and applies the bounds; an unknown path
	 * throws NullPointerException.
	 */
	public void updateActivity(ActionConfig actionConfig, Rectangle rect) {
		String actionName = getWebAppPath(actionConfig.getPath());
		StrutsActivity strutsActivity = (StrutsActivity) strutsActivityMap.get(actionName);
		strutsActivity.setBounds(rect);		
	}
	
	public void updateActivity(ForwardConfig forwardConfig, Rectangle rect) {
		String activityName = forwardConfig.getStrutsKeyValue() + ";" + 6;
		StrutsActivity strutsActivity = (StrutsActivity) strutsActivityMap.get(activityName);
		strutsActivity.setBounds(rect);		
	}

	/**
	 * The lookup uses the full path attribute. If nothing is found, a page node is created or
	 * fetched under the part before any "?" and, because entireModel is false, is marked missing
	 * from source unless this pass already stamped it.
	 */
	private void updateActivity(Element element) {		
		String actionPath = element.getAttributeValue("path");
		StrutsActivity activity = (StrutsActivity) strutsActivityMap.get( actionPath);
		if (activity == null) {
			activity = getStrutsActivity(actionPath.split("\\?", 2)[0], -1, false);
		}			
		try  {
			String location = element.getAttributeValue("location");

			// location holds "x,y", so "120,40" calls setLocation(120, 40). An empty attribute is
			// skipped, and a null from split's tokenizer is caught so the dimension is still read.
			if (!Util.isNullOrEmpty(location)) {
				String rectAttrs[] = split(location, ",");
				activity.setLocation(Integer.parseInt(rectAttrs[0]), 
						Integer.parseInt(rectAttrs[1]));
			}
		} catch (NullPointerException ex) {
		}
		
		try  {
			String dimension = element.getAttributeValue("dimension");

			if (!Util.isNullOrEmpty(dimension)) {
				String rectAttrs[] = split(dimension, ",");
				activity.setSize(Integer.parseInt(rectAttrs[0]), 
								Integer.parseInt(rectAttrs[1]));
			}
		} catch (NullPointerException ex) {
		}
	}
	
	/**
	 * The id has the form "source,name,target,type", as built by getStrutsTransition. A link not
	 * yet in the map is built from these parts; an id with fewer than four parts is caught below
	 * and the element is skipped.
	 */
	private void updateTransition(Element element) {

		String transitionId = element.getAttributeValue("id");
		StrutsTransition transition = 
			(StrutsTransition)strutsTransitionMap.get(transitionId);
		try {
		if (transition == null) {
			String [] transitionAttrs = transitionId.split(",");
			int connType =
				Integer.parseInt(transitionAttrs[3]);
			// Only user connections are rebuilt from the .mex file; other transitions come from
			// the config and are ignored if not already known.
			if (connType != StrutsTransition.USER) {
				return;
			}
			StrutsActivity source = 
				(StrutsActivity) strutsActivityMap.get(transitionAttrs[0].split("\\?", 2)[0]);
			StrutsActivity target = 
				(StrutsActivity) strutsActivityMap.get(transitionAttrs[2].split("\\?", 2)[0]);
			// A user connection whose end nodes are both unknown, or either one, is not rebuilt.
			if (source == null || target == null) {
				return;
			}
			transition = new StrutsTransition(source, target, null, StrutsTransition.USER);
			// Stamping the new link with the current pass ties it to the nodes' current state, as
			// getStrutsTransition does.
			transition.synchPass = synchPass;
			strutsTransitionMap.put(transitionId, transition);
		}
	} catch (IndexOutOfBoundsException ex) {
		return;
		
	}
		
		// new Integer throws NumberFormatException for a missing or non-numeric attribute, so both
		// cases fall back to automatic routing.
		Integer routingType;
		try {
			routingType = new Integer(element.getAttributeValue("routingType"));
		} catch (NumberFormatException ex) {
			routingType = new Integer(StrutsTransition.AUTOMATIC_ROUTING);
		}
		

		// Manual routing reads each Bendpoints child's rDim1 and rDim2 as "w,h" pairs, for example
		// "30,-10" becomes Dimension(30, -10), and appends each point to the end of the link's
		// bendpoints.
		if (routingType.intValue() == StrutsTransition.MANUAL_ROUTING) {
			Element bendPoints = element.getChild("Bendpoints");
						
			// Without a Bendpoints element the method returns here, so the routing property below
			// is not set and the link is not marked touched.
			if (bendPoints == null) {
				return;
			}

			transition.setTouched(true);
			Iterator iterator = bendPoints.getContent().iterator();
			while (iterator.hasNext()) {
				Object bendPointUnknown = iterator.next();
				if (!(bendPointUnknown instanceof Element)) {
					continue;
				}
				Element bendPointElement = (Element)bendPointUnknown;
		
				String relDims1 = bendPointElement.getAttributeValue("rDim1");
				String dimStrings [] = split(relDims1, ",");
				Dimension rDim1 = new Dimension(Integer.parseInt(dimStrings[0]), Integer.parseInt(dimStrings[1]));
				
				String relDims2 = bendPointElement.getAttributeValue("rDim2");
				dimStrings = split(relDims2, ",");
				Dimension rDim2 = new Dimension(Integer.parseInt(dimStrings[0]), Integer.parseInt(dimStrings[1]));
				
				StrutsBendpoint bendPoint = new StrutsBendpoint();
				bendPoint.setRelDims(rDim1, rDim2);
				transition.insertBendpoint(-1, bendPoint);
			}
			
		} else {
			// Automatic routing reads each AutomaticBendpoints child's location "x,y" into a
			// YPoint and hands the whole list to the link as its auto path.
			Element bendPoints = element.getChild("AutomaticBendpoints");
					
			if (bendPoints == null) {
				return;
			}
					
			YList ylist = new YList();
					
			Iterator iterator = bendPoints.getContent().iterator();
			while (iterator.hasNext()) {
				Object bendPointUnknown = iterator.next();
				if (!(bendPointUnknown instanceof Element)) {
					continue;
				}
				Element bendPointElement = (Element)bendPointUnknown;
					
				String location = bendPointElement.getAttributeValue("location");
					
				String locStrings [] = location.split(",");
					
				YPoint autoPoint = new YPoint(Integer.parseInt(locStrings[0]), Integer.parseInt(locStrings[1]));
				ylist.add(autoPoint);
			}
			transition.setAutoPath(ylist);
			
		}

		// Reached only when the matching bendpoint element existed; the routing type is stored
		// after the points so the link has both.
		transition.setPropertyValue(StrutsTransition.ID_ROUTING, routingType);
		
	}	
	

	/**
	 * Returns the node for name, creating or reviving it as needed. For types 4 and 5 the node's
	 * path comes from getActionPath(name); other types keep name as it is. Type 0 or below becomes
	 * -1. New nodes are filed under name, not the converted path, and are added as children;
	 * removed ones are added back.
	 */
	public StrutsActivity getStrutsActivity(String name, int type, boolean entireModel) {
		StrutsActivity strutsActivity =
			(StrutsActivity) strutsActivityMap.get(name);
		if (strutsActivity == null) {
			String actionPath = null;

			if (type == 4 || type == 5) {
				actionPath = getActionPath(name);
			} else {
				actionPath = name;
			}	

			if (type > 0) {
				strutsActivity =
					new StrutsActivity(actionPath, type, this);
			} else {
				strutsActivity =
					new StrutsActivity(actionPath, -1, this);
			}
			
			
			// A new node reached only as a link target or from the .mex file has no config entry
			// of its own, so it starts as missing from source.
			if (!entireModel) {
				strutsActivity.setMissingFromSource(true);
			}
			
			strutsActivityMap.put(name, strutsActivity);
			
			addChild(strutsActivity);
				
		} else if (strutsActivity.isRemoved()) {
			strutsActivity.setRemoved(false);
			addChild(strutsActivity);
		}
		
		
		// If an action was stamped earlier in this pass and is then reached again as a link target
		// with entireModel false, it keeps missing-from-source false because its synchPass already
		// matches. Only a node first reached this way in the current pass is flagged.
		if (!entireModel) {
			if(strutsActivity.synchPass != synchPass) {
				strutsActivity.setMissingFromSource(true);
			}
		} else {
			strutsActivity.setMissingFromSource(false);
		}
		
		strutsActivity.synchPass = synchPass;
		return strutsActivity;
	}
	
	
	/**
	 * Builds the id from the two paths, the name and the type. For source "/login", name "success"
	 * and target "/home.jsp" the id starts "/login,success,/home.jsp,"; a null name appears as the
	 * text "null". An existing detached link is reattached rather than duplicated.
	 */
	public StrutsTransition getStrutsTransition(StrutsActivity source, StrutsActivity target, String transitionName, int type) {
		String transitionID = 
			source.getPath() + "," + transitionName
			+ "," + target.getPath() + "," + type; //$NON-NLS-1$

		StrutsTransition strutsTransition =
			(StrutsTransition)strutsTransitionMap.get(transitionID);
		if (strutsTransition == null) {
			strutsTransition = 
				new StrutsTransition(source, target, transitionName, type);
			strutsTransitionMap.put(transitionID, strutsTransition);
		} else if (!strutsTransition.isAttached()) {
			strutsTransition.reAttach();
		}
		strutsTransition.synchPass = synchPass;

		return strutsTransition;
	}

	
	/**
	 * Runs two passes. All nodes are created first, so the link pass can look up every action and
	 * global forward node in the map. Then unreached items are pruned, and only after that does
	 * the pass counter move on.
	 */
	public void synchronizeDiagram(IStrutsModelManager modelManager) {

		ActionConfig[] actionConfigs = modelManager.getActionConfigs();
		ForwardConfig[] forwardConfigs = ((ModelManager)modelManager).getGlobalForwardConfigs();
	
		for(int i = 0; i < actionConfigs.length; i++) {
			String actionPath = getWebAppPath(actionConfigs[i].getPath());
			
			StrutsActivity activity;
			// A non-null type makes the node type 4, otherwise 5. processAction sets the node type
			// again using an empty check.
			if (actionConfigs[i].getType() != null) { // Form Action
				activity = getStrutsActivity(actionPath, 4,  true);
				
			} else { // Plain Action
				activity = getStrutsActivity(actionPath, 5,  true);
			}
			activity.setType(actionConfigs[i].getType());
			activity.setName(actionConfigs[i].getName());	
			activity.setActionConfig(actionConfigs[i]);
			
		}
		for (int i = 0; i < forwardConfigs.length; i++) { //GlobalForwards
			// Keyed as key value plus ";6", for example "home;6", matching processGlobalForward
			// and the two ForwardConfig updateActivity methods.
			StrutsActivity activity = getStrutsActivity(forwardConfigs[i].getStrutsKeyValue()+ ";" + 6, 6, true);
			activity.setName(forwardConfigs[i].getPath());
			activity.setForwardConfig(forwardConfigs[i]);
		}	
	
		
		// Second pass - Process links
		for(int i = 0; i < actionConfigs.length; i++) {
			processAction(actionConfigs[i]);
		}

		for(int i = 0; i < forwardConfigs.length; i++) { //GlobalForwards
			processGlobalForward(forwardConfigs[i]);
		}	

		// Pruning must come before the increment, since it compares stamps against the pass that
		// was just run.
		pruneGraph();

		synchPass++;

	
	}

	/**
	 * Override this method to process the removal of children
	 * objects.
	 */
	public void removeChild(StrutsActivity child) {
		super.removeChild(child);
	}	
	
	/**
	 * Only unreached nodes of type 6, 4 or 5 are removed from the diagram; other node types remain
	 * even when nothing refers to them any more. Removed nodes keep their map entries and lose
	 * their user connections.
	 */
	private void pruneGraph() {
		Iterator iterator = strutsActivityMap.values().iterator();
		
		while (iterator.hasNext()) {	
			StrutsActivity sourceActivity =
				(StrutsActivity)iterator.next();
			if (sourceActivity.synchPass != synchPass) {
				int type = sourceActivity.getNodeType();
				if (type != 6 && type != 4 && type != 5) {
					continue;
				}

				sourceActivity.setRemoved(true);

				removeChild(sourceActivity);
				pruneUserConnections(sourceActivity);
			}
		}
		
		iterator = strutsTransitionMap.values().iterator();
		while(iterator.hasNext()) {
			StrutsTransition transition =
				(StrutsTransition) iterator.next();
			// Config-derived transitions not touched this pass are detached; user connections
			// survive unless one of their end nodes is pruned.
			if (transition.synchPass != synchPass
				&& transition.getType() != StrutsTransition.USER) {
				// Detached links stay in the map; getStrutsTransition reattaches them when the
				// config produces the same id again.
				transition.detach();
			}
		}
	}
	
	/**
	 * Detaches every user connection that enters or leaves the node. It iterates over copies, so
	 * the loops do not depend on whether detach changes the node's own lists.
	 */
	private void pruneUserConnections(StrutsActivity strutsActivity) {

		List incomingList = new ArrayList(strutsActivity.getIncomingTransitions());
		for (int i = 0; i < incomingList.size(); i++) {
			StrutsTransition transition = 
				(StrutsTransition)incomingList.get(i);
			if (transition.getType() == StrutsTransition.USER) {
				transition.detach();
			}
		}
		List outgoingList = new ArrayList(strutsActivity.getOutgoingTransitions());
		for (int i = 0; i < outgoingList.size(); i++) {
			StrutsTransition transition = 
				(StrutsTransition)outgoingList.get(i);
			if (transition.getType() == StrutsTransition.USER) {
				transition.detach();
			}
		}
		
	}
	
	/**
	 * Links the global forward node to a node for its path with a forward link that has no name.
	 */
	private void processGlobalForward(ForwardConfig forwardConfig) {
		
		String forwardPath = forwardConfig.getStrutsKeyValue()+ ";" + 6;
		StrutsActivity activity = (StrutsActivity) strutsActivityMap.get(forwardPath);
		createTransition(activity, forwardConfig.getPath(), null, false, StrutsTransition.FORWARD);

	}
	
	/**
	 * Relies on the node that the first pass of synchronizeDiagram created under the same web-app
	 * path.
	 */
	private void processAction(ActionConfig actionConfig) {

		String actionPath = getWebAppPath(actionConfig.getPath());
		StrutsActivity actionActivity = (StrutsActivity)
			strutsActivityMap.get(actionPath);

		// A form action gets one named forward link for each of its forward configs; a plain
		// action gets at most one unnamed link to its forward path.
		if (!Util.isNullOrEmpty(actionConfig.getType())) { // Form Action
			actionActivity.setNodeType(4);
			
			org.apache.struts.config.ForwardConfig[] forwardConfigs =
				actionConfig.findForwardConfigs();
			for (int i = 0; i < forwardConfigs.length; i++) {
				StrutsTransition transition = createTransition(actionActivity, 
					forwardConfigs[i].getPath(),
					forwardConfigs[i].getName(),
					false,
					StrutsTransition.FORWARD);
				
				transition.setForwardConfig((ForwardConfig) forwardConfigs[i]);
				
			}
		} else { // Plain Action
			actionActivity.setNodeType(5);
			
			createTransition(actionActivity, 
						actionConfig.getForward(),
						null,
						false,
						StrutsTransition.FORWARD);
		}
		// The input page points to the action (isSourceTo is true) with an input transition; a null
		// input creates nothing.
		createTransition(actionActivity, 
					actionConfig.getInput(), 
					null, 
					true,
					StrutsTransition.INPUT);
	}
	
	/**
	 * A null targetPath creates nothing and returns null. Any query string is dropped, so
	 * "/list.do?page=2" targets the "/list.do" node, which is created as a type -1 node when
	 * unknown. isSourceTo true reverses the direction, so the target points at the action.
	 */
	private StrutsTransition createTransition(StrutsActivity actionActivity, 
		String targetPath, String transitionName, 
		boolean isSourceTo, int transitionType) {
		
		if (targetPath == null) {
			return null;
		}

		StrutsActivity targetActivity = 
			getStrutsActivity(targetPath.split("\\?" , 2)[0], -1, false);
		
		if (!isSourceTo) {
			return getStrutsTransition(actionActivity, 
				targetActivity, transitionName, transitionType);
		} else {
			return getStrutsTransition(targetActivity, 
				actionActivity, transitionName, transitionType);
		}
	}	
	
	// Add Action Error Diagram
	public void createErrorDiagram() {

		// The error node is added only as a child and never put in strutsActivityMap, so
		// synchronizing and pruning do not touch it.
		this.addChild(new StrutsActivity(StrutsConstants.errorString, -1, this));
	}

	public boolean isMexSaved() {
		return mexSaved;
	}

	public void setMexSaved() {
		mexSaved = true;
	}

	public IFile getFile() {
		return file;
	}
	
	public ModelManager getModelManager() {
		return modelManager;
	}
	
	public StrutsConfigEditor getStrutsConfigEditor() {
		return modelManager.getStrutsConfigEditor();
	}
	
	/**
	 * Converts a mapping path to its web-app form through the project of the owning config editor;
	 * this is the key form for action nodes.
	 */
	public String getWebAppPath(String mappingPath) {
		return getStrutsConfigEditor().getStrutsProject().actionPath2WebAppPath(mappingPath);
	}
	
	/**
	 * Converts back from the web-app form; getStrutsActivity uses it to set the path of type 4 and
	 * 5 nodes.
	 */
	public String getActionPath(String webAppPath) {
		return getStrutsConfigEditor().getStrutsProject().webAppPath2ActionPath(webAppPath);
	}
	
	/**
	 * Fires a title-font change on every child, with the new font as the value.
	 */
	public void updateTitleFont() {
		Iterator iterator = getChildren().iterator();
		
		while (iterator.hasNext()) {
			StrutsActivity activity = (StrutsActivity) iterator.next();
			activity.firePropertyChange("Title Font", null, StrutsConstants.titleFont);
		}
	}
	
	public void updateDetailFont() {
		Iterator iterator = getChildren().iterator();
		
		while (iterator.hasNext()) {
			StrutsActivity activity = (StrutsActivity) iterator.next();
			activity.firePropertyChange("Detail Font", null, StrutsConstants.detailFont);
		}		
	}
	
	/**
	 * Notifies each link once, through the outgoing list of its source child; links whose source
	 * is not a child get no event.
	 */
	public void updateConnectionFont() {
		Iterator iterator = getChildren().iterator();
		
		while (iterator.hasNext()) {
			StrutsActivity activity = (StrutsActivity) iterator.next();
			Iterator outIterator = activity.getOutgoingTransitions().iterator();
			while (outIterator.hasNext()) {
				StrutsTransition transition = (StrutsTransition)outIterator.next();
				transition.firePropertyChange("Connection Font", null, null);
			}
		}
	}
	
	/**
	 * Only children whose node type equals type are told to repaint their color.
	 */
	public void updateNodeColors(int type) {
		Iterator iterator = getChildren().iterator();
		
		while (iterator.hasNext()) {
			StrutsActivity activity = (StrutsActivity) iterator.next();
			if (activity.getNodeType() == type) {
				activity.firePropertyChange("NodeColor", null, null);
			}
		}
	}
	
	public void updateConnectionColors() {
		Iterator iterator = getChildren().iterator();
		
		while (iterator.hasNext()) {
			StrutsActivity activity = (StrutsActivity) iterator.next();
			Iterator outIterator = activity.getOutgoingTransitions().iterator();
			while (outIterator.hasNext()) {
				StrutsTransition transition = (StrutsTransition)outIterator.next();
				transition.firePropertyChange("NodeColor", null, null);
			}
		}		
	}
	
	public void updateConnectionWidth() {
		Iterator iterator = getChildren().iterator();
		
		while (iterator.hasNext()) {
			StrutsActivity activity = (StrutsActivity) iterator.next();
			Iterator outIterator = activity.getOutgoingTransitions().iterator();
			while (outIterator.hasNext()) {
				StrutsTransition transition = (StrutsTransition)outIterator.next();
				transition.firePropertyChange("Connection Width", null, null);
			}
		}
	}
	
	/**
	 * Builds a fresh map on each call, replacing any map set before. Node paths map to locations,
	 * skipping nodes with none, and each outgoing link's key maps to its bendpoints.
	 */
	public HashMap getConstraintMap() {
		constraintMap = new HashMap();
		Iterator iterator = children.iterator();
		
		while (iterator.hasNext()) {
			StrutsActivity strutsActivity = (StrutsActivity)iterator.next();
			Point loc = strutsActivity.getLocation();
			if (loc != null) {
				constraintMap.put(strutsActivity.getPath(), loc);
			}
			
			Iterator outIterator = strutsActivity.getOutgoingTransitions().iterator();
			while (outIterator.hasNext()) {
				StrutsTransition transition = (StrutsTransition)outIterator.next();
				constraintMap.put(transition.getKey(), transition.getBendpoints());
			}
		}
		
		return constraintMap;
	}
	
	public void setConstraintMap(HashMap constraints) {
		constraintMap = constraints;
	}
	
	/**
	 * Adds the node to the selection list and marks it true in nodeMap, which the layouter reads
	 * as its selected nodes. Nothing here clears either the list or the marks.
	 */
	public void selectNode(StrutsActivity strutsActivity) {
		selectedNodeList.add(strutsActivity.node);
		nodeMap.setBool(strutsActivity.node, true);
	}
	
	public List getSelectedNodeList() {
		return selectedNodeList;
	}
	
	/**
	 * Writes every child node first, then every attached non-user link from the map, then the user
	 * connections found on children's outgoing lists.
	 */
	public Element toXML() {
		Element rootElement =
			new Element("FlowViewLayout");
		
		rootElement.setAttribute(
			"Version", 
			"1.2");
			
		HashMap userTransitions = new HashMap();
		
		Iterator iterator = children.iterator();
		
		while (iterator.hasNext()) {
			StrutsActivity strutsActivity = 
				(StrutsActivity)iterator.next();
			rootElement.addContent(strutsActivity.toXML());
			Iterator outIterator = 
				strutsActivity.getOutgoingTransitions().iterator();
			while (outIterator.hasNext()) {
				StrutsTransition transition =
					(StrutsTransition) outIterator.next();	
				// User connections are written last and only when attached to a child's outgoing
				// list; the map removes duplicates.
				if (transition.getType() == StrutsTransition.USER) {
					// The map is used as a set, so a user connection is written once even if met
					// more than once.
					userTransitions.put(transition, transition);
				}
			}
		}
		
		iterator = strutsTransitionMap.values().iterator();
		
		while (iterator.hasNext()) {
			StrutsTransition strutsTransition = 
				(StrutsTransition)iterator.next();
			// Links that pruneGraph detached are not in the diagram and are not written.
			if (strutsTransition.getType() == StrutsTransition.USER
				|| !strutsTransition.isAttached()) {
				continue;
			}	
			rootElement.addContent(strutsTransition.toXML());
		}
		
		iterator = userTransitions.values().iterator();
		
		while (iterator.hasNext()) {
			StrutsTransition strutsTransition = 
				(StrutsTransition)iterator.next();
			rootElement.addContent(strutsTransition.toXML());
		}
		
		return rootElement;
	}
	
	/**
	 * For each child, unhooks every incoming and outgoing link from both ends, clears the far-end
	 * reference on the link, and then removes the child from the diagram. It works on copies of
	 * the link lists so unhooking does not disturb the loops.
	 */
	private void clearChildren() {		
		for (int i = 0; i < children.size(); i++) {
			StrutsActivity child = (StrutsActivity) children.get(i);
			ArrayList incoming = new ArrayList(child.getIncomingTransitions());
			Iterator iterator = incoming.iterator();
			while (iterator.hasNext()) {

				StrutsTransition strutsTransition = 
					(StrutsTransition)iterator.next();
				strutsTransition.source.removeOutput(strutsTransition);
				child.removeInput(strutsTransition);
				strutsTransition.target = null;			
			}
			
			ArrayList outgoing = new ArrayList(child.getOutgoingTransitions());
			Iterator outIterator = outgoing.iterator();
			while (outIterator.hasNext()) {
				StrutsTransition strutsTransition =
					(StrutsTransition)outIterator.next();
				strutsTransition.target.removeInput(strutsTransition);
				child.removeOutput(strutsTransition);
				strutsTransition.source = null;
			}
			removeChild(child);
		}
	}

	/**
	 * Synchronizes with the config again without re-reading the .mex file; a diagram made with the
	 * no-argument constructor has no model manager and does nothing.
	 */
	public void refresh() {
		if (modelManager != null) {
			synchronizeDiagram(modelManager);
		}
	}	
	
}
