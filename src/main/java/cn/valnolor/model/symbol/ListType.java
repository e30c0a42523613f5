/*
 * Tells directory entries apart from file entries in a listing.
 */
package cn.valnolor.model.symbol;

public enum ListType {
    DIR,
    FILE
}
