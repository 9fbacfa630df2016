/*
 * Builds one Retrofit client and exposes the typed endpoint interface it generates. init must run
 * first. It sets up Gson with snake_case field names and a Date adapter, and an OkHttp client with
 * 30-second connect and read timeouts. It also sets a callback executor before creating TwineApi;
 * until then getTwineApi returns null and getErrorMessage has no Retrofit to use. Each TwineApi
 * method maps to one HTTP request: @Path fills URL segments, @QueryMap adds query parameters, and
 * @Body is serialized to JSON by the same Gson.
 */
package com.mingle.twine.net;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.mingle.inbox.model.InboxBasicUser;
import com.mingle.twine.models.Charm;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.Onboarding;
import com.mingle.twine.models.User;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.UserVideo;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.models.requests.FBAuthentication;
import com.mingle.twine.models.requests.GetInboxUsersProfile;
import com.mingle.twine.models.requests.GetUsersProfile;
import com.mingle.twine.models.requests.Media;
import com.mingle.twine.models.requests.PushNotification;
import com.mingle.twine.models.requests.Register;
import com.mingle.twine.models.requests.SMSAuthentication;
import com.mingle.twine.models.requests.TwineLocation;
import com.mingle.twine.models.requests.UpdateFeedSearchHidden;
import com.mingle.twine.models.requests.UpdateUserSetting;
import com.mingle.twine.models.requests.verify.TwineFeedback;
import com.mingle.twine.models.requests.verify.VerifyFacebook;
import com.mingle.twine.models.response.ConfirmKey;
import com.mingle.twine.models.response.Voted;
import com.mingle.twine.models.response.charm.CharmUnViewedCount;
import com.mingle.twine.models.response.verify.VerifyGlobalUsername;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Converter;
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

public class RetrofitHelper {
    private Retrofit retrofit;
    private TwineApi twineApi;

    public RetrofitHelper(){ }

    /**
     * Returns null until init has run.
     */
    public TwineApi getTwineApi(){ return twineApi; }

    public void init() {
        // LOWER_CASE_WITH_UNDERSCORES maps a Java field inboxUserId to inbox_user_id in both
        // directions; fields already in snake_case, such as device_id, keep their names.
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(Date.class, new com.google.gson.internal.bind.DateTypeAdapter())
                .create();

        // Requests carry auth tokens, so their contents are kept out of the log.
        HttpLoggingInterceptor mLoggingInterceptor = new HttpLoggingInterceptor();
        mLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        // The write timeout stays at OkHttp's default, and a connect or read that takes longer
        // than 30 seconds fails the call with an IOException.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(30L, TimeUnit.SECONDS)
                .connectTimeout(30L, TimeUnit.SECONDS)
                .addInterceptor(mLoggingInterceptor)
                .build();

        // Callbacks of enqueued calls go through MainThreadExecutor, while a synchronous execute()
        // returns on the calling thread. The base URL comes from the twine.api.url system property
        // when it is set.
        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor(new com.mingle.global.util.MainThreadExecutor())
                .baseUrl(System.getProperty("twine.api.url", "https://api.example"))
                .build();

       // Methods are validated lazily, so a malformed endpoint annotation only fails when that
       // method is first called.
       twineApi= retrofit.create(TwineApi.class);
    }

    /** Reads the "message" field of an error body, or null if it has none or cannot be parsed. */
    public String getErrorMessage(ResponseBody errorBody) {
        // Reuses the Gson converter so the body is parsed with the same settings as normal
        // responses; convert consumes and closes errorBody, so it cannot be read again afterwards.
        Converter<ResponseBody, JsonObject> converter = retrofit.responseBodyConverter(JsonObject.class, new Annotation[0]);
        String message;
        try {
            // A null body, a body that is not an object (such as a JSON array), or malformed JSON
            // all throw and end up in the catch.
            JsonObject json = converter.convert(errorBody);
            // getAsString throws when message is a JSON null or an object, so {"message":null}
            // yields null, while {"message":"Bad token"} yields "Bad token".
            message = json.has("message") ? json.get("message").getAsString() : null;
        } catch (Exception e) {
            e.printStackTrace();
            message = null;
        }
        return message;
    }

