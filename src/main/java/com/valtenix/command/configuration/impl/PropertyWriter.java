package com.valtenix.command.configuration.impl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Writes entries as key=value lines that java.util.Properties loads back unchanged.
 */
public class PropertyWriter
{
   private BufferedWriter out;
   private boolean written;
   private boolean blankLinePending;

   public PropertyWriter(File file) throws IOException
   {
      out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.ISO_8859_1));
   }

   /**
    * Writes each entry in the map's order; a null value is written as an empty value.
    */
   public void writeAll(Map<String, String> properties) throws IOException
   {
      for (Map.Entry<String, String> entry : properties.entrySet())
      {
         if (blankLinePending)
         {
            out.newLine();
            blankLinePending = false;
         }
         String value = entry.getValue() == null ? "" : entry.getValue();
         out.write(escape(entry.getKey(), true) + "=" + escape(value, false));
         out.newLine();
         written = true;
      }
   }

   void blankLine()
   {
      blankLinePending = written;
   }

   public void close() throws IOException
   {
      out.close();
   }

   /**
    * Escapes backslashes and line breaks, spaces and separators in keys, a leading space, '#' or
    * '!', and characters outside printable ASCII as unicode escapes.
    */
   private static String escape(String s, boolean key)
   {
      StringBuilder b = new StringBuilder();

      for (int i = 0; i < s.length(); i++)
      {
         char c = s.charAt(i);

         if (c == '\\')
         {
            b.append("\\\\");
         }
         else if (c == '\n')
         {
            b.append("\\n");
         }
         else if (c == '\r')
         {
            b.append("\\r");
         }
         else if (c == '\t')
         {
            b.append("\\t");
         }
         else if (c == '\f')
         {
            b.append("\\f");
         }
         else if ((key && " =:".indexOf(c) >= 0) || (i == 0 && " #!".indexOf(c) >= 0))
         {
            b.append('\\').append(c);
         }
         else if (c < 0x20 || c > 0x7e)
         {
            b.append(String.format("\\u%04X", (int) c));
         }
         else
         {
            b.append(c);
         }
      }
      return b.toString();
   }
}
