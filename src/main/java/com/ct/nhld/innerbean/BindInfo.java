package com.ct.nhld.innerbean;

/**
 * Bind state of each account provider as the server sends it; a provider it leaves out is null.
 */
public class BindInfo {
    public static class Item {
        public int bind;
        public String otherAccountName;

        public boolean isBind() {
            return bind == 1;
        }
    }

    public Item bindFB, bindGoogle, bindEmail, bindVK, bindPlay, bindLine, bindTwitter, bindNaver, bd94hi,
            bdTapTap, bdPPID, signApple, bdTiktok, bdKakao;
}
