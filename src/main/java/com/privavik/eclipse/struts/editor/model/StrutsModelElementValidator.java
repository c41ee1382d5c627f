/*
 * Checks a parsed Struts config model and collects problems for the editor. loadModel walks global
 * forwards, then form beans, then action mappings, recording the first element for each name or
 * path in a per-kind map so that later repeats are reported as duplicates. Each problem is built
 * by createXMLProblem from the element's start offset and appended to errorList. Form beans must
 * be loaded before actions, because an action's name attribute is looked up in formsMap. After
 * loadModel, getErrors returns every problem collected so far, in the order found.
 */
package com.privavik.eclipse.struts.editor.model;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.builder.XMLProblem;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.editor.xml.SourceEditor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A hand made validator for Struts 1.x config.
 *
 */
public class StrutsModelElementValidator {
    /**
     * Source editor whose styled text control turns node offsets into the line numbers of each
     * problem.
     */
    private SourceEditor editor;
    /**
     * Holds the problem just built; each check overwrites it before passing it to acceptProblem.
     */
    private XMLProblem curProblem;
    /**
     * Accumulates problems in the order found; acceptProblem is the only method that adds to it.
     */
    private ArrayList    errorList = new ArrayList();
    private HashMap      globalExceptionsMap = new HashMap();
    /**
     * Maps each global forward name to the first forward element that declared it.
     */
    private HashMap      globalForwardsMap = new HashMap();
    /**
     * Maps each form bean name to its first form-bean element; loadActions reads it to resolve
     * action name attributes.
     */
    private HashMap      formsMap = new HashMap();
    /**
     * Maps each action path to its first action element, so a repeated path can cite the earlier
     * line.
     */
    private HashMap      actionsMap = new HashMap();

    
    public StrutsModelElementValidator( SourceEditor editor )
    {
        this.editor = editor;
    }
    
    
    /**
     * The order matters: loadForms fills formsMap before loadActions checks each action's form
     * reference, so swapping them would flag valid references as missing.
     */
    public void loadModel( StrutsModelElement rootModelElement )
    {
        loadGlobalForwards(rootModelElement);
        loadForms(rootModelElement);
        loadActions(rootModelElement);
        
    }

    protected void loadGlobalExceptions( StrutsModelElement rootModelElement )
    {
    }

    protected void loadGlobalForwards( StrutsModelElement rootModelElement )
    {
        StrutsModelElement elements[] = StrutsModelUtils.findGlobalForwards( rootModelElement );
        for( int i = 0; i < elements.length; i++ )
        {
            StrutsModelElement forward = elements[i];
            // A missing attribute leaves null, which isNullOrEmpty treats the same as an empty
            // value.
            String name = forward.getNameAttr() != null ? forward.getNameAttr().getValue(false,false) : null;
            String path = forward.getPathAttr() != null ? forward.getPathAttr().getValue(false,false) : null;

            // A missing name is an error and skips the duplicate check, but the path check below
            // still runs.
            if( Util.isNullOrEmpty(name) )
            {
                curProblem = createXMLProblem(editor, forward, true, Messages.StrutsModelElementValidator_message_attribute_name_not_defined);
                acceptProblem( curProblem );
            }
            else
            {
                // check duplicates
                if( globalForwardsMap.get(name) != null )
                {
                    int line = convertOffsetToLineNumber( editor,
                            forward.getXMLNode().getStartOffset() );
                    curProblem = createXMLProblem(editor, forward, true, 
                      MessageFormat.format( Messages.StrutsModelElementValidator_message_duplicate_forward_found, new Object[]{name, new Integer(line)} ));
                    acceptProblem( curProblem );
                }
                else
                    globalForwardsMap.put(name, forward);
            }
            // A missing path is only a warning, since the error flag is false.
            if( Util.isNullOrEmpty(path) )
            {
                curProblem = createXMLProblem(editor,forward, false, Messages.StrutsModelElementValidator_message_attribute_path_not_defined);
                acceptProblem( curProblem );
            }
        }
    }
    
