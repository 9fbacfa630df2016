/*
 * Handles a server reply carrying a "server_time" string. It passes that value, with the server
 * time, user id and token captured at construction, to User.isTemporarilyBanned, and shows the
 * activity's kick dialog with the same four values when that check returns true. Replies without a
 * body or field, and failed calls, do nothing.
 */
package com.mingle.twine.activities;

import com.google.gson.JsonObject;
import com.mingle.twine.models.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ServerTimeCallback implements Callback<JsonObject> {
    final JoinedRoomActivity activity;
    final long serverTime;

    final String userId;

    final String token;

    ServerTimeCallback(JoinedRoomActivity activity, long serverTime, String userId, String token) {
        this.activity = activity;
        this.serverTime = serverTime;
        this.userId = userId;
        this.token = token;
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        if (response.body() != null && response.body().has("server_time")) {
            String strServerTime = response.body().get("server_time").getAsString();
            if (User.isTemporarilyBanned(strServerTime, serverTime, userId, token)) {
                activity.showKickDialog(strServerTime, serverTime, userId, token);
            }
        }
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {

    }
}
