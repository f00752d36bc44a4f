package com.fb.listeners;

import com.fb.entities.Profile;

import java.util.List;

/**
 * Stand-in for the Facebook helper library's friends listener.
 */
public interface OnFriendsListener {

    void onComplete(List<Profile> friends);
}
