package com.eldaria.elabora.api.command;

/**
 * Raised when a command cannot be performed or answered. The cause is kept, so callers can tell
 * an interrupted wait (an InterruptedException cause) from a device failure.
 */
public class CommandException extends Exception {

   public CommandException() {
   }

   public CommandException(String message) {
      super(message);
   }

   public CommandException(String message, Throwable cause) {
      super(message, cause);
   }

   public CommandException(Throwable cause) {
      super(cause);
   }
}
