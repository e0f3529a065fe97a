/*
 * Holds the server's init answer. channelId, region and productConfig start non-null, while
 * communityLink and regInvite start null.
 */
package com.ct.nhld.http.bean;

/**
 * The server's answer to SDK init.
 */
public class InitData {
    public String channelId = "";
    public String region = "";
    public String communityLink;
    public ProductConfig productConfig = new ProductConfig();

    public static class ProductConfig {
        public boolean guestShowBind;
        public boolean regMailVerify;
        public boolean closeBdMailVerify;
        public RegInvite regInvite;
    }

    public static class RegInvite {
        public boolean isOpen;
    }
}
