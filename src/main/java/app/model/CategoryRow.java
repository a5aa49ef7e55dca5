/*
 * Plain mutable holder for one content row, filled through setters rather than by Gson; every
 * field stays null until its setter runs.
 */
package app.model;

import java.util.List;

/**
 * A titled row of content items shown by SectionAdapter. A row of type "continue" is the watch
 * history.
 */
public class CategoryRow {
    private String id;
    private String title;
    private String subtitle;
    private String type;
    /**
     * A raw List, so the element type is not checked and callers cast items to whatever they
     * stored; getItems returns null until setItems is called.
     */
    private List items;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
    }
}
