package com.mingle.chatroom;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A Retrofit callback that reports a chat room call as one success flag and its result.
 */
public abstract class APIResponseCallback<T> implements Callback<T> {

    /**
     * success is true only for a 2xx response; when false, the result's data is a message String
     * or null, never a body.
     */
    public abstract void onCompleted(boolean success, APICallResult result);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onCompleted(true, new APICallResult(response.body()));
        } else {
            onCompleted(false, new APICallResult(errorMessage(response)));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Network or conversion failures end here; getMessage() may be null.
        onCompleted(false, new APICallResult(t.getMessage()));
    }

    /** The "message" of a JSON error body, else the HTTP status text. */
    public static String errorMessage(Response<?> response) {
        try {
            // A missing error body, a body that is not a JSON object, or a non-text "message" all
            // fall back to the status text.
            JsonObject body = new JsonParser().parse(response.errorBody().string()).getAsJsonObject();
            if (body.has("message")) {
                return body.get("message").getAsString();
            }
        } catch (Exception ignored) {
        }
        return response.message();
    }
}
