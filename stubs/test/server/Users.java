/*
 * Part of the stand-in for the app's server (see Server): sign-in with a stored account of
 * users.json, logout and the signed-in user's profile.
 */
package server;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

final class Users {

    private Users() {
    }

    static void register(Server server) {
        server.register("/user/login/", Users::login);
        server.register("/user/logout/", Users::logout);
        server.register("/user/info/", Users::info);
    }

    /** POST email, password: the account with its new token, or 401. */
    static void login(Request request) throws IOException {
        String email = request.param("email");
        String password = request.param("password");
        if (email == null || password == null) {
            request.error(400, "email and password required");
            return;
        }
        for (Object o : request.server.data("users").getJSONArray("accounts")) {
            JSONObject account = (JSONObject) o;
            if (email.equalsIgnoreCase(account.getString("email")) && password.equals(account.getString("password"))) {
                JSONObject token = new JSONObject();
                token.put("access_token", request.server.signIn(account));
                token.put("token_type", "Bearer");
                token.put("expires_in", 30L * 24 * 3600);
                JSONObject user = profile(request, account);
                user.put("access_token", token);
                request.json(user);
                return;
            }
        }
        request.error(401, "wrong e-mail or password");
    }

    /** POST, signed in: ends the session. */
    static void logout(Request request) throws IOException {
        if (request.requireUser() != null) {
            request.server.signOut(request.token());
            request.json(new JSONObject());
        }
    }

    /** GET user_id, signed in as that user: the profile. */
    static void info(Request request) throws IOException {
        JSONObject user = request.requireUser();
        if (user == null) {
            return;
        }
        if (request.longParam("user_id", -1) != user.getLongValue("id")) {
            request.error(403, "another user's profile");
            return;
        }
        request.json(profile(request, user));
    }

    /** The account as the app sees it: no password, image paths made full URLs. */
    static JSONObject profile(Request request, JSONObject account) {
        JSONObject user = (JSONObject) account.clone();
        user.remove("password");
        for (String key : new String[] {"cover", "avatar_s", "avatar_m", "avatar_l"}) {
            if (user.getString(key) != null) {
                user.put(key, request.url(user.getString(key)));
            }
        }
        return user;
    }
}
