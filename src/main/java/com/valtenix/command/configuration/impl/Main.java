/*
 * Reads the commands XML named by the first argument and writes its properties to the file named
 * by the second, with an optional resource bundle file as the third. A wrong argument count exits
 * with status 2, and a read or conversion failure prints its message and exits with status 1.
 */
package com.valtenix.command.configuration.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Starts the converter: java -jar JAR COMMANDS.xml OUTPUT.properties [BUNDLE.properties]
 */
public class Main
{
   public static void main(String[] args)
   {
      if (args.length < 2 || args.length > 3)
      {
         System.err.println("usage: java -jar JAR COMMANDS.xml OUTPUT.properties [BUNDLE.properties]");
         System.exit(2);
      }

      try
      {
         ResourceBundle bundle = null;
         if (args.length == 3)
         {
            try (InputStream in = new FileInputStream(args[2]))
            {
               bundle = new PropertyResourceBundle(in);
            }
         }

         // The output is closed in the finally block, so files already opened are flushed even
         // when parsing fails.
         Output out = new Output(new File(args[1]));
         try
         {
            new Converter(bundle).parse(new File(args[0]), out);
         }
         finally
         {
            out.close();
         }
      }
      catch (ConverterException | IOException e)
      {
         System.err.println(e.getMessage());
         System.exit(1);
      }
   }
}
