// Stand-in for the Unity engine's UnityPlayer, which a Unity build brings: only the field that
// TimedAlarm reads. It holds the game's activity; the game (or an example playing its part) sets it.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
	public static Activity currentActivity;
}
