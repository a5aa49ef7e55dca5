/*
 * Part of the stand-in backend (see StubServer): the endpoints of downloads: video_download, episode_download.
 */
package stubserver;

final class DownloadEndpoints {

    private DownloadEndpoints() {
    }

    static void register(StubServer server) {
    }
}
