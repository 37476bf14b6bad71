package com.eldaria.elabora.api.command;

import com.eldaria.elabora.api.data.Data;

/**
 * Wraps a raw byte payload as Data without any encoding. toBytes returns the stored array itself
 * and fromBytes adopts the given array, so callers share it.
 */
public class CommandData implements Data {

   private static final long serialVersionUID = 6258338137432404257L;
   
   protected int bytes;
   protected byte[] data;

   public CommandData(int bytes) {
      // The new array starts zero-filled.
      this.bytes = bytes;
      this.data = new byte[bytes];
   }
   
   public CommandData(byte[] data) {
      this.bytes = data.length;
      this.data = data;
   }

   @Override
   public int getBytesNumber() {
      return bytes;
   }

   @Override
   public byte[] toBytes() {
      return data;
   }

   @Override
   public void fromBytes(byte[] data) {
      this.bytes = data.length;
      this.data = data;
   }

}
