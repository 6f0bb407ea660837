/*
 * Config for a single command, keyed with the plain id@ prefix.
 */
package com.valtenix.command.configuration.impl;

public class CommandConfig extends AbstractConfig
{
   public CommandConfig(String id)
   {
      super(id);
   }

   
}
