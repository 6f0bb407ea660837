package com.valtenix.command.configuration.impl;

/**
 * Toggle group config; its keys take the "group!" prefix of GroupConfig.
 */
public class ToggleGroupConfig extends GroupConfig
{
   public ToggleGroupConfig(String id)
   {
      super(id);
   }
}
