package com.valtenix.command.configuration.impl;

/**
 * Prints the converter's warnings on standard error.
 */
public class Logger
{
   public void warn(FaceConfig face, String message)
   {
      System.err.println("WARNING: " + face.getId() + ": " + message);
   }
}
