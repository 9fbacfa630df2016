/*
 * Builds the Retrofit client for the chat room server and hands out its generated API. initialize
 * must run before getChatRoomApi, which returns null until then; each call builds a new OkHttp
 * client and replaces the API. Every callback is posted to the main looper, and Gson decodes the
 * bodies into the room models or leaves them as JsonObject.
 */
package com.mingle.chatroom.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.mingle.chatroom.models.ChatPost;
import com.mingle.chatroom.models.ResponseChat;
import com.mingle.chatroom.models.Room;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * REST client of the chat room server. Its base URL is the setting chatroom.api.url; the paths are
 * relative, so a base URL with a path prefix is kept.
 */
public class ChatRoomRetrofitHelper {
    /**
     * Null until initialize runs.
     */
    private ChatRoomApi chatRoomApi;

    public interface ChatRoomApi {
        @POST("users")
        Call<JsonObject> registerRoomAccount(@Body Map<String, Object> params);

        @GET("rooms")
        Call<ArrayList<Room>> getRoomList(@QueryMap Map<String, Object> params);

        /**
         * The raw Map bodies are written as JSON objects by the Gson converter.
         */
        @POST("rooms/{room_id}/join")
        Call<JsonObject> newJoinRoom(@Path("room_id") int roomId, @Body Map params);

        /**
         * A Void call keeps no body: on success APIResponseCallback receives a null result, so
         * only the status counts.
         */
        @POST("rooms/{room_id}/enter")
        Call<Void> requestEnterRoom(@Path("room_id") int roomId, @Body Map params);

        @POST("rooms/{room_id}/leave")
        Call<Void> requestLeaveRoom(@Path("room_id") int roomId, @Body Map params);

        @GET("rooms/{room_id}/posts")
        Call<List<ChatPost>> loadChatPosts(@Path("room_id") int roomId, @QueryMap Map<String, Object> params);

        @POST("rooms/{room_id}/posts")
        Call<ResponseChat> submitChatPost(@Path("room_id") int roomId, @Body Map params);

        @POST("rooms/{room_id}/mute")
        Call<Void> muteUser(@Path("room_id") int roomId, @Body Map params);

        @GET("server_time")
        Call<JsonObject> getServerTime();
    }

    public void initialize() {
        // Connecting and each read may each take up to 30 seconds before the call fails into
        // onFailure.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(30L, TimeUnit.SECONDS)
                .connectTimeout(30L, TimeUnit.SECONDS)
                .build();
        // Callbacks run on the main thread (the screens touch their views there).
        final Handler mainThread = new Handler(Looper.getMainLooper());
        chatRoomApi = new Retrofit.Builder()
                .client(client)
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        // Handler.post queues the callback on the main looper; it never runs
                        // inline, even when the call completes on the main thread.
                        mainThread.post(command);
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(System.getProperty("chatroom.api.url", "https://chatroom.example/"))
                .build()
                .create(ChatRoomApi.class);
    }

    public ChatRoomApi getChatRoomApi() {
        return chatRoomApi;
    }
}
