/*
 * Runs PushManager the way the game would and prints what happens instead of asserting it, so the
 * run passes whatever gets posted. Three notifications are scheduled and the third is cancelled
 * before it is due. The main looper then advances 30 simulated seconds so the alarms fire, and the
 * loop reads ids 1 to 3 back from the shadow NotificationManager. Alarms fire by themselves only
 * once setAutoSchedule is on, and PushManagerTest expects scheduling to stay off until
 * CreateChanel has run.
 */
package io.quanetra.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import io.quanetra.notification.res.R;
import io.quanetra.push.PushManager;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: plays the Unity game's part under Robolectric, the Android host here. It calls
 * PushManager as the game does, lets simulated time pass so that the alarms fire into TimedAlarm,
 * and prints what was posted. The game stays in the background (UnityPlayer.currentActivity null).
 * Not part of the test run: mvn test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample
{
	@Test
	public void play()
	{
		Context context = RuntimeEnvironment.getApplication();
		Resources res = context.getResources();
		NotificationManager nm = context.getSystemService(NotificationManager.class);
		// Without auto-scheduling, the idle below would move the clock past every trigger time and
		// still deliver nothing.
		ShadowAlarmManager.setAutoSchedule(true);
		System.out.println("icons: " + res.getResourceName(R.mipmap.ic_launcher) + ", " + res.getResourceName(R.mipmap.ic_launcher_large));

		PushManager.Initialize(context);
		System.out.println("notifications enabled: " + PushManager.IsNotificationEnabled(context));
		PushManager.CreateChanel(context);

		Bitmap picture = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.YELLOW);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		// Delay 5 s, id 1, group "rewards". The PNG should appear as EXTRA_PICTURE and the URI as
		// the data of the tap intent.
		PushManager.FireNotification(context, "Daily bonus", "Your reward is waiting", 5, 1, "rewards", "com.unity3d.player.UnityPlayerActivity", true, "", true, 0, 0, "hexawords://bonus", png.toByteArray());
		// This overload has no String after the first boolean. It repeats every 60 s until 3600 s,
		// so within the 30 s idled only its first post, at 10 s, takes place.
		PushManager.FireNotification(context, "New puzzle", "Come back and play", 10, 2, "", "com.unity3d.player.UnityPlayerActivity", false, false, 60, 3600, null);
		PushManager.FireNotification(context, "Cancelled", "Never shown", 20, 3, "", "com.unity3d.player.UnityPlayerActivity", false, false, 0, 0, null);
		// Cancelled before its 20 s delay runs out, so the loop prints "#3 not posted".
		PushManager.CancelNotification(context, 3);

		// 30 s covers the 5, 10 and 20 s delays.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		for (int id = 1; id <= 3; id++)
		{
			Notification n = shadowOf(nm).getNotification(id);
			if (n == null)
			{
				System.out.println("#" + id + " not posted");
				continue;
			}
			// The hex of pixel (0,0) shows which bitmap became the large icon, and tap shows what
			// the content PendingIntent would start.
			System.out.println("#" + id + " title=" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " text=" + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " group=" + n.getGroup()
					+ " icon=" + res.getResourceEntryName(n.getSmallIcon().getResId())
					+ " largeIcon=" + (n.getLargeIcon() == null ? "none" : Integer.toHexString(n.getLargeIcon().getBitmap().getPixel(0, 0)))
					+ " bigPicture=" + n.extras.containsKey(Notification.EXTRA_PICTURE)
					+ " tap=" + shadowOf(n.contentIntent).getSavedIntent());
		}

		// This should leave only #2 shown, so the counts printed are 1 and then 0.
		PushManager.ClearNotification(context, 1);
		System.out.println("after ClearNotification(1): " + shadowOf(nm).size() + " shown");
		PushManager.ClearAllNotifications(context);
		System.out.println("after ClearAllNotifications: " + shadowOf(nm).size() + " shown");
	}
}
