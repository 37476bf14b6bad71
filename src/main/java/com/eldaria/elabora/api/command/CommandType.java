package com.eldaria.elabora.api.command;

/**
 * Lists the command types and their numeric codes, and marks STATUS as the only type that expects
 * a response. The types are encoded as two bytes, low byte first.
 */
public enum CommandType {
   
   UNKNOWN     (0, false),
   ACTION      (1, false),
   STATUS      (2, true),
   EVENT       (3, false);
   
   private static final int bytes_number = 2;
   
   int type;
   boolean has_response;

   CommandType(int type, boolean has_response) { 
      this.type = type; 
      this.has_response = has_response;
   }
   
   public int getTypeValue(){
      return this.type;
   }
   
   public boolean hasResponse(){
      return this.has_response;
   }
   
   /**
    * Any code outside 1 to 3, including 0, maps to UNKNOWN.
    */
   public static CommandType valueOf(int value){ 
      switch ( value ){
         case 1 : return ACTION;
         case 2 : return STATUS;
         case 3 : return EVENT;     
         default: return UNKNOWN;
      }
   }
   
   
    public static int getBytesNumber(){
        return bytes_number;
    }
    
    public byte[] toBytes(){
        byte[] bytes = new byte[bytes_number];
        
        // For example, STATUS (2) encodes as [2, 0].
        bytes[0] = (byte) (this.type & 0xFF);
        bytes[1] = (byte) ((this.type >> 8) & 0xFF);
        
        return bytes;
    }
    
    /**
     * Decodes the first two bytes, low byte first, so [3, 0] gives 3 and returns EVENT.
     */
    public static CommandType fromBytes(byte[] data){
        
        int t = 0;            
        for( int i = 0; i < CommandType.bytes_number; ++i )
             t |=  ( data[i] << (i * 8) );
        
        return CommandType.valueOf(t); 
    }
}
