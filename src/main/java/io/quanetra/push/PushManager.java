/*
 * Schedules local notifications as AlarmManager broadcasts to TimedAlarm, and cancels or clears
 * them. Each FireNotification overload passes its arguments to StartAlarm, which picks a repeating
 * or a one-time alarm and packs the notification fields into intent extras that TimedAlarm reads
 * back. The alarm and notification managers are cached in static fields and fetched lazily from
 * whichever Context arrives first. A static flag records whether the notification channel exists,
 * and scheduling is skipped until CreateChanel has run in the current process. Initialize creates
 * the channel only below API 33, so newer devices need an explicit CreateChanel call.
 */
package io.quanetra.push;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class PushManager
{

	/**
	 * Cached on first use by StartAlarm or a cancel method. setRepeatingAlarm and setOneTimeAlarm
	 * read it without fetching it, so they rely on one of those having filled it first.
	 */
	static AlarmManager _am;
	static NotificationManager _nm;
	/**
	 * Set only by CreateChannelInner and never cleared. Because it is static, it starts false
	 * again in each new process, so the channel must be created again before any alarm is
	 * scheduled.
	 */
	private static boolean _isChannelCreated = false;


	private static void StartAlarm(Context context, String str_title, String str_message, long delay_sec, int id_alarm, String group, String unity_class, boolean sound, String soundName, boolean vibration, long repetition_sec, long end_repetition_sec, String uri, byte[] imageArray)
	{

		try {

			if (_am == null)
				_am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// A positive repetition picks the repeating path, which takes no image, so repeating
			// notifications never carry a big picture. In both calls the uri travels in the "uri"
			// extra that TimedAlarm parses as the tap target.
			if (repetition_sec > 0) {
				setRepeatingAlarm(context, str_title, str_message, delay_sec, id_alarm, group, repetition_sec, end_repetition_sec, unity_class, sound, soundName, vibration, uri);
			} else {
				setOneTimeAlarm(context, str_title, str_message, delay_sec, id_alarm, group, unity_class, sound, soundName, vibration, uri,imageArray);
			}
		} catch (Exception e)
		{
			// Any exception stops scheduling here and is only printed; nothing reaches the caller.
			e.printStackTrace();
		}

	}

	/**
	 * Finds the scheduled broadcast by request code id_alarm and the TimedAlarm component. Extras
	 * play no part in PendingIntent matching, so a bare intent is enough. FLAG_CANCEL_CURRENT
	 * drops any existing PendingIntent for that pair before a new one is made.
	 */
	public static void cancelAlarm(Context context, int id_alarm) {
		try {

			Intent intent = new Intent(context, TimedAlarm.class);

			PendingIntent pi = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
				pi = PendingIntent.getBroadcast(context, id_alarm, intent,
					PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			else
				pi = PendingIntent.getBroadcast(context, id_alarm, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);

			if (_am == null)
				_am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			_am.cancel(pi);


			// Also cancels the PendingIntent itself, whereas cancelRepeatingAlarm only removes it
			// from AlarmManager.
			pi.cancel();

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Uses the same lookup as cancelAlarm, keyed by id_alarm. Both scheduling paths build their
	 * PendingIntent from the same request code and component, so either cancel method finds an
	 * alarm set by either path.
	 */
	public static void cancelRepeatingAlarm(Context context, int id_alarm) {
		try {

			Intent intent = new Intent(context, TimedAlarm.class);

			PendingIntent pi = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
				pi = PendingIntent.getBroadcast(context, id_alarm, intent,
					PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			else
				pi = PendingIntent.getBroadcast(context, id_alarm, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			if (_am == null)
				_am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			_am.cancel(pi);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing unless the channel flag is set. endRep stores an absolute cutoff:
	 * end_repetition_sec 3600 gives now plus 3,600,000 ms. TimedAlarm drops firings after that
	 * cutoff, but the alarm itself keeps repeating until it is cancelled.
	 */
	public static void setRepeatingAlarm(Context context,String str_title,String str_message, long delay_sec,int id_alarm,String group, long repetition_sec,long end_repetition_sec,String unity_class,boolean sound,String soundName,boolean vibration,String uri)
	{
		try
		{
			if (_isChannelCreated)
			{
				Intent intent = new Intent(context, TimedAlarm.class);
				intent.putExtra("unityClass", unity_class);
				intent.putExtra("useVibration", vibration);
				intent.putExtra("useSound", sound);
				intent.putExtra("soundName", soundName);
				intent.putExtra("message", str_message);
				intent.putExtra("title", str_title);
				intent.putExtra("id", id_alarm);
				intent.putExtra("group", group);
				// Zero or negative means no end, so no extra is added and TimedAlarm's default of
				// -1 keeps every repetition.
				if (end_repetition_sec > 0)
					intent.putExtra("endRep", System.currentTimeMillis() + end_repetition_sec * 1000L);
				intent.putExtra("uri",uri);

				PendingIntent pi = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
					pi = PendingIntent.getBroadcast(context, id_alarm, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				else
					pi = PendingIntent.getBroadcast(context,id_alarm, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				// RTC does not wake the device, so a repetition that falls due during sleep is
				// delivered at the next wake. With delay_sec 60 and repetition_sec 3600, the first
				// firing comes one minute from now and the rest follow every hour.
				_am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + delay_sec * 1000L, repetition_sec * 1000L, pi);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing unless the channel flag is set. FLAG_UPDATE_CURRENT with request code id_alarm
	 * means a second call with the same id updates the pending alarm's extras and replaces its
	 * trigger, rather than adding another alarm.
	 */
	public static void setOneTimeAlarm(Context context,String str_title,String str_message, long delay_sec,int id_alarm,String group,String unity_class,boolean sound,String soundName, boolean vibration,String uri, byte[] imageArray)
	{
		try
		{
			if (_isChannelCreated)
			{
				Intent intent = new Intent(context, TimedAlarm.class);

				intent.putExtra("unityClass", unity_class);
				intent.putExtra("useVibration", vibration);
				intent.putExtra("useSound", sound);
				intent.putExtra("soundName", soundName);
				intent.putExtra("message", str_message);
				intent.putExtra("title", str_title);
				intent.putExtra("id", id_alarm);
				intent.putExtra("group", group);
				intent.putExtra("uri", uri);
				// Only one-time alarms carry an image. A null array leaves the extra absent, so
				// TimedAlarm builds a notification without a big picture.
				if(imageArray != null){
					intent.putExtra("image", imageArray);
				}

				PendingIntent pi = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
					pi = PendingIntent.getBroadcast(context, id_alarm, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				else
					pi = PendingIntent.getBroadcast(context, id_alarm, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				// RTC_WAKEUP wakes the device at the trigger time; for example, delay_sec 30 fires
				// 30,000 ms from now.
				_am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay_sec * 1000L, pi);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Full overload. The two overloads below pass a null image, and the shorter one also passes an
	 * empty soundName.
	 */
	public static void FireNotification(Context context, String str_title, String str_message, long delay_sec, int id_alarm,String group, String unity_class, boolean sound, String soundName, boolean vibration, long repetition_sec, long end_repetition_sec,String uri, byte[] imageArray)
	{
		try
		{
			StartAlarm(context, str_title, str_message, delay_sec, id_alarm, group, unity_class, sound, soundName, vibration, repetition_sec, end_repetition_sec, uri, imageArray);
		} catch (Exception e)
		{
			Log.e("PushManager", "FireNotification = " + e);
		}
	}
	public static void FireNotification(Context context, String str_title, String str_message, long delay_sec, int id_alarm,String group, String unity_class, boolean sound, boolean vibration, long repetition_sec, long end_repetition_sec, String uri)
	{
		try
		{
			StartAlarm(context, str_title, str_message, delay_sec, id_alarm, group, unity_class, sound, "", vibration, repetition_sec, end_repetition_sec, uri, null);
		} catch (Exception e)
		{
			Log.e("PushManager", "FireNotification = " + e);
		}
	}
	public static void FireNotification(Context context, String str_title, String str_message, long delay_sec, int id_alarm,String group, String unity_class, boolean sound, String soundName, boolean vibration, long repetition_sec, long end_repetition_sec, String uri)
	{
		try
		{
			StartAlarm(context, str_title, str_message, delay_sec, id_alarm, group, unity_class, sound, soundName, vibration, repetition_sec, end_repetition_sec, uri, null);
		} catch (Exception e)
		{
			Log.e("PushManager", "FireNotification = " + e);
		}
	}

	/**
	 * Removes only the scheduled alarm. A notification that is already shown stays until
	 * ClearNotification is called with the same id, because TimedAlarm posts under the alarm id.
	 */
	public static void CancelNotification (Context context, int id_alarm)
	{
		cancelAlarm(context, id_alarm);
	}
	public static void CancelRepeatingNotification(Context context, int id_alarm)
	{
		cancelRepeatingAlarm(context, id_alarm);
	}

	/**
	 * Removes every notification this app has shown; scheduled alarms are untouched.
	 */
	public static void ClearAllNotifications (Context context)
	{
		if (_nm == null)
			_nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		_nm.cancelAll();
	}
	public static void ClearNotification (Context context, int id)
	{
		if (_nm == null)
			_nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		_nm.cancel(id);
	}

	public static void CreateChanel(Context context)
	{
		if (_isChannelCreated)
			return;
		CreateChannelInner(context);
	}

	/**
	 * The channel id must equal the one TimedAlarm passes to its builder, since notifications
	 * posted to a channel that does not exist are not shown on API 26 and later.
	 */
	private static void CreateChannelInner(Context context)
	{
		if (_isChannelCreated)
			return;
		String channelId = "com.quanetra.hexa.word.connect.puzzle.search.association.notify.channel";
		NotificationChannel channel = new NotificationChannel(channelId, "Hexa Words Channel Notification", NotificationManager.IMPORTANCE_HIGH);
		channel.setBypassDnd(true);
		channel.setShowBadge(true);
		channel.enableLights(true);
		channel.enableVibration(true);
		if (_nm == null)
			_nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		_nm.createNotificationChannel(channel);
		// The flag is set only after the system call returns, so a failure leaves it false and
		// scheduling stays disabled.
		_isChannelCreated = true;
	}

	/**
	 * From API 33 (TIRAMISU) the channel is not created here, so the caller must call CreateChanel
	 * itself or every scheduling call is skipped.
	 */
	public static void Initialize(Context context)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			return;
		}
		CreateChanel(context);
	}
	/**
	 * Below API 33 this returns true without asking the system; only from API 33 on is the
	 * app-wide setting read.
	 */
	public static boolean IsNotificationEnabled(Context context)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			if (_nm == null)
				_nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			return _nm.areNotificationsEnabled();
		}
		else
		{
			return true;
		}
	}



}
