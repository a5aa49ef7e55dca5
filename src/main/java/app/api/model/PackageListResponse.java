/*
 * Holds a reply that lists the available plans as PlanInfo items under the package key, together
 * with a status and a message.
 */
package app.api.model;

import java.util.List;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PackageListResponse {

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("package")
    private List<PlanInfo> packages = null;

    public String getMessage() {
        return message;
    }

    /**
     * Returns a raw List of PlanInfo; it is null when the package key is missing.
     */
    public List getPackages() {
        return packages;
    }

    public String getStatus() {
        return status;
    }
}
