/*
 * Tests the converter end to end. Each test writes XML into a temporary directory, runs the
 * converter with an Output that sits beside it, and loads the written property files back through
 * java.util.Properties. A passing test therefore also shows that PropertyWriter's escaping reads
 * back unchanged. Keys take the form "id@face[name].property", with a "group!" prefix for groups
 * and toggle groups. Locale faces go to a separate file, such as commands_fr.properties.
 */
package com.valtenix.command.configuration.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConverterTest
{
   @TempDir
   File dir;

   /**
    * Wraps the fragment in a commands root element, so that tests pass only the command and group
    * elements.
    */
   private Properties convert(String commands, ResourceBundle bundle) throws Exception
   {
      return parse("<commands>" + commands + "</commands>", bundle);
   }

   /**
    * Every call reuses the same commands.xml and commands.properties names in the test's own
    * temporary directory. The Output is closed in finally so that its buffered writers flush
    * before load reads the default-locale file back.
    */
   private Properties parse(String document, ResourceBundle bundle) throws Exception
   {
      File file = new File(dir, "commands.xml");
      Files.writeString(file.toPath(), document);
      Output out = new Output(new File(dir, "commands.properties"));
      try
      {
         new Converter(bundle).parse(file, out);
      }
      finally
      {
         out.close();
      }
      return load("commands.properties");
   }

   private Properties convert(String commands) throws Exception
   {
      return convert(commands, null);
   }

   private Properties load(String name) throws IOException
   {
      Properties properties = new Properties();
      try (InputStream in = new FileInputStream(new File(dir, name)))
      {
         properties.load(in);
      }
      return properties;
   }

   @Test
   void commandWritesFacesAndUserProperties() throws Exception
   {
      // The key "tip key" and a value with a leading space, '=' and ':' check escaping.
      // PropertyWriter writes "tip\ key" and "\ a=b: c", and load returns the original strings.
      Properties p = convert("<command id='open'><face><text>Open</text></face>"
                             + "<face name='menu'><text>Open...</text></face>"
                             + "<property name='tip key'> a=b: c</property></command>");

      assertEquals("Open", p.getProperty("open@face.text"));
      assertEquals("Open...", p.getProperty("open@face[menu].text"));
      assertEquals(" a=b: c", p.getProperty("open@properties[tip key]"));
   }

   @Test
   void clientPropertyKeysCarryThePrefixOnce() throws Exception
   {
      // The value " bold " reads back as "bold", so client property text is trimmed.
      Properties p = convert("<command id='open'><face name='menu'><client-property name='hint'> bold </client-property></face>"
                             + "<face><client-property name='hint'>x</client-property></face></command>"
                             + "<group id='edit'><face><client-property name='hint'>y</client-property></face></group>");

      assertEquals("bold", p.getProperty("open@face[menu].clientProperties[hint]"));
      assertEquals("x", p.getProperty("open@face.clientProperties[hint]"));
      assertEquals("y", p.getProperty("group!edit@face.clientProperties[hint]"));
      // A size of exactly three shows that no other keys were written, such as keys with a doubled
      // "clientProperties" prefix.
      assertEquals(3, p.size());
   }

   @Test
   void faceTextTakesMnemonicsAcceleratorAndPositions() throws Exception
   {
      // The bracketed "[control O]" is split off the text into the accelerator. Mnemonic 'F'
      // matches the lowercase 'f' of "file", not the 'O' of "Open". For command b, mnemonic-index
      // 2 marks 'v' in "Save", although the mnemonic is 'o'.
      Properties p = convert("<command id='a'><face><text mnemonic='F'>Open file [control O]</text></face></command>"
                             + "<command id='b'><face><text mnemonic='o' mnemonic-index='2'"
                             + " horizontal-position=' centre ' vertical-position='bottom'>Save</text></face></command>"
                             + "<command id='c'><face><text horizontal-position='left'>Close</text></face></command>");

      assertEquals("Open _file", p.getProperty("a@face.text"));
      assertEquals("control O", p.getProperty("a@face.accelerator"));
      assertEquals("Sa_ve", p.getProperty("b@face.text"));
      // The attribute ' centre ' is trimmed and mapped to "center".
      assertEquals("center", p.getProperty("b@face.horizontalTextPosition"));
      assertEquals("bottom", p.getProperty("b@face.verticalTextPosition"));
      // "left" gives no horizontal position key at all.
      assertFalse(p.containsKey("c@face.horizontalTextPosition"));
   }

   @Test
   void acceleratorElementsBuildKeyStrokes() throws Exception
   {
      // For command a, the accelerator element overrides "[alt A]" in the text. Modifiers are
      // lowercased and keep document order, and the key is uppercased, giving "alt control S".
      Properties p = convert("<command id='a'><face><text>A [alt A]</text>"
                             + "<accelerator key='s'><modifier value='ALT'/><modifier value='control'/></accelerator></face></command>"
                             + "<command id='b'><face><accelerator useDefaultModifier='true' key='f1'/></face></command>"
                             + "<command id='c'><face><accelerator keyStroke='meta Q'/></face></command>"
                             + "<command id='d'><face><accelerator keyStroke='meta Q'><modifier value='alt'/></accelerator></face></command>");

      assertEquals("alt control S", p.getProperty("a@face.accelerator"));
      // useDefaultModifier adds "default" in front of the uppercased key F1.
      assertEquals("default F1", p.getProperty("b@face.accelerator"));
      assertEquals("meta Q", p.getProperty("c@face.accelerator"));
      // A keyStroke combined with modifier children writes no accelerator.
      assertFalse(p.containsKey("d@face.accelerator"));

      // An accelerator that has modifiers but neither key nor keyStroke makes the whole conversion
      // fail.
      ConverterException e = assertThrows(ConverterException.class,
            () -> convert("<command id='e'><face><accelerator><modifier value='alt'/></accelerator></face></command>"));
      assertTrue(e.getMessage().endsWith("Accelerator key or keyStroke not specified."));
   }

   @Test
   void iconsTakeTheirTypePrefixes() throws Exception
   {
      Properties p = convert("<command id='a'><face><icon type='file'>/i/a.png</icon>"
                             + "<selected-icon type='url'>http://h/b.png</selected-icon>"
                             + "<rollover-icon type='classpath'>c.png</rollover-icon>"
                             + "<rollover-selected-icon type='bean'>d</rollover-selected-icon>"
                             + "<pressed-icon type='factory'>e</pressed-icon>"
                             + "<disabled-icon type='icon-factory'>f</disabled-icon>"
                             + "<icon-text-gap> 4 </icon-text-gap></face></command>"
                             + "<command id='b'><face><icon/><icon-text-gap/></face></command>");

      assertEquals("url:file:///i/a.png", p.getProperty("a@face.icon"));
      assertEquals("url:http://h/b.png", p.getProperty("a@face.selectedIcon"));
      assertEquals("classpath:c.png", p.getProperty("a@face.rolloverIcon"));
      assertEquals("factory:bean(d)", p.getProperty("a@face.rolloverSelectedIcon"));
      assertEquals("factory:factoryMethod(e)", p.getProperty("a@face.pressedIcon"));
      assertEquals("factory:f", p.getProperty("a@face.disabledIcon"));
      assertEquals("4", p.getProperty("a@face.iconTextGap"));
      // Empty icon and icon-text-gap elements still write their keys, with empty values.
      assertEquals("", p.getProperty("b@face.icon"));
      assertEquals("", p.getProperty("b@face.iconTextGap"));
   }

   @Test
   void descriptionsExtendsAndMenuTooltips() throws Exception
   {
      Properties p = convert("<command id='a'><face name='menu' extends='[toolbar]' menu-tooltips='enabled'>"
                             + "<description> Opens (@accelerator) </description>"
                             + "<long-description>Übersicht\n  über @text\\</long-description></face>"
                             + "<face name='b' extends='other[menu]' menu-tooltips='disabled'><description/></face></command>");

      // extends='[toolbar]' names a face of the same command and is written as "toolbar".
      // 'other[menu]' names another command's face, and no extends key is written for it.
      assertEquals("toolbar", p.getProperty("a@face[menu].extends"));
      assertEquals("true", p.getProperty("a@face[menu].menuTooltipEnabled"));
      // Each '@' is replaced by '$', and the description is trimmed.
      assertEquals("Opens ($accelerator)", p.getProperty("a@face[menu].description"));
      assertEquals("Übersicht\n  über $text\\", p.getProperty("a@face[menu].longDescription"));
      assertFalse(p.containsKey("a@face[b].extends"));
      assertFalse(p.containsKey("a@face[b].menuTooltipEnabled"));
      // menu-tooltips='disabled' writes no key, while 'enabled' writes "true".
      assertEquals("", p.getProperty("a@face[b].description"));
   }

   @Test
   void groupWritesClassMembersAndUserProperties() throws Exception
   {
      Properties p = convert("<group id='file'><class>com.x.FileGroup</class><class>other</class>"
                             + "<members><member command-id='open'/> <separator/> <member group-id='recent'/></members>"
                             + "<property name='p'>v</property></group>"
                             + "<group id='empty'><face><text>Empty</text></face></group>");

      // Only the first class element is kept.
      assertEquals("com.x.FileGroup", p.getProperty("group!file@class"));
      // The whitespace text between members is skipped, because GroupMemberConverter reads only
      // element children.
      assertEquals("open, separator, group!recent", p.getProperty("group!file@members"));
      assertEquals("v", p.getProperty("group!file@properties[p]"));
      // A group without a members element writes no members key, because processMembers returns
      // early.
      assertFalse(p.containsKey("group!empty@members"));
   }

   @Test
   void toggleGroupWritesToggleExclusiveAndAllowEmpty() throws Exception
   {
      Properties p = convert("<toggle-group id='view' exclusive='TRUE' allow-empty='true'>"
                             + "<members><member command-id='list'/></members></toggle-group>"
                             + "<toggle-group id='mode' exclusive='yes'/>");

      // exclusive='TRUE' reads as true regardless of case, while 'yes' reads as "false". An absent
      // allow-empty attribute writes no key.
      assertEquals("true", p.getProperty("group!view@toggle"));
      assertEquals("true", p.getProperty("group!view@exclusive"));
      assertEquals("true", p.getProperty("group!view@allowEmpty"));
      assertEquals("list", p.getProperty("group!view@members"));
      assertEquals("false", p.getProperty("group!mode@exclusive"));
      assertFalse(p.containsKey("group!mode@allowEmpty"));
   }

   @Test
   void localeFacesGoToTheirOwnFile() throws Exception
   {
      Properties p = convert("<command id='open'><face><text>Open</text></face>"
                             + "<face locale='fr'><text>Ouvrir</text></face></command>"
                             + "<command id='save'><face locale='fr'><text>Enregistrer</text></face></command>");

      // Only open's default face reaches commands.properties. Both French faces go to
      // commands_fr.properties.
      assertEquals(1, p.size());
      Properties fr = load("commands_fr.properties");
      assertEquals("Ouvrir", fr.getProperty("open@face.text"));
      assertEquals("Enregistrer", fr.getProperty("save@face.text"));
      assertEquals(2, fr.size());
      // The file has three lines: the two entries and one blank line between them. PropertyWriter
      // sets a pending blank line only after it has written an entry, so the file doesn't start
      // with a blank line.
      assertEquals(3, Files.readAllLines(new File(dir, "commands_fr.properties").toPath()).size());
   }

   @Test
   void i18nTextAndAttributesComeFromTheBundle() throws Exception
   {
      // The text comes from the bundle key in i18n, and the "i18n:" prefix makes the mnemonic a
      // bundle lookup too. "f" then marks the first 'f' of "Öffnen", giving "Ö_ffnen".
      ResourceBundle bundle = new PropertyResourceBundle(new StringReader("open.text=Öffnen\nopen.key=f\n"));
      String commands = "<command id='open'><face><text i18n='open.text' mnemonic='i18n:open.key'/></face></command>";

      assertEquals("Ö_ffnen", convert(commands, bundle).getProperty("open@face.text"));

      // The same XML without a bundle fails instead of writing the raw key.
      ConverterException e = assertThrows(ConverterException.class, () -> convert(commands));
      assertTrue(e.getMessage().contains("resource bundle is null, unable to resolve resource 'open.text'"));
   }

   @Test
   void doctypeFallsBackToTheBundledDtd() throws Exception
   {
      // The DOCTYPE names a commands.dtd that isn't written to the temporary directory. The parse
      // must still succeed and write only the one entry.
      Properties p = parse("<!DOCTYPE commands SYSTEM 'commands.dtd'>"
                           + "<commands><command id='open'><face><text>Open</text></face></command></commands>", null);

      assertEquals("Open", p.getProperty("open@face.text"));
      assertEquals(1, p.size());
   }

   @Test
   void malformedFileFails() throws Exception
   {
      // The unclosed command element makes the XML malformed. The converter reports this as a
      // ConverterException whose message starts with "Error reading file ".
      ConverterException e = assertThrows(ConverterException.class, () -> convert("<command id='open'>"));
      assertTrue(e.getMessage().startsWith("Error reading file "));
   }
}
