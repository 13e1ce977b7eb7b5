package com.qiyukf.unicorn.api;

import com.qiyukf.unicorn.api.event.SDKEvents;

/**
 * What a host app hands to UnicornSdk.init.
 */
public class UnicornOptions {

    /**
     * The web API server, as "http://host:port", and the analytics host that records go to.
     */
    public String serverAddress;
    /**
     * The example points this at the same server as serverAddress.
     */
    public String daHost;

    /**
     * The CRM public key (RSA, X.509, Base64) that encrypts the key of the CRM text, and its
     * version, sent as "pv".
     */
    public String crmPublicKey;
    public String crmKeyVersion;

    /**
     * The host's colours; null keeps the SDK's defaults.
     */
    public ThemeConfig themeConfig;

    /**
     * Pick work-sheet attachments with the system's file chooser instead of the media picker.
     */
    public boolean isUseSAF;

    /**
     * The host's event hooks, or null.
     */
    public SDKEvents sdkEvents;

    /**
     * This returns the key text as the host set it, or null if unset.
     */
    public String getCrmPublicKey() {
        return crmPublicKey;
    }

    public String getCrmKeyVersion() {
        return crmKeyVersion;
    }
}
