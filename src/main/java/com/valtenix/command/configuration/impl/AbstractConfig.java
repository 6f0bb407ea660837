/*
 * Collects one configured item's output properties under keys built from its id, and owns the
 * faces made for it. write asks the output for a blank line, then writes every face's properties,
 * then this config's own properties, each in insertion order.
 */
package com.valtenix.command.configuration.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public abstract class AbstractConfig
{
   private String id;
   private ArrayList<FaceConfig> faces = new ArrayList<FaceConfig>();
   /**
    * Putting a key again replaces its value but keeps the key's first position.
    */
   private LinkedHashMap<String, String> properties = new LinkedHashMap<String, String>();

   public AbstractConfig(String id)
   {
      this.id = id;
   }

   public String getId()
   {
      return id;
   }

   public void addProperty(String name, String value)
   {
      properties.put(toPropertyKey(name), value);
   }

   public void addUserProperty(String name, String value)
   {
      properties.put(toUserPropertyKey(name), value);
   }

   private String toUserPropertyKey(String name)
   {
      // For id open, user property x becomes open@properties[x], while addProperty with class
      // gives open@class.
      return getPropertyPrefix() + "properties[" + name + "]";
   }

   private String toPropertyKey(String name)
   {
      return getPropertyPrefix() + name;
   }

   public String getPropertyPrefix()
   {
      return getId() + "@";
   }

   public FaceConfig getFaceConfig(String context, String locale)
   {
      FaceConfig config = new FaceConfig(this, context, locale);
      faces.add(config);
      return config;
   }

   public void write(Output out) throws IOException
   {
      out.blankLine();

      for (FaceConfig config : faces)
      {
         config.write(out);
      }

      out.getWriter().writeAll(properties);
   }
}
