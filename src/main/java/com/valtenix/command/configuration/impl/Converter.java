/*
 * Parses a commands XML file and writes each command, group and toggle group it declares as flat
 * properties to an Output. parse walks the document's command, group and toggle-group elements in
 * that order. Each element becomes a config that gathers its faces, its user properties and, for
 * groups, its members, and the config is written at once, before the next element is read. The
 * output and the face converter are kept in fields for the process methods, so those methods work
 * only when called from within parse.
 */
package com.valtenix.command.configuration.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

class Converter extends AbstractConverter
{
   static final String _ID_ = "$Id: ConfigurationManager.java,v 1.15 2006/02/26 00:59:05 jdoe Exp $";

   private static final String ROOT_PATH = "//commands";
   public static final String COMMAND_ELEMENT = "command";
   public static final String GROUP_ELEMENT = "group";
   public static final String TOGGLE_GROUP_ELEMENT = "toggle-group";
   public static final String FACE_DEF_ELEMENT = "face-def";

   public static final String COMMAND_PATH = ROOT_PATH + "/" + COMMAND_ELEMENT;
   public static final String GROUP_PATH = ROOT_PATH + "/" + GROUP_ELEMENT;
   public static final String TOGGLE_GROUP_PATH = ROOT_PATH + "/" + TOGGLE_GROUP_ELEMENT;

   private LinkedHashMap<String, AbstractConfig> configs =
         new LinkedHashMap<String, AbstractConfig>();

   private DocumentBuilder builder;
   private Logger logger;

   private FaceConverter faceConverter;
   /**
    * One member converter serves every group and toggle group across all parses.
    */
   private GroupMemberConverter memberConverter = new GroupMemberConverter();

   private Output out;

   protected Converter(ResourceBundle bundle)
   {
      super(bundle);

      this.logger = new Logger();
      try
      {
         DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
         // command files need no external entities
         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         this.builder = factory.newDocumentBuilder();
      }
      catch (ParserConfigurationException e)
      {
         throw new RuntimeException(e);
      }
      // Only references ending in commands.dtd are resolved through getInputSource; returning null
      // makes the parser open the system identifier itself.
      builder.setEntityResolver(new EntityResolver()
      {
         public InputSource resolveEntity(String publicId, String systemId)
         {
            if (systemId.endsWith("commands.dtd"))
            {
               return getInputSource(systemId);
            }
            return null;
         }
      });

   }

   // ----------------------------------------------------------------------
   //    PUBLIC METHODS
   // ----------------------------------------------------------------------

   public void parse(File file, Output out) throws ConverterException
   {
      // A null file fails at once as a plain NullPointerException, outside the wrapping below.
      if (file == null) throw new NullPointerException("file is null");

      try
      {
         this.out = out;
         // A new face converter is made for each parse, sharing this converter's bundle and
         // logger.
         this.faceConverter = new FaceConverter(getBundle(), logger);

         Document document = builder.parse(file);

         // All commands are written before any group, and all groups before any toggle group,
         // whatever their order in the file.
         List elements = Util.selectNodes(document, COMMAND_PATH);
         for (int i = 0; i < elements.size(); i++)
         {
            Element element = (Element) elements.get(i);
            processCommand(element);
         }

         elements = Util.selectNodes(document, GROUP_PATH);
         for (int i = 0; i < elements.size(); i++)
         {
            Element element = (Element) elements.get(i);
            processGroup(element);
         }

         elements = Util.selectNodes(document, TOGGLE_GROUP_PATH);
         for (int i = 0; i < elements.size(); i++)
         {
            Element element = (Element) elements.get(i);
            processToggle(element);
         }
      }
      catch (Exception e)
      {
         // Any failure, including the runtime exceptions raised for bad mnemonics, accelerators or
         // icons, surfaces as a ConverterException naming the file.
         throw new ConverterException("Error reading file " + file + ": " + e.getMessage(), e);
      }
   }

   private void processFaces(Element element, AbstractConfig config)
   {
      List faceElements = Util.getElementsByName(element, "face");
      for(Object e: faceElements)
      {
         faceConverter.parse((Element) e, config);
      }
   }

   private void processCommand(Element element) throws IOException
   {
      String id = Util.getAttribute(element, "id");
      CommandConfig config = new CommandConfig(id);

      processFaces(element, config);
      processUserProperties(element, config);

      config.write(out);
   }

   private void processGroup(Element element) throws IOException
   {
      String id = Util.getAttribute(element, "id");

      GroupConfig config = new GroupConfig(id);

      // The class property is added first, so it comes before the other properties added here in
      // the group's output.
      processClass(element, config);
      processFaces(element, config);
      memberConverter.processMembers(element, config);
      processUserProperties(element, config);

      config.write(out);
   }

   private void processToggle(Element element) throws IOException
   {
      String id = Util.getAttribute(element, "id");

      ToggleGroupConfig config = new ToggleGroupConfig(id);

      processClass(element, config);
      // toggle and exclusive are always written. exclusive is true only for a case-insensitive
      // true, so a missing attribute gives false, while allowEmpty is written only when true.
      config.addProperty("toggle", "true");

      boolean exclusive = "true".equalsIgnoreCase(Util.getAttribute(element, "exclusive"));
      config.addProperty("exclusive", exclusive ? "true" : "false");

      if ("true".equalsIgnoreCase(Util.getAttribute(element, "allow-empty")))
      {
         config.addProperty("allowEmpty", "true");
      }

      processFaces(element, config);
      memberConverter.processMembers(element, config);
      processUserProperties(element, config);

      config.write(out);
   }

   private void processClass(Element element, GroupConfig config)
   {
      // Only the first class element is used, and its text is read through Util rather than the
      // bundle-aware getElementText.
      Element ce = Util.getFirstElement(element, "class");

      if (ce != null)
      {
         config.addProperty("class", Util.getElementText(ce));
      }
   }


   private void processUserProperties(Element element, AbstractConfig config)
   {
      // Each property element's name attribute and text become a user property; a repeated name
      // keeps its place and takes the last value.
      List properties = Util.getElementsByName(element, "property");

      for(Object e: properties)
      {
         Element pe = (Element) e;
         String name = Util.getAttribute(pe, "name");
         String value = Util.getElementText(pe);

         config.addUserProperty(name, value);
      }
   }

   /**
    * Tries systemId first as a URL, then as a file path, and last as the commands.dtd resource,
    * which is resolved relative to this class's package.
    */
   private InputSource getInputSource(String systemId)
   {
      try
      {
         URL url = new URL(systemId);

         return new InputSource(url.openStream());
      }
      catch (Exception e)
      {
         try
         {
            FileInputStream fis = new FileInputStream(systemId);

            return new InputSource(fis);
         }
         catch (Exception e1)
         {
            // fall back to the DTD bundled on the classpath
            return new InputSource(getClass().getResourceAsStream("commands.dtd"));
         }
      }
   }

}
