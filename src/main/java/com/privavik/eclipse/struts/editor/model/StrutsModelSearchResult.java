/*
 * Pairs a model element with a code telling where a search position fell relative to it: NO_VALUE,
 * BEFORE, MATCH or AFTER. A result can be filled by the constructor or reused through set, and
 * isBefore, isMatch and isAfter compare the stored code against those constants.
 */
package com.privavik.eclipse.struts.editor.model;

/**
 * This class is used when searching for model elements in the tree of
 * ModelElements.
 * 
 * 
 */
public class StrutsModelSearchResult {
    public static int NO_VALUE = 0;

    public static int BEFORE = 1;

    public static int MATCH = 2;

    public static int AFTER = 3;

    /**
     * Starts at NO_VALUE, so a result built with the no-argument constructor answers false to
     * isBefore, isMatch and isAfter until a code is set.
     */
    private int match = NO_VALUE;

    private StrutsModelElement element;

    public StrutsModelSearchResult() {
    }

    public StrutsModelSearchResult(StrutsModelElement element, int match) {
        setElement(element);
        setMatch(match);
    }

    public void set(StrutsModelElement element, int match) {
        setElement(element);
        setMatch(match);
    }

    public StrutsModelElement getElement() {
        return element;
    }

    protected void setElement(StrutsModelElement element) {
        this.element = element;
    }

    /**
     * True once an element has been stored; a result can carry a match code without an element.
     */
    public boolean hasElement() {
        if (getElement() != null)
            return true;
        else
            return false;
    }

    public boolean isBefore() {
        if (getMatch() == BEFORE)
            return true;
        else
            return false;
    }

    public boolean isMatch() {
        if (getMatch() == MATCH)
            return true;
        else
            return false;
    }

    public boolean isAfter() {
        if (getMatch() == AFTER)
            return true;
        else
            return false;
    }

    public int getMatch() {
        return match;
    }

    public void setMatch(int match) {
        this.match = match;
    }

    public void setBeforeMatch() {
        setMatch(BEFORE);
    }

    public void setEqualMatch() {
        setMatch(MATCH);
    }

    public void setAfterMatch() {
        setMatch(AFTER);
    }

}
