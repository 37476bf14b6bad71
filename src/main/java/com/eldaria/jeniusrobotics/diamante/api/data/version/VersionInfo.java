/*
 * Splits a version string such as "v1.2.3-beta.45" into major, minor, fix, suffix and build. The
 * raw string is always kept.
 */
package com.eldaria.jeniusrobotics.diamante.api.data.version;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VersionInfo
{
	/**
	 * (.*) is greedy, so "v1.2.3-rc.1.7" gives suffix "rc.1" and build 7.
	 */
	private static String pattern = "v([0-9]+)\\.([0-9]+)\\.([0-9]+)-(.*)\\.([0-9]+)";

	String version;
	int major;
	int minor;
	int fix;
	String suffix;
	int build;

	public VersionInfo(String version)
	{
		this.version = version;

		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(version);

		// With no match, the numbers stay 0 and suffix stays null. A digit run too large for int
		// makes Integer.valueOf throw NumberFormatException.
		if (m.matches())
		{
			major = Integer.valueOf(m.group(1));
			minor = Integer.valueOf(m.group(2));
			fix = Integer.valueOf(m.group(3));
			suffix = m.group(4);
			build = Integer.valueOf(m.group(5));
		}
	}

	public String getVersion()
	{
		return version;
	}

	public int getMajor()
	{
		return major;
	}

	public int getMinor()
	{
		return minor;
	}

	public int getFix()
	{
		return fix;
	}

	public String getSuffix()
	{
		return suffix;
	}

	public int getBuild()
	{
		return build;
	}
}
