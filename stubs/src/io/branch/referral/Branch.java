// Stand-in for io.branch.referral.Branch (Branch SDK; the referral service is not reachable here):
// the session's referring params are read locally from the opening link's query parameters; they are kept and
// answered to the later calls without a link in that run of the app (the same Application), as after a restart.
package io.branch.referral;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    private static Branch instance;
    private Application run;
    private JSONObject opened;

    public static synchronized Branch getInstance() {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public boolean initSession(final BranchReferralInitListener callback, Uri data, Activity activity) {
        JSONObject params = new JSONObject();
        BranchError error = null;
        try {
            params.put("+clicked_branch_link", data != null && data.isHierarchical() && !data.getQueryParameterNames().isEmpty());
            if (data != null && data.isHierarchical()) {
                for (String name : data.getQueryParameterNames()) {
                    params.put(name, data.getQueryParameter(name));
                }
            }
        } catch (JSONException e) {
            error = new BranchError(e.getMessage(), -113);
        }
        if (params.optBoolean("+clicked_branch_link")) {
            run = activity.getApplication();
            opened = params;
        } else if (activity.getApplication() == run) {
            params = opened;
        }
        final JSONObject referring = params;
        final BranchError result = error;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onInitFinished(referring, result);
                }
            });
        }
        return true;
    }
}
