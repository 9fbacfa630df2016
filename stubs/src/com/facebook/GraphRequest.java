// Stand-in for com.facebook.GraphRequest (Facebook SDK; the Graph service is not reachable here):
// the "me" request answers from the stand-in token's own user.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Parameters such as fields are ignored: the reply is built on the main looper from the
     * token's user id, where the Facebook SDK asks the Graph service.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                if (accessToken != null) {
                    try {
                        String id = accessToken.getUserId();
                        me = new JSONObject().put("id", id)
                                .put("name", "Facebook User " + id.substring(Math.max(0, id.length() - 4)))
                                .put("email", "fb" + id + "@example.com");
                    } catch (JSONException e) {
                        throw new FacebookException("me", e);
                    }
                }
                if (callback != null) {
                    callback.onCompleted(me, new GraphResponse(GraphRequest.this, me));
                }
            }
        });
    }
}
