package com.torlaria.mobile;

import java.util.function.Predicate;

import app.model.EpisodeItem;
import media.EpisodeItem2;

public final class ItemMatchPredicate implements Predicate {

    public final EpisodeItem episode;

    public ItemMatchPredicate(EpisodeItem episode) {
        this.episode = episode;
    }

    @Override
    public final boolean test(Object item) {
        return DetailsLoadCallback.matchesResumeLink(episode, (EpisodeItem2) item);
    }
}
