package com.sysafen.enhance.sdks.implementation;

import com.sysafen.enhance.sdks.implementation.core.Sdk;

/**
 * An SDK that sets up a service shared by other SDKs, such as a mediation platform.
 */
public abstract class CommonSdk extends Sdk {

    @Override
    public String getSdkType() {
        return "release";
    }

    @Override
    public boolean autoEnable() {
        return true;
    }
}
