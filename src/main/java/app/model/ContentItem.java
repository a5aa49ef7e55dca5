/*
 * Mutable holder for one listed item, filled field by field through setters. No field has a
 * default, so any getter can return null until its setter has run. Several setters are aliases of
 * one field, so the last call wins whichever name it used.
 */
package app.model;

import java.util.List;

/**
 * One title, season or channel as the lists show it. Producers fill it under several setter names;
 * those that mean the same value (the year, the poster, the backdrop, the type) share one field.
 */
public class ContentItem {

    private String id;
    private String title;
    private String type;
    private String subtitle;
    private String description;
    private String rating;
    private String year;
    private String duration;
    private String genre;
    private String language;
    private String origin;
    private String country;
    private String streamUrl;
    private String posterUrl;
    private String backdropUrl;
    private String quality;
    private String isPaid;
    private String slug;
    private String tag;
    private String extra;
    private String badge;
    private String badgeColor;
    private String level;
    private String continueId;
    private int seasonCount;
    private boolean dubbed;
    private boolean subtitled;
    /**
     * Public and a raw List, so callers may read or replace it directly as well as through
     * setEpisodes and getEpisodes, and its elements are unchecked.
     */
    public List episodes;

    public void setId(String value) {
        this.id = value;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public void setType(String value) {
        this.type = value;
    }

    /**
     * Alias of setType: both write type, so a later call of either replaces the earlier value.
     */
    public void setVideoType(String value) {
        this.type = value;
    }

    public void setSubtitle(String value) {
        this.subtitle = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public void setRating(String value) {
        this.rating = value;
    }

    /**
     * setYear, setReleaseYear, setReleaseDate and setRelease all share year. For example, setYear
     * with a year followed by setReleaseDate with a full date leaves the full date in year, since
     * nothing trims it.
     */
    public void setYear(String value) {
        this.year = value;
    }

    public void setReleaseYear(String value) {
        this.year = value;
    }

    public void setReleaseDate(String value) {
        this.year = value;
    }

    public void setRelease(String value) {
        this.year = value;
    }

    public void setDuration(String value) {
        this.duration = value;
    }

    public void setGenre(String value) {
        this.genre = value;
    }

    public void setLanguage(String value) {
        this.language = value;
    }

    public void setOrigin(String value) {
        this.origin = value;
    }

    public void setCountry(String value) {
        this.country = value;
    }

    public void setStreamUrl(String value) {
        this.streamUrl = value;
    }

    /**
     * setImageUrl, setPoster, setPosterUrl and setThumbnail all write posterUrl, which is the
     * value getPosterUrl returns.
     */
    public void setImageUrl(String value) {
        this.posterUrl = value;
    }

    public void setPoster(String value) {
        this.posterUrl = value;
    }

    public void setPosterUrl(String value) {
        this.posterUrl = value;
    }

    public void setThumbnail(String value) {
        this.posterUrl = value;
    }

    /**
     * setBanner, setBackdrop and setBackdropUrl all write backdropUrl, so the last call wins.
     */
    public void setBanner(String value) {
        this.backdropUrl = value;
    }

    public void setBackdrop(String value) {
        this.backdropUrl = value;
    }

    public void setBackdropUrl(String value) {
        this.backdropUrl = value;
    }

    public void setQuality(String value) {
        this.quality = value;
    }

    /**
     * Kept as the string given; nothing here parses it into a boolean.
     */
    public void setIsPaid(String value) {
        this.isPaid = value;
    }

    public void setSlug(String value) {
        this.slug = value;
    }

    public void setTag(String value) {
        this.tag = value;
    }

    public void setExtra(String value) {
        this.extra = value;
    }

    public void setBadge(String value) {
        this.badge = value;
    }

    public void setBadgeColor(String value) {
        this.badgeColor = value;
    }

    /**
     * Stores the list reference as given, so later changes to that list show through getEpisodes
     * and the public field.
     */
    public void setEpisodes(List episodes) {
        this.episodes = episodes;
    }

    public List getEpisodes() {
        return episodes;
    }

    public String getId() {
        return id;
    }

    /**
     * Same value as getId, for callers that ask for the item id under this name.
     */
    public String getItemId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getGenre() {
        return genre;
    }

    public String getLevel() {
        return level;
    }

    public String getRating() {
        return rating;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    /**
     * Null until setContinueId is called; no other setter writes it.
     */
    public String getContinueId() {
        return continueId;
    }

    public void setContinueId(String continueId) {
        this.continueId = continueId;
    }

    public int getSeasonCount() {
        return seasonCount;
    }

    public boolean isDubbed() {
        return dubbed;
    }

    public boolean isSubtitled() {
        return subtitled;
    }

    /** The age rating ("L", "10" ... "18") the cards show in their badge. */
    public void setLevel(String value) {
        this.level = value;
    }
}