    protected void loadForms( StrutsModelElement rootModelElement )
    {
        StrutsModelElement elements[] = StrutsModelUtils.findForms( rootModelElement );
        for( int i = 0; i < elements.length; i++ )
        {
            StrutsModelElement form = elements[i];
            String name = form.getNameAttr() != null ? form.getNameAttr().getValue(false,false) : null;

            if( Util.isNullOrEmpty(name) )
            {
                curProblem = createXMLProblem(editor, form, true, Messages.StrutsModelElementValidator_message_attribute_name_not_defined);
                acceptProblem( curProblem );
            }
            else
            {
                // check duplicates
                if( formsMap.get(name) != null )
                {
                    // As with forwards, the cited line is that of the repeated form bean, not the
                    // first one.
                    int line = convertOffsetToLineNumber( editor,
                            form.getXMLNode().getStartOffset() );
                    curProblem = createXMLProblem(editor, form, true, 
                            MessageFormat.format( Messages.StrutsModelElementValidator_message_duplicate_form_found, new Object[]{name, new Integer(line)} ));
                    acceptProblem( curProblem );
                }
                else
                    formsMap.put(name, form);
            }
        }
    }
    protected void loadActions( StrutsModelElement rootModelElement )
    {
        // Actions are found by tag anywhere under the root, whereas forwards come from
        // findGlobalForwards.
        StrutsModelElement elements[] = StrutsModelUtils.findModelElements(
                rootModelElement, StrutsModelElement.ACTION_TAG );
        for( int i = 0; i < elements.length; i++ )
        {
            StrutsModelElement action = elements[i];
            String path = action.getPathAttr() != null ? action.getPathAttr().getValue(false,false) : null;

            if( Util.isNullOrEmpty(path) )
            {
                curProblem = createXMLProblem(editor, action, true, Messages.StrutsModelElementValidator_message_attribute_path_not_defined);
                acceptProblem( curProblem );
            }
            else
            {
                // check duplicates
                StrutsModelElement existing = (StrutsModelElement)actionsMap.get(path);
                if( existing != null )
                {
                    int line = convertOffsetToLineNumber( editor,
                            existing.getXMLNode().getStartOffset() );
                    curProblem = createXMLProblem( editor, action, true, 
                            MessageFormat.format( Messages.StrutsModelElementValidator_message_duplicate_action_found, new Object[]{path,new Integer(line)} ));
                    acceptProblem( curProblem );
                }
                else
                    actionsMap.put(path, action);
            }
            String name = action.getNameAttr() != null ? action.getNameAttr().getValue(false,false) : null;
            // The form check runs even when the path was missing or duplicated; an unknown name
            // yields a warning placed on the name attribute node rather than on the action.
            if( !Util.isNullOrEmpty(name) )
            {
                StrutsModelElement form = (StrutsModelElement)formsMap.get(name);
                if (form == null) {
                    curProblem = createXMLProblem(editor, action.getNameAttr(), false,
                        MessageFormat.format( Messages.StrutsModelElementValidator_message_form_not_found, new Object[]{name}));
                    acceptProblem(curProblem);
                }
            }
        }
    }
    
    public void acceptProblem( XMLProblem problem )
    {
        errorList.add(problem);
    }

    
    public XMLProblem[] getErrors()
    {
        // Returns a new typed array; problems added later do not appear in it.
        return (XMLProblem[]) errorList.toArray(new XMLProblem[errorList.size()]);
    }
    
    /**
     * Places the problem at the element's start offset; the column is always 1 because
     * convertOffsetToColumnNumber returns a constant.
     */
    static XMLProblem createXMLProblem( SourceEditor editor,
                                        StrutsModelElement element, boolean error,
                                        String msg )
    {
        int lineno = convertOffsetToLineNumber( editor, element.getXMLNode().getStartOffset() );
        int column = convertOffsetToColumnNumber( editor, element.getXMLNode().getStartOffset() );
        XMLProblem problem = new XMLProblem( lineno, column, error, msg );
        return problem;
    }
    
    static int convertOffsetToLineNumber( SourceEditor editor, int offset )
    {
        return editor.getStyleTextControl().getLineAtOffset( offset ) + 1;
    }
    
    static int convertOffsetToColumnNumber( SourceEditor editor, int offset )
    {
        return 1;
    }

}
