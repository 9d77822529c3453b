/*
 * Builds the three app-wide managers once, in onCreate; screens reach them by casting
 * getApplicationContext() to this class.
 */
package com.wellaren.context;

import android.app.Application;

import com.wellaren.manager.ConfigManager;
import com.wellaren.manager.ForumCookieStore;
import com.wellaren.manager.ForumDataManager;

public class ApplicationContext extends Application {
    public ConfigManager configManager;
    public ForumCookieStore forumCookieStore;
    public ForumDataManager forumDataManager;

    @Override
    public void onCreate() {
        super.onCreate();
        configManager = new ConfigManager(this);
        forumCookieStore = new ForumCookieStore(this);
        // Made last because it needs both the config's forum modules and the cookie store.
        forumDataManager = new ForumDataManager(configManager, forumCookieStore);
    }
}
