package com.ct.nhld.bean;

/**
 * A Google Play product as GoogleSkuListener delivers it.
 */
public class GoogleSku {
}
