/*
 * Two-page pager adapter for PlusActivity that builds its pages from the activity's user and
 * channel settings. Page 0 shows subscription offers when the user should see ads. Otherwise it
 * shows the expiry date, credit balance and a list of standard credit packs. Page 1 shows earn
 * cards for review, invite and video-upload bonuses that are configured and unclaimed. Each
 * tappable item gets a listener that holds this adapter and calls back into the activity. The pack
 * list is stored on activity.products for the item click listener to index.
 */
package com.mingle.twine.activities;

import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.models.IapProduct;
import com.mingle.twine.utils.TimeUtils;
import com.mingle.twine.views.adapters.IapProductAdapter;

import java.util.ArrayList;

class PlusPagerAdapter extends PagerAdapter {

    /**
     * The owning activity. It supplies the user, context, strings and products list, and the
     * listeners reach it through this field.
     */
    final PlusActivity activity;

    PlusPagerAdapter(PlusActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int resource = 0;
        if(position == 0){
            // The shouldShowAds check here picks the layout, and the same check below picks which
            // views to fill. That keeps the id lookups matched to the inflated layout.
            resource = activity.user.shouldShowAds() ? R.layout.view_plus_subcribe : R.layout.view_plus_managed_product;
        } else if(position == 1){
            resource = R.layout.view_plus_earn;
        }
        View v = View.inflate(activity.getContext(), resource, null);
        if(position == 0){
            if(activity.user.shouldShowAds()){
                // lstProducts is a LinearLayout in the subscription layout but a ListView in the
                // managed-product layout, so this cast relies on the branch matching the one
                // above.
                LinearLayout layout = (LinearLayout) v.findViewById(R.id.lstProducts);

                IapProduct product1 = activity.user.getChannelSetting().getRecurringIap1();
                // A recurring product gets a card only with a positive duration, a non-empty id
                // and a price. If neither product qualifies, the page has no cards.
                if(product1 != null) {
                    if (product1.getDuration() > 0 && !TextUtils.isEmpty(product1.getId()) && !TextUtils.isEmpty(product1.getPrice())) {
                        View layoutDeal = View.inflate(activity.getContext(), R.layout.view_subs_product, null);
                        // Only the first card shows the best-deal badge; the second hides it with
                        // GONE.
                        layoutDeal.findViewById(R.id.layoutBestDeal).setVisibility(View.VISIBLE);
                        TextView tvDuration1 = (TextView) layoutDeal.findViewById(R.id.tvDuration);
                        tvDuration1.setText(activity.getString(R.string.tw_plus_subs_product_duration, product1.getDuration()));
                        String price = product1.getPrice();
                        String priceText;
                        try {
                            // Expects the price to start with one currency symbol, e.g. "$59.99" gives
                            // 59.99. Any other format shows the store price as it is.
                            float priceDouble = Float.valueOf(price.substring(1));
                            // Per 30 days, rounded to cents. For example, 180 days at 59.99 shows
                            // "$10.00".
                            float priceForMonth = priceDouble * 30 / product1.getDuration();
                            // A price of a single character leaves an empty string, which also
                            // throws NumberFormatException. String.format uses the default locale,
                            // so the decimal separator can be a comma. The "$" prefix is added
                            // here, not taken from the price.
                            priceText = "$" + String.format("%.2f", priceForMonth);
                        } catch (NumberFormatException e) {
                            priceText = price;
                        }
                        TextView tvPrice1 = (TextView) layoutDeal.findViewById(R.id.tvPrice);
                        tvPrice1.setText(activity.getString(R.string.tw_plus_subs_product_price, priceText));
                        layout.addView(layoutDeal);

                        layoutDeal.setOnClickListener(new PlusSubsOneClickListener(this));
                    }
                }

                IapProduct product2 = activity.user.getChannelSetting().getRecurringIap2();
                if(product2 != null) {
                    if (product2.getDuration() > 0 && !TextUtils.isEmpty(product2.getId()) && !TextUtils.isEmpty(product2.getPrice())) {
                        View layoutSubs = View.inflate(activity.getContext(), R.layout.view_subs_product, null);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Only the second card gets a top margin from tw_item_plus_top_margin,
                        // which separates it from the first.
                        layoutParams.setMargins(0, activity.getResources().getDimensionPixelSize(R.dimen.tw_item_plus_top_margin), 0, 0);
                        layoutSubs.setLayoutParams(layoutParams);
                        layoutSubs.findViewById(R.id.layoutBestDeal).setVisibility(View.GONE);
                        TextView tvDuration2 = (TextView) layoutSubs.findViewById(R.id.tvDuration);
                        tvDuration2.setText(activity.getString(R.string.tw_plus_subs_product_duration, product2.getDuration()));
                        TextView tvPrice2 = (TextView) layoutSubs.findViewById(R.id.tvPrice);
                        // Unlike the first card, this one shows the store price unchanged, with no
                        // per-30-day conversion.
                        tvPrice2.setText(activity.getString(R.string.tw_plus_subs_product_price, product2.getPrice()));
                        layout.addView(layoutSubs);

                        layoutSubs.setOnClickListener(new PlusSubsTwoClickListener(this));
                    }
                }
            } else {
                ListView lstProducts = (ListView) v.findViewById(R.id.lstProducts);
                TextView tvCredits = (TextView) v.findViewById(R.id.tvCredits);
                TextView tvExpire = (TextView) v.findViewById(R.id.tvExpire);
                Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(new PlusCancelClickListener(this));

                // The expiry text is set only when an active-until value exists; otherwise the
                // layout's default text remains.
                if(activity.user.getPowerAccountActiveUntil() != null && !TextUtils.isEmpty(activity.user.getPowerAccountActiveUntil())){
                    tvExpire.setText(TimeUtils.formatDate(TimeUtils.parseDate(activity.user.getPowerAccountActiveUntil())));
                }
                tvCredits.setText(String.valueOf(activity.user.getCredits()));

                // This list is rebuilt each time the page is built. PlusProductItemClickListener
                // indexes it by clicked row, so its order must match the rows shown.
                activity.products = new ArrayList<>();
                // Packs 1 to 5 are checked in order. Each is added only if it exists, grants
                // positive credits and has a price. Skipped packs shift later ones up: if only
                // packs 2 and 4 qualify, they sit at positions 0 and 1.
                if(activity.user.getChannelSetting().getStandardIap1() != null && activity.user.getChannelSetting().getStandardIap1().getCredits() > 0 && !TextUtils.isEmpty(activity.user.getChannelSetting().getStandardIap1().getPrice())) {
                    activity.products.add(activity.user.getChannelSetting().getStandardIap1());
                }
                if(activity.user.getChannelSetting().getStandardIap2() != null && activity.user.getChannelSetting().getStandardIap2().getCredits() > 0 && !TextUtils.isEmpty(activity.user.getChannelSetting().getStandardIap2().getPrice())) {
                    activity.products.add(activity.user.getChannelSetting().getStandardIap2());
                }
                if(activity.user.getChannelSetting().getStandardIap3() != null && activity.user.getChannelSetting().getStandardIap3().getCredits() > 0 && !TextUtils.isEmpty(activity.user.getChannelSetting().getStandardIap3().getPrice())) {
                    activity.products.add(activity.user.getChannelSetting().getStandardIap3());
                }
                if(activity.user.getChannelSetting().getStandardIap4() != null && activity.user.getChannelSetting().getStandardIap4().getCredits() > 0 && !TextUtils.isEmpty(activity.user.getChannelSetting().getStandardIap4().getPrice())) {
                    activity.products.add(activity.user.getChannelSetting().getStandardIap4());
                }
                if(activity.user.getChannelSetting().getStandardIap5() != null && activity.user.getChannelSetting().getStandardIap5().getCredits() > 0 && !TextUtils.isEmpty(activity.user.getChannelSetting().getStandardIap5().getPrice())) {
                    activity.products.add(activity.user.getChannelSetting().getStandardIap5());
                }
                IapProductAdapter adapter = new IapProductAdapter(activity.getApplicationContext(), activity.products);
                lstProducts.setAdapter(adapter);
                lstProducts.setOnItemClickListener(new PlusProductItemClickListener(this));
            }
        } else if(position == 1){
            LinearLayout lstEarn = (LinearLayout) v.findViewById(R.id.lstEarn);
            // One LayoutParams object with the top margin is shared by every earn card on this
            // page.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, activity.getResources().getDimensionPixelSize(R.dimen.tw_item_plus_top_margin), 0, 0);
            // An earn card appears only if its bonus exists, has a positive duration and is
            // unclaimed. When none qualify, lstEarn stays empty.
            if(activity.user.getChannelSetting().getReviewBonus() != null && activity.user.getChannelSetting().getReviewBonus().getDuration() > 0 && !activity.user.isReviewBonusClaimed()) {
                View layoutEarn1 = View.inflate(activity.getContext(), R.layout.view_earn_product, null);
                layoutEarn1.setLayoutParams(layoutParams);
                View bgEarn1 = layoutEarn1.findViewById(R.id.layoutBg);
                bgEarn1.setBackgroundResource(R.mipmap.tw_plus_earn_rate_bg);
                TextView tvEarn = (TextView) layoutEarn1.findViewById(R.id.tvEarn);
                tvEarn.setText(R.string.tw_plus_earn_rate_us);
                String extend = "";
                // The credits tail is added only for a positive credit count. A bonus of 7 days
                // and 0 credits shows just the head text formatted with 7.
                if (activity.user.getChannelSetting().getReviewBonus().getCredits() > 0) {
                    extend = activity.getString(R.string.tw_plus_earn_description_tail, activity.user.getChannelSetting().getReviewBonus().getCredits());
                }
                String description = activity.getString(R.string.tw_plus_earn_description_head, activity.user.getChannelSetting().getReviewBonus().getDuration());
                TextView tvDescription = (TextView) layoutEarn1.findViewById(R.id.tvDescription);
                tvDescription.setText(String.valueOf(description + extend));
                // The listener goes on the background view, so taps are caught there, not on the
                // card's root.
                bgEarn1.setOnClickListener(new PlusReviewClickListener(this));
                lstEarn.addView(layoutEarn1);
            }

            // Same rules as the review card, applied to the invite-friends bonus and its claimed
            // flag.
            if(activity.user.getChannelSetting().getInviteFriendBonus() != null && activity.user.getChannelSetting().getInviteFriendBonus().getDuration() > 0 && !activity.user.isInviteFriendBonusClaimed()) {
                View layoutEarn2 = View.inflate(activity.getContext(), R.layout.view_earn_product, null);
                layoutEarn2.setLayoutParams(layoutParams);
                View bgEarn2 = layoutEarn2.findViewById(R.id.layoutBg);
                bgEarn2.setBackgroundResource(R.mipmap.tw_plus_earn_invite_bg);
                TextView tvEarn = (TextView) layoutEarn2.findViewById(R.id.tvEarn);
                tvEarn.setText(R.string.tw_plus_earn_invite_friends);
                String extend = "";
                if (activity.user.getChannelSetting().getInviteFriendBonus().getCredits() > 0) {
                    extend = activity.getString(R.string.tw_plus_earn_description_tail, activity.user.getChannelSetting().getInviteFriendBonus().getCredits());
                }
                String description = activity.getString(R.string.tw_plus_earn_description_head, activity.user.getChannelSetting().getInviteFriendBonus().getDuration());
                TextView tvDescription = (TextView) layoutEarn2.findViewById(R.id.tvDescription);
                tvDescription.setText(String.valueOf(description + extend));
                bgEarn2.setOnClickListener(new PlusInviteClickListener(this));
                lstEarn.addView(layoutEarn2);
            }

            // Same rules again for the video-upload bonus, using isUploadVideoBonusClaimed.
            if(activity.user.getChannelSetting().getVideoUploadBonus() != null && activity.user.getChannelSetting().getVideoUploadBonus().getDuration() > 0 && !activity.user.isUploadVideoBonusClaimed()) {
                View layoutEarn3 = View.inflate(activity.getContext(), R.layout.view_earn_product, null);
                layoutEarn3.setLayoutParams(layoutParams);
                View bgEarn3 = layoutEarn3.findViewById(R.id.layoutBg);
                bgEarn3.setBackgroundResource(R.mipmap.tw_plus_earn_upload_bg);
                TextView tvEarn = (TextView) layoutEarn3.findViewById(R.id.tvEarn);
                tvEarn.setText(R.string.tw_plus_earn_upload_video);
                String extend = "";
                if (activity.user.getChannelSetting().getVideoUploadBonus().getCredits() > 0) {
                    extend = activity.getString(R.string.tw_plus_earn_description_tail, activity.user.getChannelSetting().getVideoUploadBonus().getCredits());
                }
                String description = activity.getString(R.string.tw_plus_earn_description_head, activity.user.getChannelSetting().getVideoUploadBonus().getDuration());
                TextView tvDescription = (TextView) layoutEarn3.findViewById(R.id.tvDescription);
                tvDescription.setText(String.valueOf(description + extend));
                bgEarn3.setOnClickListener(new PlusUploadClickListener(this));
                lstEarn.addView(layoutEarn3);
            }
        }
        // The page view is added and returned as its own key, which matches the identity check in
        // isViewFromObject.
        container.addView(v);
        return v;
    }

    /** Pages are built from the user each time, so a change (notifyDataSetChanged) rebuilds them. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
