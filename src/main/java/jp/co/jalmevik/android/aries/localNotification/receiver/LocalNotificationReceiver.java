package jp.co.jalmevik.android.aries.localNotification.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import jp.co.jalmevik.android.aries.localNotification.LocalNotificationManager;
import jp.co.jalmevik.android.aries.localNotification.utils.LocalNotificationUtil;

/**
 * Restores saved notifications after a reboot and turns a scheduled broadcast into a visible
 * notification; any other action is ignored.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

	@Override
    public void onReceive(Context context, Intent intent) {
    	
		if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
			// 起動時
			SharedPreferences settings = context.getSharedPreferences("LocalNotification", Context.MODE_PRIVATE);
			String jsonData = settings.getString("Notifications", "");
			if(!TextUtils.isEmpty(jsonData)){
				// Reboot clears pending alarms, so the JSON saved under "Notifications" is handed
				// back to the manager to schedule them again; an empty value schedules nothing.
				LocalNotificationManager.getInstance(context, true).setLocalNotification(jsonData);
			}
		}else if(LocalNotificationUtil.getActionName(context).equals(intent.getAction())){
			Bundle bundle = intent.getExtras();
			String id = bundle.getString("Id");
			String title = bundle.getString("Title");
			String text = bundle.getString("Body");
			String sound = bundle.getString("Sound");
			String s_icon = bundle.getString("SmallIcon");
			String l_icon = bundle.getString("LargeIcon");
			long fireDate = bundle.getLong("FireDate");
			
			// The fire time in seconds becomes the request code and notification id; the entry's id
			// is the notification's tag, so entries set for the same second are shown apart.
			Long notificationId = TimeUnit.MILLISECONDS.toSeconds(fireDate);
			
			PendingIntent pendingIntent;
			
			PackageManager packageManager = context.getPackageManager();
	        Intent launchIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
	        if(launchIntent != null){
	        	pendingIntent = PendingIntent.getActivity(context, notificationId.intValue(), launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        }else{
	        	// With no launch activity the incoming broadcast intent is reused as the content
	        	// intent.
	        	pendingIntent = PendingIntent.getActivity(context, notificationId.intValue(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
	        }
			
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// One fixed channel id is used, so the title and body of each notification
				// overwrite the channel's name and description.
				String idChannel = "poke_channel_01";
				NotificationChannel channel = new NotificationChannel(idChannel, title, NotificationManager.IMPORTANCE_HIGH);
				channel.setDescription(text);
				notificationManager.createNotificationChannel(channel);
				builder = new Notification.Builder(context,idChannel);
			}else {
				builder = new Notification.Builder(context);
			}
			builder.setContentIntent(pendingIntent);
			
			Resources res = context.getResources();
			
		    // アイコン
			int smallIcon = 0;
			if(s_icon != null && s_icon.length() > 0){
	            smallIcon = res.getIdentifier(s_icon, "drawable", context.getPackageName());
			}
			// With no name, or an unknown one (id 0), the app's icon is used: a notification
			// without a small icon cannot be posted.
			builder.setSmallIcon(smallIcon != 0 ? smallIcon : context.getApplicationInfo().icon);
            
			if(l_icon != null && l_icon.length() > 0){
		        builder.setLargeIcon(
		        		BitmapFactory.decodeResource(res, 
		        				res.getIdentifier(l_icon, "drawable", context.getPackageName())));
			}
			
			// タイトル、テキスト
            builder.setContentTitle(title);
            builder.setContentText(text);
            
            // 時間設定
            builder.setWhen(fireDate);
            
            // サウンド設定等
            if("default".equals(sound)){
                builder.setDefaults(Notification.DEFAULT_ALL);
            }
            else{
                // Any other non-empty value is parsed as a sound URI, and default sound is left out
                // of the defaults so it does not override it.
                if(!TextUtils.isEmpty(sound)){
                    builder.setSound(Uri.parse(sound));
                }
                builder.setDefaults((Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE));
            }
            
	        //自動キャンセルを設定する
            builder.setAutoCancel(true);
            // Notifying with a tag and id already shown replaces that notification instead of
            // adding another.
            notificationManager.notify(id, notificationId.intValue(), builder.build());
		}
	}
}
