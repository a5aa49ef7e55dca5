package im.crisp.client.internal.util;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Utility class for {@link java.util.Collection} operations.
 */
public abstract class CollectionUtils {

    /**
     * Converts a collection to an unmodifiable set.
     * This method creates a new set containing the elements of the given collection,
     * ensuring that the resulting set cannot be modified.
     *
     * @param <T>        The type of elements in the collection.
     * @param collection The collection to convert to an unmodifiable set.
     * @return An unmodifiable set containing the elements of the given collection.
     */
    public static <T> Set<T> toUnmodifiableSet(@NonNull Collection<T> collection) {
        // Create a new HashSet with the size of the input collection.
        // This ensures that the set has enough room for all elements from the collection.
        Set<T> set = new HashSet<>(collection.size());
        // Add all elements from the collection to the newly created set.
        for (T element : collection) {
            // A null element throws NullPointerException. Duplicates collapse into one entry, and
            // the source order is not kept.
            set.add(Objects.requireNonNull(element));
        }

        // Return an unmodifiable view of the set, preventing modifications.
        return Collections.unmodifiableSet(set);
    }

}
