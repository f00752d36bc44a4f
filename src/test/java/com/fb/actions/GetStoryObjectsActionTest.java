/*
 * Posts two objects to the dish path of a SessionManager, then checks that GetStoryObjectsAction
 * builds its graph path from the namespace and the object name. It also checks that the action
 * returns the stored objects wrapped as story objects, in the order they were posted.
 */
package com.fb.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.model.GraphObject;
import com.fb.Configuration;
import com.fb.SessionManager;
import com.fb.entities.Story;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

public class GetStoryObjectsActionTest {

    /**
     * The namespace "app" supplies the "app:" prefix seen in every path below.
     */
    private final SessionManager session = new SessionManager(new Configuration("app"));
    /**
     * Two distinct instances, so assertSame can check identity rather than equality.
     */
    private final GraphObject first = new GraphObject(), second = new GraphObject();

    @Before
    public void storeTwoDishes() {
        session.post("me/objects/app:dish", first);
        session.post("me/objects/app:dish", second);
    }

    @Test
    public void namedObjectsComeBackInStoredOrder() {
        GetStoryObjectsAction action = new GetStoryObjectsAction(session);
        action.setObjectName("dish");
        assertEquals("me/objects/app:dish", action.getGraphPath());
        List<Story.StoryObject> objects = action.execute();
        assertEquals(2, objects.size());
        assertSame(first, objects.get(0).getGraphObject());
        assertSame(second, objects.get(1).getGraphObject());
    }

    @Test
    public void withoutANameThePathEndsInNullAndNothingComesBack() {
        GetStoryObjectsAction action = new GetStoryObjectsAction(session);
        // An unset name is joined as the text "null", which gives a path nothing was posted to.
        assertEquals("me/objects/app:null", action.getGraphPath());
        assertTrue(action.execute().isEmpty());
    }
}
