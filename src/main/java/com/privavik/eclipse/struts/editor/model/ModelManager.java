/*
 * Keeps a lazily rebuilt StrutsModelElement tree for a Struts config editor and passes config
 * change events to one optional listener. Each document change calls update, which marks the tree
 * dirty. When the manager is active and has an outline page, update also pushes the node to the
 * outline. The next getSmeRoot call rebuilds the tree from the editor's root DOM node and clears
 * the dirty flag. getActionConfigs and getGlobalForwardConfigs walk that tree and ask the editor
 * for the config behind each element. The event methods do nothing when no listener is set.
 */
package com.privavik.eclipse.struts.editor.model;

import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.eclipse.struts.editor.outline.StrutsConfigOutlinePage;
import com.privavik.struts.easystruts.core.IStrutsModelEventListener;
import com.privavik.struts.easystruts.core.IStrutsModelManager;

import java.util.ArrayList;

import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ConfigHolder;
import org.easystruts.struts.config.ForwardConfig;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

public class ModelManager implements IStrutsModelManager, IDocumentListener {
    private StrutsConfigEditor editor;
    /**
     * When false, update still marks the tree dirty but stops refreshing the outline page.
     */
    private boolean isActive = true;
    private boolean isXmlModelDirty;
    private StrutsModelElement smeRoot;
    private StrutsConfigOutlinePage outlinePage;

    private IStrutsModelEventListener listener;

    public ModelManager(StrutsConfigEditor editor) { 
        this.editor = editor; 
        // Starts dirty, so the first getSmeRoot call builds the tree.
        isXmlModelDirty = true; 
    }
    
    public StrutsConfigEditor getStrutsConfigEditor()
    {
    	return editor;
    }
    
    /**
     * Synchronized on this manager, as getSmeRoot is, so a change notice cannot run while the tree
     * is being rebuilt.
     */
    public synchronized void update(IDOMNode n) {
        setXmlModelDirty(true);
        if (isActive() && hasOutlinePage()) {
            getOutlinePage().update(n);
        }
    }
    
    public boolean isActive() { return isActive; }
    public StrutsConfigEditor getEditor() { return editor; }
    public boolean isXmlModelDirty() { return isXmlModelDirty; }
    public StrutsConfigOutlinePage getOutlinePage() { return outlinePage; }
    public boolean hasOutlinePage() { if (getOutlinePage() != null) return true; return false; }
    
    public synchronized StrutsModelElement getSmeRoot() {
        // The rebuild happens on read, not on each change, so many edits between reads cost a
        // single rebuild.
        if (isXmlModelDirty()) { updateSME(); }
        return smeRoot;
    }
    public IDOMNode getXmlRootNode() { 
        return getEditor().getRootNode();
    }
    
    public void setXmlModelDirty(boolean b) { this.isXmlModelDirty = b; }
    public void setOutlinePage(StrutsConfigOutlinePage outlinePage) {this.outlinePage = outlinePage;}
    public void setSmeRoot(StrutsModelElement smeRoot) {this.smeRoot = smeRoot;}
    public void setActive(boolean value) {this.isActive = value;} 
    
    protected void updateSME() { 
        // The new root is stored before the flag is cleared, so a reader never sees a clean flag
        // alongside the old tree.
        setSmeRoot(StrutsModelUtils.createStrutsModel(getXmlRootNode())); 
        setXmlModelDirty(false);
    }
    
    
    public IStrutsModelEventListener getStrutsModelEventListener() { return listener; }
    public boolean hasStrutsModelEventListener() { if (getStrutsModelEventListener() != null) return true; return false; }
    public void setStrutsModelEventListener(IStrutsModelEventListener listener) { this.listener = listener; }
    
    
    public ActionConfig[] getActionConfigs() {
		StrutsModelElement[] actionElems = StrutsModelUtils.findActions(getSmeRoot());
		ArrayList configs = new ArrayList(actionElems.length);
		for (int i = 0; i < actionElems.length; i++) {
		    // An element with no holder, an empty holder, or a holder of another config type is
		    // skipped. The result can therefore be shorter than actionElems, and it is empty when
		    // nothing matches.
		    ConfigHolder configHolder = getEditor().getStrutsConfig(actionElems[i]);
		    if (configHolder != null) {
			    if (configHolder.hasConfig() && configHolder.getConfig() instanceof ActionConfig) {
			        configs.add(configHolder.getConfig()); }
		    }
		}
		return (ActionConfig[]) configs.toArray(new ActionConfig[configs.size()]);
    }

