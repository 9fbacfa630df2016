package com.mingle.inbox.utils;

import com.mingle.inbox.model.eventbus.net.InboxCreateUserEvent;
import com.mingle.inbox.model.response.InboxCreateUserResponse;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for the create-user request that turns the result into an InboxCreateUserEvent on the
 * default EventBus.
 */
class InboxManager$1 implements Callback<InboxCreateUserResponse> {
    final InboxManager owner;

    InboxManager$1(InboxManager inboxManager) {
        this.owner = inboxManager;
    }

    @Override
    public void onResponse(Call<InboxCreateUserResponse> call, Response<InboxCreateUserResponse> response) {
        InboxCreateUserResponse createUserResponse = response.body();
        // A response with no body (for example a non-2xx reply) posts no event at all, so
        // listeners only ever hear of success or of a transport failure.
        if (createUserResponse != null) {
            InboxCreateUserEvent event = new InboxCreateUserEvent();
            event.setStatus("inbox_create_user_success");
            event.setResponse(createUserResponse);
            EventBus.a().d(event);
        }
    }

    @Override
    public void onFailure(Call<InboxCreateUserResponse> call, Throwable t) {
        InboxCreateUserEvent event = new InboxCreateUserEvent();
        event.setStatus("inbox_create_user_failed");
        // The throwable travels with the event so a subscriber can decide whether to retry.
        event.setThrowable(t);
        EventBus.a().d(event);
    }
}
