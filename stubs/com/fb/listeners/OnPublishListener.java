package com.fb.listeners;

/**
 * Stand-in for the Facebook helper library's publish listener; onComplete gets the new post's id.
 */
public interface OnPublishListener {

    void onComplete(String response);

    void onException(Throwable throwable);

    void onFail(String reason);
}
