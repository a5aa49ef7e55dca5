/*
 * Part of the stand-in backend (see StubServer): the endpoints of sign-in and the router: request_info, login, login_token, firebase_auth, signup, password_reset, check_user_subscription_status, check_user_information.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Users are the rows of "users" (seed-accounts.json); "password" never leaves the server. A
 * signed-in reply is the user without the password, plus "status" and "message". The devices a
 * user signs in from are rows of "devices": {user_id, device_id, device_name, details, platform,
 * time, date}.
 */
final class SignInEndpoints {

    private static final SecureRandom RANDOM = new SecureRandom();

    private SignInEndpoints() {
    }

    static void register(StubServer server) {
        // {email} -> the name and photo of the account for the login screen's greeting; an
        // unknown e-mail is refused.
        server.on("request_info", request -> {
            JsonObject user = server.find("users", "email", StubServer.text(request, "email"));
            if (user == null) {
                return StubServer.refuse("E-mail não cadastrado");
            }
            JsonObject reply = StubServer.status("success", "");
            reply.add("name", user.get("name"));
            reply.add("image_url", user.get("image_url"));
            return reply;
        });

        // {email, password, token_firebase, security_token}: a wrong e-mail or password is refused.
        server.on("login", request -> {
            JsonObject user = server.find("users", "email", StubServer.text(request, "email"));
            String password = StubServer.text(request, "password");
            if (user == null || password == null || !password.equals(StubServer.text(user, "password"))) {
                return StubServer.refuse("E-mail ou senha incorretos");
            }
            JsonObject verification = verification(server, request);
            if (verification != null) {
                return verification;
            }
            return signedIn(user, request);
        });

        // {token, token_firebase, security_token}: the user whose access token it is (the token
        // field upper-cases what is typed, so case is ignored).
        server.on("login_token", request -> {
            String token = StubServer.text(request, "token");
            for (JsonElement row : server.table("users")) {
                JsonObject user = row.getAsJsonObject();
                if (token != null && token.equalsIgnoreCase(StubServer.text(user, "token"))) {
                    return signedIn(user, request);
                }
            }
            return StubServer.status("error", "Token não encontrado");
        });

        // {uid, phone | name, email, image_url, email_verifield, phone}: the account of that
        // Firebase uid, else the account of that e-mail (now linked to the uid), else a new one.
        server.on("firebase_auth", request -> {
            String uid = StubServer.text(request, "uid");
            if (uid == null || uid.isEmpty()) {
                return StubServer.status("error", "Conta do Firebase inválida");
            }
            String email = blankToNull(StubServer.text(request, "email"));
            JsonObject user = server.find("users", "firebase_uid", uid);
            if (user == null && email != null) {
                user = server.find("users", "email", email);
            }
            if (user == null) {
                String phone = blankToNull(StubServer.text(request, "phone"));
                String name = blankToNull(StubServer.text(request, "name"));
                user = newUser(server, name != null ? name : phone != null ? phone : "Usuário",
                        null, email != null ? email : "", phone != null ? phone : "", null);
                user.addProperty("email_verify", "true".equals(StubServer.text(request, "email_verifield")));
                user.addProperty("phone_verify", phone != null);
                String image = blankToNull(StubServer.text(request, "image_url"));
                if (image != null) {
                    user.addProperty("image_url", image);
                }
            }
            user.addProperty("firebase_uid", uid);
            return signedIn(user, request);
        });

        // {name, username, email, phone, datebirth, genre, password, security_token}: a new user,
        // signed in; an e-mail or username already taken is refused (the app shows "data").
        server.on("signup", request -> {
            String email = StubServer.text(request, "email");
            String username = StubServer.text(request, "username");
            String taken = server.find("users", "email", email) != null ? "Este e-mail já está cadastrado"
                    : server.find("users", "username", username) != null ? "Este nome de usuário já está em uso" : null;
            if (taken != null) {
                JsonObject reply = StubServer.status("error", taken);
                reply.addProperty("data", taken);
                return reply;
            }
            JsonObject verification = verification(server, request);
            if (verification != null) {
                return verification;
            }
            JsonObject user = newUser(server, StubServer.text(request, "name"), username, email,
                    StubServer.text(request, "phone"), StubServer.text(request, "password"));
            user.addProperty("date", StubServer.text(request, "datebirth"));
            user.addProperty("gender", StubServer.text(request, "genre"));
            JsonObject reply = signedIn(user, request);
            reply.addProperty("message", "Cadastro realizado");
            return reply;
        });

        // {email} -> {status, message}: records the reset request of a known e-mail.
        server.on("password_reset", request -> {
            String email = StubServer.text(request, "email");
            JsonObject user = server.find("users", "email", email);
            if (user == null) {
                return StubServer.status("error", "E-mail não cadastrado");
            }
            JsonObject row = new JsonObject();
            row.addProperty("user_id", StubServer.text(user, "user_id"));
            row.addProperty("email", email);
            row.addProperty("time", System.currentTimeMillis() / 1000);
            server.table("password_resets").add(row);
            return StubServer.status("success", "Enviamos para " + email + " as instruções para criar uma nova senha");
        });

        // {user_id, shared_id(, user_token)} -> PackageInfo2 of the user's active subscription
        // (the latest to expire), or the free, inactive answer.
        server.on("check_user_subscription_status", request -> {
            JsonObject user = server.user(request);
            if (user == null) {
                return StubServer.status("error", "Usuário inválido");
            }
            long now = System.currentTimeMillis() / 1000;
            JsonObject active = null;
            for (JsonElement row : server.table("subscriptions")) {
                JsonObject subscription = row.getAsJsonObject();
                if (StubServer.text(user, "user_id").equals(StubServer.text(subscription, "user_id"))
                        && "active".equals(StubServer.text(subscription, "status"))
                        && subscription.get("expire_time").getAsLong() > now
                        && (active == null || subscription.get("expire_time").getAsLong() > active.get("expire_time").getAsLong())) {
                    active = subscription;
                }
            }
            JsonObject plan = active == null ? null : server.find("plans", "plan_id", StubServer.text(active, "plan_id"));
            JsonObject reply = new JsonObject();
            if (plan == null) {
                reply.addProperty("plan_id", 0);
                reply.addProperty("package_title", "Gratuito");
                reply.addProperty("expire_date", "");
                reply.addProperty("package_type", "free");
                reply.addProperty("displays", "free");
                reply.addProperty("status", "inactive");
                reply.addProperty("expire_time", 0);
            } else {
                long expire = active.get("expire_time").getAsLong();
                reply.addProperty("plan_id", plan.get("plan_id").getAsInt());
                reply.addProperty("package_title", StubServer.text(plan, "name"));
                reply.addProperty("expire_date", new SimpleDateFormat("dd/MM/yyyy").format(new Date(expire * 1000)));
                reply.addProperty("package_type", StubServer.text(plan, "type"));
                reply.addProperty("displays", StubServer.text(plan, "type"));
                reply.addProperty("status", "active");
                reply.addProperty("expire_time", expire * 1000);
            }
            reply.add("extra", user.get("extra_content"));
            return reply;
        });

        // {user_id, user_token, device_model, device_id}: a signed-out session (unknown user or
        // another token) answers "logout", a banned account "banned", and so does, once, a device
        // that another one disconnected (its next sign-in starts a new session); otherwise the
        // device is recorded on the user's devices and the user comes back with "success".
        server.on("check_user_information", request -> {
            JsonObject user = server.user(request);
            if (user == null || StubServer.text(request, "user_token") == null) {
                return StubServer.status("logout", "Sua sessão foi encerrada, entre novamente");
            }
            if ("banned".equals(StubServer.text(user, "state"))) {
                return StubServer.status("banned", "Sua conta foi suspensa");
            }
            String deviceId = StubServer.text(request, "device_id");
            for (JsonElement row : server.table("ended_sessions")) {
                JsonObject ended = row.getAsJsonObject();
                if (StubServer.text(user, "user_id").equals(StubServer.text(ended, "user_id"))
                        && deviceId != null && deviceId.equals(StubServer.text(ended, "device_id"))) {
                    server.table("ended_sessions").remove(row);
                    return StubServer.status("logout", "Este dispositivo foi desconectado, entre novamente");
                }
            }
            JsonObject device = null;
            for (JsonElement row : server.table("devices")) {
                JsonObject candidate = row.getAsJsonObject();
                if (StubServer.text(user, "user_id").equals(StubServer.text(candidate, "user_id"))
                        && deviceId != null && deviceId.equals(StubServer.text(candidate, "device_id"))) {
                    device = candidate;
                }
            }
            if (device == null && deviceId != null) {
                device = new JsonObject();
                device.addProperty("user_id", StubServer.text(user, "user_id"));
                device.addProperty("device_id", deviceId);
                device.addProperty("platform", "android");
                device.addProperty("details", "Aplicativo Android");
                server.table("devices").add(device);
            }
            if (device != null) {
                Date now = new Date();
                device.addProperty("device_name", StubServer.text(request, "device_model"));
                device.addProperty("time", new SimpleDateFormat("HH:mm").format(now));
                device.addProperty("date", new SimpleDateFormat("dd/MM/yyyy").format(now));
            }
            return reply(user, "success", "");
        });
    }

