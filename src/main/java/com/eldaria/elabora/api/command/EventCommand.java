package com.eldaria.elabora.api.command;

/**
 * A Command fixed to type EVENT. Its id defaults to 0.
 */
public class EventCommand extends Command {
  
   public EventCommand() {
    super(0, CommandType.EVENT);
  }
  
  public EventCommand(int id) {
    super(id, CommandType.EVENT);
  }
}
