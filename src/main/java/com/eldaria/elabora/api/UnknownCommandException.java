package com.eldaria.elabora.api;

import com.eldaria.elabora.api.command.CommandException;

/**
 * The command is not registered on the context. Adds no state. Every constructor passes its
 * arguments straight to CommandException.
 */
public class UnknownCommandException extends CommandException {

   public UnknownCommandException() {
   }

   public UnknownCommandException(String message) {
      super(message);
   }

   public UnknownCommandException(String message, Throwable cause) {
      super(message, cause);
   }

   public UnknownCommandException(Throwable cause) {
      super(cause);
   }
}
