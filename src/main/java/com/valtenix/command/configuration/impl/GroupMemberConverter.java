package com.valtenix.command.configuration.impl;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a group's members element into its "members" property.
 */
public class GroupMemberConverter
{
   /**
    * Joins the members in document order with ", ": a command by its id, a group as "group!id"
    * and a separator as "separator", e.g. "open, separator, group!recent".
    */
   public void processMembers(Element group, GroupConfig config)
   {
      Element members = Util.getFirstElement(group, "members");

      if (members == null)
      {
         return;
      }

      StringBuilder value = new StringBuilder();
      for (Node node = members.getFirstChild(); node != null; node = node.getNextSibling())
      {
         if (!(node instanceof Element))
         {
            continue;
         }
         Element member = (Element) node;
         String commandId = Util.getAttribute(member, "command-id");

         if (value.length() > 0)
         {
            value.append(", ");
         }
         if ("separator".equals(member.getTagName()))
         {
            value.append("separator");
         }
         else if (commandId != null)
         {
            value.append(commandId);
         }
         else
         {
            value.append("group!").append(Util.getAttribute(member, "group-id"));
         }
      }
      config.addProperty("members", value.toString());
   }
}
