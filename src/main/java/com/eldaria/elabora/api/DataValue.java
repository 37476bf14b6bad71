package com.eldaria.elabora.api;

import com.eldaria.elabora.api.data.Data;

// La classe DataValue combina la classe Data con un qualcosa. Il  suo scopo è
// quello di trasferire valori generici avendo il loro formato in dimensione.
// Essa permette di ricevere i valori direttamente nel formato corretto evitando
// di ricevere un dato generico di cui poi è necessario fare il casting
public class DataValue implements Data{
   
   private static final long serialVersionUID = -1486504052274885506L;
      
   int id;
        // CONTROLLARE SE è PIù VELOCE TENERE INT O BYTEBUFFER/BYTEARRAY
   int bytes;
   int mask;
    
   /**
    * A size above 4 is capped to 4, the width of an int. The mask keeps only the low bytes. With 2
    * bytes it is 0xFFFF, so an id of 0x12345 is stored as 0x2345. With 0 or fewer bytes the mask
    * is 0 and every value becomes 0.
    */
   public DataValue(int bytes, int id)
   { 
      if ( 4 < bytes )
         bytes = 4;
      this.bytes = bytes;
      
      // Creo la maschera
      mask = 0;
      for ( int i = 0; i < bytes; ++i )
         mask = ( mask << 8 ) | 0xFF;
            
      this.setValue(id); 
   }
    
   public int getValue()
   { return this.id; }
   
   /**
    * Every write goes through the mask, so id never exceeds the declared width.
    */
   public final void setValue(int id) {
      this.id = mask & id;
   }
    
   @Override
   public String toString()
   { return Integer.toString(id); }
    
   @Override
   public int getBytesNumber()
   { return this.bytes; }
    
   /**
    * The lowest byte comes first. With 2 bytes, id 0x1234 gives {0x34, 0x12}.
    */
   @Override
   public byte[] toBytes() {  
      
      byte[] data = new byte[this.bytes];
      for ( int i = 0; i < this.bytes; ++i )
         // Effettuo lo shift di i byte. Va fatto con operatori logici per ottenere shift
         // coerenti con dei byte e cioè in coda entrano 0
         data[i] = (byte) ( (this.id >> (i * 8)) & 0xFF );

      return data;       
   }
    
   @Override
   public void fromBytes(byte[] data) {
        
      this.id = 0;
      for ( int i = 0; i < this.bytes; ++i ){
         // Effettuo lo shift di i byte. Va fatto con operatori logici per ottenere shift
         // coerenti con dei byte e cioè in coda entrano 0
         this.id |= ( ( data[i] ) & 0xFF ) << ( i * 8 );
      }
        
   }

   @Override
   public int hashCode() {
      int hash = 7;
      hash = 37 * hash + this.id;
      
      return hash;
   }

   /**
    * Only id is compared, which matches hashCode. bytes is not compared.
    */
   @Override
   public boolean equals(Object obj) {
      if (obj == null) {
         return false;
      }
      if (getClass() != obj.getClass()) {
         return false;
      }
      final DataValue other = (DataValue) obj;
      if (this.id != other.id) {
         return false;
      }
      
      return true;
   }
   
}
