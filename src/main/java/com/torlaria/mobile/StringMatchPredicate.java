/*
 * Wraps DetailsLoadCallback.matchesEpisodeId as a Predicate, so every item tested is cast to
 * EpisodeItem and checked against the string fixed at construction.
 */
package com.torlaria.mobile;

import java.util.function.Predicate;

import app.model.EpisodeItem;

public final class StringMatchPredicate implements Predicate {

    public final String expected;

    public StringMatchPredicate(String expected) {
        this.expected = expected;
    }

    @Override
    public final boolean test(Object item) {
        return DetailsLoadCallback.matchesEpisodeId(expected, (EpisodeItem) item);
    }
}
