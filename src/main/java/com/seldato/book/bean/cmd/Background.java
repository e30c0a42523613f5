/*
 * Holds a single background color string; Head carries one as its background.
 */
package com.seldato.book.bean.cmd;

public class Background {

    public String color;

    public Background() {
    }

    public Background( String color) {
        this.color = color;
    }
}
