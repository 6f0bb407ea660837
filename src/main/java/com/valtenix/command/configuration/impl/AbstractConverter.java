/*
 * Base for the XML converters: reads element text and attribute values, resolving i18n references
 * through an optional resource bundle, and tells whether an element is empty.
 */
package com.valtenix.command.configuration.impl;

import java.util.ResourceBundle;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AbstractConverter
{           
   private ResourceBundle bundle;

   public AbstractConverter(ResourceBundle bundle)
   {
      this.bundle = bundle;
   }

   public ResourceBundle getBundle()
   {
      return bundle;
   }

   protected String getElementText(Element element)
   {
      // With an i18n attribute, the text comes from the bundle under that key and the element's
      // own content is ignored. Without a bundle this throws, and ResourceBundle.getString throws
      // MissingResourceException for an unknown key.
      Attr i18nAttribute = element.getAttributeNode("i18n");

      if (i18nAttribute != null)
      {
         String key = i18nAttribute.getValue();

         if (bundle == null)
         {
            throw new IllegalStateException("resource bundle is null, unable to resolve resource '" + key + "' " +
                                            "on " + getElementPath(element));
         }

         return bundle.getString(key);
      }
      else
      {
         return Util.getElementText(element);
      }
   }

   protected String getAttribute(Element element, String attributeName)
   {
      Attr attribute = element.getAttributeNode(attributeName);

      if (attribute == null)
      {
         return null;
      }

      String value = attribute.getValue();

      // values of the form "i18n:key" are looked up in the resource bundle
      if (value.startsWith("i18n:"))
      {
         // For example, i18n:title looks up key title; any other value, including an empty one, is
         // returned unchanged.
         String key = value.substring("i18n:".length());

         if (bundle == null)
         {
            throw new IllegalStateException("resource bundle is null, unable to resolve attribute '" + attributeName + "'" +
                                            " on " + getElementPath(element));
         }

         value = bundle.getString(key);
      }

      return value;
   }

   protected boolean isEmptyElement(Element element)
   {
      // An element holding only whitespace text still has a child node, so it counts as non-empty;
      // a self-closing element with no attributes is empty.
      return !element.hasChildNodes() && !element.hasAttributes();
   }

   /**
    * Gets the element path for the specifed element.
    */
   public String getElementPath(Element element)
   {
      // Only the tag name is known here, so messages that use this path show no position.
      return element.getTagName() + " at unknown location";
   }

   protected boolean isIncluded(Element e)
   {
      // TODO create a simple generic platform element handler.  I'm thinking of something like
      // platform="win32; someotherplatform"
      return true;
   }

   /**
    * Finds <code>property</code> elements below <code>commandRoot</code>; they are not used yet.
    */
   protected void populateProperties(Element commandRoot)
   {
      NodeList elements = commandRoot.getElementsByTagName("property");

      for (int i = 0; i < elements.getLength(); i++)
      {
         Element e = (Element) elements.item(i);
      }
   }
   
}
