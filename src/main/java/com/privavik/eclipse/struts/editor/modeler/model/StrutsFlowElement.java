package com.privavik.eclipse.struts.editor.modeler.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.easystruts.struts.config.ForwardConfig;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Base of the flow diagram's model elements: property change events for the edit parts, and the
 * forward config a global forward node or a forward link stands for.
 */
public abstract class StrutsFlowElement implements IPropertySource {
	private PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	private ForwardConfig forwardConfig;

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	public void firePropertyChange(String prop, Object oldValue, Object newValue) {
		listeners.firePropertyChange(prop, oldValue, newValue);
	}

	public void fireStructureChange(String prop, Object child) {
		listeners.firePropertyChange(prop, null, child);
	}

	public ForwardConfig getForwardConfig() {
		return forwardConfig;
	}

	public void setForwardConfig(ForwardConfig forwardConfig) {
		this.forwardConfig = forwardConfig;
	}
}
