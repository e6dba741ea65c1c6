package com.sysafen.enhance.tracking;

import com.sysafen.enhance.Log;

/**
 * Session events of the app. The analytics service behind them is not part of this code: the
 * events are written to the log.
 */
public class EnhanceEvent {
    private static final String TAG = "enhance.event";
    private static final EnhanceEvent instance = new EnhanceEvent();

    public static EnhanceEvent getInstance() {
        return instance;
    }

    public void logSessionEvent(String eventName, String source, String adType) {
        Log.i(TAG, "session event " + eventName + " [source: " + source + ", adType: " + adType + "]");
    }
}
