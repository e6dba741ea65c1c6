// Stand-in for Dolby Audio Processing, which drives a device's audio hardware and is not served:
// only the members AudioDolby calls. It connects at once and writes what it is asked to the log.
package com.dolby.dap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class DolbyAudioProcessing {
    private static final String TAG = "DolbyAudioProcessing";

    public enum PROFILE {
        GAME,
        MOVIE,
        MUSIC,
        VOICE
    }

    /**
     * Returns the session; the listener hears on the main looper that the client connected and
     * which profile was selected.
     */
    public static DolbyAudioProcessing getDolbyAudioProcessing(Context context, final PROFILE profile,
                                                               final OnDolbyAudioProcessingEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onDolbyAudioProcessingClientConnected();
            listener.onDolbyAudioProcessingProfileSelected(profile);
        });
        return new DolbyAudioProcessing();
    }

    public void suspendSession() {
        Log.d(TAG, "suspendSession");
    }

    public void restartSession() {
        Log.d(TAG, "restartSession");
    }
}
