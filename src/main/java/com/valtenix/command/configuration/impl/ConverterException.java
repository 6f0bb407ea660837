package com.valtenix.command.configuration.impl;

/**
 * Thrown when a commands file can't be read or converted.
 */
public class ConverterException extends Exception
{
   public ConverterException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
