package com.privavik.eclipse.j2eedt.core.builder;

/**
 * One problem found in an XML file, at a 1-based line and column.
 */
public class XMLProblem {

    private int line;

    private int column;

    private boolean error;

    private String message;

    public XMLProblem(int line, int column, boolean error, String message) {
        this.line = line;
        this.column = column;
        this.error = error;
        this.message = message;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    public boolean isError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
