package com.ct.nhld.http.bean;

/**
 * A notice from the server.
 */
public class NoticeBean {
}
