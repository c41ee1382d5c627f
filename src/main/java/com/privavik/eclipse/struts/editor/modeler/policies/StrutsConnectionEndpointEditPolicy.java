package com.privavik.eclipse.struts.editor.modeler.policies;

import org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy;

/**
 * Endpoint handles of a transition, through which its ends can be reconnected.
 */
public class StrutsConnectionEndpointEditPolicy extends ConnectionEndpointEditPolicy {
}
