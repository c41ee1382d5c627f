package com.privavik.eclipse.struts.editor.modeler.ui;

import org.eclipse.draw2d.parts.Thumbnail;
import org.eclipse.gef.ui.parts.TreeViewer;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.part.PageBookView;
import org.eclipse.ui.views.contentoutline.ContentOutline;

/**
 * This class represents an Overview window for a visual model.
 */

public class OverviewView extends ContentOutline {

    private TreeViewer viewer;
    private Canvas overview;
    private Thumbnail thumbnail;

    /**
     * Creates the overview page for the given part if it provides an
     * IContentOverviewPage adapter.
     *
     * @param sourcePart the Workbench part that was just activated
     * @return the page record, or null if the part has no overview page
     * @see PageBookView#doCreatePage(IWorkbenchPart)
     */
    protected PageRec doCreatePage(IWorkbenchPart sourcePart) {

         // Only parts that adapt to IContentOverviewPage get a page here. Returning null leaves
         // the view on its default page.
         Object page =
                 sourcePart.getAdapter(IContentOverviewPage.class);
         if (page instanceof IContentOverviewPage) {
             IContentOverviewPage contentPage =
                     (IContentOverviewPage)page;
             // initPage gives the page its site and must run before createControl.
             if (contentPage instanceof IPageBookViewPage) {
                 initPage(contentPage);
             }
             contentPage.createControl(getPageBook());
             return new PageRec(sourcePart, contentPage);
       }
       return null;
    }


}
