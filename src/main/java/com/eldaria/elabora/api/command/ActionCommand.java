/*
 * A Command fixed to type ACTION. Without an argument its id is 0.
 */
package com.eldaria.elabora.api.command;

public class ActionCommand extends Command {
   
   private static final long serialVersionUID = -8133987534182162100L;
   
   public ActionCommand() {
    super(0, CommandType.ACTION);
  }
  
  public ActionCommand(int id) {
    super(id, CommandType.ACTION);
  }
}
