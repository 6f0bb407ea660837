package com.valtenix.command.configuration.impl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOM helpers for the converters.
 */
public class Util
{
   /**
    * Returns null when the attribute is absent.
    */
   public static String getAttribute(Element element, String name)
   {
      Attr attribute = element.getAttributeNode(name);
      return attribute == null ? null : attribute.getValue();
   }

   /**
    * Returns the element's text, untrimmed.
    */
   public static String getElementText(Element element)
   {
      return element.getTextContent();
   }

   /**
    * Returns the direct child elements of that name, in document order.
    */
   public static List<Element> getElementsByName(Element element, String name)
   {
      List<Element> elements = new ArrayList<Element>();
      for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
      {
         if (node instanceof Element && name.equals(((Element) node).getTagName()))
         {
            elements.add((Element) node);
         }
      }
      return elements;
   }

   /**
    * Returns the first direct child element of that name, or null.
    */
   public static Element getFirstElement(Element element, String name)
   {
      List<Element> elements = getElementsByName(element, name);
      return elements.isEmpty() ? null : elements.get(0);
   }

   /**
    * Returns the nodes that the XPath expression selects, in document order.
    */
   public static List<Node> selectNodes(Document document, String xpath) throws XPathExpressionException
   {
      NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, document, XPathConstants.NODESET);
      List<Node> list = new ArrayList<Node>();
      for (int i = 0; i < nodes.getLength(); i++)
      {
         list.add(nodes.item(i));
      }
      return list;
   }
}
