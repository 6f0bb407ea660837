package com.valtenix.command.configuration.impl;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * The property files a conversion writes: the output file for the default locale and, beside it,
 * one file per locale, e.g. commands_fr.properties beside commands.properties.
 */
public class Output
{
   private File file;
   private LinkedHashMap<String, PropertyWriter> writers = new LinkedHashMap<String, PropertyWriter>();

   public Output(File file)
   {
      this.file = file;
   }

   public PropertyWriter getWriter() throws IOException
   {
      return getWriter(null);
   }

   /**
    * A null locale gives the output file's writer; other writers are opened on first use.
    */
   public PropertyWriter getWriter(String locale) throws IOException
   {
      PropertyWriter writer = writers.get(locale);

      if (writer == null)
      {
         writer = new PropertyWriter(locale == null ? file : toLocaleFile(locale));
         writers.put(locale, writer);
      }
      return writer;
   }

   private File toLocaleFile(String locale)
   {
      String name = file.getName();
      int dot = name.lastIndexOf('.');
      String base = dot < 0 ? name : name.substring(0, dot);
      String extension = dot < 0 ? "" : name.substring(dot);

      return new File(file.getParentFile(), base + "_" + locale + extension);
   }

   /**
    * Puts an empty line before the next entries that each open file gets.
    */
   public void blankLine()
   {
      for (PropertyWriter writer : writers.values())
      {
         writer.blankLine();
      }
   }

   public void close() throws IOException
   {
      for (PropertyWriter writer : writers.values())
      {
         writer.close();
      }
   }
}