    /**
     * A leading slash makes each path resolve from the host root of the base URL, dropping any
     * path the base URL has. Every method sends a JSON Content-type header, including GETs and
     * DELETEs with no body.
     */
    public interface TwineApi {
        /**
         * The body is converted by the declared parameter type, so Gson writes the object with the
         * adapter for Base, whichever subclass is passed.
         */
        @Headers("Content-type: application/json")
        @POST("/v2/authentication")
        Call<User> authentication(@Body Base param);


        @Headers("Content-type: application/json")
        @POST("/v2/authentication/login_with_facebook")
        Call<User> authenticationWithFacebook(@Body  FBAuthentication param);

        @Headers("Content-type: application/json")
        @POST("/v2/authentication/login_with_sms")
        Call<User> authenticationWithSMS(@Body SMSAuthentication param);



        /**
         * POSTs the Register object as JSON and parses the response body as a User.
         */
        @Headers("Content-type: application/json")
        @POST("/v2/users")
        Call<User> register(@Body Register param);


        /**
         * The int id fills {user_id}, so 42 gives PUT /v2/users/42, and the whole User object is
         * serialized as the body.
         */
        @Headers("Content-type: application/json")
        @PUT("/v2/users/{user_id}")
        Call<User> updateUser(@Path("user_id") int user_id, @Body User param);

        @Headers("Content-type: application/json")
        @PUT("/v2/users/{user_id}")
        Call<User> updateGlobalUsername(@Path("user_id") int user_id, @QueryMap Map<String,String> params);

        /**
         * With Call<Void> only the status matters, and any response body is discarded.
         */
        @Headers("Content-type: application/json")
        @POST("/v2/users/{user_id}/update_feed_search_hidden")
        Call<Void> updateFeedSearchHidden(@Path("user_id") int user_id, @Body UpdateFeedSearchHidden param);


        /**
         * A DELETE on a path without the /v2 prefix, with its parameters only in the query string.
         */
        @Headers("Content-type: application/json")
        @DELETE("/users/{user_id}")
        Call<Void> deleteAccount(@Path("user_id") int user_id, @QueryMap Map<String,String> params);

        @Headers("Content-type: application/json")
        @POST("/v2/users/{user_id}/verify_facebook")
        Call<Void> verifyFacebook(@Path("user_id") int user_id, @Body VerifyFacebook param);


        /**
         * A POST whose parameters travel in the query string; the confirm_key field of the
         * response is read into ConfirmKey.
         */
        @Headers("Content-type: application/json")
        @POST("/v2/sms")
        Call<ConfirmKey> getConfirmationCode(@QueryMap Map<String,String> params);

        /**
         * Here the map is the body, so Gson writes its entries as a flat JSON object instead of as
         * query parameters.
         */
        @Headers("Content-type: application/json")
        @POST("/v2/sms/verify")
        Call<Void> verifyConfirmationCode(@Body Map<String,String> params);


        @Headers("Content-type: application/json")
        @POST("/v2/users/{user_id}/confirm_account")
        Call<Void> verifyAccount(@Path("user_id") int user_id, @Body Map<String,String> params);

        /**
         * The availability flag in the result is read from the "availiable" JSON key.
         */
        @GET("/v2/users/verify_global_username")
        @Headers("Content-type: application/json")
        Call<VerifyGlobalUsername> verifyGlobalUsername(@QueryMap Map<String,String> params);


        @Headers("Content-type: application/json")
        @PUT("/v2/users/{user_id}/update_push_token")
        Call<Void> updatePushToken(@Path("user_id") int user_id, @QueryMap Map<String,String> params);

        @Headers("Content-type: application/json")
        @PUT("/v2/users/{user_id}/update_user_setting")
        Call<Void> updateUserSetting(@Path("user_id") int user_id, @Body UpdateUserSetting param);

        /**
         * TwineLocation is serialized as the JSON body; this path has no /v2 prefix.
         */
        @Headers("Content-type: application/json")
        @PUT("/users/{user_id}/update_location")
        Call<Void> updateLocation(@Path("user_id") int user_id, @Body TwineLocation token);

