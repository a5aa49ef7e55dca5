/*
 * Holds four int ids set in a static block, so they are not compile-time constants and cannot be
 * used as switch case labels.
 */
package app.resources;

public abstract class AttrIds {
    public static final int attrFirst;
    public static final int attrSecond;
    public static final int attrThird;
    public static final int attrFourth;
    static {
        attrFirst = 2130772001;
        attrSecond = 2130772002;
        attrThird = 2130772003;
        attrFourth = 2130772004;
    }
}
