// Stand-in for com.facebook.GraphResponse (Facebook SDK).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final GraphRequest request;
    private final JSONObject object;

    GraphResponse(GraphRequest request, JSONObject object) {
        this.request = request;
        this.object = object;
    }

    public GraphRequest getRequest() {
        return request;
    }

    public JSONObject getJSONObject() {
        return object;
    }
}
