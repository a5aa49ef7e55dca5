/*
 * Holds a user's account data as Gson reads it, together with the status and message of the reply
 * that carried it, and lets callers overwrite many fields afterwards through setters. Several
 * getters are alternate names for the same field: getId reads userId, getUserToken and
 * getAuthToken read token, and isExtra, isPremium, isSubscribed and hasExtraContent all read
 * extraContent, so a change to one field shows through every name that reads it.
 */
package app.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserProfile {

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("message")
    private String message;

    /**
     * data is a plain string kept beside the other fields; its contents are not parsed here.
     */
    @Expose
    @SerializedName("data")
    private String data;

    @Expose
    @SerializedName("user_id")
    private String userId;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("username")
    private String username;

    @Expose
    @SerializedName("email")
    private String email;

    /**
     * emailVerify and phoneVerify are boxed Booleans, so a missing key leaves them null;
     * isEmailVerified and isPhoneVerified turn that null into false.
     */
    @Expose
    @SerializedName("email_verify")
    private Boolean emailVerify;

    @Expose
    @SerializedName("phone")
    private String phone;

    @Expose
    @SerializedName("phone_verify")
    private Boolean phoneVerify;

    @Expose
    @SerializedName("gender")
    private String gender;

    @Expose
    @SerializedName("join_date")
    private String joinDate;

    @Expose
    @SerializedName("last_login")
    private String lastLogin;

    @Expose
    @SerializedName("image_url")
    private String imageUrl;

    /**
     * passwordAvailable, extraContent and adultContent are primitive booleans, so a missing or
     * null key leaves them false rather than null.
     */
    @Expose
    @SerializedName("password_available")
    private boolean passwordAvailable;

    /**
     * pin and age are kept as strings exactly as sent; no numeric parsing happens here.
     */
    @Expose
    @SerializedName("pin")
    private String pin;

    @Expose
    @SerializedName("age")
    private String age;

    @Expose
    @SerializedName("token")
    private String token;

    @Expose
    @SerializedName("date")
    private String date;

    @Expose
    @SerializedName("reference_code")
    private String referenceCode;

    @Expose
    @SerializedName("extra_content")
    private boolean extraContent;

    @Expose
    @SerializedName("adult_content")
    private boolean adultContent;

    /**
     * The setters replace field values in memory only and do no validation; setEmail, for example,
     * accepts any string, null included.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoneVerify(Boolean phoneVerify) {
        this.phoneVerify = phoneVerify;
    }

    public void setReferenceCode(String referenceCode) {
        this.referenceCode = referenceCode;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getData() {
        return data;
    }

    public String getDate() {
        return date;
    }

    public String getEmail() {
        return email;
    }

    public Boolean getEmailVerify() {
        return emailVerify;
    }

    public String getGender() {
        return gender;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getJoinDate() {
        return joinDate;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public Boolean getPhoneVerify() {
        return phoneVerify;
    }

    public String getReferenceCode() {
        return referenceCode;
    }

    public String getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public boolean isAdultContent() {
        return adultContent;
    }

    public boolean isExtraContent() {
        return extraContent;
    }

    public boolean isPasswordAvailable() {
        return passwordAvailable;
    }

    /**
     * Changes only this object's flag; isAdultContent returns the new value immediately.
     */
    public void setAdultContent(boolean adultContent) {
        this.adultContent = adultContent;
    }

    /**
     * Labels itself User and prints most fields, some of them under snake_case labels, with the
     * booleans shown inside quotes; message, username, emailVerify, phone and phoneVerify are left
     * out.
     */
    @Override
    public String toString() {
        return "User{" +
                "status='" + status + '\'' +
                ", data='" + data + '\'' +
                ", userId='" + userId + '\'' +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", gender='" + gender + '\'' +
                ", joinDate='" + joinDate + '\'' +
                ", lastLogin='" + lastLogin + '\'' +
                ", image_url='" + imageUrl + '\'' +
                ", password_available='" + passwordAvailable + '\'' +
                ", pin='" + pin + '\'' +
                ", age='" + age + '\'' +
                ", token='" + token + '\'' +
                ", date='" + date + '\'' +
                ", reference_code='" + referenceCode + '\'' +
                ", extra_content='" + extraContent + '\'' +
                ", adult_content='" + adultContent + '\'' +
                '}';
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailVerify(Boolean emailVerify) {
        this.emailVerify = emailVerify;
    }

    public void setExtraContent(boolean extraContent) {
        this.extraContent = extraContent;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Reads userId through getUserId, so a subclass that overrides getUserId also changes what
     * this returns.
     */
    public String getId() {
        return getUserId();
    }

    public String getUserToken() {
        return getToken();
    }

    public boolean isExtra() {
        return isExtraContent();
    }

    /**
     * Boolean.TRUE.equals gives true only for a non-null true; both null and false give false, so
     * no unboxing NullPointerException can occur.
     */
    public boolean isEmailVerified() {
        return Boolean.TRUE.equals(getEmailVerify());
    }

    public boolean isPhoneVerified() {
        return Boolean.TRUE.equals(getPhoneVerify());
    }

    // Names the browsing screens use for the extra-content flag and the token.
    public boolean isPremium() {
        return isExtraContent();
    }

    /**
     * Gives the same value as isPremium: extraContent as the server sent it or as setExtraContent
     * last set it; no subscription data is checked here.
     */
    public boolean isSubscribed() {
        return isExtraContent();
    }

    public boolean hasExtraContent() {
        return isExtraContent();
    }

    public String getAuthToken() {
        return getToken();
    }
}
