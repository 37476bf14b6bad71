package com.eldaria.elabora.api.command;

import com.eldaria.elabora.api.DataValue;

/**
 * A two-byte command id built on DataValue. Values are masked to 0xFFFF, so 70000 is stored as
 * 4464.
 */
public class CommandId extends DataValue {
   
   private static final long serialVersionUID = 7347540039443710963L;
   
   private static final int BYTES_NUMBER = 2;
   
   public CommandId( ) {
      super(BYTES_NUMBER, 0);
   }
   
   public CommandId(int id) {
      super(BYTES_NUMBER, id);      
   }

}
