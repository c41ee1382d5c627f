package org.easystruts.eclipse.utils;

/** Finds the Struts editing context (the active Struts config editor); StrutsPlugin implements it. */
public interface IStrutsEditContextFinder {
}
