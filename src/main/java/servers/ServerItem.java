/*
 * All fields are final and set once in the constructor, so an item never changes after the cast
 * dialog's list is built.
 */
package servers;

/**
 * One stream source offered in the cast dialog: label, url, "k=v|k=v" headers and stream type,
 * built by LiveTvFragment.loadServers from the channel's sources.
 */
public class ServerItem {

    private final String label;
    private final String url;
    private final String headers;
    private final String type;
    private final boolean selected;

    public ServerItem(String label, String url, String headers, String type, boolean selected) {
        this.label = label;
        this.url = url;
        this.headers = headers;
        this.type = type;
        this.selected = selected;
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the header text as given, still pipe-joined; splitting it is left to the caller.
     */
    public String getHeaders() {
        return headers;
    }
}
