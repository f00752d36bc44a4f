package com.fb.actions;

import com.facebook.Response;
import com.fb.Configuration;
import com.fb.SessionManager;

/**
 * Stand-in for the Facebook helper library's read action: execute reads the action's graph path
 * from the session's in-memory graph and hands the response to processResponse.
 */
public abstract class GetAction<T> {

    protected final SessionManager sessionManager;
    protected final Configuration configuration;

    public GetAction(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
        this.configuration = sessionManager.getConfiguration();
    }

    protected String getTarget() {
        return "me";
    }

    protected abstract String getGraphPath();

    protected abstract T processResponse(Response response);

    public T execute() {
        return processResponse(sessionManager.request(getGraphPath()));
    }
}