    /**
     * While the state has "integrity_required" (only a test's own call sets it), a login or sign-up
     * without a security token is answered "verification", the backend's request for a Play
     * Integrity token; null otherwise.
     */
    private static JsonObject verification(StubServer server, JsonObject request) {
        return server.seed.has("integrity_required") && StubServer.text(request, "security_token") == null
                ? StubServer.status("verification", "Verifique este dispositivo") : null;
    }

    /**
     * Records the sign-in on the user (push token, date) and answers the user; a banned or
     * disabled account is refused.
     */
    private static JsonObject signedIn(JsonObject user, JsonObject request) {
        if ("banned".equals(StubServer.text(user, "state"))) {
            return StubServer.status("error", "Sua conta foi suspensa");
        }
        if ("disabled".equals(StubServer.text(user, "state"))) {
            return StubServer.status("error", "Sua conta foi desativada");
        }
        if (StubServer.text(request, "token_firebase") != null) {
            user.addProperty("token_firebase", StubServer.text(request, "token_firebase"));
        }
        user.addProperty("last_login", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        return reply(user, "success", "Login efetuado");
    }

    /** The user as the app sees it: without the password, with the reply's status and message. */
    private static JsonObject reply(JsonObject user, String status, String message) {
        JsonObject reply = user.deepCopy();
        reply.remove("password");
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        return reply;
    }

    /**
     * A new user row in the seed format, with a fresh access token, a unique username and the
     * default photo.
     */
    private static JsonObject newUser(StubServer server, String name, String username, String email, String phone,
                                      String password) {
        String id = server.nextId("users", "user_id");
        JsonObject user = new JsonObject();
        user.addProperty("user_id", id);
        user.addProperty("name", name);
        user.addProperty("username", username != null ? username : "usuario" + id);
        user.addProperty("email", email);
        user.addProperty("password", password);
        user.addProperty("token", newToken(server));
        user.addProperty("phone", phone);
        user.addProperty("email_verify", false);
        user.addProperty("phone_verify", false);
        user.addProperty("gender", "");
        user.addProperty("date", "");
        user.addProperty("join_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        user.addProperty("last_login", "");
        user.addProperty("image_url", server.base + "/media/avatar.png");
        user.addProperty("password_available", password != null);
        user.addProperty("reference_code", "REF" + id);
        user.addProperty("extra_content", false);
        user.addProperty("adult_content", false);
        user.addProperty("state", "active");
        server.table("users").add(user);
        return user;
    }

    /** An access token no user has (upper case: the token field upper-cases what is typed). */
    private static String newToken(StubServer server) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder token = new StringBuilder();
            for (int i = 0; i < 12; i++) {
                token.append(chars.charAt(RANDOM.nextInt(chars.length())));
            }
            if (server.find("users", "token", token.toString()) == null) {
                return token.toString();
            }
        }
    }

    private static String blankToNull(String value) {
        return value == null || value.isEmpty() || "null".equals(value) ? null : value;
    }
}
