/*
 * Describes one payment option read from JSON: its name and slug, background image and colour,
 * title colour, how it opens, its URL, and the request_cpf flag.
 */
package app.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentSettings {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("slug")
    private String slug;

    @Expose
    @SerializedName("background_image")
    private String backgroundImage;

    @Expose
    @SerializedName("background_color")
    private String backgroundColor;

    @Expose
    @SerializedName("title_color")
    private String titleColor;

    /**
     * Unlike every other key in this class, this one is camelCase (openType), so renaming the key
     * to open_type would stop Gson from filling the field.
     */
    @Expose
    @SerializedName("openType")
    private String openType;

    @Expose
    @SerializedName("url")
    private String url;

    /**
     * A boxed Boolean that is null when request_cpf is missing, so unboxing getRequestCpf()
     * directly throws NullPointerException; Boolean.TRUE.equals avoids that.
     */
    @Expose
    @SerializedName("request_cpf")
    private Boolean requestCpf;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public String getName() {
        return name;
    }

    public String getOpenType() {
        return openType;
    }

    public Boolean getRequestCpf() {
        return requestCpf;
    }

    public String getSlug() {
        return slug;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getUrl() {
        return url;
    }
}
