/*
 * Config for groups, whose keys carry an extra prefix: id menu gives group!menu@.
 */
package com.valtenix.command.configuration.impl;

public class GroupConfig extends AbstractConfig
{
   public GroupConfig(String id)
   {
      super(id);
   }


   @Override
   public String getPropertyPrefix()
   {
      return "group!" + super.getPropertyPrefix();
   }
}
