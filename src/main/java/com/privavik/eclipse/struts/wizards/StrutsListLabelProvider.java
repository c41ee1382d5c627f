/*
 * Label provider for list viewers: text is the element's String.valueOf, and forward and exception
 * configs get plugin images looked up by fixed keys. Listeners are not kept, and no property
 * change triggers relabeling.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.struts.StrutsPlugin;

import org.easystruts.struts.config.ExceptionConfig;
import org.easystruts.struts.config.ForwardConfig;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class StrutsListLabelProvider implements ILabelProvider
{

   /**
    * @see ILabelProvider#addListener(ILabelProviderListener)
    */
   public void addListener(ILabelProviderListener listener)
   {
   }

   /**
    * @see ILabelProvider#dispose()
    */
   public void dispose()
   {
   }

   /**
    * @see ILabelProvider#getText(Object)
    */
   public String getText(Object element)
   {
      // String.valueOf turns a null element into "null" instead of throwing.
      return String.valueOf(element);
   }

   /**
    * @see ILabelProvider#removeListener(ILabelProviderListener)
    */
   public void removeListener(ILabelProviderListener listener)
   {
   }

   /**
    * @see IBaseLabelProvider#isLabelProperty(Object, String)
    */
   public boolean isLabelProperty(Object element, String property)
   {
      return false;
   }

   /**
    * @see ILabelProvider#getImage(Object)
    */
   public Image getImage(Object element)
   {
      // Elements of other types, or a lookup that throws, yield a null image, so no image is
      // shown.
      Image image = null;
      try
      {
         if (element instanceof ForwardConfig)
            image = StrutsPlugin.getDefault().getImage("9"); //$NON-NLS-1$
         else
            if (element instanceof ExceptionConfig)
               image = StrutsPlugin.getDefault().getImage("7"); //$NON-NLS-1$
      }
      catch (Exception e)
      {
      }

      return image;
   }
}
