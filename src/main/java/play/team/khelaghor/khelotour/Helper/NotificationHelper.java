/*
 * Wraps a context to build notifications on a single app channel. On Android O and later the
 * constructor registers that channel with default importance, lights, vibration and private
 * lockscreen visibility. getChannel then returns a builder set to the same channel id, with the
 * launcher icon, the default notification sound, auto-cancel and the given bitmap as a big
 * picture. Callers post the built notification through getManager, which caches the system
 * service.
 */
package play.team.khelaghor.khelotour.Helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.RequiresApi;

import play.team.khelaghor.khelotour.R;

public class NotificationHelper extends ContextWrapper {
    /**
     * createChannel and getChannel share this id, so notifications built here land on the channel
     * registered in the constructor.
     */
    private static final String PAPPU_CHANNEL_ID = "play.team.khelaghor.khelaghor.PAPPUDEV";
    private static final String PAPPU_CHANNEL_NAME = "PAPPUDEV";
    private NotificationManager manager;

    public NotificationHelper(Context base) {
        super(base);

        // Notification channels only exist from Android O, so older versions skip registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        createChannel();
    }

  @RequiresApi(api = Build.VERSION_CODES.O)
  private void createChannel() {

    NotificationChannel notificationChannel = new NotificationChannel(PAPPU_CHANNEL_ID,PAPPU_CHANNEL_NAME,NotificationManager.IMPORTANCE_DEFAULT);
    notificationChannel.enableLights(true);
    notificationChannel.enableVibration(true);
    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

    getManager().createNotificationChannel(notificationChannel);

  }

  public NotificationManager getManager() {

        // Looks up the system notification service once and reuses it on later calls.
        if (manager == null)
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        return manager;

  }

  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
  public Notification.Builder getChannel(String title, String body, Bitmap bitmap) {

        Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle().bigPicture(bitmap);

        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        return new Notification.Builder(getApplicationContext())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setBadgeIconType(R.mipmap.ic_launcher)
                .setChannelId(PAPPU_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSound)
                .setStyle(bigPictureStyle);

    }
}
