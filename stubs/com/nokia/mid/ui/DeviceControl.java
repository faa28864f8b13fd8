// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves:
// the backlight, which keeps the level it was last given.
package com.nokia.mid.ui;

public class DeviceControl
{
	public static int lightLevel;

	public static void setLights(int num, int level)
	{
		// Ignores num, which picks the light in Nokia's API.
		lightLevel = level;
	}
}
