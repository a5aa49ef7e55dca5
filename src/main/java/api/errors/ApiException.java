/*
 * Checked exception that wraps another throwable as its cause.
 */
package api.errors;

public final class ApiException extends Exception {
    public ApiException(Throwable e) {
        super(e);
    }
}
