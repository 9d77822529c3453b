package com.wellaren.data.forum;

/**
 * One forum module's account: its forum, the forum's settings, the signed-in user and the session.
 */
public final class ForumAccount {
    public final long moduleId;
    public final String forumUrl;
    /** The forum's settings; null until loaded. */
    public Config config;
    /** The signed-in member; null for a guest. */
    public User user;
    /** The session cookie value in use; null until the session is initialised. */
    public String session;

    public ForumAccount(long moduleId, String forumUrl) {
        this.moduleId = moduleId;
        this.forumUrl = forumUrl;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isRestricted() {
        return user != null && user.restricted;
    }

    public boolean isGuestSearchAllowed() {
        return config != null && "1".equals(config.allowGuestSearch);
    }

    public boolean supportsMessages() {
        return config != null && "1".equals(config.supportsMessages);
    }

    public boolean supportsConversations() {
        return config != null && "1".equals(config.supportsConversations);
    }

    /** Flags are "1" or "0", as the forum sends them. */
    public static final class Config {
        public String allowSignUp;
        public String allowGuestMembers;
        public String allowGuestSearch;
        public String supportsMessages;
        public String supportsConversations;
    }

    public static final class User {
        public long userId;
        public String userName;
        public String avatarUrl;
        public boolean restricted;
    }
}
