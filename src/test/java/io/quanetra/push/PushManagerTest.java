/*
 * Tests PushManager's public calls against Robolectric's shadow NotificationManager and
 * AlarmManager. Each test schedules through FireNotification, then advances the main looper's
 * simulated clock with pass so that auto-scheduled alarms fire, and inspects what was posted.
 * setUp resets PushManager's static fields and UnityPlayer.currentActivity before every test.
 * Without that reset, a channel created or a manager cached by one test would carry into the next,
 * and results would depend on test order. Most tests call CreateChanel first, because the first
 * test shows that nothing is scheduled without it.
 */
package io.quanetra.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import io.quanetra.notification.res.R;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest
{
	Context context;
	NotificationManager nm;
	ShadowNotificationManager shown;
	ShadowAlarmManager alarms;
	static final String GAME = "com.unity3d.player.UnityPlayerActivity";

	@Before
	public void setUp() throws Exception
	{
		context = RuntimeEnvironment.getApplication();
		nm = context.getSystemService(NotificationManager.class);
		shown = shadowOf(nm);
		alarms = shadowOf(context.getSystemService(AlarmManager.class));
		ShadowAlarmManager.setAutoSchedule(true);
		// PushManager's static state outlives a test in the sandbox.
		PushManager._am = null;
		PushManager._nm = null;
		// _isChannelCreated is private and needs reflection, while _am and _nm can be set directly
		// from this package.
		Field created = PushManager.class.getDeclaredField("_isChannelCreated");
		created.setAccessible(true);
		created.setBoolean(null, false);
		// Null means no game activity, so nothing counts as being in the foreground.
		UnityPlayer.currentActivity = null;
	}

	/**
	 * Delay is in seconds. With both flags true and an interval and end of 0, the test expects a
	 * one-time RTC_WAKEUP alarm.
	 */
	private void fire(int id, long delay_sec, String group, String uri, byte[] image)
	{
		PushManager.FireNotification(context, "Title " + id, "Text", delay_sec, id, group, GAME, true, "", true, 0, 0, uri, image);
	}

	/**
	 * Alarms fire during this only because setUp turned auto-scheduling on.
	 */
	private static void pass(long sec)
	{
		ShadowLooper.idleMainLooper(sec, TimeUnit.SECONDS);
	}

	@Test
	public void initializeOnSdk35LeavesSchedulingOffUntilCreateChanel()
	{
		PushManager.Initialize(context);
		fire(1, 60, "", null, null);
		// After Initialize alone, FireNotification neither creates a channel nor sets an alarm.
		assertTrue(nm.getNotificationChannels().isEmpty());
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		PushManager.CreateChanel(context);
		fire(1, 60, "", null, null);
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	@Test
	public void createChanelRegistersTheChannel()
	{
		PushManager.CreateChanel(context);
		// The id must match the one PushManager registers, or the lookup gives null.
		NotificationChannel channel = nm.getNotificationChannel("com.quanetra.hexa.word.connect.puzzle.search.association.notify.channel");
		assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
		assertTrue(channel.canBypassDnd());
		assertTrue(channel.canShowBadge());
		assertTrue(channel.shouldShowLights());
		assertTrue(channel.shouldVibrate());
	}

	@Test
	public void isNotificationEnabledFollowsTheSystem()
	{
		shown.setNotificationsEnabled(false);
		assertFalse(PushManager.IsNotificationEnabled(context));
		shown.setNotificationsEnabled(true);
		assertTrue(PushManager.IsNotificationEnabled(context));
	}

	@Test
	public void oneTimeNotificationFiresAndPostsWhatItWasGiven()
	{
		Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		PushManager.CreateChanel(context);
		fire(7, 60, "grp", "game://open", png.toByteArray());

		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// A 60 s delay becomes 60 × 1000 = 60_000 ms past the current shadow time.
		assertEquals(ShadowSystem.currentTimeMillis() + 60_000, alarm.triggerAtTime);
		// 59 s is one short of the trigger, and the 2 s that follow reach 61 s.
		pass(59);
		assertNull(shown.getNotification(7));
		pass(2);

		Notification n = shown.getNotification(7);
		assertEquals("Title 7", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Text", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("grp", n.getGroup());
		assertEquals(1, n.number);
		assertEquals(Notification.PRIORITY_HIGH, n.priority);
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(R.mipmap.ic_launcher, n.getSmallIcon().getResId());
		// ic_launcher_large is the blue placeholder; ic_launcher is green.
		assertEquals(0xFF1565C0, n.getLargeIcon().getBitmap().getPixel(0, 0));
		// The 8×8 PNG decodes, so a big picture is attached.
		assertTrue(n.extras.containsKey(Notification.EXTRA_PICTURE));
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Uri.parse("game://open"), tap.getData());
		assertEquals(new ComponentName(context, GAME), tap.getComponent());
	}

	@Test
	public void repeatingNotificationPostsEachIntervalUntilItsEnd()
	{
		PushManager.CreateChanel(context);
		// Delay 10 s, id 3, interval 60 s, end 100 s. With both flags false, the alarm is the
		// non-wakeup RTC type.
		PushManager.FireNotification(context, "Daily", "Text", 10, 3, "", "Unity", false, false, 60, 100, null);

		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.type);
		assertEquals(60_000, alarm.interval);
		pass(10);
		assertNotNull(shown.getNotification(3));
		// Clearing between steps means each non-null result is a new post. Posts come at 10 s and
		// 70 s, but the alarm at 130 s comes after the end.
		nm.cancelAll();
		pass(60);
		assertNotNull(shown.getNotification(3));
		nm.cancelAll();
		pass(60); // 130 s, past the end at 100 s
		assertNull(shown.getNotification(3));
	}

	@Test
	public void skipsWhileTheGameHasWindowFocus()
	{
		// A real activity with window focus, which TimedAlarm is expected to treat as the game
		// being in use.
		ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true);
		UnityPlayer.currentActivity = game.get();
		PushManager.CreateChanel(context);
		fire(4, 1, "", null, null);
		pass(2);
		assertNull(shown.getNotification(4));

		game.windowFocusChanged(false);
		// Same id 4 again, so the earlier alarm has already fired and been skipped.
		fire(4, 1, "", null, null);
		pass(2);
		assertNotNull(shown.getNotification(4));
	}

	@Test
	public void cancelNotificationRemovesTheAlarmAndItsIntent()
	{
		PushManager.CreateChanel(context);
		fire(5, 60, "", null, null);
		PushManager.CancelNotification(context, 5);

		assertTrue(alarms.getScheduledAlarms().isEmpty());
		// FLAG_NO_CREATE gives null when no matching PendingIntent for request code 5 and
		// TimedAlarm exists, so the cancel removed the intent as well as the alarm.
		assertNull(PendingIntent.getBroadcast(context, 5, new Intent(context, TimedAlarm.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE));
		pass(61);
		assertNull(shown.getNotification(5));
	}

	@Test
	public void cancelRepeatingNotificationRemovesTheAlarm()
	{
		PushManager.CreateChanel(context);
		// The String overload with interval 60 s and end 0. Without the cancel, 130 s would cover
		// the post at 10 s and the repeats at 70 s and 130 s.
		PushManager.FireNotification(context, "Daily", "Text", 10, 6, "", "Unity", false, "", false, 60, 0, null);
		PushManager.CancelRepeatingNotification(context, 6);

		assertTrue(alarms.getScheduledAlarms().isEmpty());
		pass(130);
		assertNull(shown.getNotification(6));
	}

	private void postTwo()
	{
		PushManager.CreateChanel(context);
		fire(1, 1, "", null, null);
		fire(2, 1, "", null, null);
		pass(2);
		// Checked here so that the clear tests start from two shown notifications.
		assertEquals(2, shown.size());
	}

	@Test
	public void clearNotificationRemovesThatOne()
	{
		postTwo();
		PushManager.ClearNotification(context, 1);
		assertNull(shown.getNotification(1));
		assertNotNull(shown.getNotification(2));
	}

	@Test
	public void clearAllNotificationsRemovesEveryOne()
	{
		postTwo();
		PushManager.ClearAllNotifications(context);
		assertEquals(0, shown.size());
	}

	@Test
	public void emptyGroupBadImageAndNoUriLeaveThoseOut()
	{
		PushManager.CreateChanel(context);
		// Three bytes are not a decodable image, so no picture is expected. The empty group and
		// the null URI should be left unset too.
		fire(8, 1, "", null, new byte[] {1, 2, 3});
		pass(2);

		Notification n = shown.getNotification(8);
		assertNull(n.getGroup());
		assertFalse(n.extras.containsKey(Notification.EXTRA_PICTURE));
		assertNull(shadowOf(n.contentIntent).getSavedIntent().getData());
	}
}
