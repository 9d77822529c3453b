/*
 * Stores each module's cookie name and value as two SharedPreferences strings keyed by module id;
 * for module 1 these are key_1 and value_1. ForumDataManager reads them when it opens a session.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumAccount;

/**
 * Keeps one session cookie pair per forum account, so that a signed-in session survives a restart.
 */
public final class ForumCookieStore {
    private final SharedPreferences preferences;

    public ForumCookieStore(Context context) {
        preferences = context.getSharedPreferences("forum_cookies", Context.MODE_PRIVATE);
    }

    public String getCookieKey(ForumAccount account) {
        // Null when nothing is stored for this module.
        return preferences.getString("key_" + account.moduleId, null);
    }

    public String getCookieValue(ForumAccount account) {
        return preferences.getString("value_" + account.moduleId, null);
    }

    public void setCookieKey(ForumAccount account, String key) {
        put("key_" + account.moduleId, key);
    }

    public void setCookieValue(ForumAccount account, String value) {
        put("value_" + account.moduleId, value);
    }

    // A null value removes the entry.
    private void put(String name, String value) {
        if (value == null) {
            // apply() updates the in-memory preferences at once and writes to disk later, so a
            // read right after sees the change.
            preferences.edit().remove(name).apply();
        } else {
            preferences.edit().putString(name, value).apply();
        }
    }
}
