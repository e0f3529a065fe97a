package com.ct.nhld.http.bean;

import com.ct.nhld.innerbean.BindInfo;

/**
 * The logged-in user as the server sends it.
 */
public class UserData {
    public String uid;
    public String displayUid;
    public String username;
    public String token;
    public boolean isGuest;
    public boolean isNewUser;
    public boolean isPreRegister;
    public String openType;
    public String mobile;
    public BindInfo bindInfo;
}
