package com.ct.nhld.http.bean;

/**
 * The server's answer for the user center.
 */
public class UserCenterData {
    public String uid;
    public String username;
    public int roleCount;
}
