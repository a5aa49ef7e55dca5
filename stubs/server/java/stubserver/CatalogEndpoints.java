/*
 * Part of the stand-in backend (see StubServer): the endpoints of browsing: movies, favorite, all_genre, featured_tv_channel, redeem_info and the check-in, check_tmdb, request_new_send.
 */
package stubserver;

final class CatalogEndpoints {

    private CatalogEndpoints() {
    }

    static void register(StubServer server) {
    }
}
