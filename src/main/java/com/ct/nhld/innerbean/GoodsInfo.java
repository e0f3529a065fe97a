/*
 * Holds a price and a goods id as two public, mutable strings.
 */
package com.ct.nhld.innerbean;

public class GoodsInfo {
    public String price;
    public String goodsId;

}
