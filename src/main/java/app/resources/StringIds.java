/*
 * Holds a single fixed int id, assigned in a static initializer.
 */
package app.resources;

public abstract class StringIds {
    public static final int stringFirst;
    static {
        stringFirst = 2131820551;
    }
}
