package shared;

import android.content.Context;
import android.media.AudioManager;

/**
 * Holds the application's AudioManager for audio focus requests. init is cheap and idempotent, so
 * drawing code may call it on every change; the voice guide takes its AudioManager from here.
 */
public final class AudioFocusHelper {
    private static Context application;
    private static AudioManager audioManager;

    private AudioFocusHelper() {}

    public static synchronized AudioManager init(Context context) {
        Context app = context.getApplicationContext();
        if (app != application) {
            application = app;
            audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }
}
