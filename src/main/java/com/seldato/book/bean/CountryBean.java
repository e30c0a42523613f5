package com.seldato.book.bean;

/**
 * Plain data holder with five public String fields and no behaviour.
 */
public class CountryBean {
    public String name_zh;
    public String name_en;
    public String abb;
    public String code;
    public String price;
}
