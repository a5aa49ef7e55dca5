package com.torlaria.mobile;

import java.util.function.Predicate;

import app.model.EpisodeItem;
import media.VideoLink;

public final class ItemMatchPredicate implements Predicate {

    public final EpisodeItem matcher;

    public ItemMatchPredicate(EpisodeItem matcher) {
        this.matcher = matcher;
    }

    @Override
    public final boolean test(Object item) {
        return DetailsLoadCallback.matchesLinkQuality(matcher, (VideoLink) item);
    }
}
