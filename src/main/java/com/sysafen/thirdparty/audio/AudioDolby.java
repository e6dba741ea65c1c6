/*
 * Builds the audio-processing object from the library this file imports, and lets its session
 * follow the host activity's pause and resume. The constructor reads a profile name from metadata
 * and maps it to a library profile. It then creates the processing object on the foreground
 * activity and registers itself as the event listener. The connect and disconnect callbacks flip a
 * ready flag. Resume and pause restart or suspend the session only when the object exists and that
 * flag is set. If no profile is configured or creation fails, the field stays null and every
 * lifecycle hook does nothing.
 */
package com.sysafen.thirdparty.audio;

import android.app.Activity;
import android.os.Bundle;

import com.dolby.dap.DolbyAudioProcessing;
import com.dolby.dap.OnDolbyAudioProcessingEventListener;
import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.AudioSdk;

public class AudioDolby extends AudioSdk implements OnDolbyAudioProcessingEventListener {
    // member variables
    DolbyAudioProcessing m_dolbyAudioProcessing;
    /**
     * True only between the client-connected and client-disconnected callbacks; resume and pause
     * read it before touching the session.
     */
    boolean m_ready;

    public String getSdkId() { return "dolby"; }
    public String getSdkName() { return "Dolby"; }
    public String getSdkVersion() { return "1.0.0"; }
    public boolean autoEnable() { return true; }

    public AudioDolby() {
        super();

        String profile = Enhance.getStringMetadata("fgl.dolby.profile");
        if(profile != null) {
            // GAME is the default, so an unmatched value such as "arcade" stays GAME. Matching
            // ignores case, so "Music" selects MUSIC.
            DolbyAudioProcessing.PROFILE p = DolbyAudioProcessing.PROFILE.GAME;
            if (profile.equalsIgnoreCase("movie")) {
                p = DolbyAudioProcessing.PROFILE.MOVIE;
            }
            if (profile.equalsIgnoreCase("music")) {
                p = DolbyAudioProcessing.PROFILE.MUSIC;
            }
            if (profile.equalsIgnoreCase("voice")) {
                p = DolbyAudioProcessing.PROFILE.VOICE;
            }
            logDebug("requested profile: "+profile+" = "+p);
            // NoClassDefFoundError must be caught before Error because it is a subclass. Catching
            // it lets a runtime without the library classes leave the field null instead of
            // failing construction.
            try {
                logDebug("initialize Dolby audio processing");
                m_dolbyAudioProcessing = DolbyAudioProcessing.getDolbyAudioProcessing(
                        Enhance.getForegroundActivity(), p, this);
            } catch(NoClassDefFoundError e) {
                logError("NoClassDefFoundError while initializing Dolby audio processing: "+e.toString(), e);
            } catch(Exception e) {
                logError("exception initializing Dolby audio processing: "+e.toString(), e);
            } catch(Error e) {
                logError("error initializing Dolby audio processing: "+e.toString(), e);
            }
            // The field is null here if creation threw or the factory returned null.
            if(m_dolbyAudioProcessing != null) {
                logDebug("Dolby audio processing initialized");
            } else {
                logDebug("Dolby audio processing not available");
            }
        } else {
            logDebug("not configured");
        }
    }

    public void activityOnCreate(Activity activity, Bundle savedInstanceState) {

    }

    public void activityOnResume(Activity activity) {
        if(m_dolbyAudioProcessing != null) {
            logDebug("activityOnResume");
            // re-take control of ownership of the audio session
            try {
                // Before the connected callback, or after a disconnect, resume skips the restart.
                if(m_ready) {
                    m_dolbyAudioProcessing.restartSession();
                }
            } catch(Exception e) {
                logError("exception in onResume: " + e.toString(), e);
            }
        }
    }

    public void activityOnPause(Activity activity) {
        if(m_dolbyAudioProcessing != null) {
            logDebug("activityOnPause");
            try {
                if (m_ready) {
                    m_dolbyAudioProcessing.suspendSession();
                }
            } catch (Exception e) {
                logError("exception in onPause: " + e.toString(), e);
            }
        }
    }

    public void activityOnDestroy(Activity activity) {
    }

    /**
     * Called by the library once its client connects; from then on pause and resume may suspend
     * and restart the session.
     */
    public void onDolbyAudioProcessingClientConnected() {
        logDebug("onDolbyAudioProcessingClientConnected");
        m_ready = true;
    }

    public void onDolbyAudioProcessingClientDisconnected() {
        logDebug("onDolbyAudioProcessingClientDisconnected");
        m_ready = false;
    }

    public void onDolbyAudioProcessingEnabled(boolean enable) {
        logDebug("onDolbyAudioProcessingEnabled: "+enable);
    }

    public void onDolbyAudioProcessingProfileSelected(DolbyAudioProcessing.PROFILE profile) {
        logDebug("onDolbyAudioProcessingProfileSelected: "+profile);
    }
}
