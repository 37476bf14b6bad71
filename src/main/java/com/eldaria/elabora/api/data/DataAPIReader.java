/*
 * Serialises the Data-typed fields of any object that carry @DataAPI, joining them in ascending
 * annotation value. Fields are found by reflection on the object's own class. getBytesNumber,
 * toBytes and fromBytes each scan the fields again, so field values are read at call time.
 * Reflective failures surface as RuntimeException.
 */
package com.eldaria.elabora.api.data;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.TreeMap;

public class DataAPIReader implements Data {

	Object data;
	
	
	public DataAPIReader(Object data) {
		this.data = data;
	}
	
	@Override
	public int getBytesNumber() {
		int bytes = 0;
		
		// getDeclaredFields skips inherited fields, so annotated fields of a superclass are not
		// counted.
		for(Field f : data.getClass().getDeclaredFields()) {
			if(f.isAnnotationPresent(DataAPI.class) && Data.class.isAssignableFrom(f.getType())) {
				Data d = null;
				try {
					// Field.get needs the field to be accessible from this class; an
					// IllegalAccessException it throws is wrapped below.
					d = (Data)f.get(data);
					if(d != null)
						bytes += d.getBytesNumber();
				} catch (Exception e) {
					throw new RuntimeException(e);
				} 
			}
		}

		return bytes;
	}

	@Override
	public byte[] toBytes() {
		byte[] bytes = new byte[getBytesNumber()];
		
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
			
		// Keyed by annotation value, so when two fields share a value only the one put last is
		// kept.
		TreeMap<Integer, Data> ls = new TreeMap<Integer, Data>();
		
		for(Field f : data.getClass().getDeclaredFields()) {

			if(f.isAnnotationPresent(DataAPI.class) && Data.class.isAssignableFrom(f.getType())) {
				DataAPI annotation = f.getAnnotation(DataAPI.class);
		        int order = annotation.value();
		        Data d = null;
				try {
					d = (Data)f.get(data);
					ls.put(order, d);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
			
		}
		
		// TreeMap iterates keys in ascending order, e.g. fields annotated 2, 0, 1 are written as
		// 0, 1, 2. A null field takes no bytes, as getBytesNumber counts it.
		for(Data d : ls.values()) {
			try {
				if(d != null)
					buffer.put(d.toBytes());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		
		return bytes;
	}

	@Override
	public void fromBytes(byte[] bytes) {
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		
		TreeMap<Integer, Data> ls = new TreeMap<Integer, Data>();
		
		for(Field f : data.getClass().getDeclaredFields()) {
			if(f.isAnnotationPresent(DataAPI.class) && Data.class.isAssignableFrom(f.getType())) {
				DataAPI annotation = f.getAnnotation(DataAPI.class);
		        int order = annotation.value();
		        try {
					ls.put(order,(Data)f.get(data));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
			
		}
		
		// Each field reads exactly its getBytesNumber bytes in the same order toBytes used, a null
		// field none; short input throws BufferUnderflowException, rethrown unchecked.
		for(Data d : ls.values()) {
			if(d == null)
				continue;
			try {
				// Sized from the field's current value, so the field must already hold a value of
				// the intended width before reading.
				byte[] b = new byte[d.getBytesNumber()];
				buffer.get(b);
				d.fromBytes(b);
				
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		
	}

}
