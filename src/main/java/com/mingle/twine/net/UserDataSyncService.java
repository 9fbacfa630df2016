/*
 * Refreshes the stored current user from the server on an IntentService worker thread. It reads
 * the id of the first RUser row, fetches that user synchronously, saves the result to Realm, sets
 * it as the application's current user and broadcasts NOTIFY_NEW_USER_INFO_READY. Exceptions are
 * printed, not rethrown.
 */
package com.mingle.twine.net;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.User;
import com.mingle.twine.models.realm.RUser;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.storage.RealmHelper;

import io.realm.Realm;

import retrofit2.Call;
import retrofit2.Response;

public class UserDataSyncService extends IntentService {
    /**
     * Each call queues an intent, and IntentService handles them one at a time on its own thread,
     * so repeated starts run repeated syncs in order.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, UserDataSyncService.class);
        context.startService(intent);
    }

    public UserDataSyncService(){
        super(UserDataSyncService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try{
            syncUserData();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void syncUserData() throws Exception{
        Base param = new Base(getApplicationContext());
        Call<User> call;
        Response<User> response;
        Realm realm = Realm.getInstance(TwineApplication.getInstance().getRealmConfiguration());
        try {
            // findFirst returns null on an empty table; getId then throws, and that exception ends
            // in onHandleIntent's catch.
            RUser r_user = realm.where(RUser.class).findFirst();

            //Request from server.
            call = TwineApplication.getInstance().getRetrofitHelper().getTwineApi().reloadUserInfo(r_user.getId(), param.toStringParams());
            // execute() blocks, which is allowed here because onHandleIntent runs off the main
            // thread.
            response = call.execute();

            if(response.body()!=null && response.isSuccessful()){
                User user = response.body();

                // The user is saved and set as current before the broadcast, so receivers see the
                // new data.
                RealmHelper.saveInTransaction(realm, user.toRealmObject());

                TwineApplication.getInstance().setCurrentUser(user);

                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("NOTIFY_NEW_USER_INFO_READY"));
            }else{
                // On failure the Realm is closed here, on success saveInTransaction closes it; the finally block covers an exception.
                realm.close();
            }
        } finally {
            // The isClosed check lets the finally block run after a branch has already closed the
            // instance.
            if (!realm.isClosed()) {
                realm.close();
            }
        }
    }
}