        @Headers("Content-type: application/json")
        @POST("/users/{user_id}/review_screenshot_uploaded")
        Call<Void> reviewScreenshotUploaded(@Path("user_id") int user_id, @QueryMap Map<String,String> params);


        @Headers("Content-type: application/json")
        @POST("/users/{user_id}/branchio_invited")
        Call<Void> confirmBranchIOInvited(@Path("user_id") int user_id, @QueryMap Map<String,String> params);


        @Headers("Content-type: application/json")
        @POST("/v2/transactions/verify")
        Call<Void> verifyTransactions(@Body Map<String,String> params);

        /**
         * UserDataSyncService runs this call synchronously, passing Base.toStringParams as the
         * query map, to refresh the stored user.
         */
        @GET("/v2/users/{user_id}/current_user_info")
        @Headers("Content-type: application/json")
        Call<User> reloadUserInfo(@Path("user_id") int user_id,@QueryMap Map<String,String> params);


        /**
         * Sends the Media object as the body and parses the reply as a UserPhoto.
         */
        @Headers("Content-type: application/json")
        @POST("/photos")
        Call<UserPhoto> createPhoto(@Body Media param);


        @Headers("Content-type: application/json")
        @DELETE("/photos/{photo_id}")
        Call<Void> deletePhoto(@Path("photo_id") int photo_id, @QueryMap Map<String,String> params);

        @Headers("Content-type: application/json")
        @POST("/photos/{photo_id}/uploaded_photo")
        Call<Void> markPhotoUploaded(@Path("photo_id") int photo_id, @Body  Base param);


        /**
         * The reply is parsed into Voted, whose inbox_user_id Gson fills; unvotePhoto and the two
         * video vote calls share this shape.
         */
        @Headers("Content-type: application/json")
        @POST("/photos/{photo_id}/vote")
        Call<Voted> votePhoto(@Path("photo_id") int photo_id, @Body  Base param);


        @Headers("Content-type: application/json")
        @POST("/photos/{photo_id}/unvote")
        Call<Voted> unvotePhoto(@Path("photo_id") int photo_id, @Body  Base param);


        @Headers("Content-type: application/json")
        @POST("/photos/{photo_id}/make_primary")
        Call<Void> makePhotoPrimary(@Path("photo_id") int photo_id, @Body Base param);


        /**
         * The video calls mirror the photo ones: Media to create, Base bodies to mark, vote and
         * make primary, and a query map for delete.
         */
        @Headers("Content-type: application/json")
        @POST("/videos")
        Call<UserVideo> createVideo(@Body Media param);

        @Headers("Content-type: application/json")
        @POST("/videos/{video_id}/uploaded_video")
        Call<Void> markVideoUploaded(@Path("video_id") int video_id,@Body Base param);


        @Headers("Content-type: application/json")
        @POST("/videos/{video_id}/vote")
        Call<Voted> voteVideo(@Path("video_id") int video_id, @Body  Base param);


        @Headers("Content-type: application/json")
        @POST("/videos/{video_id}/unvote")
        Call<Voted> unvoteVideo(@Path("video_id") int video_id, @Body  Base param);

        @Headers("Content-type: application/json")
        @DELETE("/videos/{video_id}")
        Call<Void> deleteVideo(@Path("video_id") int video_id, @QueryMap Map<String,String> params);

        @Headers("Content-type: application/json")
        @POST("/videos/{video_id}/make_primary")
        Call<Void> makeVideoPrimary(@Path("video_id") int video_id, @Body Base param);


        @Headers("Content-type: application/json")
        @POST("/v2/public_users/{user_id}/block")
        Call<Void> blockUser(@Path("user_id") int user_id, @QueryMap Map<String,String> params);

        @Headers("Content-type: application/json")
        @POST("/v2/public_users/{user_id}/unblock")
        Call<Void> unblockUser(@Path("user_id") int user_id, @QueryMap Map<String,String> params);

        @Headers("Content-type: application/json")
        @POST("/v2/public_users/{flag_user_id}/flag")
        Call<Void> flagUser(@Path("flag_user_id") int user_id, @Body Map<String,String> params);

