/*
 * Two-byte context identifier built on DataValue; the no-argument constructor gives id 0.
 */
package com.eldaria.elabora.api.context;

import com.eldaria.elabora.api.DataValue;

public class ContextId
	extends DataValue
{
	private static final int BYTES_NUMBER = 2;
	
	public ContextId()
	{
		super(BYTES_NUMBER, 0);
	}
	
	public ContextId(int id)
	{
		super(BYTES_NUMBER, id);
	}

	private static final long serialVersionUID = 6892539632521533475L;

}
