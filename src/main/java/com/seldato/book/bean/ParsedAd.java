/*
 * Holds two public strings, localName and manufacturer, and a toString that prints both inside
 * braces after the class name.
 */
package com.seldato.book.bean;

public class  ParsedAd {
    public String localName;
    public String manufacturer;

    public ParsedAd() {
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ParsedAd{");
        sb.append(", localName='").append(localName).append('\'');
        sb.append(", manufacturer=").append(manufacturer);
        sb.append('}');
        return sb.toString();
    }
}
