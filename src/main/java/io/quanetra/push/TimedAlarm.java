/*
 * Receives the broadcasts that PushManager schedules and turns their extras into a shown
 * notification. It returns without posting when the game window has focus, or when a repeating
 * alarm is past its endRep cutoff. Otherwise it builds the tap intent, icons, sound, vibration,
 * grouping and an optional big picture, then posts under the alarm id so that a newer firing
 * replaces the older notification.
 */
package io.quanetra.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

import io.quanetra.notification.res.R;

public class TimedAlarm extends BroadcastReceiver
{

	/**
	 * Both fields are refilled on every onReceive call.
	 */
	NotificationManager _nm;
	private String _unityClass;
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			// Skip the notification while the game is in the foreground
			Activity activity = UnityPlayer.currentActivity;
			if (activity != null)
			{
				if (activity.hasWindowFocus())
				{
					return;
				}
			}

			// The default is -1 when the extra is absent, as for one-time alarms and repeating
			// alarms without an end, so the cutoff check is skipped.
			long end_rep = intent.getLongExtra("endRep",-1);
			if (end_rep > 0)
			{
				if (System.currentTimeMillis() > end_rep)
					return;
			}

			_nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			_unityClass = intent.getStringExtra("unityClass");
			String message = intent.getStringExtra("message");
			String title = intent.getStringExtra("title");
			boolean usesound = intent.getBooleanExtra("useSound", false);
			String soundName = intent.getStringExtra("soundName");
			boolean vibration = intent.getBooleanExtra("useVibration", false);
			String uri = intent.getStringExtra("uri");
			String group = intent.getStringExtra("group");


			// The default of 1 applies only if the extra is missing; both PushManager scheduling
			// paths set it.
			int id = intent.getIntExtra("id", 1);
			byte[] imagedata = intent.getByteArrayExtra("image");

			Bitmap image = null;

			if(imagedata != null){
				image = BitmapFactory.decodeByteArray(imagedata,0,imagedata.length);
			}


			// A tap opens the game's activity named by unityClass, with the uri as data. The id
			// request code gives each notification its own PendingIntent.
			Intent in = new Intent();
			if (_unityClass != null) in.setClassName(context, _unityClass);
			if (uri != null) in.setData(Uri.parse(uri));

			PendingIntent pi = null;
			// Below API 31, FLAG_CANCEL_CURRENT replaces any earlier tap intent for this id, so
			// the tap uses the newest uri.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
				pi = PendingIntent.getActivity(context, id, in, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			else
				pi = PendingIntent.getActivity(context, id, in, PendingIntent.FLAG_CANCEL_CURRENT);

			// This channel id must match the one PushManager creates. setPriority takes effect
			// only below API 26, where channels do not exist.
			NotificationCompat.Builder n = new NotificationCompat.Builder(context, "com.quanetra.hexa.word.connect.puzzle.search.association.notify.channel")
					.setPriority(Notification.PRIORITY_HIGH);
			n.setAutoCancel(true);

			n.setContentTitle(title);
			n.setContentText(message);
			n.setContentIntent(pi);


			n.setSmallIcon(R.mipmap.ic_launcher);

			int iconLarge = R.mipmap.ic_launcher_large;
			if (iconLarge > 0) n.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconLarge));

			if (!TextUtils.isEmpty(group)) {
				n.setNumber(1).setGroup(group);
			}
			else
				n.setNumber(1);

			if (usesound) n.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), AudioManager.STREAM_SYSTEM);

			// The pattern waits 1000 ms, then vibrates for 1000 ms.
			if (vibration) n.setVibrate(new long[]{1000L, 1000L});

			if(image != null){
				n.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image));
			}

			// The light blinks green, 3000 ms on and 3000 ms off.
			n.setLights(Color.GREEN, 3000,3000);
			// Posting under the alarm id replaces any shown notification with that id, so each
			// repetition of a repeating alarm overwrites the previous one.
			_nm.notify(id, n.build());

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
