/*
 * A CommandException subtype that adds no state of its own. Each of its four constructors only
 * forwards the message, the cause or both to the matching parent constructor.
 */
package com.eldaria.elabora.api;

import com.eldaria.elabora.api.command.CommandException;

public class UnexpectedCommandException extends CommandException {

   public UnexpectedCommandException() {
   }

   public UnexpectedCommandException(String message) {
      super(message);
   }

   public UnexpectedCommandException(String message, Throwable cause) {
      super(message, cause);
   }

   public UnexpectedCommandException(Throwable cause) {
      super(cause);
   }
}
