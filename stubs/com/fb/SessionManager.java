package com.fb;

import com.facebook.Response;
import com.facebook.model.GraphObject;
import com.fb.listeners.OnLoginListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Facebook helper library's session. In place of Facebook's server it keeps a
 * small in-memory graph: lists of objects stored under paths such as "me/feed". Login always
 * succeeds on this device.
 */
public class SessionManager {

    private final Configuration configuration;
    private final Map<String, List<GraphObject>> graph = new HashMap<>();
    private boolean loggedIn;
    private int lastId;

    public SessionManager(Configuration configuration) {
        this.configuration = configuration;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public boolean isLogin() {
        return loggedIn;
    }

    public void login(OnLoginListener listener) {
        loggedIn = true;
        listener.onLogin();
    }

    /**
     * Stores the object at the end of the path's list under a new id, which is returned.
     */
    public String post(String path, GraphObject object) {
        String id = String.valueOf(++lastId);
        object.setProperty("id", id);
        List<GraphObject> objects = graph.get(path);
        if (objects == null) {
            objects = new ArrayList<>();
            graph.put(path, objects);
        }
        objects.add(object);
        return id;
    }

    /**
     * The objects stored under the path, in the order they were stored; none for an unknown path.
     */
    public Response request(String path) {
        List<GraphObject> objects = graph.get(path);
        return new Response(objects == null ? new ArrayList<GraphObject>() : new ArrayList<>(objects));
    }
}
