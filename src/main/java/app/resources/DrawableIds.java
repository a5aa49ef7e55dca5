/*
 * Holds four fixed int ids, set in a static block when the class first loads; because the class is
 * abstract, it cannot be instantiated directly.
 */
package app.resources;

public abstract class DrawableIds {
    public static final int drawableFirst;
    public static final int drawableSecond;
    public static final int drawableThird;
    public static final int drawableFourth;
    static {
        drawableFirst = 2130837540;
        drawableSecond = 2130837541;
        drawableThird = 2130837542;
        drawableFourth = 2130837543;
    }
}
