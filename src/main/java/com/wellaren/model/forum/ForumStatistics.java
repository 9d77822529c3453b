package com.wellaren.model.forum;

/** The forum's figures; one the forum does not report stays null. */
public final class ForumStatistics {
    public Long totalThreads;
    public Long totalPosts;
    public Long totalMembers;
    public Long activeMembers;
    public Long totalOnline;
    public Long guestOnline;
}
