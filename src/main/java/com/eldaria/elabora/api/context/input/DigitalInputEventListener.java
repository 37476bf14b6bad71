/*
 * Callback that DigitalInput calls for each input status event it receives.
 */
package com.eldaria.elabora.api.context.input;

public interface DigitalInputEventListener
{
	public void inputChanged(DigitalInputEvent e);
}
