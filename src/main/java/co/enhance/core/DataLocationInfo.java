package co.enhance.core;

/**
 * What is known of where the device's data travels: whether its active network is a VPN.
 */
public class DataLocationInfo {
    private final boolean vpn;

    public DataLocationInfo(boolean vpn) {
        this.vpn = vpn;
    }

    public boolean isVpn() {
        return vpn;
    }
}
