/*
 * Holds the properties of one face, a context and locale variant of a config, under keys built
 * from the owning config's prefix, and writes them through the output's writer for its locale.
 */
package com.valtenix.command.configuration.impl;

import java.io.IOException;
import java.util.LinkedHashMap;

public class FaceConfig
{
   private String context;
   private String locale;
   private AbstractConfig root;
   private LinkedHashMap<String, String> properties = new LinkedHashMap<String, String>();

   public FaceConfig(AbstractConfig root, String context, String locale)
   {
      this.root = root;
      this.context = context;
      this.locale = locale;
   }

   public String getId()
   {
      return root.getId();
   }

   public String getLocale()
   {
      return locale;
   }

   public void putProperty(String name, String value)
   {
      properties.put(toFaceProperty(name), value);
   }

   public void putClientProperty(String name, String value)
   {
      properties.put(toClientProperty(name), value);
   }

   private String toFaceProperty(String name)
   {
      String s = root.getPropertyPrefix() + "face";
      if (context != null && !"default".equals(context))
      {
         s += "[" + context + "]";
      }
      return s + "." + name;
   }

   private String toClientProperty(String name)
   {
      return toFaceProperty("clientProperties[" + name + "]");
   }

   public void write(Output out) throws IOException
   {
      out.getWriter(locale).writeAll(properties);
   }
}
