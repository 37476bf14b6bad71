/*
 * Models a protocol command as a CommandType plus a two-byte CommandId and implements Data.
 * toBytes writes the type and then the id, and fromBytes reads them back in that same order.
 * Equality and hashing use both fields, and the is…Command helpers check the type.
 */
package com.eldaria.elabora.api.command;

import com.eldaria.elabora.api.data.Data;

import java.nio.ByteBuffer;
import java.util.Objects;

import org.apache.log4j.Logger;

public class Command implements Data {

   private static final long serialVersionUID = -2831816311213510731L;
   
   private static final Logger logger = Logger.getLogger(Command.class);

   protected CommandId command_id;
   protected CommandType command_type;

   /**
    * This constructor leaves the type null until setType or fromBytes assigns one.
    */
   public Command() {
      this.command_id = new CommandId();
   }

   public Command(int id, CommandType command_type) {
      this.command_id = new CommandId(id);
      this.command_type = command_type;
   }

   public Command(CommandId id, CommandType command_type) {
      this.command_id = id;
      this.command_type = command_type;
   }

   public CommandId getId() {
      return command_id;
   }

   public void setId(CommandId id) {
      logger.debug("Info comando { id: " + id + " }");
      this.command_id = id;
   }

   public CommandType getType() {
      return command_type;
   }

   public void setType(CommandType command_type) {
      logger.debug("Info comando { tipo: " + command_type.getTypeValue() + " (" + command_type.toString() + ") }");
      this.command_type = command_type;
   }

   @Override
   public int getBytesNumber() {
      // The command always takes 4 bytes: 2 for the type and 2 for the id.
      return command_id.getBytesNumber() + CommandType.getBytesNumber();
   }

   @Override
   public byte[] toBytes() {
      // Both parts are low byte first. For example, ACTION with id 0x0102 encodes as [0x01, 0x00,
      // 0x02, 0x01].
      int n = CommandType.getBytesNumber() + command_id.getBytesNumber();
      ByteBuffer buffer = ByteBuffer.allocate(n);

      buffer.put(command_type.toBytes());
      buffer.put(command_id.toBytes());

      return buffer.array();
   }

   @Override
   public void fromBytes(byte[] data) {

      // At least 4 bytes are needed, because ByteBuffer.get throws BufferUnderflowException on a
      // shorter array. Any extra bytes are ignored.
      ByteBuffer buffer = ByteBuffer.wrap(data);
      byte[] b;

      // Read in the order toBytes writes: the type, then the id.
      b = new byte[CommandType.getBytesNumber()];
      buffer.get(b);
      command_type = CommandType.fromBytes(b);

      // The id is decoded into the existing CommandId object, which keeps its two-byte width and
      // mask.
      b = new byte[command_id.getBytesNumber()];
      buffer.get(b);
      command_id.fromBytes(b);

   }

   @Override
   public String toString() {
      return "{ id: " + command_id + ", tipo: " + command_type.getTypeValue() + " ("+command_type.toString()+")}";
   }
   
   public boolean isActionCommand() {
      return this.getType().equals(CommandType.ACTION);
   }
   
   public boolean isStatusCommand() {
      return this.getType().equals(CommandType.STATUS);
   }
   
   public boolean isEventCommand() {
      return this.getType().equals(CommandType.EVENT);
   }

   @Override
   public int hashCode() {
      int hash = 3;
      hash = 83 * hash + Objects.hashCode(this.command_id);
      hash = 83 * hash + Objects.hashCode(this.command_type);
      return hash;
   }

   @Override
   public boolean equals(Object obj) {
      if (obj == null) {
         return false;
      }
      // Because getClass is compared, an ActionCommand(5) is not equal to new Command(5,
      // CommandType.ACTION), even though both carry the same id and type.
      if (getClass() != obj.getClass()) {
         return false;
      }
      final Command other = (Command) obj;
      if (!Objects.equals(this.command_id, other.command_id)) {
         return false;
      }
      if (this.command_type != other.command_type) {
         return false;
      }
      return true;
   }
   
}
