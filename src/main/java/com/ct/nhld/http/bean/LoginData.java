package com.ct.nhld.http.bean;

/**
 * The server's answer to a login.
 */
public class LoginData {
    public String authToken;
    public UserData userData;
    public String tips;
    public Long tipsId;
}
