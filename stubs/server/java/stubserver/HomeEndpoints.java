/*
 * Part of the stand-in backend (see StubServer): the endpoints of the main screen: home_content_for_android, search_new, clear_watching, the verification calls, the requests lists.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

final class HomeEndpoints {

    private static final SecureRandom RANDOM = new SecureRandom();

    private HomeEndpoints() {
    }

    static void register(StubServer server) {
        server.on("home_content_for_android", request -> home(server, request));
        server.on("search_new", request -> search(server, request));
        server.on("clear_watching", request -> clearWatching(server, request));
        server.on("update_phone_verify", request -> confirmCode(server, request, "phone"));
        server.on("verify_email", request -> sendEmailCode(server, request));
        server.on("confirm_email", request -> confirmCode(server, request, "email"));
        server.on("request_new_all_requests", request -> requests(server, request));
        server.on("request_movies", request -> requestSearch(server, request));
    }

    /**
     * The home feed of a profile: slider, banners and events from seed-home.json (slides of a
     * title take its name and art from the catalogue); genres, featured channels and the rows from
     * the catalogue; the "continue" row from the profile's watching rows, newest first. An
     * unverified phone gets its support code here (see phoneCode).
     */
    private static Object home(StubServer server, JsonObject request) {
        JsonObject profile = profile(server, request);
        if (profile == null) {
            return StubServer.refuse("Sessão inválida, entre novamente");
        }
        JsonObject user = server.user(request);
        if (!"true".equals(StubServer.text(user, "phone_verify"))) {
            phoneCode(server, user);
        }
        boolean extra = flag(request, "extra_content");
        JsonObject home = server.seed.getAsJsonObject("home");
        JsonObject reply = StubServer.status("success", "");

        JsonArray slides = new JsonArray();
        for (JsonElement element : home.getAsJsonArray("slides")) {
            JsonObject slide = element.getAsJsonObject().deepCopy();
            String type = StubServer.text(slide, "type");
            if (type.equals("movie") || type.equals("tvseries")) {
                JsonObject video = server.find("videos", "videos_id", StubServer.text(slide, "id"));
                if (video == null || !visible(video, extra)) {
                    continue;
                }
                slide.addProperty("title", StubServer.text(video, "title"));
                slide.addProperty("subtitle", StubServer.text(video, "genre") + " • " + StubServer.text(video, "release"));
                slide.addProperty("image_url", StubServer.text(video, "poster_url"));
            }
            slides.add(slide);
        }
        JsonObject slider = new JsonObject();
        slider.addProperty("status", slides.size() == 0 ? "disable" : "enable");
        slider.add("slides", slides);
        reply.add("slider", slider);
        reply.add("banner", home.get("banner"));
        reply.add("banners", home.get("banners"));
        reply.add("football_game", home.get("events"));
        reply.add("notifications", new JsonArray());
        reply.add("all_genre", server.table("genres"));

        JsonArray channels = new JsonArray();
        for (JsonElement element : server.table("channels")) {
            JsonObject channel = element.getAsJsonObject();
            if (extra || !"1".equals(StubServer.text(channel, "is_paid"))) {
                JsonObject entry = new JsonObject();
                for (String key : new String[]{"live_tv_id", "tv_name", "description", "thumbnail_url", "is_paid", "extra"}) {
                    entry.add(key, channel.get(key));
                }
                channels.add(entry);
            }
        }
        reply.add("featured_tv_channel", channels);

        JsonArray rows = new JsonArray();
        JsonArray watched = new JsonArray();
        Set<String> seen = new HashSet<>();
        JsonArray watching = server.table("watching");
        for (int i = watching.size() - 1; i >= 0; i--) {
            JsonObject row = watching.get(i).getAsJsonObject();
            String videoId = StubServer.text(row, "video_id");
            JsonObject video = server.find("videos", "videos_id", videoId);
            if (StubServer.text(profile, "id").equals(StubServer.text(row, "profile_id")) && video != null
                    && visible(video, extra) && seen.add(videoId)) {
                watched.add(card(video));
            }
        }
        if (watched.size() > 0) {
            rows.add(row("continue", "Continuar assistindo", "continue", watched));
        }
        String[][] kinds = {{"movies", "Filmes"}, {"tvseries", "Séries"}, {"animes", "Animes"}};
        for (String[] kind : kinds) {
            JsonArray items = new JsonArray();
            for (JsonElement element : server.table("videos")) {
                JsonObject video = element.getAsJsonObject();
                if (kind[0].equals(StubServer.text(video, "kind")) && visible(video, extra)) {
                    items.add(card(video));
                }
            }
            if (items.size() > 0) {
                rows.add(row("", kind[1], kind[0], items));
            }
        }
        reply.add("features_home_content", rows);

        JsonArray genreRows = new JsonArray();
        for (JsonElement genreElement : server.table("genres")) {
            JsonObject genre = genreElement.getAsJsonObject();
            JsonArray items = new JsonArray();
            for (JsonElement element : server.table("videos")) {
                JsonObject video = element.getAsJsonObject();
                if (visible(video, extra) && video.getAsJsonArray("genre_ids").contains(genre.get("genre_id"))) {
                    items.add(card(video));
                }
            }
            if (items.size() > 0) {
                genreRows.add(row(StubServer.text(genre, "genre_id"), StubServer.text(genre, "name"), "genre", items));
            }
        }
        reply.add("features_genre_and_movie", genreRows);
        reply.add("popular_stars", new JsonArray());
        return reply;
    }

    /**
     * Titles whose name matches the query (ignoring case and accents), narrowed by the filter:
     * "" all, "movie", "tvseries" or "animes".
     */
    private static Object search(StubServer server, JsonObject request) {
        if (profile(server, request) == null) {
            return StubServer.refuse("Sessão inválida, entre novamente");
        }
        String query = plain(StubServer.text(request, "query"));
        String filter = StubServer.text(request, "filter");
        String kind = filter == null || filter.isEmpty() ? null : filter.equals("movie") ? "movies" : filter;
        JsonArray data = new JsonArray();
        for (JsonElement element : server.table("videos")) {
            JsonObject video = element.getAsJsonObject();
            if (visible(video, flag(request, "extra_content")) && plain(StubServer.text(video, "title")).contains(query)
                    && (kind == null || kind.equals(StubServer.text(video, "kind")))) {
                data.add(card(video));
            }
        }
        JsonObject reply = StubServer.status("success", "");
        reply.add("data", data);
        return reply;
    }

    /** Empties the profile's watch history (the "continue" row). */
    private static Object clearWatching(StubServer server, JsonObject request) {
        JsonObject profile = profile(server, request);
        if (profile == null) {
            return StubServer.refuse("Sessão inválida, entre novamente");
        }
        JsonArray watching = server.table("watching");
        for (int i = watching.size() - 1; i >= 0; i--) {
            if (StubServer.text(profile, "id").equals(StubServer.text(watching.get(i).getAsJsonObject(), "profile_id"))) {
                watching.remove(i);
            }
        }
        return StubServer.status("success", "Histórico limpo com sucesso");
    }

    /**
     * Sends (here: stores in verification_codes) a new code for the user's e-mail, replacing an
     * earlier one.
     */
    private static Object sendEmailCode(StubServer server, JsonObject request) {
        JsonObject user = server.user(request);
        if (user == null) {
            return StubServer.refuse("Sessão inválida, entre novamente");
        }
        String email = StubServer.text(request, "email");
        if (email == null || !email.equalsIgnoreCase(StubServer.text(user, "email"))) {
            return StubServer.status("error", "E-mail não confere com a conta");
        }
        JsonObject row = code(server, user, "email");
        if (row == null) {
            row = new JsonObject();
            row.addProperty("user_id", StubServer.text(user, "user_id"));
            row.addProperty("channel", "email");
            server.table("verification_codes").add(row);
        }
        row.addProperty("email", email);
        row.addProperty("code", String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000)));
        return StubServer.status("success", "Enviamos um código para " + email);
    }

    /**
     * Checks a code: "email" against the last one sent; "phone" against the one support reads
     * out to the user (see phoneCode). A right code marks the account verified and is used up.
     */
    private static Object confirmCode(StubServer server, JsonObject request, String channel) {
        JsonObject user = server.user(request);
        if (user == null) {
            return StubServer.refuse("Sessão inválida, entre novamente");
        }
        JsonObject row = channel.equals("phone") ? phoneCode(server, user) : code(server, user, "email");
        String code = StubServer.text(request, "code");
        if (row == null || code == null || !code.trim().equals(StubServer.text(row, "code"))
                || (channel.equals("email") && !StubServer.text(row, "email").equalsIgnoreCase(StubServer.text(request, "email")))) {
            return StubServer.status("error", "Código inválido");
        }
        server.table("verification_codes").remove(row);
        user.addProperty(channel.equals("phone") ? "phone_verify" : "email_verify", true);
        return StubServer.status("success", channel.equals("phone") ? "Telefone verificado com sucesso" : "E-mail verificado com sucesso");
    }

    /**
     * The content requests ("requests": everyone's; "my_requests": the user's), newest first, as
     * list items: the status ("1" pending, "2" added, "0" declined) goes in runtime; an added
     * title opens by its catalogue id.
     */
    private static Object requests(StubServer server, JsonObject request) {
        JsonObject user = server.user(request);
        if (user == null) {
            return StubServer.refuse("Sessão inválida, entre novamente");
        }
        boolean mine = "my_requests".equals(StubServer.text(request, "origin"));
        JsonArray data = new JsonArray();
        JsonArray rows = server.table("requests");
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject row = rows.get(i).getAsJsonObject();
            if (mine && !StubServer.text(user, "user_id").equals(StubServer.text(row, "user_id"))) {
                continue;
            }
            JsonObject video = catalogued(server, row);
            String id = mine && video != null ? StubServer.text(video, "videos_id") : StubServer.text(row, "tmdb_id");
            data.add(listItem(row, id, StubServer.text(row, "status")));
        }
        JsonObject reply = StubServer.status("success", "");
        reply.add("data", data);
        return reply;
    }

    /**
     * Titles to ask for, from the outside database (request_titles), by name or original name;
     * the runtime tells "2" in the catalogue, "1" already asked for, "0" neither.
     */
    private static Object requestSearch(StubServer server, JsonObject request) {
        if (server.user(request) == null) {
            return StubServer.refuse("Sessão inválida, entre novamente");
        }
        String query = plain(StubServer.text(request, "query"));
        JsonArray data = new JsonArray();
        for (JsonElement element : server.table("request_titles")) {
            JsonObject title = element.getAsJsonObject();
            if (plain(StubServer.text(title, "title")).contains(query) || plain(StubServer.text(title, "original_title")).contains(query)) {
                String status = catalogued(server, title) != null ? "2"
                        : server.find("requests", "tmdb_id", StubServer.text(title, "tmdb_id")) != null ? "1" : "0";
                data.add(listItem(title, StubServer.text(title, "tmdb_id"), status));
            }
        }
        JsonObject reply = StubServer.status("success", "");
        reply.add("data", data);
        return reply;
    }

    /** The catalogue's video of a requested title (by its TMDB id, else by its name), or null. */
    private static JsonObject catalogued(StubServer server, JsonObject title) {
        JsonObject video = server.find("videos", "tmdb_id", StubServer.text(title, "tmdb_id"));
        for (JsonElement element : server.table("videos")) {
            if (video == null && plain(StubServer.text(element.getAsJsonObject(), "title")).equals(plain(StubServer.text(title, "title")))) {
                video = element.getAsJsonObject();
            }
        }
        return video;
    }

    /** A requested title as the list's item (VideoModel): original title as slug, status as runtime. */
    private static JsonObject listItem(JsonObject title, String id, String status) {
        JsonObject item = new JsonObject();
        item.addProperty("videos_id", id);
        item.addProperty("is_tvseries", StubServer.text(title, "type"));
        item.addProperty("title", StubServer.text(title, "title"));
        item.addProperty("slug", String.valueOf(StubServer.text(title, "original_title")));
        item.addProperty("release", StubServer.text(title, "release"));
        item.addProperty("description", StubServer.text(title, "sinopse"));
        item.addProperty("thumbnail_url", String.valueOf(StubServer.text(title, "thumbnail_url")));
        item.addProperty("poster_url", StubServer.text(title, "is_adult"));
        item.addProperty("runtime", status);
        return item;
    }

    /** The request's profile (profile_id) when it belongs to the user the request speaks for. */
    private static JsonObject profile(StubServer server, JsonObject request) {
        JsonObject user = server.user(request);
        JsonObject profile = server.find("profiles", "id", StubServer.text(request, "profile_id"));
        return user == null || profile == null || !StubServer.text(user, "user_id").equals(StubServer.text(profile, "user_id")) ? null : profile;
    }

    /**
     * The code support gives an unverified phone's owner (in verification_codes), made when the
     * user's home feed is first asked for or at the first attempt.
     */
    private static JsonObject phoneCode(StubServer server, JsonObject user) {
        JsonObject row = code(server, user, "phone");
        if (row == null) {
            row = new JsonObject();
            row.addProperty("user_id", StubServer.text(user, "user_id"));
            row.addProperty("channel", "phone");
            row.addProperty("code", String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000)));
            server.table("verification_codes").add(row);
        }
        return row;
    }

    private static JsonObject code(StubServer server, JsonObject user, String channel) {
        for (JsonElement element : server.table("verification_codes")) {
            JsonObject row = element.getAsJsonObject();
            if (StubServer.text(user, "user_id").equals(StubServer.text(row, "user_id")) && channel.equals(StubServer.text(row, "channel"))) {
                return row;
            }
        }
        return null;
    }

    /** Adult titles live behind their own screen; paid ones need extra content. */
    private static boolean visible(JsonObject video, boolean extra) {
        return !"adult".equals(StubServer.text(video, "kind")) && (extra || !"1".equals(StubServer.text(video, "is_paid")));
    }

    /** A list item of a video: its plain fields, without links, downloads and seasons. */
    private static JsonObject card(JsonObject video) {
        JsonObject card = new JsonObject();
        video.entrySet().stream().filter(e -> e.getValue().isJsonPrimitive()).forEach(e -> card.add(e.getKey(), e.getValue()));
        return card;
    }

    private static JsonObject row(String id, String title, String type, JsonArray items) {
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("title", title);
        row.addProperty("description", "");
        row.addProperty("type", type);
        row.add("items", items);
        return row;
    }

    private static boolean flag(JsonObject request, String field) {
        return "true".equalsIgnoreCase(StubServer.text(request, field));
    }

    /** Lower case without accents, for matching names. */
    private static String plain(String text) {
        return text == null ? "" : Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }
}
