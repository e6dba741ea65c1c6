package com.sysafen.enhance.sdks.implementation;

import com.sysafen.enhance.sdks.implementation.core.Sdk;

/**
 * An SDK that drives the device's audio.
 */
public abstract class AudioSdk extends Sdk {

    @Override
    public String getSdkType() {
        return "release";
    }
}
