/*
 * Fetches the story objects of one type from the Graph API and turns each returned GraphObject
 * into a Story.StoryObject. The request path joins the target from GetAction, the configured
 * namespace and the name given to setObjectName, so setObjectName must be called before the
 * request runs; otherwise the path ends in the text "null".
 */
package com.fb.actions;

import com.facebook.Response;
import com.facebook.model.GraphObject;
import com.fb.SessionManager;
import com.fb.entities.Story;
import com.fb.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GetStoryObjectsAction extends GetAction<List<Story.StoryObject>> {

    private String mObjectName;

    public GetStoryObjectsAction(SessionManager sessionManager) {
        super(sessionManager);
    }

    public void setObjectName(String name) {
        mObjectName = name;
    }

    @Override
    protected String getGraphPath() {
        String namespace = configuration.getNamespace();
        return getTarget() + "/objects/" + namespace + ":" + mObjectName;
    }

    @Override
    protected List<Story.StoryObject> processResponse(Response response) {
        // Get objects from response and convert them into StoryObject
        List<GraphObject> graphObjects = Utils.typedListFromResponse(response, GraphObject.class);
        // Presized to the response count; the loop keeps the response order, and an empty response
        // gives an empty list.
        List<Story.StoryObject> storyObjects = new ArrayList<>(graphObjects.size());
        for (GraphObject graphObject : graphObjects) {
            Story.StoryObject storyObject = Story.StoryObject.create(graphObject);
            storyObjects.add(storyObject);
        }
        return storyObjects;
    }
}
