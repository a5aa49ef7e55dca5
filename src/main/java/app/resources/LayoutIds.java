/*
 * Holds three fixed int ids, assigned in a static initializer when the class is first used.
 */
package app.resources;

public abstract class LayoutIds {
    public static final int layoutFirst;
    public static final int layoutSecond;
    public static final int layoutThird;
    static {
        layoutFirst = 2131427330;
        layoutSecond = 2131427376;
        layoutThird = 2131427393;
    }
}
