/*
 * Part of the stand-in backend (see StubServer): the endpoints of account, settings, plans, payment and devices:
 * user_details_by_user_id, user_details_update, set_password, update_settings_user, subscription_history,
 * active_coupon, cancel_subscription, all_package, payment_settings, check_value_payment, check_coupon,
 * device_list, device_logout, and the payment page (GET /api/payment). Billing stays unpaid: coupons only
 * change the price computed here, and the payment page only records a pending payment.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

final class AccountEndpoints {

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}$");
    private static final String[] GENDERS = {"Masculino", "Feminino", "Prefiro não dizer"};
    /** Months bought by each duration code of the plan screen: 1 month, 6 months, 1 year. */
    private static final int[] MONTHS = {0, 1, 6, 12};

    private AccountEndpoints() {
    }

    static void register(StubServer server) {
        // {user_id, user_token} -> the user's details (no password), gender as its label.
        server.on("user_details_by_user_id", request -> {
            JsonObject user = server.user(request);
            if (user == null) {
                return StubServer.status("error", "Sessão inválida, entre novamente");
            }
            JsonObject reply = user.deepCopy();
            reply.remove("password");
            reply.addProperty("gender", genderLabel(StubServer.text(user, "gender")));
            reply.addProperty("status", "success");
            reply.addProperty("message", "");
            return reply;
        });

        // {type, data, password, user_id, user_token}: changes one field after checking the current
        // password; data of the reply is the type changed ("disable" when the account was disabled).
        server.on("user_details_update", request -> {
            JsonObject user = server.user(request);
            String type = String.valueOf(StubServer.text(request, "type"));
            String data = StubServer.text(request, "data");
            if (user == null) {
                return StubServer.status("error", "Sessão inválida, entre novamente");
            }
            if (!user.has("password_available") || !user.get("password_available").getAsBoolean()) {
                return StubServer.status("error", "Defina uma senha antes");
            }
            if (!StubServer.text(user, "password").equals(StubServer.text(request, "password"))) {
                return StubServer.status("error", "Senha atual incorreta");
            }
            String error = check(server, user, type, data);
            if (error != null) {
                return StubServer.status("error", error);
            }
            String message;
            switch (type) {
                case "disable":
                    user.addProperty("state", "disabled");
                    user.addProperty("disable_reason", data);
                    user.remove("token");
                    message = "Conta desativada";
                    break;
                case "password":
                    user.addProperty("password", data);
                    message = "Senha alterada com sucesso";
                    break;
                default:
                    user.addProperty(type, data);
                    message = "Dados atualizados com sucesso";
            }
            JsonObject reply = StubServer.status("success", message);
            reply.addProperty("data", type);
            return reply;
        });

        // {password, user_id, user_token}: the first password of an account made without one.
        server.on("set_password", request -> {
            JsonObject user = server.user(request);
            String password = StubServer.text(request, "password");
            if (user == null) {
                return StubServer.status("error", "Sessão inválida, entre novamente");
            }
            if (user.has("password_available") && user.get("password_available").getAsBoolean()) {
                return StubServer.status("error", "Sua conta já possui uma senha");
            }
            if (password == null || password.length() < 6) {
                return StubServer.status("error", "A senha deve ter no mínimo 6 caracteres");
            }
            user.addProperty("password", password);
            user.addProperty("password_available", true);
            return StubServer.status("success", "Senha definida com sucesso");
        });

        // {user_id, user_token, adult_content | extra_content: 1/0}: stores the user's setting.
        server.on("update_settings_user", request -> {
            JsonObject user = server.user(request);
            if (user == null) {
                return StubServer.status("error", "Sessão inválida, entre novamente");
            }
            for (String key : new String[]{"adult_content", "extra_content"}) {
                if (request.has(key)) {
                    user.addProperty(key, "1".equals(StubServer.text(request, key)));
                }
            }
            return StubServer.status("success", "Configurações salvas");
        });

        // {user_id, user_token} -> the user's subscriptions, split into active and inactive ones.
        server.on("subscription_history", request -> {
            JsonObject user = server.user(request);
            if (user == null) {
                return StubServer.status("error", "Sessão inválida, entre novamente");
            }
            JsonArray active = new JsonArray();
            JsonArray inactive = new JsonArray();
            for (JsonElement element : server.table("subscriptions")) {
                JsonObject row = element.getAsJsonObject();
                if (StubServer.text(user, "user_id").equals(StubServer.text(row, "user_id"))) {
                    JsonObject item = subscriptionItem(server, row);
                    ("1".equals(StubServer.text(item, "status")) ? active : inactive).add(item);
                }
            }
            JsonObject reply = StubServer.status("success", "");
            reply.add("active_subscription", active);
            reply.add("inactive_subscription", inactive);
            return reply;
        });

        // {user_id, user_token, coupon_code}: activates a coupon for the user's next purchase (the
        // price of check_value_payment); it never gives a plan.
        server.on("active_coupon", request -> {
            JsonObject user = server.user(request);
            if (user == null) {
                return StubServer.status("error", "Sessão inválida, entre novamente");
            }
            JsonObject coupon = coupon(server, StubServer.text(request, "coupon_code"));
            String error = couponError(coupon, null);
            if (error != null) {
                return StubServer.status("error", error);
            }
            for (JsonElement row : server.table("coupon_activations")) {
                if (StubServer.text(user, "user_id").equals(StubServer.text(row.getAsJsonObject(), "user_id"))
                        && StubServer.text(coupon, "coupon_id").equals(StubServer.text(row.getAsJsonObject(), "coupon_id"))) {
                    return StubServer.status("error", "Este cupom já foi ativado na sua conta");
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("user_id", StubServer.text(user, "user_id"));
            row.addProperty("coupon_id", StubServer.text(coupon, "coupon_id"));
            row.addProperty("time", System.currentTimeMillis() / 1000);
            server.table("coupon_activations").add(row);
            return StubServer.status("success", "Cupom ativado: " + StubServer.text(coupon, "percent")
                    + "% de desconto na próxima assinatura");
        });

        // {user_id, user_token, subscription_id}: cancels an active subscription of the user.
        server.on("cancel_subscription", request -> {
            JsonObject user = server.user(request);
            if (user == null) {
                return StubServer.status("error", "Sessão inválida, entre novamente");
            }
            JsonObject row = server.find("subscriptions", "subscription_id", StubServer.text(request, "subscription_id"));
            if (row == null || !StubServer.text(user, "user_id").equals(StubServer.text(row, "user_id"))) {
                return StubServer.status("error", "Assinatura não encontrada");
            }
            if (!"1".equals(StubServer.text(subscriptionItem(server, row), "status"))) {
                return StubServer.status("error", "Esta assinatura não está ativa");
            }
            row.addProperty("status", "cancelled");
            return StubServer.status("success", "Assinatura cancelada");
        });

        // {user_id, user_token, only?} -> the active plans; "only" ("PLUS,PREMIUM") keeps those types.
        server.on("all_package", request -> {
            if (server.user(request) == null) {
                return StubServer.status("error", "Sessão inválida, entre novamente");
            }
            String only = StubServer.text(request, "only");
            JsonArray packages = new JsonArray();
            for (JsonElement element : server.table("plans")) {
                JsonObject plan = element.getAsJsonObject();
                boolean asked = only == null || (',' + only.toLowerCase(Locale.ROOT).replace(" ", "") + ',')
                        .contains(',' + StubServer.text(plan, "type").toLowerCase(Locale.ROOT) + ',');
                if ("1".equals(StubServer.text(plan, "status")) && asked) {
                    packages.add(plan.deepCopy());
                }
            }
            JsonObject reply = StubServer.status("success", "");
            reply.add("package", packages);
            return reply;
        });

        // {plan_id, user_id} -> the payment methods offered for the plan.
        server.on("payment_settings", request -> {
            if (plan(server, StubServer.text(request, "plan_id")) == null) {
                return StubServer.status("error", "Plano não encontrado");
            }
            if (server.find("users", "user_id", StubServer.text(request, "user_id")) == null) {
                return StubServer.status("error", "Usuário não encontrado");
            }
            JsonObject reply = StubServer.status("success", "");
            reply.add("payment_settings_list", server.table("payment_methods").deepCopy());
            return reply;
        });

        // {plan_id, user_id, duration, displays, coupon_id} -> the price: total is the full price
        // (plan price plus the screens beyond those included, times the months), discount the
        // coupon's (coupon_id, else the one the user activated), subtotal what is paid.
        server.on("check_value_payment", request -> {
            JsonObject plan = plan(server, StubServer.text(request, "plan_id"));
            JsonObject user = server.find("users", "user_id", StubServer.text(request, "user_id"));
            if (plan == null || user == null) {
                return StubServer.status("error", plan == null ? "Plano não encontrado" : "Usuário não encontrado");
            }
            String error = priceError(plan, StubServer.text(request, "duration"), StubServer.text(request, "displays"));
            if (error != null) {
                return StubServer.status("error", error);
            }
            BigDecimal total = price(plan, StubServer.text(request, "duration"), StubServer.text(request, "displays"));
            String couponId = StubServer.text(request, "coupon_id");
            JsonObject coupon = couponId == null || "0".equals(couponId)
                    ? activatedCoupon(server, StubServer.text(user, "user_id"))
                    : server.find("coupons", "coupon_id", couponId);
            if (couponError(coupon, plan) != null) {
                if (couponId != null && !"0".equals(couponId)) {
                    return StubServer.status("error", couponError(coupon, plan));
                }
                coupon = null;
            }
            BigDecimal discount = coupon == null ? BigDecimal.ZERO.setScale(2)
                    : total.multiply(new BigDecimal(StubServer.text(coupon, "percent"))).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
            // The user's last quote: the payment page charges it when the choice is the same.
            JsonObject quote = new JsonObject();
            quote.addProperty("user_id", StubServer.text(user, "user_id"));
            quote.addProperty("plan_id", StubServer.text(plan, "plan_id"));
            quote.addProperty("duration", StubServer.text(request, "duration"));
            quote.addProperty("displays", StubServer.text(request, "displays"));
            quote.addProperty("amount", total.subtract(discount).toPlainString());
            server.table("quotes").remove(server.find("quotes", "user_id", StubServer.text(user, "user_id")));
            server.table("quotes").add(quote);
            JsonObject reply = StubServer.status("success", "");
            reply.addProperty("plan_name", StubServer.text(plan, "name"));
            reply.addProperty("total", total.toPlainString());
            reply.addProperty("discount", discount.toPlainString());
            reply.addProperty("subtotal", total.subtract(discount).toPlainString());
            return reply;
        });

        // {plan_id, user_id, code} -> the coupon's id when it holds for the plan.
        server.on("check_coupon", request -> {
            JsonObject plan = plan(server, StubServer.text(request, "plan_id"));
            if (plan == null) {
                return StubServer.status("error", "Plano não encontrado");
            }
            JsonObject coupon = coupon(server, StubServer.text(request, "code"));
            String error = couponError(coupon, plan);
            if (error != null) {
                return StubServer.status("error", error);
            }
            JsonObject reply = StubServer.status("success", "Cupom aplicado: " + StubServer.text(coupon, "percent") + "% de desconto");
            reply.addProperty("coupon_id", StubServer.text(coupon, "coupon_id"));
            reply.addProperty("amount", StubServer.text(coupon, "percent"));
            return reply;
        });

        // {user_id, user_token} -> the user's access token and the devices signed in to the account
        // (rows of "devices", recorded when a device signs in).
        server.on("device_list", request -> {
            JsonObject user = server.user(request);
            if (user == null) {
                return StubServer.status("error", "Sessão inválida, entre novamente");
            }
            JsonArray devices = new JsonArray();
            for (JsonElement element : server.table("devices")) {
                JsonObject row = element.getAsJsonObject();
                if (StubServer.text(user, "user_id").equals(StubServer.text(row, "user_id"))) {
                    JsonObject device = row.deepCopy();
                    device.remove("user_id");
                    devices.add(device);
                }
            }
            JsonObject reply = StubServer.status("success", "");
            reply.addProperty("token", StubServer.text(user, "token"));
            reply.add("devices", devices);
            return reply;
        });

        // {user_id, user_token, device_id}: signs the device out of the account and ends its
        // session (see check_user_information).
        server.on("device_logout", request -> {
            JsonObject user = server.user(request);
            if (user == null) {
                return StubServer.status("error", "Sessão inválida, entre novamente");
            }
            for (JsonElement element : server.table("devices")) {
                JsonObject row = element.getAsJsonObject();
                if (StubServer.text(user, "user_id").equals(StubServer.text(row, "user_id"))
                        && String.valueOf(StubServer.text(row, "device_id")).equalsIgnoreCase(StubServer.text(request, "device_id"))) {
                    server.table("devices").remove(row);
                    server.table("ended_sessions").add(row);
                    return StubServer.status("success", "Dispositivo desconectado");
                }
            }
            return StubServer.status("error", "Dispositivo não encontrado");
        });

        // GET payment?method&planid&userid&email&cpf&displays&duration: records a pending payment of
        // the price quoted last (coupon included) and shows it; the plan stays unpaid (no payment
        // provider here).
        server.page("payment", query -> {
            JsonObject plan = plan(server, query.get("planid"));
            JsonObject user = server.find("users", "user_id", query.get("userid"));
            JsonObject method = server.find("payment_methods", "slug", query.get("method"));
            String error = plan == null || user == null || method == null ? "Pagamento inválido"
                    : priceError(plan, query.get("duration"), query.get("displays"));
            if (error != null) {
                return page("Pagamento não iniciado", error);
            }
            BigDecimal amount = price(plan, query.get("duration"), query.get("displays"));
            JsonObject quote = server.find("quotes", "user_id", StubServer.text(user, "user_id"));
            if (quote != null && StubServer.text(plan, "plan_id").equals(StubServer.text(quote, "plan_id"))
                    && query.get("duration").equals(StubServer.text(quote, "duration"))
                    && query.get("displays").equals(StubServer.text(quote, "displays"))) {
                amount = new BigDecimal(StubServer.text(quote, "amount"));
            }
            JsonObject row = new JsonObject();
            row.addProperty("payment_id", server.nextId("payments", "payment_id"));
            row.addProperty("user_id", StubServer.text(user, "user_id"));
            row.addProperty("plan_id", StubServer.text(plan, "plan_id"));
            row.addProperty("method", query.get("method"));
            row.addProperty("email", query.get("email"));
            row.addProperty("cpf", query.get("cpf"));
            row.addProperty("displays", query.get("displays"));
            row.addProperty("duration", query.get("duration"));
            row.addProperty("amount", amount.toPlainString());
            row.addProperty("status", "pending");
            server.table("payments").add(row);
            return page("Pagamento pendente", "Plano " + StubServer.text(plan, "name") + " via " + StubServer.text(method, "name")
                    + ": R$ " + amount.toPlainString().replace('.', ',') + ". Aguardando a confirmação do pagamento.");
        });
    }

    /** Why a field value is refused, or null when it can be stored. */
    private static String check(StubServer server, JsonObject user, String type, String data) {
        if (data == null || data.isEmpty()) {
            return "Preencha todos os campos";
        }
        switch (type) {
            case "username":
                if (data.matches(".*\\s.*")) {
                    return "O nome de usuário não pode ter espaços";
                }
                return taken(server, user, "username", data) ? "Este nome de usuário já está em uso" : null;
            case "email":
                if (!EMAIL.matcher(data).matches()) {
                    return "E-mail inválido";
                }
                return taken(server, user, "email", data) ? "Este e-mail já está em uso" : null;
            case "date":
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                format.setLenient(false);
                try {
                    return format.parse(data).after(new Date()) ? "Data de nascimento inválida" : null;
                } catch (ParseException e) {
                    return "Data de nascimento inválida";
                }
            case "phone":
                return data.replaceAll("\\D", "").length() < 10 ? "Telefone inválido" : null;
            case "gender":
                return data.matches("[012]") ? null : "Gênero inválido";
            case "password":
                return data.length() < 6 ? "A senha deve ter no mínimo 6 caracteres" : null;
            case "disable":
                return null;
            default:
                return "Campo desconhecido";
        }
    }

    private static boolean taken(StubServer server, JsonObject user, String field, String value) {
        for (JsonElement row : server.table("users")) {
            JsonObject other = row.getAsJsonObject();
            if (other != user && value.equalsIgnoreCase(StubServer.text(other, field))) {
                return true;
            }
        }
        return false;
    }

    private static String genderLabel(String code) {
        return code != null && code.matches("[012]") ? GENDERS[Integer.parseInt(code)] : code;
    }

    /** A subscription row as the app lists it: status "1" while active and not expired. */
    private static JsonObject subscriptionItem(StubServer server, JsonObject row) {
        JsonObject plan = server.find("plans", "plan_id", StubServer.text(row, "plan_id"));
        long start = row.get("start_time").getAsLong() * 1000;
        long expire = row.get("expire_time").getAsLong() * 1000;
        boolean active = "active".equals(StubServer.text(row, "status")) && expire > System.currentTimeMillis();
        JsonObject item = new JsonObject();
        item.addProperty("subscription_id", StubServer.text(row, "subscription_id"));
        item.addProperty("plan_id", StubServer.text(row, "plan_id"));
        item.addProperty("plan_title", plan == null ? "" : StubServer.text(plan, "name"));
        item.addProperty("user_id", StubServer.text(row, "user_id"));
        item.addProperty("price_amount", plan == null ? "" : StubServer.text(plan, "price"));
        item.addProperty("start_date", new SimpleDateFormat("dd/MM/yyyy").format(new Date(start)));
        item.addProperty("expire_date", new SimpleDateFormat("dd/MM/yyyy").format(new Date(expire)));
        item.addProperty("payment_timestamp", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(start)));
        item.addProperty("status", active ? "1" : "0");
        return item;
    }

    /** An active plan by id, or null. */
    private static JsonObject plan(StubServer server, String planId) {
        JsonObject plan = server.find("plans", "plan_id", planId);
        return plan != null && "1".equals(StubServer.text(plan, "status")) ? plan : null;
    }

    /** Why a duration/screens choice can't be priced, or null. */
    private static String priceError(JsonObject plan, String duration, String displays) {
        if (duration == null || !duration.matches("[123]")) {
            return "Duração inválida";
        }
        if (displays == null || !displays.matches("\\d+") || Integer.parseInt(displays) < 1) {
            return "Número de telas inválido";
        }
        if (Integer.parseInt(displays) > Integer.parseInt(StubServer.text(plan, "screens_max"))) {
            return "O plano " + StubServer.text(plan, "name") + " permite no máximo " + StubServer.text(plan, "screens_max") + " telas";
        }
        return null;
    }

    /** The full price: (plan price + each screen beyond those included) times the months. */
    private static BigDecimal price(JsonObject plan, String duration, String displays) {
        int extra = Math.max(0, Integer.parseInt(displays) - Integer.parseInt(StubServer.text(plan, "screens")));
        return new BigDecimal(StubServer.text(plan, "price"))
                .add(new BigDecimal(StubServer.text(plan, "screens_price")).multiply(BigDecimal.valueOf(extra)))
                .multiply(BigDecimal.valueOf(MONTHS[Integer.parseInt(duration)])).setScale(2, RoundingMode.HALF_UP);
    }

    /** A coupon by its code (any case), or null. */
    private static JsonObject coupon(StubServer server, String code) {
        for (JsonElement row : server.table("coupons")) {
            if (code != null && code.trim().equalsIgnoreCase(StubServer.text(row.getAsJsonObject(), "code"))) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** Why the coupon can't be used (for the plan, when given), or null. */
    private static String couponError(JsonObject coupon, JsonObject plan) {
        if (coupon == null || !"1".equals(StubServer.text(coupon, "status"))) {
            return "Cupom inválido";
        }
        if (LocalDate.parse(StubServer.text(coupon, "expire_date")).isBefore(LocalDate.now())) {
            return "Cupom expirado";
        }
        String planId = StubServer.text(coupon, "plan_id");
        if (plan != null && planId != null && !planId.isEmpty() && !planId.equals(StubServer.text(plan, "plan_id"))) {
            return "Este cupom não vale para o plano " + StubServer.text(plan, "name");
        }
        return null;
    }

    /** The coupon the user activated last (active_coupon), or null. */
    private static JsonObject activatedCoupon(StubServer server, String userId) {
        JsonObject coupon = null;
        for (JsonElement row : server.table("coupon_activations")) {
            if (userId.equals(StubServer.text(row.getAsJsonObject(), "user_id"))) {
                coupon = server.find("coupons", "coupon_id", StubServer.text(row.getAsJsonObject(), "coupon_id"));
            }
        }
        return coupon;
    }

    private static String page(String title, String text) {
        return "<!DOCTYPE html><html lang=\"pt-BR\"><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + text.replace("<", "&lt;") + "</p></body></html>";
    }
}
