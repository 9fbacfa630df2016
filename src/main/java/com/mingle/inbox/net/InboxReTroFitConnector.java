/*
 * Builds a Retrofit client for the inbox web API and hands out its generated InboxApi. connect
 * must run before getApi returns anything but null. Each connect builds a new Gson, OkHttpClient
 * and Retrofit and replaces both fields. A request goes from an InboxApi method through the
 * logging interceptor to the base URL read from the inbox.api.url system property. JSON bodies and
 * responses pass through Gson with snake_case naming, and callbacks of enqueued calls are handed
 * to MainThreadExecutor.
 */
package com.mingle.inbox.net;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.DateTypeAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import com.mingle.inbox.model.InboxBasicUser;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxConversationStatus;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.request.InboxCreateUserRequest;
import com.mingle.inbox.model.request.InboxMessageRequest;
import com.mingle.inbox.model.response.InboxCreateUserResponse;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Retrofit connector for the inbox web API.
 */
public class InboxReTroFitConnector {
    private Retrofit retrofit;
    /**
     * Null until connect runs; a caller holding an earlier instance keeps using the previous
     * client after another connect.
     */
    private InboxApi api;


    public interface InboxApi {

        @Headers({
                "Content-type: application/json",
                "Authorization: Token token=\"YOUR_API_TOKEN\""
        })
        @POST("/users")
        Call<InboxCreateUserResponse> createInboxUser(@Body InboxCreateUserRequest s, @QueryMap Map<String, String> options);

        /**
         * conversationId fills {conversation_id}; for example 42 requests /conversations/42.
         */
        @Headers({
                "Content-type: application/json",
                "Authorization: Token token=\"YOUR_API_TOKEN\""
        })
        @GET("/conversations/{conversation_id}")
        Call<InboxConversation> getConversationInfo(@Path("conversation_id") int conversationId, @QueryMap Map<String, String> options);


        /**
         * There is no path parameter, so which conversation and which messages come back depends
         * only on the query options.
         */
        @Headers({
                "Content-type: application/json",
                "Authorization: Token token=\"YOUR_API_TOKEN\""
        })
        @GET("/messages")
        Call<ArrayList<InboxMessage>> getMoreMessageOfConversation(@QueryMap Map<String, String> options);

        @Headers({
                "Content-type: application/json",
                "Authorization: Token token=\"YOUR_API_TOKEN\""
        })
        @GET("/conversations")
        Call<ArrayList<InboxConversation>> loadLatestConversations(@QueryMap Map<String, String> options);


        /**
         * Same GET /conversations as loadLatestConversations; only the query options the caller
         * passes make the two requests differ.
         */
        @Headers({
                "Content-type: application/json",
                "Authorization: Token token=\"YOUR_API_TOKEN\""
        })
        @GET("/conversations")
        Call<ArrayList<InboxConversation>> loadOlderConversation(@QueryMap Map<String, String> options);


        @Headers({
                "Content-type: application/json",
                "Authorization: Token token=\"YOUR_API_TOKEN\""
        })
        @POST("/messages")
        Call<InboxMessage> sendConversationMessage(@Body InboxMessageRequest s, @QueryMap Map<String, String> options);



        /**
         * Gson writes the raw Map as a JSON object of its entries; with Void only the response
         * status reaches the caller.
         */
        @Headers({
                "Content-type: application/json",
                "Authorization: Token token=\"YOUR_API_TOKEN\""
        })
        @POST("/conversations/{conversation_id}/join")
        Call<Void> joinConversation(@Path("conversation_id") int conversationId,  @Body Map map, @QueryMap Map<String, String> options);


        /**
         * The body comes first in the signature, but Retrofit binds by annotation, so sendableId
         * still fills {conversation_id}.
         */
        @Headers({
                "Content-type: application/json",
                "Authorization: Token token=\"YOUR_API_TOKEN\""
        })
        @PUT("/conversations/{conversation_id}/mark_as_read")
        Call<Void> updateConversationStatus(@Body InboxConversationStatus status, @Path("conversation_id") int sendableId, @QueryMap Map<String, String> options);


        @Headers({
                "Content-type: application/json",
                "Authorization: Token token=\"YOUR_API_TOKEN\""
        })
        @POST("/conversations/{conversation_id}/leave")
        Call<Void> leaveConversation(@Path("conversation_id") int sendableId, @Body Map map, @QueryMap Map<String, String> options);

        /**
         * Sends no body; the message id and query options carry the whole request.
         */
        @Headers({
                "Content-type: application/json",
                "Authorization: Token token=\"YOUR_API_TOKEN\""
        })
        @POST("/messages/{message_id}/seen")
        Call<Void> sendReadFlashMessage(@Path("message_id") int messageId, @QueryMap Map<String, String> options);


        @Headers({
                "Content-type: application/json",
                "Authorization: Token token=\"YOUR_API_TOKEN\""
        })
        @GET("/messages/{message_id}/broadcast")
        Call<Void> requestBroadcastNewMessage(@Path("message_id") int messageId, @QueryMap Map<String,String> options);



        @Headers({
                "Content-type: application/json",
                "Authorization: Token token=\"YOUR_API_TOKEN\""
        })
        @GET(" /users/{user_id}/blocked_users")
        Call<ArrayList<InboxBasicUser>> loadBlockedUsers(@Path("user_id") int selfUserId, @QueryMap Map<String, String> options);

        @DELETE("/conversations/{conversation_id}")
        @Headers({
                "Content-type: application/json",
                "Authorization: Token token=\"YOUR_API_TOKEN\""
        })
        Call<Void> deleteConversationMessages(@Path("conversation_id") int sendableId, @QueryMap Map<String, String> options);


        /**
         * Same POST /messages as sendConversationMessage; only what callers put in the body and
         * options sets them apart.
         */
        @Headers({
                "Content-type: application/json",
                "Authorization: Token token=\"YOUR_API_TOKEN\""
        })
        @POST("/messages")
        Call<InboxMessage> requestNewConversation(@Body InboxMessageRequest s, @QueryMap Map<String, String> options);




    }

    public InboxApi getApi() {
        return api;
    }


    public void connect()
    {

        // LOWER_CASE_WITH_UNDERSCORES maps a field such as lastActivityAt to last_activity_at;
        // fields already in snake_case, as in the request and response models, keep their names.
        final Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(Date.class, new DateTypeAdapter())
                .create();

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BASIC keeps the authorization header and message bodies out of the log
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);


        // As an application interceptor the logger sees each call once, as the app issued it,
        // rather than each redirect or retry.
        final OkHttpClient okClient = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();

        // Retrofit throws IllegalArgumentException here if the inbox.api.url property, or its
        // built-in default, is not a valid HTTP or HTTPS URL. callbackExecutor decides where the
        // Callback methods of enqueued calls run.
        retrofit = new Retrofit.Builder()
                .client(okClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor(new com.mingle.global.util.MainThreadExecutor())
                .baseUrl(System.getProperty("inbox.api.url", "https://inbox.example"))
                .build();

        // Returns a dynamic proxy; Retrofit checks each method's annotations when that method is
        // first invoked, not here.
        api = retrofit.create(InboxApi.class);
    }
}
