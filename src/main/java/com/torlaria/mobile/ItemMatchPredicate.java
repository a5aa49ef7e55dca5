/*
 * Wraps DetailsLoadCallback.matchesResumeLink as a Predicate, so every item tested is cast to
 * VideoLink and checked against the episode fixed at construction.
 */
package com.torlaria.mobile;

import java.util.function.Predicate;

import app.model.EpisodeItem;
import media.VideoLink;

public final class ItemMatchPredicate implements Predicate {

    public final EpisodeItem episode;

    public ItemMatchPredicate(EpisodeItem episode) {
        this.episode = episode;
    }

    @Override
    public final boolean test(Object item) {
        return DetailsLoadCallback.matchesResumeLink(episode, (VideoLink) item);
    }
}
