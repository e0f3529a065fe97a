/*
 * Gives the game each provider's bind flag and account name in one object, whose JSON form comes
 * from toString.
 */
package com.ct.nhld.bean;

import com.google.gson.Gson;

/**
 * Bind state of each account provider; toString is the JSON that the game receives.
 */
public class QGUserBindInfo {
    public boolean isBindFacebook, isBindGoogle, isBindEmail, isBindVk, isBindPlay, isBindLine, isBindTwitter,
            isBindNaver, isBind94Hi, isBindTapTap, isBindPPID, isBindApple, isBindTikTok, isBindKaKao, isBindPhone;
    public String fbAccountName, googleAccountName, emailAccountName, vkAccountName, playAccountName, lineAccountName,
            twitterAccountName, naverAccountName, tapTapAccountName, ppidAccountName, appleAccountName,
            tiktokAccountName, kakaoAccountName, phoneNum;

    @Override
    public String toString() {
        // Gson writes every public field: the booleans always, and the names only when set,
        // because Gson leaves out null fields by default.
        return new Gson().toJson(this);
    }
}
