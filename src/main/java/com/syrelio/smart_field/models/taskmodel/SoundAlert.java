/*
 * Plays the device's default notification sound as an Alert. startAlert looks up that ringtone,
 * starts it and keeps it, so stopAlert can stop the same sound later. stopAlert returns false when
 * nothing was started, when starting failed before the ringtone was stored, or when the sound has
 * already finished playing.
 */
package com.syrelio.smart_field.models.taskmodel;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.models.Alert;

public class SoundAlert extends Alert {

    private Context context;
    private Ringtone ringtone;
    private AppLogging appLogging = AppLogging.getInstance();

    public SoundAlert(Context context) {
        this.context = context;
    }

    @Override
    public boolean startAlert() {
        try {
            // Any failure in the lookup or playback is logged and reported as false instead of
            // being thrown.
            Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            ringtone = RingtoneManager.getRingtone(context.getApplicationContext(), notificationUri);
            ringtone.play();
            return true;
        } catch (Exception e) {
            appLogging.log(SoundAlert.class, e);
            return false;
        }
    }

    @Override
    public boolean stopAlert() {
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
            return true;
        }
        return false;
    }
}
