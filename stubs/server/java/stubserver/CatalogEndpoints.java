/*
 * Part of the stand-in backend (see StubServer): the endpoints of browsing: movies, favorite, all_genre, featured_tv_channel, redeem_info and the check-in, check_tmdb, request_new_send.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.Collator;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class CatalogEndpoints {

    /** Titles (and channels) per page: small, so that the small seed catalogue spans pages. */
    static final int PAGE_SIZE = 2;

    /** Coins one daily check-in earns. */
    static final int CHECK_IN_COINS = 10;

    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private CatalogEndpoints() {
    }

    static void register(StubServer server) {
        // {id, type, sub_type, filter, page, order, profile_id, profile_type, token, extra_content}
        // -> one page of the catalogue's titles of that type (movies, tvseries, animes, adult by
        // sub_type, the genre or the custom category "id"), "filter" movie/tvseries keeping one
        // kind, sorted by "order"; paid titles only with extra_content. An unknown token sees none.
        server.on("movies", request -> {
            List<JsonObject> titles = new ArrayList<>();
            if (server.user(request) == null) {
                return new JsonArray();
            }
            String type = text(request, "type");
            String id = text(request, "id");
            JsonObject category = "custom".equals(type) ? server.find("categories", "id", id) : null;
            for (JsonElement row : server.table("videos")) {
                JsonObject video = row.getAsJsonObject();
                String kind = text(video, "kind");
                boolean listed;
                if ("genre".equals(type)) {
                    listed = !"adult".equals(kind) && contains(video.getAsJsonArray("genre_ids"), id);
                } else if ("custom".equals(type)) {
                    listed = category != null && contains(category.getAsJsonArray("video_ids"), text(video, "videos_id"));
                } else if ("adult".equals(type)) {
                    listed = "adult".equals(kind) && (empty(request, "sub_type") || text(request, "sub_type").equals(text(video, "adult_type")));
                } else {
                    listed = kind.equals(type);
                }
                if (listed && (empty(request, "filter") || text(request, "filter").equals("tvseries") == "1".equals(text(video, "is_tvseries")))
                        && (!"1".equals(text(video, "is_paid")) || extra(request))) {
                    titles.add(video);
                }
            }
            titles.sort(order(request.has("order") ? request.get("order").getAsInt() : 0));
            return page(titles, request);
        });

        // {page, profile_id, token, extra_content} -> one page of the profile's favourites, the
        // latest first; none for a profile that is not the token's user's.
        server.on("favorite", request -> {
            List<JsonObject> titles = new ArrayList<>();
            JsonObject user = server.user(request);
            JsonObject profile = server.find("profiles", "id", text(request, "profile_id"));
            if (user == null || profile == null || !text(user, "user_id").equals(text(profile, "user_id"))) {
                return new JsonArray();
            }
            for (JsonElement row : server.table("favorites")) {
                JsonObject video = server.find("videos", "videos_id", text(row.getAsJsonObject(), "video_id"));
                if (text(profile, "id").equals(text(row.getAsJsonObject(), "profile_id")) && video != null
                        && (!"1".equals(text(video, "is_paid")) || extra(request))) {
                    titles.add(0, video);
                }
            }
            return page(titles, request);
        });

        // {profile_id, profile_type, token, extra_content} -> every genre.
        server.on("all_genre", request -> server.user(request) == null ? new JsonArray() : server.table("genres"));

        // {page, id, profile_id, profile_type, token, extra_content} -> one page of the channels of
        // the category "id" (of all channels without one); paid channels only with extra_content.
        server.on("featured_tv_channel", request -> {
            List<JsonObject> channels = new ArrayList<>();
            if (server.user(request) == null) {
                return new JsonArray();
            }
            for (JsonElement row : server.table("channels")) {
                JsonObject channel = row.getAsJsonObject();
                if ((empty(request, "id") || text(request, "id").equals(text(channel, "category_id")))
                        && (!"1".equals(text(channel, "is_paid")) || extra(request))) {
                    channels.add(channel);
                }
            }
            return page(channels, request);
        });

        // {user_id, user_token} -> the user's check-in state: the coins (status_text), when the
        // next check-in opens if today's is done (last_check_in, else empty) and the check-ins,
        // the latest first.
        server.on("redeem_info", request -> {
            JsonObject user = server.user(request);
            JsonObject reply = new JsonObject();
            if (user == null || text(request, "user_token") == null) {
                reply.addProperty("status", "error");
                reply.addProperty("error", "Usuário inválido");
                return reply;
            }
            int coins = 0;
            JsonArray items = new JsonArray();
            for (JsonElement row : server.table("check_ins")) {
                JsonObject checkIn = row.getAsJsonObject();
                if (text(user, "user_id").equals(text(checkIn, "user_id"))) {
                    coins += checkIn.get("coins").getAsInt();
                    JsonObject item = new JsonObject();
                    item.addProperty("id", text(checkIn, "id"));
                    item.addProperty("title", "Check-in de " + LocalDate.parse(text(checkIn, "date")).format(SHOWN));
                    item.addProperty("description", "Check-in diário");
                    item.addProperty("coins", text(checkIn, "coins"));
                    items.add(item);
                }
            }
            JsonArray latestFirst = new JsonArray();
            for (int i = items.size() - 1; i >= 0; i--) {
                latestFirst.add(items.get(i));
            }
            reply.addProperty("status", "success");
            reply.addProperty("status_text", "Você tem " + coins + " moedas");
            reply.addProperty("last_check_in", checkedInToday(server, user) ? LocalDate.now().plusDays(1).format(SHOWN) : "");
            reply.add("items", latestFirst);
            return reply;
        });

        // The check-in, {user_id, user_token}: once a day, for users without an active
        // subscription, records it with its coins.
        server.on("redeem_purchase", request -> {
            JsonObject user = server.user(request);
            if (user == null || text(request, "user_token") == null) {
                return StubServer.status("error", "Usuário inválido");
            }
            if (subscribed(server, text(user, "user_id"))) {
                return StubServer.status("error", "O check-in é só para usuários sem plano");
            }
            if (checkedInToday(server, user)) {
                return StubServer.status("error", "Você já fez o Check-in hoje, volte amanhã");
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", server.nextId("check_ins", "id"));
            row.addProperty("user_id", text(user, "user_id"));
            row.addProperty("date", LocalDate.now().toString());
            row.addProperty("coins", CHECK_IN_COINS);
            server.table("check_ins").add(row);
            return StubServer.status("success", "Check-in feito! Você ganhou " + CHECK_IN_COINS + " moedas");
        });

        // {id (a TMDB id), type, user_id, user_token, extra_content, origin} -> "contains" with the
        // catalogue's id of that title in message, or "request" when the catalogue lacks it.
        server.on("check_tmdb", request -> {
            if (server.user(request) == null) {
                return StubServer.status("error", "Usuário inválido");
            }
            JsonObject video = server.find("videos", "tmdb_id", text(request, "id"));
            return video != null ? StubServer.status("contains", text(video, "videos_id")) : StubServer.status("request", "");
        });

        // {tmdb_id, type, title, original_title, release, sinopse, thumbnail_url, is_adult, user_id,
        // user_token}: records the user's request, pending (status "1"; "2" added, "0" declined),
        // unless the catalogue has the title or the user asked for it already.
        server.on("request_new_send", request -> {
            JsonObject user = server.user(request);
            String tmdbId = text(request, "tmdb_id");
            if (user == null || tmdbId == null || tmdbId.isEmpty()) {
                return StubServer.status("error", "Pedido inválido");
            }
            if (server.find("videos", "tmdb_id", tmdbId) != null) {
                return StubServer.status("error", "Este conteúdo já está no catálogo");
            }
            for (JsonElement row : server.table("requests")) {
                if (tmdbId.equals(text(row.getAsJsonObject(), "tmdb_id")) && text(user, "user_id").equals(text(row.getAsJsonObject(), "user_id"))) {
                    return StubServer.status("error", "Você já pediu este conteúdo");
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", server.nextId("requests", "id"));
            for (String field : new String[]{"tmdb_id", "type", "title", "original_title", "release", "sinopse", "thumbnail_url", "is_adult"}) {
                row.addProperty(field, text(request, field));
            }
            row.addProperty("user_id", text(user, "user_id"));
            row.addProperty("status", "1");
            server.table("requests").add(row);
            return StubServer.status("success", "Pedido enviado! Avisaremos quando for adicionado.");
        });
    }

    private static String text(JsonObject object, String field) {
        return StubServer.text(object, field);
    }

    /** The extra_content flag of the request (false when not sent). */
    private static boolean extra(JsonObject request) {
        return "true".equals(text(request, "extra_content"));
    }

    private static boolean contains(JsonArray values, String value) {
        for (JsonElement element : values) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean empty(JsonObject request, String field) {
        return text(request, field) == null || text(request, field).isEmpty();
    }

    /**
     * The sort orders of the apps' order spinners, by position: recently added, release, most
     * viewed, best rated, title.
     */
    private static Comparator<JsonObject> order(int order) {
        Collator collator = Collator.getInstance(new Locale("pt", "BR"));
        switch (order) {
            case 1:
                return Comparator.comparing((JsonObject video) -> text(video, "release")).reversed();
            case 2:
                return Comparator.comparingLong((JsonObject video) -> video.get("views").getAsLong()).reversed();
            case 3:
                return Comparator.comparingDouble((JsonObject video) -> Double.parseDouble(text(video, "rating"))).reversed();
            case 4:
                return Comparator.comparing((JsonObject video) -> text(video, "title"), collator);
            default:
                return Comparator.comparingLong((JsonObject video) -> Long.parseLong(text(video, "videos_id"))).reversed();
        }
    }

    /** The rows of the request's page (from 1), without the links, downloads and seasons of titles. */
    private static JsonArray page(List<JsonObject> rows, JsonObject request) {
        JsonArray page = new JsonArray();
        int first = (Math.max(1, request.has("page") ? request.get("page").getAsInt() : 1) - 1) * PAGE_SIZE;
        for (int i = first; i < Math.min(rows.size(), first + PAGE_SIZE); i++) {
            JsonObject row = rows.get(i).deepCopy();
            row.remove("links");
            row.remove("downloads");
            row.remove("seasons");
            page.add(row);
        }
        return page;
    }

    private static boolean checkedInToday(StubServer server, JsonObject user) {
        for (JsonElement row : server.table("check_ins")) {
            if (text(user, "user_id").equals(text(row.getAsJsonObject(), "user_id"))
                    && LocalDate.now().toString().equals(text(row.getAsJsonObject(), "date"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean subscribed(StubServer server, String userId) {
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement row : server.table("subscriptions")) {
            JsonObject subscription = row.getAsJsonObject();
            if (userId.equals(text(subscription, "user_id")) && "active".equals(text(subscription, "status"))
                    && subscription.get("expire_time").getAsLong() > now) {
                return true;
            }
        }
        return false;
    }
}
