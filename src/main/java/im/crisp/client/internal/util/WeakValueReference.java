package im.crisp.client.internal.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * A custom {@link WeakReference} implementation that delegates the {@code equals} and {@code hashCode} methods to the referenced object.
 * <p>
 * This class is useful in scenarios where the presence of a {@link WeakReference} object may obstruct the comparison of values held by the reference.
 * By overriding the {@code equals} and {@code hashCode} methods, this class allows the underlying referenced object's equality and hash code
 * to be used instead, while still retaining the benefits of weak referencing.
 * </p>
 *
 * @param <T> The type of the object being referenced.
 */
public final class WeakValueReference<T> extends WeakReference<T> {

    /**
     * The referent's hash, kept so that a cleared reference still hashes to where it was stored.
     */
    private final int hash;

    /**
     * Constructs a new {@link WeakValueReference} that refers to the given object.
     * The reference is not enqueued in any queue.
     *
     * @param referent The object to refer to; must not be {@code null}.
     */
    public WeakValueReference(@NonNull T referent) {
        super(referent);
        hash = referent.hashCode();
    }

    /**
     * Constructs a new {@link WeakValueReference} that refers to the given object
     * and is registered with the specified reference queue.
     *
     * @param referent The object to refer to; must not be {@code null}.
     * @param queue    The queue with which this reference is to be registered, or {@code null} if it is not to be registered with a queue.
     */
    public WeakValueReference(@NonNull T referent, @Nullable ReferenceQueue<? super T> queue) {
        // A null queue means the reference is never enqueued when cleared.
        super(referent, queue);
        hash = referent.hashCode();
    }

    /**
     * Checks whether the given object is equal to the referenced object.
     * If the given object is a {@link Reference}, its referenced object is compared.
     * Otherwise, the object itself is compared directly.
     *
     * @param other The object to compare with; may be {@code null}.
     * @return {@code true} if this object's referenced object is equal to the given object's referenced object
     * or otherwise matches the provided object; {@code false} otherwise.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        // Any Reference is unwrapped, not only this class. A plain WeakReference to an equal
        // object also matches.
        if (other instanceof Reference) {
            return Objects.equals(this.get(), ((Reference<?>) other).get());
        } else {
            // A non-reference argument is compared with the referent directly. Once cleared, this
            // reference equals null.
            return Objects.equals(this.get(), other);
        }
    }

    /**
     * Returns a hash code for the referenced object.
     * The hash code is the one the referenced object's {@code hashCode} method gave when this reference was made,
     * so it stays the same after the referent is cleared.
     *
     * @return A hash code for the referenced object.
     */
    @Override
    public int hashCode() {
        // Hashing the referent keeps this consistent with equals, so a reference and an equal
        // object produce the same hash.
        return hash;
    }

}
