package com.wellaren.manager;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

/**
 * The app's settings, read from the asset config.json.
 */
public final class ConfigManager {
    public Config config;

    public ConfigManager(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open("config.json"), "UTF-8")) {
            config = new Gson().fromJson(reader, Config.class);
        } catch (IOException ex) {
            throw new IllegalStateException("config.json cannot be read", ex);
        }
    }

    public static final class Config {
        /** "DARK" selects the dark layouts; anything else the light ones. */
        public String PrimaryBgColor;
        /** The action bar colour, as Color.parseColor reads it. */
        public String ActionBarBgColor;
        public List<ForumModule> forumModules;
    }

    public static final class ForumModule {
        public long id;
        public String forumUrl;
    }
}
