// Stand-in for Dolby Audio Processing, which drives a device's audio hardware and is not served:
// only the members AudioDolby calls. It connects at once and writes what it is asked to the log.
package com.dolby.dap;

public interface OnDolbyAudioProcessingEventListener {
    void onDolbyAudioProcessingClientConnected();

    void onDolbyAudioProcessingClientDisconnected();

    void onDolbyAudioProcessingEnabled(boolean enable);

    void onDolbyAudioProcessingProfileSelected(DolbyAudioProcessing.PROFILE profile);
}
