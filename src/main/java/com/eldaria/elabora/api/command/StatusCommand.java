package com.eldaria.elabora.api.command;

/**
 * A Command fixed to type STATUS, the only type flagged hasResponse.
 */
public class StatusCommand extends Command {

   public StatusCommand() {
      super(0, CommandType.STATUS);
   }

   public StatusCommand(int id) {
      super(id, CommandType.STATUS);
   }

}
