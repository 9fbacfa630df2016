/*
 * Runs the Plus screen: a feature carousel with four dot indicators, a two-tab strip over a
 * content pager, and in-app billing. The purchase methods show loading and launch a billing flow
 * with request code 10001, and onActivityResult forwards that code to the helper.
 * PurchaseFinishedListener and ConsumeFinishedListener share iabHelper, user and the loading state
 * with this activity. Their success paths end in verifyPurchase, which posts the transaction to
 * the server and hides loading. onDestroy disposes the helper and nulls iabHelper, which both
 * listeners check so they can drop late callbacks.
 */
package com.mingle.twine.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.IapProduct;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.PowerAccountEvent;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.net.RetrofitHelper;
import com.mingle.twine.util.IabResult;
import com.mingle.twine.util.InAppBillingHelper;
import com.mingle.twine.util.OnConsumeFinishedListener;
import com.mingle.twine.util.OnIabSetupFinishedListener;
import com.mingle.twine.util.OnPurchaseFinishedListener;
import com.mingle.twine.utils.AppUtils;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlusActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    /**
     * Log tag used by the listener classes; onActivityResult logs under the same literal.
     */
    static String logTag = "iAB";
    PlusPagerAdapter tabsAdapter;
    /**
     * Null before initIabHelper runs and again after onDestroy. Both listener classes treat null
     * as a disposed activity and stop.
     */
    InAppBillingHelper iabHelper;
    ArrayList<IapProduct> products;
    User user;
    private ViewPager viewPager;
    private ViewPager contentPager;
    /**
     * Indicator dots for carousel pages 0 to 3. They are assigned after the page listener is
     * attached, and the listener reads them only when a page is selected.
     */
    ImageView dot0, dot1, dot2, dot3;
    /**
     * Both listeners hold this activity and reach its package-private fields and methods directly.
     */
    OnPurchaseFinishedListener purchaseListener = new PurchaseFinishedListener(this);

    OnConsumeFinishedListener consumeListener = new ConsumeFinishedListener(this);

    /**
     * Creates the billing helper with debug logging enabled and starts its asynchronous setup. A
     * failed setup only shows an error dialog and leaves iabHelper assigned.
     */
    private void initIabHelper() {
        // Base64-encoded public key handed to the billing helper
        String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAz9DxLkA+y3CgiXor/vFp8ujqwy0LyOXP8zdeoEcCYDsKFqmhcuHWUkCXVsECA4Z6Cm1w9zqvizsvaNNfVVeAc9Ragm8+hcwXe0vAsQ6E10gA6x8PHfrbESqqujdaZvgVsg2ndTKhhE4yKxzLwzKg9CXabSTDvfCkcq1SZ2QWLoDG/0CfL67AXTkN8xJWfAZmrJaxV4vXW4MiXqH+1SIAi9LuMt6+S+cd0LW/YMTE44RkoVJ+0MEOVDocXsZMjZ/5pwAf4LV+2TJLijZNsOfAa8VGYWJ/jfI05vM5+7NC/iJnaoJUvr/iYi79f5OBQly9j/fT0EfO56SJX/LqOdiC/wIDAQAB";

        // Create the helper, passing it our context and the public key
        iabHelper = new InAppBillingHelper(this, base64EncodedPublicKey);

        // enable debug logging
        iabHelper.enableDebugLogging(true);

        // Start setup; the listener is called once setup completes.
        iabHelper.startSetup(new OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // The null check on the success path covers the activity having been destroyed
                // while setup was running.
                if (!result.isSuccess()) {
                    showError("Problem setting up in-app billing: " + result);
                    return;
                } else if (iabHelper == null) {
                    return;
                }
            }
        });
    }

    /**
     * Every error goes through showAlert with an "Error: " prefix and a single OK button that just
     * dismisses the dialog.
     */
    void showError(String message) {
        showAlert("Error: " + message);
    }

    void showAlert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plus);
        // user is read here and read again just before billing setup starts; under any other
        // Application it stays null.
        if (this.getApplication() instanceof TwineApplication) {
            user = ((TwineApplication) this.getApplication()).getCurrentUser();
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle(R.string.tw_plus_title);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        contentPager = (ViewPager) findViewById(R.id.viewpagerContent);

        PlusFeaturesPagerAdapter adapter = new PlusFeaturesPagerAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // All four dots are reset first so only the selected page's dot appears selected.
                // A position outside 0 to 3 leaves all four unselected.
                dot0.setImageResource(R.mipmap.tw_dot);
                dot1.setImageResource(R.mipmap.tw_dot);
                dot2.setImageResource(R.mipmap.tw_dot);
                dot3.setImageResource(R.mipmap.tw_dot);
                switch (position) {
                    case 0:
                        dot0.setImageResource(R.mipmap.tw_dot_selected);
                        break;
                    case 1:
                        dot1.setImageResource(R.mipmap.tw_dot_selected);
                        break;
                    case 2:
                        dot2.setImageResource(R.mipmap.tw_dot_selected);
                        break;
                    case 3:
                        dot3.setImageResource(R.mipmap.tw_dot_selected);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        dot0 = (ImageView) findViewById(R.id.imgDot0);
        dot1 = (ImageView) findViewById(R.id.imgDot1);
        dot2 = (ImageView) findViewById(R.id.imgDot2);
        dot3 = (ImageView) findViewById(R.id.imgDot3);
        // Page 0 is the starting page, so its dot starts selected.
        dot0.setImageResource(R.mipmap.tw_dot_selected);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Any existing tabs are cleared before two are added. Selecting a tab moves contentPager
        // through onTabSelected, and contentPager's page changes move the tab selection, keeping
        // the two in step.
        if (tabLayout != null) {
            tabLayout.removeAllTabs();
            tabLayout.addTab(tabLayout.newTab());
            tabLayout.addTab(tabLayout.newTab());

            tabLayout.setOnTabSelectedListener(this);
            contentPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));


            // Both tabs get a custom view with a badge count of 0, so their badges start hidden.
            addTab(tabLayout.getTabAt(0), getString(R.string.tw_plus_tab_subscribe), 0);
            addTab(tabLayout.getTabAt(1), getString(R.string.tw_plus_tab_earn), 0);
        }
        tabsAdapter = new PlusPagerAdapter(this);
        contentPager.setAdapter(tabsAdapter);
        // VIEW_TAB picks the opening content page, and values outside 0 to getCount()-1 are
        // ignored. For example, with a count of 2, VIEW_TAB = 1 opens page 1, while VIEW_TAB = 5
        // or -1 leaves page 0.
        int tab = getIntent().getIntExtra("VIEW_TAB", 0);
        if (tab >= 0 && tab < tabsAdapter.getCount()) {
            contentPager.setCurrentItem(tab);
        }

        if (this.getApplication() instanceof TwineApplication) {
            user = ((TwineApplication) this.getApplication()).getCurrentUser();
        }
        // Billing setup starts last, after user has been set, since the purchase methods read
        // both.
        initIabHelper();
    }

    /**
     * The adapter is notified inside runOnUiThread because pager adapter changes must run on the
     * main thread. user is replaced before the notification so the refreshed pages are built after
     * the new user is in place.
     */
    @Subscribe
    public void powerAccountChanged(PowerAccountEvent event) {
        // Rebuilds the tab pages when the account's power status changes (the event comes from the Pusher thread).
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                user = ((TwineApplication) getApplication()).getCurrentUser();
                tabsAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Builds a tab's custom view from an upper-case label and a badge. The badge is shown only for
     * counts above zero, and its text is capped at "99+": 7 shows "7", 100 shows "99+", and 0
     * hides it. If inflation returns null the tab keeps its default view.
     */
    private void addTab(TabLayout.Tab tab, String tabText, int messageCount) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.view_tab_with_notification, null);
        if (view != null) {
            TextView tabTextView = (TextView) view.findViewById(R.id.tab);
            tabTextView.setAllCaps(true);
            tabTextView.setText(tabText);
            TextView tvBadge = (TextView) view.findViewById(R.id.tvBadge);
            if (messageCount > 0) {
                tvBadge.setVisibility(View.VISIBLE);

                if (messageCount < 100) {
                    tvBadge.setText(String.valueOf(messageCount));
                } else {
                    tvBadge.setText("99+");
                }
            } else {
                tvBadge.setVisibility(View.GONE);
            }
            tab.setCustomView(view);
        }
    }

    /**
     * Moves contentPager to the picked tab with a smooth scroll.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        contentPager.setCurrentItem(tab.getPosition(), true);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * dispose releases the billing connection. Setting iabHelper to null afterwards is what both
     * listener classes check to ignore results that arrive after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }
    }

    /**
     * Starts a one-time purchase for productId with a developer payload built from the user id. It
     * uses request code 10001, the code onActivityResult filters on. Loading stays shown until a
     * listener or verifyPurchase hides it.
     */
    public void launchPurchase(String productId) {
        showLoading();
        String extraData = AppUtils.createDeveloperPayload("" + user.getId());
        iabHelper.launchPurchaseFlow(this,
                productId, 10001,
                purchaseListener, extraData);
    }

    /**
     * These take a View so they can serve as click handlers. Each reads the product id from the
     * channel setting's recurring option 1 or 2 and launches a subscription flow under the same
     * request code and listener.
     */
    public void onSubsPay1(View arg0) {
        showLoading();
        String extraData = AppUtils.createDeveloperPayload("" + user.getId());
        String productId = this.user.getChannelSetting().getRecurringIap1().getId();
        iabHelper.launchSubscriptionPurchaseFlow(this,
                productId, 10001,
                purchaseListener, extraData);
    }

    public void onSubsPay2(View arg0) {
        showLoading();
        String extraData = AppUtils.createDeveloperPayload("" + user.getId());
        String productId = this.user.getChannelSetting().getRecurringIap2().getId();
        iabHelper.launchSubscriptionPurchaseFlow(this,
                productId, 10001,
                purchaseListener, extraData);
    }

    final void openPlayStore() {
        Uri uri = Uri.parse("market://details?id=com.mingle.OlympicsSocialClub");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.mingle.OlympicsSocialClub")));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10001, the code the purchase flows use, is logged and forwarded to the
        // billing helper. Other codes get just the super call above.
        if (requestCode == 10001) {
            Log.d("iAB", "onActivityResult(" + requestCode + "," + resultCode + "," + data);

            // Pass on the activity result to the helper for handling
            if (iabHelper != null) {
                if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
                    // not handled by the helper
                    super.onActivityResult(requestCode, resultCode, data);
                } else {
                    Log.d("iAB", "onActivityResult handled by IABUtil.");
                }
            }
        }
    }

    /**
     * Sends the map from Base.getParams() to verifyTransactions with the package, product, token,
     * transaction id and the type the listeners pass ("consumable" or "recurring"). Success and
     * failure both only hide loading, and the response is not inspected. Under any other
     * Application nothing is sent and loading stays shown.
     */
    public void verifyPurchase(String type, String packageName, String productId, String token, String transactionId) {
        Base mBase = new Base(this.getApplicationContext());
        Map<String, String> map = mBase.getParams();
        map.put("package_name", packageName);
        map.put("product_id", productId);
        map.put("product_token", token);
        map.put("transaction_id", transactionId);
        map.put("type", type);
        if (this.getApplication() instanceof TwineApplication) {
            RetrofitHelper mRetrofitHelper = ((TwineApplication) this.getApplication()).getRetrofitHelper();
            mRetrofitHelper.getTwineApi().verifyTransactions(map).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    hideLoading();
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    hideLoading();
                }
            });
        }
    }

}
