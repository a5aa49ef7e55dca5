/*
 * Mutable holder for one episode, filled through setters. getId and getEpisodeId both read id, and
 * getNumber and getEpisodeNumber both read number. The resume and playback accessors read and
 * write one PlaybackState field, so setting resume info from the reply and later storing a
 * playback state overwrite each other, with the last call kept.
 */
package app.model;

import java.util.List;

import app.playback.PlaybackState;

/**
 * One episode as the details screen lists it, with its season and its links (media.VideoLink).
 * The resume info from the details reply and the playback state kept by the screen are one value.
 */
public class EpisodeItem {

    private String id;
    private String seasonId;
    private String seasonName;
    private String title;
    private String imageUrl;
    private String description;
    /**
     * Kept as a string, so episode numbers are neither parsed nor ordered numerically here.
     */
    private String number;
    private String publishDate;
    /**
     * False until setWatched(true); nothing here derives it from the playback state.
     */
    private boolean watched;
    /**
     * Shared by the resume-info and playback-state accessors; null until one of their setters
     * runs.
     */
    private PlaybackState playbackState;
    /**
     * A raw List of links; its elements are not type-checked, so readers cast them.
     */
    private List links;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEpisodeId() {
        return id;
    }

    public String getSeasonId() {
        return seasonId;
    }

    public void setSeasonId(String seasonId) {
        this.seasonId = seasonId;
    }

    public String getSeasonName() {
        return seasonName;
    }

    public void setSeasonName(String seasonName) {
        this.seasonName = seasonName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNumber() {
        return number;
    }

    public String getEpisodeNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public boolean isWatched() {
        return watched;
    }

    public void setWatched(boolean watched) {
        this.watched = watched;
    }

    public PlaybackState getResumeInfo() {
        return playbackState;
    }

    /**
     * Writes the same field as setPlaybackState: after setResumeInfo(a) and then
     * setPlaybackState(b), getResumeInfo returns b.
     */
    public void setResumeInfo(PlaybackState resumeInfo) {
        this.playbackState = resumeInfo;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    public void setPlaybackState(PlaybackState playbackState) {
        this.playbackState = playbackState;
    }

    public List getLinks() {
        return links;
    }

    public void setLinks(List links) {
        this.links = links;
    }
}
