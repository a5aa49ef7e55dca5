/*
 * Describes one subscription plan as Gson reads it: its id, name, description, screen counts and
 * screen price, price, status, promotion and type, all kept as strings. PackageListResponse
 * delivers these in its package list.
 */
package app.api.model;

import java.io.Serializable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PlanInfo implements Serializable {

    @Expose
    @SerializedName("plan_id")
    private String planId;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("description")
    private String description;

    /**
     * screens, screensMax and screensPrice arrive as text; parse them before doing any arithmetic,
     * because joining "10" and "2" as strings gives "102".
     */
    @Expose
    @SerializedName("screens")
    private String screens;

    @Expose
    @SerializedName("screens_max")
    private String screensMax;

    @Expose
    @SerializedName("screens_price")
    private String screensPrice;

    /**
     * price is kept as text exactly as sent, with no currency or decimal handling here.
     */
    @Expose
    @SerializedName("price")
    private String price;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("promotion")
    private String promotion;

    @Expose
    @SerializedName("type")
    private String type;

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getPlanId() {
        return planId;
    }

    public String getPrice() {
        return price;
    }

    public String getType() {
        return type;
    }

    /**
     * Labels itself Package and prints every field except screensMax and screensPrice.
     */
    @Override
    public String toString() {
        return "Package{" +
                "planId='" + planId + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", screens='" + screens + '\'' +
                ", price='" + price + '\'' +
                ", status='" + status + '\'' +
                ", promotion='" + promotion + '\'' +
                ", type'" + type + '\'' +
                '}';
    }
}
