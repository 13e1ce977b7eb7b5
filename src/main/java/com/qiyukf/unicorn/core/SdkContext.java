package com.qiyukf.unicorn.core;

import com.qiyukf.unicorn.UnicornSdk;
import com.qiyukf.unicorn.api.ThemeConfig;
import com.qiyukf.unicorn.api.UnicornOptions;

/**
 * The SDK's view of the host's options and colours. Without a host theme the default colours are
 * served, so callers may read colours without checking hasCustomColors.
 */
public final class SdkContext {

    private static final SdkContext INSTANCE = new SdkContext();

    /**
     * Shared by every caller that has no host theme, so it must be treated as read-only.
     */
    private static final ThemeConfig DEFAULT_THEME = new ThemeConfig();

    public static SdkContext getInstance() {
        return INSTANCE;
    }

    /**
     * Reads through on every call, so a later init is seen.
     */
    public UnicornOptions getOptions() {
        return UnicornSdk.getOptions();
    }

    public boolean hasCustomColors() {
        // Also false before init, because the options are null then.
        return getOptions() != null && getOptions().themeConfig != null;
    }

    public ThemeConfig getThemeConfig() {
        return hasCustomColors() ? getOptions().themeConfig : DEFAULT_THEME;
    }

    public String getThemeColor() {
        return getThemeConfig().getThemeColor();
    }
}
