package im.crisp.client.internal.util;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;

/**
 * Utility class for {@link JsonObject} operations.
 */
public final class JsonObjectUtils {

    /**
     * Copy all members of a {@link JsonObject} instance to another one.
     *
     * @param source The source {@link JsonObject}
     * @param target The target {@link JsonObject}
     */
    public static void copyMembers(@NonNull JsonObject source, @NonNull JsonObject target) {

        for (Map.Entry<String, JsonElement> entry : source.entrySet()) {

            String name = entry.getKey();
            JsonElement value = entry.getValue();

            // A member with the same name already in target is replaced. Both objects then hold
            // the same JsonElement instances.
            target.add(name, value);

        }

    }

    /**
     * Check whether a {@link JsonObject} instance is empty.
     *
     * @param object The {@link JsonObject} to check
     * @return The {@link JsonObject} is empty
     */
    public static boolean isEmptyObject(@NonNull JsonObject object) {

        return object.size() == 0;

    }

    /**
     * Remove all members from a {@link JsonObject} instance
     *
     * @param object {@link JsonObject} to purge
     */
    public static void removeAllMembers(@NonNull JsonObject object) {

        // Copy keys to avoid concurrent mutation
        Set<String> keys = CollectionUtils.toUnmodifiableSet(object.keySet());

        // Iterating over a snapshot is required: removing while walking keySet() directly would
        // throw ConcurrentModificationException.
        for (String key : keys) {

            object.remove(key);

        }

    }

}
