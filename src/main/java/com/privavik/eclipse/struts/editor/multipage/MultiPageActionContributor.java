/*
 * Action bar contributor for a multi-page XML editor with a source page and a Struts designer
 * page. It owns two inner contributors, a source-page one and a designer one, plus an optional
 * contributor built from extension-declared actions. init hands both inner contributors the same
 * action bars, and each page switch through setActivePage rebinds the source contributor, the
 * designer contributor and a retargeted content-assist action to the new page. getActionBars picks
 * whose bars to report from the last page given to setActivePage, so that method records the page
 * before it does anything else.
 */
package com.privavik.eclipse.struts.editor.multipage;

import com.privavik.eclipse.core.portability.ResourceHandler;
import com.privavik.eclipse.struts.editor.modeler.core.StrutsActionBarContributor;

import java.util.ResourceBundle;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;
import org.eclipse.ui.part.MultiPageEditorSite;
import org.eclipse.ui.texteditor.BasicTextEditorActionContributor;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;
import org.eclipse.ui.texteditor.RetargetTextEditorAction;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.sse.ui.internal.ExtendedEditorActionBuilder;
import org.eclipse.wst.sse.ui.internal.IExtendedContributor;
import org.eclipse.wst.xml.ui.internal.tabletree.SourcePageActionContributor;

/**
 * Action bar contributor for the multi-page editor, delegating to the source
 * page contributor or the Struts designer contributor.
 * 
 */
public class MultiPageActionContributor extends MultiPageEditorActionBarContributor {

    /**
     * Menu-visible content-assist entry that forwards to the current text page's own action, and
     * has nothing to forward to on other pages.
     */
    private RetargetTextEditorAction contentAssistProposal;
    private BasicTextEditorActionContributor delegate;
    private StrutsActionBarContributor strutsContributor;
    /**
     * Last page given to setActivePage, null until then; getActionBars decides from it, so before
     * any page is active it reports the designer contributor's bars.
     */
    private IEditorPart activeEditor;
    /**
     * Editor id whose extension-declared actions are read into extendedContributor.
     */
    private final static String EDITOR_ID = "org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorPart";
    /**
     * Every use checks this for null first, since readActionExtensions may leave it without a
     * contributor.
     */
    private IExtendedContributor extendedContributor;
    /**
     * The bundle key prefix for the retarget action's text; text pages are asked for their
     * "ContentAssistProposals" action.
     */
    private static String CA_PROPOSAL = "ContentAssistProposals.";
    private IEditorPart activePart;

    public MultiPageActionContributor() {
        super();
        delegate = new SourcePageActionContributor();
        strutsContributor = new StrutsActionBarContributor();
        ResourceBundle bundle = ResourceHandler.getResourceBundle();
        // The action's texts come from bundle keys starting with CA_PROPOSAL, and the definition
        // id ties it to the platform's content-assist command and its key binding.
        contentAssistProposal = new RetargetTextEditorAction(bundle, CA_PROPOSAL);
        contentAssistProposal.setActionDefinitionId(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS);
        extendedContributor = new ExtendedEditorActionBuilder().readActionExtensions(EDITOR_ID);

    }

    /**
     * @see org.eclipse.ui.part.MultiPageEditorActionBarContributor#setActiveEditor(org.eclipse.ui.IEditorPart)
     */
    public void setActiveEditor(IEditorPart part) {
        // Kept so that setActivePage can hand the outer editor to the source delegate when it is
        // given no page.
        this.activePart = part;
        // activePart must be stored before this call, because the base class passes the current
        // page (null when it is not an editor) to setActivePage, which then falls back to
        // activePart.
        super.setActiveEditor(part);
        if (extendedContributor != null) {
            extendedContributor.setActiveEditor(part);
            extendedContributor.updateToolbarActions();
        }
    }

    /**
     * @see org.eclipse.ui.part.MultiPageEditorActionBarContributor#setActivePage(org.eclipse.ui.IEditorPart)
     */
    public void setActivePage(IEditorPart part) {
        // Stored first, because getActionBars at the end of this method reads it.
        this.activeEditor = part;
        IAction contentAssist = null;
        // A text page lends its own content-assist action to the retarget action; any other page
        // leaves it with no action.
        if (part instanceof ITextEditor) {
            contentAssist = ((ITextEditor) part).getAction("ContentAssistProposals");
            contentAssistProposal.setAction(contentAssist);
        } else {
            contentAssistProposal.setAction(null);
        }
        // Only a StructuredTextEditor page goes to the source contributor directly; for any other
        // non-null page the cast below requires its site to be a MultiPageEditorSite, as
        // StrutsConfigEditorSite is.
        if (part instanceof StructuredTextEditor) {
            delegate.setActiveEditor(part);
        } else {
            // The source delegate stays bound to the multi-page editor of the designer page rather
            // than receiving the page; that editor may not be the last active one yet.
            delegate.setActiveEditor(part != null
                    ? ((MultiPageEditorSite) part.getEditorSite()).getMultiPageEditor() : activePart);
            // The designer contributor receives the page itself, null included.
            strutsContributor.setActiveEditor(part);
        }
        // Refreshes whichever bars getActionBars now chooses from the activeEditor just stored.
        getActionBars().updateActionBars();
    }

    /**
     * @see org.eclipse.ui.part.MultiPageEditorActionBarContributor#contributeToMenu(org.eclipse.jface.action.IMenuManager)
     */
    public void contributeToMenu(IMenuManager menuManager) {
        // Content assist is placed in a generate group added to the Edit menu; with no "edit" menu
        // on the bar, that entry is skipped.
        IMenuManager editMenu = menuManager.findMenuUsingPath("edit");
        if (editMenu != null) {
            editMenu.add(new Separator(ITextEditorActionConstants.GROUP_GENERATE));
            editMenu.appendToGroup(ITextEditorActionConstants.GROUP_GENERATE, contentAssistProposal);
        }
        if (extendedContributor != null) {
            extendedContributor.contributeToMenu(menuManager);
        }
    }

    /**
     * @see org.eclipse.ui.IActionBarContributor#dispose()
     */
    public void dispose() {

        // Inner contributors are disposed before the base class, and the extension contributor
        // last.
        delegate.dispose();
        strutsContributor.dispose();
        super.dispose();
        if (extendedContributor != null) {
            extendedContributor.dispose();
        }
    }

    /**
     * Both inner contributors get the same bars and page; the extension contributor receives no
     * init call here.
     */
    public void init(IActionBars bars, IWorkbenchPage page) {
        super.init(bars, page);
        delegate.init(bars, page);
        strutsContributor.init(bars, page);
    }

    /**
     * Chooses by the type of the active page: ITextEditor pages report the source contributor's
     * bars, everything else, null included, the designer's.
     */
    public IActionBars getActionBars() {
        if (activeEditor instanceof ITextEditor) {
            return delegate.getActionBars();
        } else {
            return strutsContributor.getActionBars();
        }
    }

    /**
     * Extension-declared toolbar items follow the base contribution when an extension contributor
     * exists.
     */
    public void contributeToToolBar(IToolBarManager toolBarManager) {
        super.contributeToToolBar(toolBarManager);
        if (extendedContributor != null) {
            extendedContributor.contributeToToolBar(toolBarManager);
        }
    }

    public void contributeToStatusLine(IStatusLineManager statusLineManager) {
        super.contributeToStatusLine(statusLineManager);
        if (extendedContributor != null) {
            extendedContributor.contributeToStatusLine(statusLineManager);
        }
    }

}
