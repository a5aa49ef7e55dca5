/*
 * Part of the stand-in backend (see StubServer): the endpoints of the title screen: single_details, save_watching, remove_watching, rating, report_rating, episode_update_pin, update_restriction_code.
 */
package stubserver;

final class DetailsEndpoints {

    private DetailsEndpoints() {
    }

    static void register(StubServer server) {
    }
}
