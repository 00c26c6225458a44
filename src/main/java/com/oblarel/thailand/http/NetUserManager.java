/*
 * Sends the account requests and keeps the stored access token in step with the server's answers.
 * login and requestLogout wrap the caller's listener in a SessionListener. Its onAnswer runs first
 * and saves or clears the token, and only then is the answer passed on, so the caller's listener
 * already sees the new token state. The other requests pass the listener straight to the inherited
 * get or post.
 */
package com.oblarel.thailand.http;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's requests: sign-in, logout and the profile. Sign-in keeps the token that the other
 * requests send; logout drops it once the server has let the token go (200) or no longer knows it
 * (401).
 */
public class NetUserManager extends BaseNetManager {

    public NetUserManager(Context context) {
        super(context);
    }

    public NetUserManager(Context context, String tag) {
        super(context, tag);
    }

    /** Signs in with an account's e-mail and password; the answer is the user with its token. */
    public void login(String email, String password, final HttpTask.EventListener listener, int requestId) {
        // The anonymous subclass only decides what to store; forwarding to the listener is done by
        // SessionListener.
        post("user/login/", requestId, new SessionListener(listener) {
            @Override
            void onAnswer(String result, int statusCode) throws JSONException {
                if (statusCode == 200) {
                    // The token sits one level down: the answer's access_token object holds an
                    // access_token string. When either is missing, null is stored in its place.
                    JSONObject token = new JSONObject(result).optJSONObject("access_token");
                    saveAccessToken(context, token == null ? null : token.optString("access_token", null));
                }
            }
        }, "email", email, "password", password);
    }

    public void requestLogout(HttpTask.EventListener listener, int requestId) {
        post("user/logout/", requestId, new SessionListener(listener) {
            @Override
            void onAnswer(String result, int statusCode) {
                // Any other status keeps the stored token.
                if (statusCode == 200 || statusCode == 401) {
                    saveAccessToken(context, null);
                }
            }
        });
    }

    public void requestUserInfo(long userNetId, HttpTask.EventListener listener, int requestId) {
        get("user/info/", requestId, listener, "user_id", userNetId);
    }

    /** Changes the signed-in user's e-mail; the answer is the updated profile. */
    public void changeEmail(String email, HttpTask.EventListener listener, int requestId) {
        // Sends only email; changeUsername uses the same path with only name, so each call changes
        // one field.
        post("user/update/", requestId, listener, "email", email);
    }

    /** Changes the signed-in user's name; the answer is the updated profile. */
    public void changeUsername(String userName, HttpTask.EventListener listener, int requestId) {
        post("user/update/", requestId, listener, "name", userName);
    }

    /** Passes everything on to the screen's listener after looking at the answer itself. */
    private abstract static class SessionListener implements HttpTask.EventListener {
        private final HttpTask.EventListener listener;

        SessionListener(HttpTask.EventListener listener) {
            this.listener = listener;
        }

        /**
         * Called for every status before the wrapped listener hears of the answer, so
         * implementations must check the status themselves.
         */
        abstract void onAnswer(String result, int statusCode) throws JSONException;

        @Override
        public void onStart(int requestId) {
            // The wrapped listener may be null; the token is still handled.
            if (listener != null) {
                listener.onStart(requestId);
            }
        }

        @Override
        public void onReturnBytes(byte[] result, int requestId, int statusCode) {
            if (listener != null) {
                listener.onReturnBytes(result, requestId, statusCode);
            }
        }

        @Override
        public void onReturnValues(String result, int requestId, int statusCode) {
            // A JSONException from onAnswer is swallowed so that the caller still gets the answer.
            try {
                onAnswer(result, statusCode);
            } catch (JSONException e) {
                // an unreadable sign-in answer keeps no token
            }
            if (listener != null) {
                listener.onReturnValues(result, requestId, statusCode);
            }
        }
    }
}
