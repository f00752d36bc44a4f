package com.fb.utils;

import com.facebook.Response;
import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook helper library's utilities.
 */
public class Utils {

    /**
     * The response's graph objects as the given type, in response order.
     */
    public static <T extends GraphObject> List<T> typedListFromResponse(Response response, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (GraphObject graphObject : response.getGraphObjectList())
            list.add(type.cast(graphObject));
        return list;
    }
}
