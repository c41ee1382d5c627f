/*
 * Supplies the icon and text for each outline node. Icons come from the plugin image registry by a
 * key string. For tags, the key is the numeric type; for attributes, it is a fixed key or the file
 * extension of a path, forward or include value. Text is chosen per tag type from a name, key or
 * path attribute or a fixed tag name. It falls back to the node's value, then to a localized
 * not-applicable message when blank.
 */
package com.privavik.eclipse.struts.editor.outline;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class StrutsOutlineLabelProvider extends LabelProvider {
    private static final String NA = Messages.StrutsModelElement_common_text_not_applicable;
    private static final int TEXT_MAX_LENGTH = 20;

    public StrutsOutlineLabelProvider() {
        super();
    }
    
    public Image getImage( Object elem) {
    	Image image = null;
    	
    	// Elements that are not model nodes get no icon.
    	if (!(elem instanceof StrutsModelElement)) {
            return null;
        }
        StrutsModelElement sme = (StrutsModelElement) elem;
        String icon = "";
        if (!sme.isAttribute()) {
            	// Tag icons are keyed by the decimal string of the type, the same key the outline
            	// page uses for its wizard menu icons.
            	icon = String.valueOf(sme.getType());
        } else {
            if (sme.getType() == StrutsModelElement.TYPE_ATTR) {
                icon = "java";  //$NON-NLS-1$
            } else if( sme.getType() == StrutsModelElement.PATH_ATTR || 
            		   sme.getType() == StrutsModelElement.FWD_ATTR || 
            		   sme.getType() == StrutsModelElement.INCL_ATTR )  {
                String actualValue = sme.getValue();
                // The query string is dropped before looking for the extension. Example:
                // "/edit.do?id=3" becomes "/edit.do" and gives key "do". "/home" has no dot, and
                // "/x." ends in a dot, so both return no icon.
                int question_mark_ix = actualValue.lastIndexOf('?');
                if( question_mark_ix > 0)  {
                	actualValue = actualValue.substring(0, question_mark_ix);
                }
            	int ixEnd = actualValue.lastIndexOf(".");  //$NON-NLS-1$
                if( ixEnd < 0) {
                    return null;
                }
            	if( (ixEnd+1) >= actualValue.length())  {
                	return null;
                }
                icon = actualValue.substring(Math.max(0, ixEnd+1) );
            } else if( sme.getType() == StrutsModelElement.KEY_ATTR )  {
            	icon = "key";
            }
        }
        
		// An action whose forward attribute has a non-empty value gets the action-forward icon,
		// overriding the type-based key.
		if( sme.getType() == StrutsModelElement.ACTION_TAG && sme.getForwardAttr() != null && 
			!Util.isNullOrEmpty( sme.getForwardAttr().getValue(false, false)))
		{
			icon = "action-forward";
		}
        
		image = StrutsPlugin.getDefault().getImage( icon);
    	return image;
    }

    public String getText(Object elem) {
    	
        StrutsModelElement smeNode = (StrutsModelElement) elem;
        // A null element yields an empty string.
        if (smeNode == null)
            return ""; //$NON-NLS-1$
        String text = null;

        // Container tags use the node name, form beans and forwards their name attribute,
        // exceptions their key and actions their path. Exceptions and actions get a localized
        // error text when the attribute is missing. A few tags get fixed names.
        switch (smeNode.getType()) {
            case StrutsModelElement.DATA_SOURCES_TAG:
            case StrutsModelElement.FORM_BEANS_TAG:
            case StrutsModelElement.GLOBAL_EXCEPTIONS_TAG:
            case StrutsModelElement.GLOBAL_FORWARDS_TAG:
            case StrutsModelElement.ACTION_MAPPINGS_TAG: {
                text = smeNode.getName();
                break;
            }
            case StrutsModelElement.DATA_SOURCE_TAG: {
                text = "data-source";
                break;
            }
            case StrutsModelElement.FORM_BEAN_TAG:
            case StrutsModelElement.FORWARD_TAG: {
            	StrutsModelElement nameAttr = smeNode.getNameAttr();
                if( nameAttr != null) {
                    text = nameAttr.getValue();
                }
                break;
            }
            case StrutsModelElement.EXCEPTION_TAG: {
                StrutsModelElement keyAttr = smeNode.getKeyAttr();
                if( keyAttr != null) {
                    text = keyAttr.getValue();
                } else {
                	text = Messages.StrutsOutlineLabelProvider_label_outline_exception_key_error;
                }
                break;
            }
            case StrutsModelElement.ACTION_TAG: {
                StrutsModelElement pathAttr = smeNode.getPathAttr();
                if( pathAttr != null) {
                    text = pathAttr.getValue();
                } else {
                	text = Messages.StrutsOutlineLabelProvider_label_outline_action_path_error;
                }
                break;
            }
            case StrutsModelElement.CONTROLLER_TAG: {
                text = "controller";
                break;
            }
            case StrutsModelElement.MESSAGE_RESOURCES_TAG: {
                text = "message-resources";
                break;
            }
            case StrutsModelElement.PLUG_IN_TAG: {
                text = "plug-in";
                break;
            }
            case StrutsModelElement.PATH_ATTR:
            {
                text = smeNode.getValue();
                // As in getImage, text from the last '?' is dropped unless '?' is the first
                // character: "/a.do?x=1" shows "/a.do".
                int question_mark_ix = text.lastIndexOf('?');
                if( question_mark_ix > 0)  {
                	text = text.substring(0, question_mark_ix);
                }
                break;
            }
            default:
                break;
        }

        // Reached by types not listed above and by form beans or forwards that have no name
        // attribute.
        if (text == null) {
        	text = smeNode.getValue();
        }

        // Null or blank text becomes the not-applicable message, so no item gets an empty label.
        if (text == null || text.trim().length() == 0) {
            text = NA;
        }

        return text;
    }

    public void dispose() {
        super.dispose();
    }
    
}
