/*
 * Turns one face element into face properties on a config. parse creates a FaceConfig for the
 * face's name and locale, reads extends, menu tooltips and descriptions, and then calls buildText,
 * buildAccelerator, buildIcons and populateClientProperties in that order. All these steps store
 * into the same ordered map, so a key set by an earlier step is overwritten by a later one; for
 * example, an accelerator element can replace one given in brackets in the text. Unsupported or
 * unknown settings are logged as warnings through the shared logger. A mnemonic that is not one
 * character, an accelerator without key or keyStroke, and icon mapping failures throw runtime
 * exceptions.
 */
package com.valtenix.command.configuration.impl;

import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FaceConverter extends AbstractConverter
{
   /**
    * Matches strings that follow the format
    * <p/>
    * <pre>
    * someText [ someAccelerator ... ]
    * </pre>
    * <p/>
    * and puts someText in group one and someAccelerator in group two.
    */
   private        Pattern    acceleratorPattern = Pattern.compile("(.*)\\[(.*)\\]");
   /**
    * absolutePattern needs at least one character before the bracket, so other[menu] matches it,
    * while [menu] matches only relativePattern.
    */
   private static Pattern    absolutePattern    = Pattern.compile("(..*)\\[(.*)\\]");
   private static Pattern    relativePattern    = Pattern.compile("\\[(.*)\\]");
   /**
    * Shared with the Converter that creates this converter, which makes a new one for each parse.
    */
   private Logger logger;

   public static final String MNEMONIC_MARKER = "_";

   public FaceConverter(ResourceBundle bundle, Logger logger)
   {
      super(bundle);
      this.logger = logger;
   }

   public void parse(Element faceElement, AbstractConfig config)
   {
      String context = Util.getAttribute(faceElement, "name");
      String locale = Util.getAttribute(faceElement, "locale");

      // Each call adds a new face to the config, even when another face already has the same name
      // and locale.
      FaceConfig face = config.getFaceConfig(context, locale);

      String extendsId = Util.getAttribute(faceElement, "extends");
      if (extendsId != null)
      {
         parseContext(extendsId, face);
      }

      String menuToolTips = Util.getAttribute(faceElement, "menu-tooltips");
      // Only the exact value enabled turns menu tooltips on; any other value, or none, writes
      // nothing.
      if (menuToolTips != null && "enabled".equals(menuToolTips))
      {
         face.putProperty("menuTooltipEnabled", "true");
      }


      // Only the first description and the first long-description element are read.
      Element e = Util.getFirstElement(faceElement, "description");

      if (e != null)
      {
         // An empty element stores a null description; otherwise the text, after any i18n lookup,
         // is trimmed and translated.
         String value = isEmptyElement(e) ? null : getElementText(e).trim();

         face.putProperty("description", translateDescription(value));
      }


      e = Util.getFirstElement(faceElement, "long-description");

      if (e != null)
      {
         String value = isEmptyElement(e) ? null : getElementText(e).trim();

         face.putProperty("longDescription", translateDescription(value));
      }


      buildText(face, faceElement);
      buildAccelerator(face, faceElement);
      buildIcons(face, faceElement);

      populateClientProperties(face, faceElement);
   }

   private String translateDescription(String value)
   {
      if (value == null)
      {
         return null;
      }
      // Converts placeholder syntax, so Press @accelerator becomes Press $accelerator.
      return value.replace("@accelerator", "$accelerator").replace("@text", "$text");
   }

   protected void buildText(FaceConfig face, Element faceElement)
   {
      List elements = Util.getElementsByName(faceElement, "text");
      // Records whether a text element was already seen, so a second one logs a warning; the later
      // element still overwrites the text.
      boolean textConfigured = false;

      for(Object e: elements)
      {
         Element textElement = (Element) e;

         if (isIncluded(textElement))
         {
            warnIfAlreadyConfigured(face, textConfigured, textElement);
            textConfigured = true;

            if (!isEmptyElement(textElement))
            {
               String faceText = getElementText(textElement);

               // With text Open [ctrl O], the greedy match leaves text Open and accelerator ctrl
               // O. Text that does not end in a closing bracket is kept whole.
               Matcher matcher = acceleratorPattern.matcher(faceText);

               if (matcher.matches())
               {
                  // group(1) is the text before the brackets, group(2) is the
                  // text within them.
                  faceText = matcher.group(1).trim();
                  String acceleratorText = matcher.group(2).trim();
                  face.putProperty("accelerator", acceleratorText);
               }

               // See if the mnemonic is specified.  It arrives via an attribute of
               // text tag, eg
               //<text mnemonic="o">Open</text>
               //<text mnemonic-index="0">Open</text>

               int mnemonicIndex = -1;
               // Mnemonic p in Open gives index 1, matched case-insensitively; a letter that is
               // not in the text gives -1, and no marker is added.
               String mnemonicString = getAttribute(textElement, "mnemonic");

               if (mnemonicString != null)
               {
                  // An empty or multi-character mnemonic throws an exception instead of being
                  // guessed.
                  if (mnemonicString.length() != 1)
                  {
                     throw new RuntimeException("Mnemonic '" + mnemonicString + "' in face " +
                                                face.getId() + " is not a single character");
                  }

                  // Ensure we find a lower case match even if someone specifies
                  // a upper case mnemonic.
                  mnemonicIndex =
                        faceText.toLowerCase().indexOf(mnemonicString.toLowerCase());
               }

               String mnemonicIndexString = getAttribute(textElement, "mnemonic-index");
               // A mnemonic-index attribute overrides the mnemonic letter. When the attribute is
               // absent, new Integer(null) throws NumberFormatException, and the index from the
               // letter is kept.
               try
               {
                  mnemonicIndex = new Integer(mnemonicIndexString).intValue();
               }
               catch (NumberFormatException ignored)
               {
                  // no mnemonic index was specified.
               }
               // An index past the end of the text is ignored.
               if (mnemonicIndex > -1 && mnemonicIndex < faceText.length())
               {
                  // The marker goes before the chosen character: index 1 on Open gives O_pen and
                  // index 0 gives _Open. An index equal to the text length is skipped as well.
                  faceText = faceText.substring(0, mnemonicIndex) + MNEMONIC_MARKER +
                             faceText.substring(mnemonicIndex);
               }
               face.putProperty("text", faceText);

               // Only leading, trailing and centre are recognised, after trimming; centre is
               // written as center, and any other value writes nothing. The vertical position
               // follows the same rule with top, bottom and centre.
               String horizontalPosition = getAttribute(textElement, "horizontal-position");

               if (horizontalPosition != null)
               {
                  if ("leading".equals(horizontalPosition.trim()))
                  {
                     face.putProperty("horizontalTextPosition", "leading");
                  }
                  else if ("trailing".equals(horizontalPosition.trim()))
                  {
                     face.putProperty("horizontalTextPosition", "trailing");
                  }
                  else if ("centre".equals(horizontalPosition.trim()))
                  {
                     face.putProperty("horizontalTextPosition", "center");
                  }
               }

               String verticalPosition = getAttribute(textElement, "vertical-position");

               if (verticalPosition != null)
               {
                  if ("top".equals(verticalPosition.trim()))
                  {
                     face.putProperty("verticalTextPosition", "top");
                  }
                  else if ("bottom".equals(verticalPosition.trim()))
                  {
                     face.putProperty("verticalTextPosition", "bottom");
                  }
                  else if ("centre".equals(verticalPosition.trim()))
                  {
                     face.putProperty("verticalTextPosition", "center");
                  }
               }
            }
            else
            {
               //Empty text
               face.putProperty("text", "");
            }
         }
      }
   }

   private void warnIfAlreadyConfigured(FaceConfig config, boolean configured, Element element)
   {
      // A configured value of true means an earlier element of the same kind was already applied
      // to this face.
      if (configured)
      {
         logger.warn(config, "Element configured twice:" + getElementPath(element));
      }
   }

   protected void buildIcons(FaceConfig face, Element faceElement)
   {

      boolean iconConfigured = false;
      // Each of the six icon kinds maps to its own property and has its own configured flag, reset
      // before the next kind. A warning therefore fires only for repeats within one kind.
      List elements = Util.getElementsByName(faceElement, "icon");

      for(Object o: elements)
      {
         Element iconElement = (Element) o;

         if (iconElement != null && isIncluded(iconElement))
         {
            warnIfAlreadyConfigured(face, iconConfigured, iconElement);
            iconConfigured = true;

            doIcon("icon", face, iconElement);
         }
      }

      iconConfigured = false;
      elements = Util.getElementsByName(faceElement, "selected-icon");

      for(Object e: elements)
      {
         Element iconElement = (Element) e;

         if (iconElement != null && isIncluded(iconElement))
         {
            warnIfAlreadyConfigured(face, iconConfigured, iconElement);
            iconConfigured = true;

            doIcon("selectedIcon", face, iconElement);
         }
      }

      iconConfigured = false;
      elements = Util.getElementsByName(faceElement, "rollover-icon");

      for(Object e: elements)
      {
         Element iconElement = (Element) e;

         if (iconElement != null && isIncluded(iconElement))
         {
            warnIfAlreadyConfigured(face, iconConfigured, iconElement);
            iconConfigured = true;

            doIcon("rolloverIcon", face, iconElement);
         }
      }

      iconConfigured = false;
      elements = Util.getElementsByName(faceElement, "rollover-selected-icon");

      for(Object e: elements)
      {
         Element iconElement = (Element) e;

         if (iconElement != null && isIncluded(iconElement))
         {
            warnIfAlreadyConfigured(face, iconConfigured, iconElement);
            iconConfigured = true;

            doIcon("rolloverSelectedIcon", face, iconElement);
         }
      }

      iconConfigured = false;
      elements = Util.getElementsByName(faceElement, "pressed-icon");

      for(Object e: elements)
      {
         Element iconElement = (Element) e;

         if (iconElement != null && isIncluded(iconElement))
         {
            warnIfAlreadyConfigured(face, iconConfigured, iconElement);
            iconConfigured = true;

            doIcon("pressedIcon", face, iconElement);
         }
      }

      iconConfigured = false;
      elements = Util.getElementsByName(faceElement, "disabled-icon");    
      for(Object e: elements)
      {
         Element iconElement = (Element) e;

         if (iconElement != null && isIncluded(iconElement))
         {
            warnIfAlreadyConfigured(face, iconConfigured, iconElement);
            iconConfigured = true;

            doIcon("disabledIcon", face, iconElement);
         }
      }

      // Only the first icon-text-gap counts: an empty one writes an empty value, and otherwise its
      // trimmed text is stored without any i18n lookup.
      Element textGap = Util.getFirstElement(faceElement, "icon-text-gap");

      if (textGap != null)
      {
         if (isEmptyElement(textGap))
         {
            face.putProperty("iconTextGap", "");
         }
         else
         {
            face.putProperty("iconTextGap", Util.getElementText(textGap).trim());
         }
      }
   }

   protected void buildAccelerator(FaceConfig face, Element faceElement)
   {
      // Each included accelerator element becomes a key stroke string; a later element overwrites
      // an earlier one and logs a warning.
      boolean acceleratorConfigured = false;

      List elements = Util.getElementsByName(faceElement, "accelerator");

      if (elements.size() > 0)
      {
         Iterator iter = elements.iterator();

         while (iter.hasNext())
         {
            Element acceleratorElement = (Element) iter.next();

            if (isIncluded(acceleratorElement))
            {
               warnIfAlreadyConfigured(face, acceleratorConfigured, acceleratorElement);
               acceleratorConfigured = true;

               // An empty accelerator element sets the accelerator to an empty value and moves on
               // to the next element.
               if (isEmptyElement(acceleratorElement))
               {
                  face.putProperty("accelerator", "");
                  continue;
               }

               // we have to use our old useDefaultModifier attribute
               String useDefaultValue = getAttribute(acceleratorElement, "useDefaultModifier");
               // Compared case-insensitively by lower-casing; a missing attribute means false.
               boolean useDefault = useDefaultValue != null &&
                                    "true".equals(useDefaultValue.toLowerCase());

               // Processing modifiers
               NodeList metas = acceleratorElement.getElementsByTagName("modifier");

               // if useDefaultModifier is combined with <modifier value="default" />
               // the "default" modifier would appear twice, so <modifier value="default">
               // is ignored when useDefaultModifier is set
               boolean hasModifiers = useDefault || metas.getLength() > 0;

               // A keyStroke attribute is used verbatim and excludes modifiers. With any modifier
               // element or useDefaultModifier set, it logs a warning and sets no accelerator for
               // this element.
               String stroke = getAttribute(acceleratorElement, "keyStroke");
               if (stroke != null)
               {
                  if (hasModifiers)
                  {
                     logger.warn(face, "Modifiers not permitted when using the keyStroke attribute.");
                     continue;
                  }

                  face.putProperty("accelerator", stroke);
                  continue;
               }

               // Builds a space-separated stroke: useDefaultModifier true, with modifiers control
               // and shift and key o, gives default control shift O.
               String keyStroke = "";

               if (useDefault)
               {
                  keyStroke += "default";
                  keyStroke += " ";
               }

               // Modifier elements are taken at any depth below the accelerator, in document
               // order. Each one appends a space after its token, whether recognised or not, and a
               // default token is dropped when useDefaultModifier already added default.
               for (int i = 0; i < metas.getLength(); i++)
               {
                  Element node = (Element) metas.item(i);
                  String token = getAttribute(node,"value");
                  if (token.equalsIgnoreCase("alt"))
                  {
                     keyStroke += "alt";
                  }
                  else if (token.equalsIgnoreCase("control"))
                  {
                     keyStroke += "control";
                  }
                  else if (token.equalsIgnoreCase("meta"))
                  {
                     keyStroke += "meta";
                  }
                  else if (token.equalsIgnoreCase("shift"))
                  {
                     keyStroke += "shift";
                  }
                  else if (token.equalsIgnoreCase("default") && !useDefault)
                  {
                     keyStroke += "default";
                  }

                  keyStroke += " ";
               }

               // Process accelerator key is specified.
               String key = getAttribute(acceleratorElement, "key");
               // A multi-character key such as f1 is upper-cased whole to F1, while a single
               // character is upper-cased and appended alone. A missing or empty key throws.
               if (key != null && key.length() >= 1)
               {
                  if (key.length() > 1)
                  {
                     keyStroke += key.toUpperCase();
                  }
                  else
                  {
                     keyStroke += key.toUpperCase().charAt(0);
                  }
                  face.putProperty("accelerator", keyStroke);
               }
               else
                  throw new RuntimeException("Accelerator key or keyStroke not specified.");
            }
         }
      }
   }

   protected void doIcon(String name, FaceConfig config, Element iconElement)
   {
      String type = getAttribute(iconElement, "type");
      String value = "";
      // An icon element with no content and no attributes stores an empty value; one with only a
      // type attribute goes through the type mapping.
      if (isEmptyElement(iconElement))
      {
         config.putProperty(name, "");
      }
      else
      {
         try
         {
            // Each legacy type becomes a prefixed reference: classpath with text img/open.png
            // gives classpath:img/open.png, and url gives url: plus the text. bean and factory are
            // wrapped as factory:bean(...) and factory:factoryMethod(...) with a warning. An
            // unrecognised type logs a warning and stores an empty value.
            if ("file".equals(type))
            {
               logger.warn(config, "File icons not supported in 2.0, converting to file url");
               value = "url:file://" + getElementText(iconElement);
            }
            else if ("url".equals(type))
            {
               value = "url:" + getElementText(iconElement);
            }
            else if ("classpath".equals(type))
            {
               value = "classpath:" + getElementText(iconElement);
            }
            else if ("bean".equals(type))
            {
               value = "factory:bean(" + getElementText(iconElement) + ")";
               logger.warn(config, "Bean icons not supported in 2.0, converting to: " + value);
            }
            else if ("factory".equals(type))
            {
               value = "factory:factoryMethod(" + getElementText(iconElement) + ")";
               logger.warn(config, "Factory method icons not supported in 2.0, converting to: " + value);
            }
            else if ("icon-factory".equals(type))
            {
               value = "factory:" + getElementText(iconElement);
            }
            else
            {
               logger.warn(config, "Unknown icon type: " + getElementText(iconElement));
            }

            config.putProperty(name, value);
         }
         catch (Exception e)
         {
            // Any failure in the mapping is rethrown with the type and the element text in the
            // message.
            throw new RuntimeException("Failed to load icon for type=\"" + type + "\": " +
                                       getElementText(iconElement), e);
         }
      }
   }


   /**
    * Finds <code>client-property</code> elements below <code>faceRoot</code>
    * and adds them as client properties of the face.
    */
   protected void populateClientProperties(FaceConfig face, Element faceRoot)
   {
      // getElementsByTagName searches all descendants, so client-property elements at any depth
      // below the face are included. Each value is trimmed, and a repeated name keeps the last
      // value.
      NodeList elements = faceRoot.getElementsByTagName("client-property");
      for (int i = 0; i < elements.getLength(); i++)
      {
         Element e = (Element) elements.item(i);
         face.putClientProperty(getAttribute(e, "name"), getElementText(e).trim());
      }
   }

   /**
    * extends=[menu] stores extends menu, naming another face of the same config. other[menu]
    * refers outside the config and only logs a warning, and a value without brackets logs an
    * invalid-extends warning.
    */
   public void parseContext(String extendsId, FaceConfig config)
   {
      Matcher matcher = absolutePattern.matcher(extendsId);

      if (matcher.matches())
      {
         logger.warn(config, "External face dependencies not supported in 2.0: extends=" + extendsId);
      }
      else
      {
         matcher = relativePattern.matcher(extendsId);

         if (matcher.matches())
         {
            config.putProperty("extends", matcher.group(1));
         }
         else
         {
            logger.warn(config, "Invalid extends attribute");
         }
      }
   }

}
