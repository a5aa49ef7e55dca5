/*
 * Gson model of the decrypted check-in reply, with one nested Item per check-in. The getters for
 * lastCheckIn and items replace null with "" and an empty list, so callers can test isEmpty and
 * iterate without null checks. The other getters return whatever was parsed, null for an absent
 * key.
 */
package app.api.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of redeem_info (decrypted data): the user's check-in state and check-ins. status is
 * "success" or "error"; error then holds the reason.
 */
public class CheckInResponse {

    @Expose
    @SerializedName("status")
    private String status;

    /** Headline of the screen, e.g. the user's coin balance. */
    @Expose
    @SerializedName("status_text")
    private String statusText;

    /**
     * Set only once the user checked in today: when the next check-in opens (the screen shows it
     * as "volte: ..."); empty otherwise.
     */
    @Expose
    @SerializedName("last_check_in")
    private String lastCheckIn;

    @Expose
    @SerializedName("items")
    private List<Item> items;

    @Expose
    @SerializedName("error")
    private String error;

    public String getStatus() {
        return status;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getLastCheckIn() {
        // Also "" when the key is missing or JSON null, so an empty result does not tell absent
        // from sent-empty.
        return lastCheckIn != null ? lastCheckIn : "";
    }

    public List<Item> getItems() {
        // When items is null a new list is built on every call, so adding to it never changes this
        // object.
        return items != null ? items : new ArrayList<>();
    }

    public String getError() {
        return error;
    }

    /**
     * One check-in of the user, with the coins it earned.
     */
    public static class Item {

        /**
         * Kept as text; ids are not checked for uniqueness, so duplicates in items stay separate
         * entries.
         */
        @Expose
        @SerializedName("id")
        private String id;

        @Expose
        @SerializedName("title")
        private String title;

        @Expose
        @SerializedName("description")
        private String description;

        /** Coins earned. */
        @Expose
        @SerializedName("coins")
        private String coins;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Kept as the text sent; a JSON number 10 arrives as "10", and any arithmetic needs
         * parsing by the caller.
         */
        public String getCoins() {
            return coins;
        }
    }
}
