/*
 * Connects the inbox service to the app's REST API. When the service reports conversations or a
 * conversation's users, it fetches those users' profiles and hands them back to the service; when
 * a message is sent, it requests a push notification for each recipient. Every request runs
 * asynchronously through Retrofit, failures are dropped without retry, and nothing is sent without
 * a signed-in user.
 */
package com.mingle.twine;

import com.mingle.inbox.listener.InboxEventListener;
import com.mingle.inbox.model.InboxBasicUser;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.services.InboxService;
import com.mingle.twine.models.requests.GetInboxUsersProfile;
import com.mingle.twine.models.requests.PushNotification;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The inbox service's listener: the inbox's users get the app's profiles (id = the app's user id, name, photo) and a
 * sent message is pushed to its recipients.
 */
class InboxUsersListener implements InboxEventListener {
    /**
     * Source of the signed-in user, the REST client and the bound inbox service, each read again
     * at every callback.
     */
    private final TwineApplication app;

    InboxUsersListener(TwineApplication app) {
        this.app = app;
    }

    @Override
    public void onConversationsUpdated(final ArrayList<InboxConversation> conversations, ArrayList<String> inboxUserIds) {
        loadProfiles(inboxUserIds, new ProfilesLoaded() {
            @Override
            public void onLoaded(InboxService service, ArrayList<InboxBasicUser> users) {
                // The conversations captured when the event arrived are filled with users whose
                // profiles may arrive much later.
                service.updateConversations(conversations, users);
            }
        });
    }

    @Override
    public void onUsersUpdated(final int conversationId, ArrayList<String> inboxUserIds) {
        loadProfiles(inboxUserIds, new ProfilesLoaded() {
            @Override
            public void onLoaded(InboxService service, ArrayList<InboxBasicUser> users) {
                // The conversation may be gone by the time the profiles arrive, so blocked users
                // are set only while the service still knows it.
                if (service.getConversation(conversationId) != null) {
                    service.setBlockedUsers(conversationId, users);
                }
            }
        });
    }

    @Override
    public void onMessageSent(int conversationId, String message, ArrayList<Integer> inboxUserIds) {
        // No push is sent without a signed-in user or a recipient list; an empty list simply loops
        // zero times.
        if (app.getCurrentUser() == null || inboxUserIds == null) {
            return;
        }
        // One request per recipient: three ids mean three independent calls, and a failure of one
        // does not stop the others.
        for (Integer receiver : inboxUserIds) {
            app.getRetrofitHelper().getTwineApi().pushNotification(new PushNotification(app, receiver, message))
                    .enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                        }
                    });
        }
    }

    private void loadProfiles(ArrayList<String> inboxUserIds, final ProfilesLoaded then) {
        // Null or empty id lists skip the request entirely, so the then callback is never called
        // for them.
        if (app.getCurrentUser() == null || inboxUserIds == null || inboxUserIds.isEmpty()) {
            return;
        }
        app.getRetrofitHelper().getTwineApi().getInboxUsersProfile(new GetInboxUsersProfile(app, inboxUserIds))
                .enqueue(new Callback<ArrayList<InboxBasicUser>>() {
                    @Override
                    public void onResponse(Call<ArrayList<InboxBasicUser>> call, Response<ArrayList<InboxBasicUser>> response) {
                        // The service is looked up at response time because it may have been
                        // unbound meanwhile; a missing body or service drops the result.
                        if (response.body() != null && app.getInboxService() != null) {
                            then.onLoaded(app.getInboxService(), response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<InboxBasicUser>> call, Throwable t) {
                    }
                });
    }

    private interface ProfilesLoaded {
        void onLoaded(InboxService service, ArrayList<InboxBasicUser> users);
    }
}
