package com.sysafen.enhance.sdks.implementation;

import com.sysafen.enhance.sdks.implementation.core.Sdk;

/**
 * An SDK that shows ads over the app's content, such as banners.
 */
public abstract class OverlayAdSdk extends Sdk {

    @Override
    public String getSdkType() {
        return "release";
    }
}
