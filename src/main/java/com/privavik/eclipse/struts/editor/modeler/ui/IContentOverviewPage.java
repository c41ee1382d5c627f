package com.privavik.eclipse.struts.editor.modeler.ui;

import org.eclipse.ui.part.IPageBookViewPage;

/**
 * A page that shows an overview of a part's content, for the {@link OverviewView}.
 */
public interface IContentOverviewPage extends IPageBookViewPage {
}
