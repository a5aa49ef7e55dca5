/*
 * Part of the stand-in backend (see StubServer): the endpoints of the title screen: single_details, save_watching, remove_watching, rating, report_rating, episode_update_pin, update_restriction_code, and the
 * provider pages its embed links point at.
 */
package stubserver;

import static stubserver.StubServer.status;
import static stubserver.StubServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

final class DetailsEndpoints {

    private DetailsEndpoints() {
    }

    static void register(StubServer server) {
        server.on("single_details", request -> details(server, request));
        server.on("save_watching", request -> saveWatching(server, request));
        server.on("remove_watching", request -> removeWatching(server, request));
        server.on("rating", request -> ratings(server, request));
        server.on("report_rating", request -> reportRating(server, request));
        server.on("episode_update_pin", request -> toggleWatched(server, request));
        server.on("update_restriction_code", request -> redeemRestrictionCode(server, request));
        // The pages of the video providers the app reads for a stream (embed_pages of the seed),
        // opened with GET; {id} stands for the id the page is asked for
        for (String name : server.seed.getAsJsonObject("embed_pages").keySet()) {
            server.page(name, query -> text(server.seed.getAsJsonObject("embed_pages"), name)
                    .replace("{id}", query.getOrDefault("id", "")));
        }
    }

    /** The profile of the request when it belongs to the request's user, else null. */
    private static JsonObject profile(StubServer server, JsonObject request) {
        JsonObject user = server.user(request);
        JsonObject profile = server.find("profiles", "id", text(request, "profile_id"));
        return user == null || profile == null || !text(user, "user_id").equals(text(profile, "user_id")) ? null : profile;
    }

