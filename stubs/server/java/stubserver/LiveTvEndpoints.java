/*
 * Part of the stand-in backend (see StubServer): the endpoints of live TV: all_tv_channel_by_category, update_my_list, channel_view, report.
 */
package stubserver;

final class LiveTvEndpoints {

    private LiveTvEndpoints() {
    }

    static void register(StubServer server) {
    }
}
