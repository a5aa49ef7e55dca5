package com.torlaria.mobile;

import java.util.function.Predicate;

import app.episodes.EpisodeItem;
import app.episodes.EpisodeItem2;

public final class ItemMatchPredicate implements Predicate {

    public final EpisodeItem matcher;

    public ItemMatchPredicate(EpisodeItem matcher) {
        this.matcher = matcher;
    }

    @Override
    public final boolean test(Object item) {
        return DetailsActivity.DetailsLoadCallback.matchesLinkQuality(matcher, (EpisodeItem2) item);
    }
}