    /**
     * A title with its seasons, episodes and links: a series as it is, a movie (or a channel, with
     * type "tv") as one season with one episode that holds its links. A paid video ("is_paid" "1")
     * answers "block" until the user has redeemed the restriction code.
     */
    private static Object details(StubServer server, JsonObject request) {
        JsonObject profile = profile(server, request);
        if (profile == null) {
            return status("error", "Sessão inválida");
        }
        String id = text(request, "id");
        boolean channel = "tv".equalsIgnoreCase(text(request, "type"));
        JsonObject title = channel ? server.find("channels", "live_tv_id", id) : server.find("videos", "videos_id", id);
        if (title == null) {
            return status("error", "Título não encontrado");
        }
        if (!channel && "1".equals(text(title, "is_paid")) && server.find("restriction_unlocks", "user_id", text(profile, "user_id")) == null) {
            return status("block", "Conteúdo restrito: informe o código de liberação");
        }
        JsonObject watching = null;
        for (JsonElement row : server.table("watching")) {
            JsonObject w = row.getAsJsonObject();
            if (!channel && text(profile, "id").equals(text(w, "profile_id")) && id.equals(text(w, "video_id"))) {
                watching = w;
            }
        }
        JsonObject reply = status("success", "");
        reply.addProperty("media_id", id);
        reply.addProperty("allow_screenshots", text(title, "allow_screenshots") != null ? text(title, "allow_screenshots") : "1");
        JsonArray seasons = new JsonArray();
        JsonArray recommended = new JsonArray();
        JsonArray related = new JsonArray();
        JsonArray genres = new JsonArray();
        if (channel) {
            reply.addProperty("title", text(title, "tv_name"));
            reply.addProperty("year", "");
            reply.addProperty("poster_url", text(title, "thumbnail_url"));
            reply.addProperty("backdrop_url", text(title, "poster_url"));
            reply.addProperty("trailer_url", "");
            reply.addProperty("has_subtitles", false);
            reply.addProperty("level", "livre");
            reply.addProperty("release", "Ao vivo");
            reply.addProperty("description", text(title, "description"));
            // The channel's sources are its links; the main stream when it has none
            JsonArray sources = new JsonArray();
            if (title.has("sources")) {
                sources.addAll(title.getAsJsonArray("sources"));
            }
            if (sources.isEmpty()) {
                sources.add(title);
            }
            JsonArray links = new JsonArray();
            for (int i = 0; i < sources.size(); i++) {
                JsonObject source = sources.get(i).getAsJsonObject();
                JsonObject link = new JsonObject();
                link.addProperty("id", String.valueOf(i + 1));
                link.addProperty("name", text(source, "stream_label"));
                link.addProperty("url", text(source, "stream_url"));
                link.addProperty("language", "");
                link.addProperty("quality", "");
                link.addProperty("format", text(source, "stream_from"));
                link.addProperty("subtitle_url", "");
                link.addProperty("headers", text(source, "headers") != null ? text(source, "headers") : "");
                link.addProperty("referer", "");
                link.addProperty("user_agent", "");
                link.addProperty("server_type", "0");
                links.add(link);
            }
            seasons.add(season(id, text(title, "tv_name"), only(episode(id, text(title, "tv_name"), text(title, "poster_url"),
                    text(title, "description"), "1", "", links, watching))));
            // The other channels of its category
            for (JsonElement row : server.table("channels")) {
                JsonObject other = row.getAsJsonObject();
                if (!id.equals(text(other, "live_tv_id")) && text(title, "category_id").equals(text(other, "category_id"))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", text(other, "live_tv_id"));
                    item.addProperty("title", text(other, "tv_name"));
                    recommended.add(item);
                }
            }
        } else {
            reply.addProperty("title", text(title, "title"));
            reply.addProperty("year", text(title, "release"));
            reply.addProperty("poster_url", text(title, "thumbnail_url"));
            reply.addProperty("backdrop_url", text(title, "poster_url"));
            reply.addProperty("trailer_url", text(title, "trailer_url"));
            reply.addProperty("has_subtitles", title.has("has_leg") && title.get("has_leg").getAsBoolean());
            reply.addProperty("level", text(title, "level"));
            reply.addProperty("release", text(title, "release"));
            reply.addProperty("description", text(title, "description"));
            if (title.has("seasons")) {
                for (JsonElement s : title.getAsJsonArray("seasons")) {
                    JsonObject season = s.getAsJsonObject();
                    JsonArray episodes = new JsonArray();
                    for (JsonElement e : season.getAsJsonArray("episodes")) {
                        JsonObject ep = e.getAsJsonObject();
                        episodes.add(episode(text(ep, "id"), text(ep, "title"), text(ep, "image_url"), text(ep, "description"),
                                text(ep, "number"), published(ep, title), ep.getAsJsonArray("links"), watching));
                    }
                    seasons.add(season(text(season, "id"), text(season, "name"), episodes));
                }
            } else {
                seasons.add(season(id, text(title, "title"), only(episode(id, text(title, "title"), text(title, "poster_url"),
                        text(title, "description"), "1", published(title, title), title.getAsJsonArray("links"), watching))));
            }
            JsonArray genreIds = title.has("genre_ids") ? title.getAsJsonArray("genre_ids") : new JsonArray();
            for (JsonElement genreId : genreIds) {
                JsonObject genre = server.find("genres", "genre_id", genreId.getAsString());
                if (genre != null) {
                    JsonObject item = new JsonObject();
                    item.addProperty("name", text(genre, "name"));
                    genres.add(item);
                }
            }
            // Series sharing a genre with the title; adult ones only for an adult title
            boolean adult = "adult".equals(text(title, "kind"));
            for (JsonElement row : server.table("videos")) {
                JsonObject other = row.getAsJsonObject();
                if (id.equals(text(other, "videos_id")) || !"1".equals(text(other, "is_tvseries"))
                        || adult != "adult".equals(text(other, "kind")) || !other.has("genre_ids")) {
                    continue;
                }
                boolean shared = false;
                for (JsonElement genreId : other.getAsJsonArray("genre_ids")) {
                    shared |= genreIds.contains(genreId);
                }
                if (shared) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", text(other, "videos_id"));
                    item.addProperty("title", text(other, "title"));
                    item.addProperty("poster_url", text(other, "thumbnail_url"));
                    item.addProperty("backdrop_url", text(other, "poster_url"));
                    item.addProperty("release", text(other, "release"));
                    item.addProperty("rating", text(other, "rating"));
                    item.addProperty("description", text(other, "description"));
                    item.addProperty("quality", text(other, "video_quality"));
                    related.add(item);
                }
            }
        }
        // The stars are the average of the title's ratings (rating), the votes their count
        double sum = 0;
        int votes = 0;
        for (JsonElement row : server.table("ratings")) {
            JsonObject rating = row.getAsJsonObject();
            if (!channel && id.equals(text(rating, "video_id"))) {
                sum += rating.get("rating").getAsDouble();
                votes++;
            }
        }
        JsonObject rating = new JsonObject();
        rating.addProperty("value", votes > 0 ? String.format(Locale.US, "%.1f", sum / votes) : "");
        rating.addProperty("votes", String.valueOf(votes));
        reply.add("rating", rating);
        reply.add("seasons", seasons);
        reply.add("genres", genres);
        reply.add("recommended", recommended);
        reply.add("related_series", related);
        reply.add("extras", title.has("extras") ? title.getAsJsonArray("extras") : new JsonArray());
        if (watching != null) {
            JsonObject last = new JsonObject();
            last.addProperty("episode_id", text(watching, "episode_id"));
            reply.add("last_episode", last);
        }
        return reply;
    }

    private static JsonObject season(String id, String name, JsonArray episodes) {
        JsonObject season = new JsonObject();
        season.addProperty("id", id);
        season.addProperty("name", name);
        season.add("episodes", episodes);
        return season;
    }

    private static JsonArray only(JsonObject episode) {
        JsonArray list = new JsonArray();
        list.add(episode);
        return list;
    }

    /** An episode; where the profile left it (resume_info) when it is the one it watched last. */
    private static JsonObject episode(String id, String title, String image, String description, String number,
                                      String published, JsonArray links, JsonObject watching) {
        JsonObject episode = new JsonObject();
        episode.addProperty("id", id);
        episode.addProperty("title", title);
        episode.addProperty("image_url", image);
        episode.addProperty("description", description);
        episode.addProperty("number", number);
        episode.addProperty("publish_date", published);
        episode.add("links", links != null ? links : new JsonArray());
        if (watching != null && id.equals(text(watching, "episode_id"))) {
            JsonObject resume = new JsonObject();
            resume.addProperty("link_id", text(watching, "link_id"));
            resume.add("position", watching.get("position"));
            resume.add("duration", watching.get("duration"));
            episode.add("resume_info", resume);
        }
        return episode;
    }

    /** The episode's own date, else the title's release. */
    private static String published(JsonObject episode, JsonObject title) {
        return text(episode, "publish_date") != null ? text(episode, "publish_date") : text(title, "release");
    }

    /** Where the profile stopped a title: one row per profile and title in "watching". */
    private static Object saveWatching(StubServer server, JsonObject request) {
        JsonObject profile = profile(server, request);
        if (profile == null) {
            return status("error", "Sessão inválida");
        }
        String videoId = text(request, "video_id");
        if (videoId == null || "tv".equalsIgnoreCase(text(request, "type")) || server.find("videos", "videos_id", videoId) == null) {
            return status("error", "Título não encontrado");
        }
        removeRows(server, text(profile, "id"), videoId);
        JsonObject row = new JsonObject();
        row.addProperty("profile_id", text(profile, "id"));
        row.addProperty("video_id", videoId);
        row.addProperty("type", text(request, "type"));
        row.addProperty("season_id", text(request, "season_id"));
        row.addProperty("episode_id", text(request, "episode_id"));
        row.addProperty("link_id", text(request, "link_id"));
        row.addProperty("position", request.has("position") ? request.get("position").getAsLong() : 0);
        row.addProperty("duration", request.has("duration") ? request.get("duration").getAsLong() : 0);
        server.table("watching").add(row);
        return status("success", "Progresso salvo");
    }

    private static Object removeWatching(StubServer server, JsonObject request) {
        JsonObject profile = profile(server, request);
        if (profile == null) {
            return status("error", "Sessão inválida");
        }
        return removeRows(server, text(profile, "id"), text(request, "video_id"))
                ? status("success", "Removido do histórico") : status("error", "Título fora do histórico");
    }

    private static boolean removeRows(StubServer server, String profileId, String videoId) {
        JsonArray watching = server.table("watching");
        boolean removed = false;
        for (int i = watching.size() - 1; i >= 0; i--) {
            JsonObject row = watching.get(i).getAsJsonObject();
            if (profileId.equals(text(row, "profile_id")) && videoId != null && videoId.equals(text(row, "video_id"))) {
                watching.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    /** The ratings of a title, less those the profile reported. */
    private static Object ratings(StubServer server, JsonObject request) {
        JsonObject profile = profile(server, request);
        JsonArray list = new JsonArray();
        if (profile == null || "tv".equalsIgnoreCase(text(request, "type"))) {
            return list;
        }
        for (JsonElement row : server.table("ratings")) {
            JsonObject rating = row.getAsJsonObject();
            if (text(request, "id").equals(text(rating, "video_id")) && reported(server, text(rating, "rating_id"), text(profile, "id")) == null) {
                list.add(rating);
            }
        }
        return list;
    }

    private static JsonObject reported(StubServer server, String ratingId, String profileId) {
        for (JsonElement row : server.table("rating_reports")) {
            JsonObject report = row.getAsJsonObject();
            if (ratingId.equals(text(report, "rating_id")) && profileId.equals(text(report, "profile_id"))) {
                return report;
            }
        }
        return null;
    }

    private static Object reportRating(StubServer server, JsonObject request) {
        String ratingId = text(request, "rating_id");
        String profileId = text(request, "profile_id");
        if (server.find("ratings", "rating_id", ratingId) == null || server.find("profiles", "id", profileId) == null) {
            return status("error", "Avaliação não encontrada");
        }
        if (reported(server, ratingId, profileId) != null) {
            return status("error", "Você já denunciou esta avaliação");
        }
        JsonObject report = new JsonObject();
        report.addProperty("rating_id", ratingId);
        report.addProperty("profile_id", profileId);
        server.table("rating_reports").add(report);
        return status("success", "Avaliação denunciada");
    }

    /** Marks an episode watched for the profile, or unmarks it: "add" or "remove". */
    private static Object toggleWatched(StubServer server, JsonObject request) {
        JsonObject profile = profile(server, request);
        if (profile == null) {
            return status("error", "Sessão inválida");
        }
        String episodeId = text(request, "episode_id");
        JsonArray watched = server.table("watched_episodes");
        for (int i = 0; i < watched.size(); i++) {
            JsonObject row = watched.get(i).getAsJsonObject();
            if (text(profile, "id").equals(text(row, "profile_id")) && episodeId != null && episodeId.equals(text(row, "episode_id"))) {
                watched.remove(i);
                return status("success", "remove");
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("profile_id", text(profile, "id"));
        row.addProperty("season_id", text(request, "season_id"));
        row.addProperty("episode_id", episodeId);
        watched.add(row);
        return status("success", "add");
    }

    /** The code the server holds ("restriction_code") unlocks the paid titles for the user. */
    private static Object redeemRestrictionCode(StubServer server, JsonObject request) {
        JsonObject user = server.user(request);
        if (user == null) {
            return status("error", "Sessão inválida");
        }
        String code = text(request, "code");
        if (code == null || !code.trim().equalsIgnoreCase(text(server.seed, "restriction_code"))) {
            return status("error", "Código inválido");
        }
        if (server.find("restriction_unlocks", "user_id", text(user, "user_id")) == null) {
            JsonObject row = new JsonObject();
            row.addProperty("user_id", text(user, "user_id"));
            server.table("restriction_unlocks").add(row);
        }
        return status("success", "Código aceito: conteúdo liberado");
    }
}