        @Headers("Content-type: application/json")
        @POST("/users/{current_user_id}/room_flag_user")
        Call<Void> flagUserInRoom(@Path("current_user_id") int user_id, @Body Map<String,String> params);


        @Headers("Content-type: application/json")
        @POST("/v2/notifications/inbox_push")
        Call<Void> pushNotification(@Body PushNotification param);




        /**
         * The JSON array is parsed into an ArrayList of FeedUser, so an empty array gives an empty
         * list.
         */
        @GET("/v2/feeds")
        @Headers("Content-type: application/json")
        Call<ArrayList<FeedUser>> getFeeds(@QueryMap Map<String,String> params);


        /**
         * The response elements are InboxBasicUser, not FeedUser.
         */
        @Headers("Content-type: application/json")
        @POST("/users/users_by_inbox_ids")
        Call<ArrayList<InboxBasicUser>> getInboxUsersProfile(@Body GetInboxUsersProfile param);

        /**
         * getUsersProfile and getUserProfileByUserInboxId post to the same URL with different body
         * types, and both parse the reply as a list of FeedUser.
         */
        @Headers("Content-type: application/json")
        @POST("/users/users_by_ids")
        Call<ArrayList<FeedUser>> getUsersProfile(@Body GetUsersProfile param);

        @Headers("Content-type: application/json")
        @POST("/users/users_by_ids")
        Call<ArrayList<FeedUser>> getUserProfileByUserInboxId(@Body Map<String ,String> param);

        /**
         * Object values let callers send numbers or lists, which Gson writes as JSON numbers and
         * arrays rather than strings.
         */
        @Headers("Content-type: application/json")
        @POST("/users/users_by_room_ids")
        Call<ArrayList<FeedUser>> getUserProfileByUserRoomId(@Body Map<String ,Object> param);

        /**
         * Takes a plain map body, such as the one SendCharmMessage.toStringParams produces, in
         * which receiver_id is a JSON string.
         */
        @Headers("Content-type: application/json")
        @POST("/v2/charms")
        Call<Void> sendCharmMessage(@Body Map<String ,String> param);

        /**
         * Null fields of TwineFeedback are left out of the JSON, since Gson omits nulls by
         * default.
         */
        @Headers("Content-type: application/json")
        @POST("/v2/feedback")
        Call<Void> sendFeedback(@Body TwineFeedback param);




        @GET("/v2/charmed_by/charm_unviewed_count")
        @Headers("Content-type: application/json")
        Call<CharmUnViewedCount> getCharmUnViewedCount(@QueryMap Map<String,String> params);






        /**
         * loadLatestCharms and loadOlderCharms take query maps such as those built by
         * LoadLatestCharm and LoadOlderCharm.
         */
        @GET("/v2/charmed_by")
        @Headers("Content-type: application/json")
        Call<ArrayList<Charm>> loadLatestCharms(@QueryMap Map<String,String> params);

        @GET("/v2/charmed_by/history")
        @Headers("Content-type: application/json")
        Call<ArrayList<Charm>> loadOlderCharms(@QueryMap Map<String,String> params);

        /**
         * The charm id goes in the path and the parameters in a JSON body.
         */
        @Headers("Content-type: application/json")
        @POST("/v2/charmed_by/{id}/viewed")
        Call<Void> sendCharmViewedMessage(@Path("id") int charmId, @Body Map<String,String> params);



        @GET("/v2/onboarding")
        @Headers("Content-type: application/json")
        Call<Onboarding> onBoarding(@QueryMap Map<String,String> params);


        /**
         * getMyFans and getViewedMe take a user id in the path plus a query map, and each returns
         * a list of FeedUser.
         */
        @GET("/v2/users/{user_id}/my_fans")
        @Headers("Content-type: application/json")
        Call<ArrayList<FeedUser>> getMyFans(@Path("user_id") int user_id , @QueryMap Map<String,String> params);

        @GET("/v2/users/{user_id}/viewed_by_users")
        @Headers("Content-type: application/json")
        Call<ArrayList<FeedUser>> getViewedMe(@Path("user_id") int user_id , @QueryMap Map<String,String> params);
    }
}
