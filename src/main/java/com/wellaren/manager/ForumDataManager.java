/*
 * Keeps one ForumAccount per module id, made on first use from the config's forum modules, and
 * talks to the forums over HTTP. Every call goes through request, which appends a path to the
 * account's forumUrl, sends the held cookie pair and parses the answer as a Result whose data has
 * the caller's class. initialize chains the steps for a module: it settles the cookie pair, then
 * fills the account's config, user and session, in that order.
 */
package com.wellaren.manager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.util.ErrorLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The forum accounts, one per module id, and the requests made to their forums. Every answer is a
 * JSON Result; the session cookie pair held here is sent with each request.
 */
public final class ForumDataManager {
    /**
     * One pair for the whole manager, not one per module: once any module sets it, every request
     * sends it and initialize skips the store for other modules.
     */
    public String cookieKey;
    public String cookieValue;
    private final ConfigManager configManager;
    private final ForumCookieStore cookieStore;
    private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();
    private final Gson gson = new Gson();

    public ForumDataManager(ConfigManager configManager, ForumCookieStore cookieStore) {
        this.configManager = configManager;
        this.cookieStore = cookieStore;
    }

    /**
     * Synchronized so that two threads asking for an unseen id get the same account.
     */
    public synchronized ForumAccount getForumAccount(long moduleId) {
        ForumAccount account = accounts.get(moduleId);
        if (account == null) {
            String forumUrl = null;
            // With no break, the last matching module wins; no match leaves forumUrl null, and
            // request then fails with MalformedURLException, an IOException.
            for (ConfigManager.ForumModule module : configManager.config.forumModules) {
                if (module.id == moduleId) {
                    forumUrl = module.forumUrl;
                }
            }
            account = new ForumAccount(moduleId, forumUrl);
            accounts.put(moduleId, account);
        }
        return account;
    }

    public boolean hasCookies() {
        return cookieKey != null && cookieValue != null;
    }

    public void setCookies(String key, String value) {
        cookieKey = key;
        cookieValue = value;
    }

    public void loadForumConfig(long moduleId) throws IOException {
        Result<ForumAccount.Config> result = request(moduleId, "GET", "config", ForumAccount.Config.class);
        getForumAccount(moduleId).config = result.data;
    }

    /** Loads the member of the current session; a guest's session leaves the user null. */
    public void loadUser(long moduleId) throws IOException {
        Result<ForumAccount.User> result = request(moduleId, "GET", "user", ForumAccount.User.class);
        // A failed answer also clears a user loaded earlier.
        getForumAccount(moduleId).user = result.success ? result.data : null;
    }

    /** Opens the account's session: the stored cookie pair, else a new guest session; then config and user. */
    public void initialize(long moduleId) throws IOException {
        ForumAccount account = getForumAccount(moduleId);
        // A store holding only one of the two values leaves hasCookies false, so a new session is
        // opened below.
        if (!hasCookies()) {
            setCookies(cookieStore.getCookieKey(account), cookieStore.getCookieValue(account));
        }
        if (!hasCookies()) {
            Result<Session> result = request(moduleId, "POST", "session", Session.class);
            setCookies(result.data.cookieKey, result.data.cookieValue);
        }
        // Runs after the pair is settled, since request sends it and the forum answers for that
        // session.
        loadForumConfig(moduleId);
        loadUser(moduleId);
        // Set last, so an IOException from either load leaves session as it was.
        account.session = cookieValue;
    }

    public Result<ForumStatistics> getStatistics(long moduleId) throws IOException {
        return request(moduleId, "GET", "statistics", ForumStatistics.class);
    }

    /** Ends the session on the forum; true when the forum answers that it did. */
    public boolean signOut(long moduleId) {
        // Cleared before the request, so the session is dropped even when the forum can't be
        // reached; the cookie pair and store are untouched here.
        getForumAccount(moduleId).session = null;
        try {
            return request(moduleId, "POST", "signout", Object.class).success;
        } catch (IOException ex) {
            ErrorLogger.log(ex);
            return false;
        }
    }

    private <T> Result<T> request(long moduleId, String method, String path, Class<T> dataClass) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(getForumAccount(moduleId).forumUrl + path).openConnection();
        try {
            connection.setRequestMethod(method);
            // A connect or read timeout reaches the caller as an IOException.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            if (hasCookies()) {
                connection.setRequestProperty("Cookie", cookieKey + "=" + cookieValue);
            }
            // An error answer carries its Result (with the forum's message) in the error stream.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            // getErrorStream is null when an error answer has no body; that case becomes an
            // IOException naming status and path, e.g. HTTP 502 from statistics.
            if (in == null) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + path);
            }
            // Result<dataClass>, so Gson fills data as that class, e.g. ForumStatistics, rather
            // than as a generic map.
            Type type = TypeToken.getParameterized(Result.class, dataClass).getType();
            try (Reader reader = new InputStreamReader(in, "UTF-8")) {
                return gson.fromJson(reader, type);
            }
        } finally {
            connection.disconnect();
        }
    }

    public static class Result<T> {
        public boolean success;
        public T data;
        public String message;
    }

    /**
     * Read only by initialize, which takes the new cookie pair from the session call's data.
     */
    private static final class Session {
        String cookieKey;
        String cookieValue;
    }
}
