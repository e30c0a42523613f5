/*
 * Holds one pen sample as public mutable fields with no checks. The full constructor sets
 * everything except ab_x and ab_y, which stay 0 until a caller fills them. toAbsolute joins a
 * whole part and a hundredths part into one float.
 */
package com.midera.tqlpencomm;

/**
 * One pen sample: code position (x, y whole units, fx, fy hundredths), force, angle, time and
 * stroke phase; ab_x, ab_y hold the absolute position once filled.
 */
public class Dot {
    public enum DotType { PEN_DOWN, PEN_MOVE, PEN_UP }

    public int Counter, SectionID, OwnerID, BookID, PageID;
    public long timelong;
    public int x, y, fx, fy, force, angle;
    public DotType type;
    public float ab_x, ab_y;

    /**
     * Leaves every number 0 and type null.
     */
    public Dot() {
    }

    public Dot(int counter, int sectionId, int ownerId, int bookId, int pageId, long timelong, int x, int y,
               int fx, int fy, int force, int angle, DotType type) {
        this.Counter = counter;
        this.SectionID = sectionId;
        this.OwnerID = ownerId;
        this.BookID = bookId;
        this.PageID = pageId;
        this.timelong = timelong;
        this.x = x;
        this.y = y;
        this.fx = fx;
        this.fy = fy;
        this.force = force;
        this.angle = angle;
        this.type = type;
    }

    /** Whole units plus hundredths, e.g. (12, 50) gives 12.5. */
    public static float toAbsolute(int whole, int hundredths) {
        // Float division keeps the fraction, and a negative part subtracts, so (3, -25) gives
        // 2.75.
        return whole + hundredths / 100f;
    }
}
