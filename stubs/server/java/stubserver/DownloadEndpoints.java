/*
 * Part of the stand-in backend (see StubServer): the endpoints of downloads: video_download, episode_download.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

final class DownloadEndpoints {

    /** Address of the file server of the download links (see FileServer), started once. */
    private static String files;

    private DownloadEndpoints() {
    }

    static void register(StubServer server) {
        // The download links of a movie: {id, token} -> {status, message, list_links}
        server.on("video_download", request -> {
            JsonObject video = server.find("videos", "videos_id", StubServer.text(request, "id"));
            return links(server, request, video);
        });
        // The download links of one episode: {id, season_id, episode_id, token}
        server.on("episode_download", request -> {
            JsonObject video = server.find("videos", "videos_id", StubServer.text(request, "id"));
            JsonObject episode = null;
            for (JsonElement season : video != null && video.has("seasons") ? video.getAsJsonArray("seasons") : new JsonArray()) {
                for (JsonElement row : season.getAsJsonObject().getAsJsonArray("episodes")) {
                    if (row.getAsJsonObject().get("id").getAsString().equals(StubServer.text(request, "episode_id"))) {
                        episode = row.getAsJsonObject();
                    }
                }
            }
            return links(server, request, episode);
        });
    }

    /** The "downloads" of the video or episode, their media URLs pointed at the file server. */
    private static JsonObject links(StubServer server, JsonObject request, JsonObject owner) {
        if (server.user(request) == null) {
            return StubServer.status("error", "Sessão inválida");
        }
        if (owner == null || !owner.has("downloads")) {
            return StubServer.status("error", "Conteúdo não encontrado");
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : owner.getAsJsonArray("downloads")) {
            JsonObject link = element.deepCopy().getAsJsonObject();
            link.addProperty("url", media(server, StubServer.text(link, "url")));
            for (JsonElement subtitle : link.getAsJsonArray("subtitles")) {
                subtitle.getAsJsonObject().addProperty("url", media(server, StubServer.text(subtitle.getAsJsonObject(), "url")));
            }
            list.add(link);
        }
        JsonObject reply = StubServer.status("success", list.size() + " links");
        reply.add("list_links", list);
        return reply;
    }

    private static synchronized String media(StubServer server, String url) {
        if (files == null) {
            files = FileServer.start();
        }
        return url.startsWith(server.base + "/media/") ? files + url.substring(server.base.length()) : url;
    }

    /**
     * The files of data/media for downloaders: Aria reads the header "Content-Length" by its exact
     * name (the JDK's HTTP server writes "Content-length") and resumes with Range requests (206).
     * Plain HTTP/1.1 on a socket of its own, one request per connection.
     */
    private static final class FileServer {

        static String start() {
            try {
                ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
                Thread thread = new Thread(() -> {
                    while (true) {
                        try {
                            Socket client = socket.accept();
                            Thread worker = new Thread(() -> serve(client));
                            worker.setDaemon(true);
                            worker.start();
                        } catch (IOException e) {
                            return;
                        }
                    }
                }, "stub-file-server");
                thread.setDaemon(true);
                thread.start();
                return "http://127.0.0.1:" + socket.getLocalPort();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        private static void serve(Socket client) {
            try (client; OutputStream out = client.getOutputStream()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
                String[] line = in.readLine().split(" ");
                String range = null;
                for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                    if (header.toLowerCase().startsWith("range:")) {
                        range = header.substring(6).trim();
                    }
                }
                String name = line[1].startsWith("/media/") ? line[1].substring("/media/".length()).split("\\?")[0] : "";
                byte[] bytes = null;
                try (InputStream file = name.isEmpty() || name.contains("..") ? null : StubServer.class.getResourceAsStream("/media/" + name)) {
                    if (file != null) {
                        bytes = file.readAllBytes();
                    }
                }
                if (bytes == null) {
                    out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    return;
                }
                int start = 0;
                int end = bytes.length - 1;
                String status = "200 OK";
                String extra = "";
                if (range != null && range.startsWith("bytes=")) {
                    String[] bounds = range.substring(6).split("-", -1);
                    start = Integer.parseInt(bounds[0]);
                    end = bounds[1].isEmpty() ? end : Math.min(end, Integer.parseInt(bounds[1]));
                    status = "206 Partial Content";
                    extra = "Content-Range: bytes " + start + "-" + end + "/" + bytes.length + "\r\n";
                }
                String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type(name) + "\r\nAccept-Ranges: bytes\r\n" + extra
                        + "Content-Length: " + (end - start + 1) + "\r\nConnection: close\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                if (!"HEAD".equals(line[0])) {
                    out.write(bytes, start, end - start + 1);
                }
            } catch (IOException | RuntimeException e) {
                // the client went away or sent no request line
            }
        }

        private static String type(String name) {
            return name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
                    : name.endsWith(".ts") ? "video/mp2t" : name.endsWith(".srt") ? "application/x-subrip" : "application/octet-stream";
        }
    }
}
