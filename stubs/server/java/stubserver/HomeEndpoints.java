/*
 * Part of the stand-in backend (see StubServer): the endpoints of the main screen: home_content_for_android, search_new, clear_watching, the verification calls, the requests lists.
 */
package stubserver;

final class HomeEndpoints {

    private HomeEndpoints() {
    }

    static void register(StubServer server) {
    }
}
