/*
 * Part of the stand-in backend (see StubServer): the endpoints of live TV: all_tv_channel_by_category, update_my_list, channel_view, report.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class LiveTvEndpoints {

    private LiveTvEndpoints() {
    }

    static void register(StubServer server) {
        // {profile_id, profile_type, token} -> the categories, each with its channels, the
        // profile's favourite channels marked wish_list; an unknown user or profile is refused.
        server.on("all_tv_channel_by_category", request -> {
            if (profile(server, request) == null) {
                return StubServer.refuse("Usuário inválido");
            }
            JsonArray categories = new JsonArray();
            String profileId = StubServer.text(request, "profile_id");
            for (JsonElement element : server.table("live_categories")) {
                JsonObject category = element.getAsJsonObject().deepCopy();
                JsonArray channels = new JsonArray();
                for (JsonElement row : server.table("channels")) {
                    JsonObject channel = row.getAsJsonObject();
                    if (StubServer.text(channel, "category_id").equals(StubServer.text(category, "live_tv_category_id"))) {
                        JsonObject copy = channel.deepCopy();
                        copy.addProperty("wish_list", favorite(server, profileId, StubServer.text(channel, "live_tv_id")) != null);
                        channels.add(copy);
                    }
                }
                category.add("channels", channels);
                categories.add(category);
            }
            return categories;
        });

        // {profile_id, user_token, live_id}: adds the channel to the profile's favourites, or
        // removes it when it is there.
        server.on("update_my_list", request -> {
            JsonObject profile = profile(server, request);
            String liveId = StubServer.text(request, "live_id");
            if (profile == null) {
                return StubServer.status("error", "Usuário inválido");
            }
            if (server.find("channels", "live_tv_id", liveId) == null) {
                return StubServer.status("error", "Canal não encontrado");
            }
            JsonObject row = favorite(server, StubServer.text(profile, "id"), liveId);
            if (row != null) {
                server.table("channel_favorites").remove(row);
                return StubServer.status("removed", "Canal removido dos favoritos");
            }
            row = new JsonObject();
            row.addProperty("profile_id", StubServer.text(profile, "id"));
            row.addProperty("live_tv_id", liveId);
            server.table("channel_favorites").add(row);
            return StubServer.status("added", "Canal adicionado aos favoritos");
        });

        // {profile_id, profile_type, token, live_id}: records that the profile watched the channel.
        server.on("channel_view", request -> {
            JsonObject profile = profile(server, request);
            String liveId = StubServer.text(request, "live_id");
            if (profile == null || server.find("channels", "live_tv_id", liveId) == null) {
                return StubServer.status("error", "Canal ou perfil inválido");
            }
            JsonObject row = new JsonObject();
            row.addProperty("profile_id", StubServer.text(profile, "id"));
            row.addProperty("live_tv_id", liveId);
            row.addProperty("time", System.currentTimeMillis() / 1000);
            server.table("channel_views").add(row);
            return StubServer.status("success", "Visualização registrada");
        });

        // {type, video_id, profile_id, report, message}: stores the report of a channel ("tv") or
        // of a video.
        server.on("report", request -> {
            String type = StubServer.text(request, "type");
            String videoId = StubServer.text(request, "video_id");
            String reason = StubServer.text(request, "report");
            if (server.find("profiles", "id", StubServer.text(request, "profile_id")) == null) {
                return StubServer.status("error", "Perfil inválido");
            }
            if ("tv".equals(type) ? server.find("channels", "live_tv_id", videoId) == null
                    : server.find("videos", "videos_id", videoId) == null) {
                return StubServer.status("error", "Conteúdo não encontrado");
            }
            if (reason == null || reason.isEmpty()) {
                return StubServer.status("error", "Selecione o Problema");
            }
            JsonObject row = new JsonObject();
            row.addProperty("report_id", server.nextId("reports", "report_id"));
            row.addProperty("type", type);
            row.addProperty("video_id", videoId);
            row.addProperty("profile_id", StubServer.text(request, "profile_id"));
            row.addProperty("report", reason);
            row.addProperty("message", StubServer.text(request, "message"));
            server.table("reports").add(row);
            return StubServer.status("success", "Obrigado! Seu relato foi enviado.");
        });
    }

    /** The request's profile when it belongs to the user the request speaks for, else null. */
    private static JsonObject profile(StubServer server, JsonObject request) {
        JsonObject user = server.user(request);
        JsonObject profile = server.find("profiles", "id", StubServer.text(request, "profile_id"));
        if (user == null || profile == null || !StubServer.text(user, "user_id").equals(StubServer.text(profile, "user_id"))) {
            return null;
        }
        return profile;
    }

    private static JsonObject favorite(StubServer server, String profileId, String liveId) {
        for (JsonElement row : server.table("channel_favorites")) {
            JsonObject favorite = row.getAsJsonObject();
            if (liveId != null && liveId.equals(StubServer.text(favorite, "live_tv_id"))
                    && StubServer.text(favorite, "profile_id").equals(profileId)) {
                return favorite;
            }
        }
        return null;
    }
}
