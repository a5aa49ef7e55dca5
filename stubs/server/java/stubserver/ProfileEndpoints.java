/*
 * Part of the stand-in backend (see StubServer): the endpoints of profiles: all_profiles, photos, create_profile, update_profile_settings, get_profile_public.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class ProfileEndpoints {

    private static final String[] THUMBS = {"one", "two", "three", "four", "five"};

    private ProfileEndpoints() {
    }

    static void register(StubServer server) {
        // {user_id} -> the user's profiles.
        server.on("all_profiles", request -> {
            JsonObject user = server.find("users", "user_id", StubServer.text(request, "user_id"));
            if (user == null) {
                return StubServer.status("error", "Usuário não encontrado");
            }
            JsonObject reply = StubServer.status("success", "");
            reply.add("profiles", profilesOf(server, StubServer.text(user, "user_id")));
            return reply;
        });

        // {user_id} -> the avatar categories, each with its photos; an unknown user gets none.
        server.on("photos", request -> server.find("users", "user_id", StubServer.text(request, "user_id")) == null
                ? new JsonArray() : server.table("photos"));

        // {user_id, user_token, name, photo (a photo id), type, pin}: adds a profile while the
        // account is under the configured profile limit.
        server.on("create_profile", request -> {
            JsonObject user = server.user(request);
            if (user == null || StubServer.text(request, "user_token") == null) {
                return StubServer.status("error", "Usuário inválido");
            }
            String userId = StubServer.text(user, "user_id");
            if (profilesOf(server, userId).size() >= limit(server)) {
                return StubServer.status("error", "Limite de perfis atingido");
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", server.nextId("profiles", "id"));
            row.addProperty("user_id", userId);
            row.addProperty("share_id", "");
            row.addProperty("share_token", "");
            row.addProperty("email_share", "");
            String error = fill(server, row, request);
            if (error != null) {
                return StubServer.status("error", error);
            }
            server.table("profiles").add(row);
            return StubServer.status("success", "Perfil criado com sucesso");
        });

        // {user_id, user_token, profile_id, name, photo, type, pin}: changes one of the user's
        // profiles.
        server.on("update_profile_settings", request -> {
            JsonObject user = server.user(request);
            JsonObject profile = server.find("profiles", "id", StubServer.text(request, "profile_id"));
            if (user == null || StubServer.text(request, "user_token") == null) {
                return StubServer.status("error", "Usuário inválido");
            }
            if (profile == null || !StubServer.text(user, "user_id").equals(StubServer.text(profile, "user_id"))) {
                return StubServer.status("error", "Perfil não encontrado");
            }
            JsonObject changed = profile.deepCopy();
            String error = fill(server, changed, request);
            if (error != null) {
                return StubServer.status("error", error);
            }
            changed.entrySet().forEach(e -> profile.add(e.getKey(), e.getValue()));
            return StubServer.status("success", "Perfil atualizado com sucesso");
        });

        // {user_id, profile_id} -> the profile as others see it: name, username, counts (ratings,
        // likes, followers, following), a cover, the last five titles it rated and its ratings.
        server.on("get_profile_public", request -> {
            JsonObject profile = server.find("profiles", "id", StubServer.text(request, "profile_id"));
            if (profile == null || !StubServer.text(profile, "user_id").equals(StubServer.text(request, "user_id"))) {
                return StubServer.status("error", "Perfil não encontrado");
            }
            JsonObject user = server.find("users", "user_id", StubServer.text(profile, "user_id"));
            List<JsonObject> ratings = new ArrayList<>();
            for (JsonElement row : server.table("ratings")) {
                if (StubServer.text(profile, "id").equals(StubServer.text(row.getAsJsonObject(), "profile_id"))) {
                    ratings.add(row.getAsJsonObject());
                }
            }
            ratings.sort((a, b) -> String.valueOf(StubServer.text(b, "date")).compareTo(String.valueOf(StubServer.text(a, "date"))));

            JsonObject reply = StubServer.status("success", "");
            reply.addProperty("name", StubServer.text(profile, "name"));
            reply.addProperty("username", user == null ? "" : "@" + StubServer.text(user, "username"));
            reply.addProperty("stat_one", String.valueOf(ratings.size()));
            reply.addProperty("stat_two", String.valueOf(count(profile, "likes")));
            reply.addProperty("stat_three", String.valueOf(count(profile, "followers")));
            reply.addProperty("stat_four", String.valueOf(count(profile, "following")));
            // The request names no viewer, so no like of the viewer can be marked.
            reply.addProperty("liked", false);
            String cover = StubServer.text(profile, "photo");
            JsonArray list = new JsonArray();
            for (int i = 0; i < ratings.size(); i++) {
                JsonObject video = server.find("videos", "videos_id", StubServer.text(ratings.get(i), "video_id"));
                if (i == 0 && video != null) {
                    cover = StubServer.text(video, "poster_url");
                }
                if (i < THUMBS.length) {
                    reply.addProperty("thumb_" + THUMBS[i] + "_name", video == null ? "" : StubServer.text(video, "title"));
                    reply.addProperty("thumb_" + THUMBS[i] + "_image", video == null ? "" : StubServer.text(video, "thumbnail_url"));
                }
                list.add(ratings.get(i));
            }
            for (int i = ratings.size(); i < THUMBS.length; i++) {
                reply.addProperty("thumb_" + THUMBS[i] + "_name", "");
                reply.addProperty("thumb_" + THUMBS[i] + "_image", "");
            }
            reply.addProperty("cover_url", cover);
            reply.add("ratings", list);
            return reply;
        });
    }

    /** The profiles of the user, in the order they were created. */
    private static JsonArray profilesOf(StubServer server, String userId) {
        JsonArray profiles = new JsonArray();
        for (JsonElement row : server.table("profiles")) {
            if (userId.equals(StubServer.text(row.getAsJsonObject(), "user_id"))) {
                profiles.add(row);
            }
        }
        return profiles;
    }

    /** The configured number of profiles an account may have (app_config.profile_range). */
    private static int limit(StubServer server) {
        try {
            return Integer.parseInt(StubServer.text(server.seed.getAsJsonObject("config").getAsJsonObject("app_config"), "profile_range"));
        } catch (RuntimeException e) {
            return 1;
        }
    }

    /**
     * Copies name, photo, type and pin of the request into the profile row, the photo id resolved
     * to its URL; returns the reason when a value is not acceptable.
     */
    private static String fill(StubServer server, JsonObject row, JsonObject request) {
        String name = StubServer.text(request, "name");
        String pin = StubServer.text(request, "pin") == null ? "" : StubServer.text(request, "pin");
        String type = StubServer.text(request, "type");
        String photo = photoUrl(server, StubServer.text(request, "photo"));
        if (name == null || name.trim().isEmpty()) {
            return "Informe o nome do perfil";
        }
        if (photo == null) {
            return "Avatar não encontrado";
        }
        if (!"0".equals(type) && !"1".equals(type)) {
            return "Tipo de perfil inválido";
        }
        if (!pin.isEmpty() && !pin.matches("\\d{4,}")) {
            return "O PIN deve ter 4 dígitos";
        }
        row.addProperty("name", name.trim());
        row.addProperty("photo_id", StubServer.text(request, "photo"));
        row.addProperty("photo", photo);
        row.addProperty("type", type);
        row.addProperty("pin", pin);
        return null;
    }

    /** The URL of the avatar photo with this id, or null. */
    private static String photoUrl(StubServer server, String photoId) {
        for (JsonElement category : server.table("photos")) {
            for (JsonElement photo : category.getAsJsonObject().getAsJsonArray("photos")) {
                if (StubServer.text(photo.getAsJsonObject(), "photo_id").equals(photoId)) {
                    return StubServer.text(photo.getAsJsonObject(), "photo");
                }
            }
        }
        return null;
    }

    private static int count(JsonObject profile, String field) {
        return profile.has(field) && profile.get(field).isJsonArray() ? profile.getAsJsonArray(field).size() : 0;
    }
}
