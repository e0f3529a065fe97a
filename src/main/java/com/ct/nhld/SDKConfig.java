package com.ct.nhld;

/**
 * Settings the game gives the SDK through QuickGameManager.setSdkConfig.
 */
public class SDKConfig {
    /** The float button's account menu is shown. */
    public boolean showMenu = true;
    /** Registration always asks for a mailed code. */
    public boolean skipVerify;
    public boolean servicesAndPrivacyPolicy;
    public boolean loginServicesAndPrivacyPolicy;
    /** Further AppsFlyer purchase event name, from the AF_Purchase_MORE meta-data. */
    public String moreAppsFlyerPurchaseEvent;

    public boolean showServicesAndPrivacyPolicy() {
        return servicesAndPrivacyPolicy;
    }

    public boolean showLoginServicesAndPrivacyPolicy() {
        return loginServicesAndPrivacyPolicy;
    }

    public static class Builder {
        private final SDKConfig config = new SDKConfig();

        public Builder setMoreAppsFlyerPurchaseEvent(String event) {
            config.moreAppsFlyerPurchaseEvent = event;
            return this;
        }

        public SDKConfig build() {
            return config;
        }
    }
}
