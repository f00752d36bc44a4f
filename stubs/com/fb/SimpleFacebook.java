package com.fb;

import android.app.Activity;

import com.facebook.model.GraphObject;
import com.fb.entities.Feed;
import com.fb.entities.Profile;
import com.fb.listeners.OnFriendsListener;
import com.fb.listeners.OnLoginListener;
import com.fb.listeners.OnPublishListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook helper library's entry point. Nothing reaches Facebook: each activity
 * that asks for an instance gets a new session with its own in-memory graph (see SessionManager).
 */
public class SimpleFacebook {

    private static SimpleFacebook instance;
    private final SessionManager sessionManager;

    private SimpleFacebook(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    public static SimpleFacebook getInstance(Activity activity) {
        instance = new SimpleFacebook(new SessionManager(new Configuration(null)));
        return instance;
    }

    public static SimpleFacebook getInstance() {
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public boolean isLogin() {
        return sessionManager.isLogin();
    }

    public void login(OnLoginListener listener) {
        sessionManager.login(listener);
    }

    /**
     * Answers with the profiles stored under me/friends.
     */
    public void getFriends(OnFriendsListener listener) {
        List<Profile> friends = new ArrayList<>();
        for (GraphObject friend : sessionManager.request("me/friends").getGraphObjectList())
            friends.add(Profile.create(friend));
        listener.onComplete(friends);
    }

    /**
     * Stores the feed's fields under me/feed and answers with the new entry's id.
     */
    public void publish(Feed feed, boolean withDialog, OnPublishListener listener) {
        listener.onComplete(sessionManager.post("me/feed", feed.getGraphObject()));
    }
}
