/*
 * Gson model of a user profile, filled from replies and also changed by the app through setters.
 * The transient add flag is excluded from JSON and is set only by the boolean constructor, so a
 * parsed profile always reports false. getProfileId, getProfileType and getSharedId read the same
 * fields as getId, getType and getShareId, so the two names always agree. token, restricted,
 * status and message have getters only and change only through parsing.
 */
package app.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A profile of the signed-in user: a row of profile_table and of the profile replies. The "add"
 * flag marks the placeholder slot that offers to create a profile.
 */
public class ConfigResponse {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Text keeps a leading zero such as "0042" when the server sends a string; a JSON number 42
     * arrives as "42".
     */
    @Expose
    @SerializedName("pin")
    private String pin;

    @Expose
    @SerializedName("photo")
    private String photo;

    @Expose
    @SerializedName("photo_id")
    private String photoId;

    @Expose
    @SerializedName("user_id")
    private String userId;

    @Expose
    @SerializedName("share_id")
    private String shareId;

    @Expose
    @SerializedName("share_token")
    private String shareToken;

    @Expose
    @SerializedName("email_share")
    private String emailShare;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("token")
    private String token;

    /**
     * Kept as text, unparsed; callers compare it as sent.
     */
    @Expose
    @SerializedName("restricted")
    private String restricted;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("message")
    private String message;

    /**
     * transient makes Gson skip it both when reading and writing, so it stays at its default false
     * unless the constructor below sets it.
     */
    private transient boolean add;

    /**
     * Leaves every field null and add false; Gson can use this constructor before filling fields.
     */
    public ConfigResponse() {
    }

    /**
     * With true this builds the placeholder slot; all other fields stay null.
     */
    public ConfigResponse(boolean add) {
        this.add = add;
    }

    public boolean isAdd() {
        return add;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public String getShareToken() {
        return shareToken;
    }

    public void setShareToken(String shareToken) {
        this.shareToken = shareToken;
    }

    public String getEmailShare() {
        return emailShare;
    }

    public void setEmailShare(String emailShare) {
        this.emailShare = emailShare;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getToken() {
        return token;
    }

    public String getRestricted() {
        return restricted;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Same field as getId; both names change together through setId.
     */
    public String getProfileId() {
        return id;
    }

    public String getProfileType() {
        return type;
    }

    public String getSharedId() {
        return shareId;
    }
}
