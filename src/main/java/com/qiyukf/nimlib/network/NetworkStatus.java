package com.qiyukf.nimlib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qiyukf.unicorn.UnicornSdk;

/**
 * This reads through the context that UnicornSdk.init sets, so it must not be called before init.
 */
public final class NetworkStatus {

    public static final int NONE = 0;
    public static final int WIFI = 1;
    public static final int MOBILE = 2;

    /**
     * The type of the active network: {@link #WIFI}, {@link #MOBILE} for any other, {@link #NONE}
     * when there is none.
     */
    public static int getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) UnicornSdk.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager is treated the same as no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        // Any connected type other than TYPE_WIFI, such as ethernet, counts as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : MOBILE;
    }
}
