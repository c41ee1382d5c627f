package com.privavik.eclipse.core.portability;

/** The IDE's workbench messages. */
public class IDEWorkbenchMessages extends org.eclipse.ui.internal.ide.IDEWorkbenchMessages {
}
