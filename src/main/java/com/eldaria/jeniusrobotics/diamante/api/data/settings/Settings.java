/*
 * Mutable holder for Wi-Fi and beep options, grouped in two inner classes. Each Settings creates
 * its own Wifi and Beep once, and the getters always return those same instances. Callers
 * therefore change options in place, for example settings.getWifi().setSsid(...), and SettingsData
 * relies on this to build and read Settings.
 */
package com.eldaria.jeniusrobotics.diamante.api.data.settings;

public class Settings
{
	public Wifi getWifi()
	{
		return wifi;
	}

	/**
	 * Wifi is a non-static inner class, so it can only be created through a Settings instance, as
	 * here.
	 */
	Wifi wifi = new Wifi();
	public class Wifi
	{
		/**
		 * Fixed byte widths that SettingsData uses for the SSID and password on the wire. The
		 * setters below do not check lengths against them.
		 */
		public static final int SSID_SIZE = 32;
		public static final int PASSWORD_SIZE = 20;

		boolean init = false;
		String ssid = "";
		String password = "";

		public boolean isInit()
		{
			return init;
		}

		public void setInit(boolean init)
		{
			this.init = init;
		}

		public String getSsid()
		{
			return ssid;
		}

		public void setSsid(String ssid)
		{
			this.ssid = ssid;
		}

		public String getPassword()
		{
			return password;
		}

		public void setPassword(String password)
		{
			this.password = password;
		}
	}

	public Beep getBeep()
	{
		return beep;
	}

	Beep beep = new Beep();
	public class Beep
	{
		boolean shot = false;
		boolean release = false;

		public boolean isShot()
		{
			return shot;
		}

		public void setShot(boolean shot)
		{
			this.shot = shot;
		}

		public boolean isRelease()
		{
			return release;
		}

		public void setRelease(boolean release)
		{
			this.release = release;
		}
	}
}