    public ForwardConfig[] getGlobalForwardConfigs() {
		StrutsModelElement[] fwdElems = StrutsModelUtils.findGlobalForwards(getSmeRoot());
		ArrayList configs = new ArrayList(fwdElems.length);
		for (int i = 0; i < fwdElems.length; i++ ) {
		    ConfigHolder configHolder = getEditor().getStrutsConfig(fwdElems[i]);
		    if (configHolder != null && configHolder.hasConfig() && configHolder.getConfig() instanceof ForwardConfig) {
		        configs.add(configHolder.getConfig()); 
		    }
		}
		return (ForwardConfig[]) configs.toArray(new ForwardConfig[configs.size()]);
    }
    
    public void deletedConfig(ConfigHolder c) {
        if (!hasStrutsModelEventListener()) { return; }
        // Routes by config type. Any ForwardConfig is reported as a deleted global forward, and
        // types other than action or forward go to the listener's generic deletedConfig.
        if (c.getConfig() instanceof ActionConfig) { deletedActionConfig((ActionConfig) c.getConfig()); }
        else if (c.getConfig() instanceof ForwardConfig) { deletedGlobalForwardConfig((ForwardConfig) c.getConfig()); }
        else { getStrutsModelEventListener().deletedConfig(c); }
    }
    public void createdActionConfig(ActionConfig a) {
        if (!hasStrutsModelEventListener()) { return; }
        getStrutsModelEventListener().createdActionConfig(a);
    }
    public void deletedActionConfig(ActionConfig a) {
        if (!hasStrutsModelEventListener()) { return; }
        getStrutsModelEventListener().deletedActionConfig(a);
    }
    public void updatedConfig(ConfigHolder c) {
        // Has no listener check of its own and relies on the checks in the methods it calls.
        // Config types other than action and forward are dropped, with no generic update sent.
        if (c.getConfig() instanceof ActionConfig) {
            updatedActionConfig((ActionConfig) c.getConfig());
        }
        else if (c.getConfig() instanceof ForwardConfig) {
            updatedGlobalForwardConfig((ForwardConfig) c.getConfig());
        }
    }

    public void updatedActionConfig(ActionConfig a) {
        if (!hasStrutsModelEventListener()) { return; }
        getStrutsModelEventListener().updatedActionConfig(a);
    }
    public void createdGlobalForwardConfig(ForwardConfig f) {
        if (!hasStrutsModelEventListener()) { return; }
        getStrutsModelEventListener().createdGlobalForwardConfig(f);
    }
    
    public void deletedGlobalForwardConfig(ForwardConfig f) {
        if (!hasStrutsModelEventListener()) { return; }
        getStrutsModelEventListener().deletedGlobalForwardConfig(f);
    }

    public void updatedGlobalForwardConfig(ForwardConfig f) {
        if (!hasStrutsModelEventListener()) { return; }
        getStrutsModelEventListener().updatedGlobalForwardConfig(f);
    }

    /**
     * Returns null rather than an empty array, so callers must check for null.
     */
    public ForwardConfig[] getForwardConfigs() {
        // not provided by this manager
        return null;
    }
    
    public void createdPage(IPath p) {
        if (!hasStrutsModelEventListener()) { return; }
        getStrutsModelEventListener().createdPage(p);
    }

    public void documentAboutToBeChanged(DocumentEvent event) { }
    /**
     * The whole root node is passed on each change rather than the changed region, and
     * documentAboutToBeChanged ignores events.
     */
    public void documentChanged(DocumentEvent event) { update(getEditor().getRootNode()); }
}
