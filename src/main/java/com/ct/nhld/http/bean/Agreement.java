package com.ct.nhld.http.bean;

/**
 * The user agreement's title and address.
 */
public class Agreement {
    public String title;
    public String url;
}
