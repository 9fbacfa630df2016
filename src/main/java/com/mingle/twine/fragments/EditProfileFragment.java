/*
 * A settings and profile-editing screen that works on a copy of the current user, which the
 * application holds as the edit user. Text watchers, switches and picker results write into that
 * copy and call setRefreshPending(true), which also shows the host's save menu. populateUnchanged
 * refills the views from the copy and then clears the flag, because filling the fields fires those
 * same listeners. Username typing flows through GlobalUsernameTextWatcher, a debounced
 * UsernameCheckRunnable, a server availability check and a separate claim request, with
 * usernameAvailable holding the shared result. The remaining rows open activities, a blocked-users
 * fragment, the store page or an account deletion dialog.
 */
package com.mingle.twine.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.KeyboardUtils;
import com.mingle.global.util.PreferenceUtils;
import com.mingle.global.util.date.YearProvider;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.activities.FeedbackActivity;
import com.mingle.twine.activities.ItemsSelectionActivity;
import com.mingle.twine.activities.LanguageSelectionActivity;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.activities.MyFansActivity;
import com.mingle.twine.activities.PlusActivity;
import com.mingle.twine.activities.TermConditionsActivity;
import com.mingle.twine.activities.VerifyAccountActivity;
import com.mingle.twine.activities.ViewedMeActivity;
import com.mingle.twine.storage.AppPreferences;
import com.mingle.twine.models.TwineConstants;
import com.mingle.twine.models.User;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.UserSetting;
import com.mingle.twine.models.UserVideo;
import com.mingle.twine.models.eventbus.PowerAccountEvent;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.models.response.verify.VerifyGlobalUsername;
import com.mingle.twine.net.RetrofitHelper;
import com.mingle.twine.utils.AppUtils;
import com.mingle.twine.utils.DialogUtils;
import com.mingle.twine.utils.TintUtils;
import com.mingle.twine.utils.TutorialHints;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;

public class EditProfileFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Holds the result of the last server availability check for the typed global username.
     * canClaimUsername needs it to be true for a name that differs from the saved one. It is reset
     * to false when a verified user types a prefixed name, and when the check fails.
     */
    boolean usernameAvailable = false;
    /**
     * True while the edit user has unsaved changes. Write it through setRefreshPending so the
     * host's save menu follows; only ensureUserSettings and populateProfile set it directly.
     */
    private boolean refreshPending = false;
    /**
     * Stops populateProfile from showing the upload media tutorial a second time while one is
     * already on screen. UploadTutorialDismissListener clears it.
     */
    boolean tutorialShowing = false;
    TextWatcher nameWatcher = new GlobalUsernameTextWatcher(this);
    /**
     * A Handler bound to the looper of the thread that creates the fragment. It is used to delay
     * username checks.
     */
    Handler handler = new Handler();
    /**
     * Each name edit removes this runnable and posts it again with a 300 ms delay, so only the
     * last edit within that window gets checked.
     */
    Runnable checkUsernameRunnable = new UsernameCheckRunnable(this);
    private TextWatcher ageWatcher = new AgeTextWatcher(this);
    private Callback<User> updateUsernameCallback = new UpdateGlobalUsernameCallback(this);
    private TextWatcher aboutYouWatcher = new AboutYouTextWatcher(this);
    private RelativeLayout layoutProfileImage;
    private CircleImageView profileImage;

    TextView usernameNotifyText;
    AppCompatImageButton globalUsernameInfoButton;
    AppCompatButton claimUsernameButton;

    private SwitchCompat publicProfileSwitch;
    EditText nameEdit;
    EditText ageEdit;
    private SwitchCompat ageSwitch;

    private PercentRelativeLayout religionItem;
    private TextView religionText;
    private PercentRelativeLayout genderItem;
    private TextView genderText;
    EditText aboutYouEdit;
    private PercentRelativeLayout lookingForReligionItem;
    private TextView lookingForReligionText;
    private PercentRelativeLayout lookingForGenderItem;
    private TextView lookingForGenderText;
    private SwitchCompat pushNotificationSwitch;
    private SwitchCompat passcodeSwitch;
    private SwitchCompat enterKeySendSwitch;
    private PercentRelativeLayout verifyAccountItem;
    private PercentRelativeLayout blockedUsersItem;
    private PercentRelativeLayout changeLanguageItem;
    private PercentRelativeLayout termsItem;
    private PercentRelativeLayout resetTutorialItem;
    private PercentRelativeLayout rateUsItem;
    private PercentRelativeLayout deleteAccountItem;
    private PercentRelativeLayout feedbackItem;
    private PercentRelativeLayout viewedMeItem;
    private PercentRelativeLayout myFansItem;
    private PercentRelativeLayout plusAccountItem;
    private PercentRelativeLayout earnCoinsItem;
    private TextView appUrlText;
    private TextView versionNameText;
    private TextView versionCodeText;
    private TextView viewedMeBadge;
    private TextView myFanBadge;
    private TextView earnBadge;

    /**
     * Kept so that the next keystroke can cancel a check that is still in flight.
     */
    Call<VerifyGlobalUsername> verifyUsernameCall;
    private Call<User> updateUsernameCall;
    private View rootLayout;

    /**
     * Called when the profile image area is tapped. The host sets it through
     * setProfileImageListener, and it may be null.
     */
    private Refreshable profileImageListener;

    public static EditProfileFragment newInstance() {
        EditProfileFragment fragment = new EditProfileFragment();
        return fragment;
    }

    public boolean isRefreshPending() {
        return refreshPending;
    }

    /**
     * Only a MainActivity host gets its save menu updated; any other host just keeps the flag.
     */
    public void setRefreshPending(boolean refreshPending) {
        this.refreshPending = refreshPending;
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setSaveMenuVisible(this.refreshPending);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any view exists, so the populate methods that follow find an edit user to
        // read.
        ensureUserSettings();

    }

    /**
     * Replaces the application's edit user with a fresh copy of the current user. This drops any
     * unsaved edits and clears the pending flag without touching the save menu.
     */
    public void ensureUserSettings() {
        if (getActivity().getApplication() instanceof TwineApplication) {
            refreshPending = false;
            User saveUser = ((TwineApplication) getActivity().getApplication()).getCurrentUser();
            Gson gson = new Gson();
            // Round-tripping through Gson JSON produces a separate object, so edits to the copy
            // leave the current user unchanged.
            User user = gson.fromJson(gson.toJson(saveUser), User.class);
            // A user without settings gets defaults with every option on, so onCheckedChanged has
            // a settings object to write into.
            if (user.getUserSetting() == null) {
                UserSetting userSetting = new UserSetting();
                userSetting.setUserId(user.getId());
                userSetting.setPublicMyProfile(true);
                userSetting.setPublicProfileShowAge(true);
                userSetting.setPushNotificationEnable(true);
                userSetting.setPushNotificationEnable(true);
                userSetting.setPasscodeEnable(true);
                userSetting.setEnterToSend(true);
                user.setUserSetting(userSetting);
            }
            ((TwineApplication) getActivity().getApplication()).setEditUser(user);
        }
    }

    /**
     * Discards unsaved edits: it copies the current user again, refills every view and clears the
     * pending flag.
     */
    public void refreshProfile() {
        if (getActivity().getApplication() instanceof TwineApplication) {
            ensureUserSettings();
        }
        populateUnchanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        bindViews(view);
        setupListeners();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupIcons();
        populateUnchanged();
        populateVersion();
    }

    /** Filling the fields fires their watchers; what is filled in is no change to save. */
    private void populateUnchanged() {
        populateAll();
        // Filling the name field queues a username check through the watcher. Removing it here
        // stops a freshly loaded name from triggering a server call.
        handler.removeCallbacks(checkUsernameRunnable);
        setRefreshPending(false);
    }

    private void populateAll() {
        populateProfile();
        populateReligion();
        populateGender();
        populateLookingForGender();
        populateLookingForReligion();
    }

    /**
     * Fills the name, age, about text, image, switches and badges from the edit user, but not the
     * religion, gender or looking-for rows.
     */
    private void populateProfile() {
        if (getActivity().getApplication() instanceof TwineApplication) {
            User user = ((TwineApplication) getActivity().getApplication()).getEditUser();

            // A global username is shown with its prefix, which GlobalUsernameTextWatcher uses to
            // tell a global username from a plain name.
            if (!TextUtils.isEmpty(user.getGlobalUsername())) {
                nameEdit.setText(getString(R.string.tw_setting_global_username_prefix) + user.getGlobalUsername());
            } else {
                nameEdit.setText(user.getName());
            }
            // An age appears only for a year above 0, the value the age watcher stores for empty
            // or unparsable input. A year of birth 30 years back shows 30.
            if (user.getYearOfBirth() > 0) {
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                ageEdit.setText(String.valueOf(currentYear - user.getYearOfBirth()));
            }
            aboutYouEdit.setText(user.getAboutYou());

            boolean imageLoaded = false;
            // The app icon is set first, so a user whose primary ids match no media keeps a
            // placeholder instead of a previous image.
            profileImage.setImageResource(R.mipmap.tw_app_icon);
            // Videos are scanned before photos, so when both primary ids match, both loads are
            // issued with the photo load last.
            if (user.getVideos() != null) {
                for (UserVideo video : user.getVideos()) {
                    if (video.getId() == user.getPrimaryVideoId()) {
                        ImageLoader.getInstance().displayImage(UserVideo.getThumbnailUrl(video), profileImage);
                        imageLoaded = true;
                    }
                }
            }
            if (user.getPhotos() != null) {
                for (UserPhoto photo : user.getPhotos()) {
                    if (photo.getId() == user.getPrimaryPhotoId()) {
                        ImageLoader.getInstance().displayImage(UserPhoto.getUrl(photo), profileImage);
                        imageLoaded = true;
                    }
                }
            }

            // The tutorial appears only when no primary media matched, none is already showing,
            // and the preference has not been switched off. The preference defaults to true when
            // it is absent.
            if (!imageLoaded && !tutorialShowing && PreferenceUtils.getBoolean(getContext(), "PREFERENCE_NEED_TO_SHOW_UPLOAD_MEDIA_TUTORIAL", true)) {
                TutorialHints.showUploadMediaProfileIntro(getActivity(), layoutProfileImage, new UploadTutorialDismissListener(this));
                tutorialShowing = true;
            }

            UserSetting setting = user.getUserSetting();
            if (setting != null) {
                // These setChecked calls can fire onCheckedChanged, which marks a pending save;
                // the callers clear the flag afterwards.
                publicProfileSwitch.setChecked(setting.isPublicMyProfile());
                ageSwitch.setChecked(setting.isPublicProfileShowAge());
                pushNotificationSwitch.setChecked(setting.isPushNotificationEnable());
                passcodeSwitch.setChecked(setting.isPasscodeEnable());
                enterKeySendSwitch.setChecked(setting.isEnterToSend());
            }

            setBadgeCount(viewedMeBadge, user.getViewedByUsersCount());
            setBadgeCount(myFanBadge, user.getFansCount());
            // setBadgeCount hides a badge for any count of 0 or less.
            setBadgeCount(earnBadge, getEarnCount(user));
        }
        // Set without updating the save menu. populateUnchanged and onActivityResult follow with
        // setRefreshPending to bring the menu into line.
        refreshPending = false;
    }

    private void populateReligion() {
        if (getActivity().getApplication() instanceof TwineApplication) {
            String[] religions = getResources().getStringArray(R.array.tw_religion);
            // An empty religion shows the last entry of the religion array as its label.
            if ("".equalsIgnoreCase(((TwineApplication) getActivity().getApplication()).getEditUser().getReligion())) {
                religionText.setText(religions[religions.length - 1]);
            } else {
                religionText.setText(((TwineApplication) getActivity().getApplication()).getEditUser().getReligion());
            }
        }
    }

    private void populateGender() {
        if (getActivity().getApplication() instanceof TwineApplication) {
            genderText.setText(((TwineApplication) getActivity().getApplication()).getEditUser().getGenderText(getContext()));
        }
    }

    private void populateLookingForGender() {
        if (getActivity().getApplication() instanceof TwineApplication) {
            lookingForGenderText.setText(((TwineApplication) getActivity().getApplication()).getEditUser().getLookingForText(getContext()));
        }
    }

    /**
     * Joins the chosen religions with commas, so [A, B, C] gives "A,B,C". A null or empty list
     * shows the last entry of the religion array.
     */
    private void populateLookingForReligion() {
        String pre = "";
        ArrayList<String> religions = ((TwineApplication) getActivity().getApplication()).getEditUser().getLookingForReligions();
        String[] religionValues = getResources().getStringArray(R.array.tw_religion);
        if (religions == null || religions.size() == 0) {
            pre = religionValues[religionValues.length - 1];
        } else {
            for (String str :
                    religions) {
                // The check on pre places commas only between items. An empty first item leaves
                // pre empty, so the next item gets no leading comma.
                if (!"".equalsIgnoreCase(pre)) {
                    pre += ("," + str);
                } else {
                    pre += str;
                }
            }
        }
        lookingForReligionText.setText(pre);
    }

    private void populateVersion() {
        String versionName = "1.0";
        String versionCode = String.valueOf(1);
        versionNameText.setText(getString(R.string.tw_setting_version_name) + versionName);
        versionCodeText.setText(getString(R.string.tw_setting_version_code) + versionCode);
    }

    private void bindViews(View rootView) {
        layoutProfileImage = (RelativeLayout) rootView.findViewById(R.id.layoutImageProfile);
        profileImage = (CircleImageView) rootView.findViewById(R.id.imgProfile);

        usernameNotifyText = (TextView) rootView.findViewById(R.id.tvUsernameNotify);
        claimUsernameButton = (AppCompatButton) rootView.findViewById(R.id.btnClaimGlobalUsername);
        globalUsernameInfoButton = (AppCompatImageButton) rootView.findViewById(R.id.btnGlobalUsernameInfo);

        publicProfileSwitch = (SwitchCompat) rootView.findViewById(R.id.swPublicProfile);

        nameEdit = (EditText) rootView.findViewById(R.id.etName);
        ageEdit = (EditText) rootView.findViewById(R.id.etAge);
        ageSwitch = (SwitchCompat) rootView.findViewById(R.id.swAge);

        genderItem = (PercentRelativeLayout) rootView.findViewById(R.id.itemGender);
        genderText = (TextView) rootView.findViewById(R.id.tvGender);

        religionItem = (PercentRelativeLayout) rootView.findViewById(R.id.itemReligion);
        // The row is hidden at bind time but still gets a click listener in setupListeners.
        religionItem.setVisibility(View.GONE);
        religionText = (TextView) rootView.findViewById(R.id.tvReligion);

        aboutYouEdit = (EditText) rootView.findViewById(R.id.etAboutYou);

        lookingForReligionItem = (PercentRelativeLayout) rootView.findViewById(R.id.itemLookingForReligion);
        lookingForReligionItem.setVisibility(View.GONE);
        lookingForReligionText = (TextView) rootView.findViewById(R.id.tvLookingForReligion);

        lookingForGenderItem = (PercentRelativeLayout) rootView.findViewById(R.id.itemLookingForGender);
        lookingForGenderText = (TextView) rootView.findViewById(R.id.tvLookingForGender);

        pushNotificationSwitch = (SwitchCompat) rootView.findViewById(R.id.swPushNotification);
        passcodeSwitch = (SwitchCompat) rootView.findViewById(R.id.swPasscode);
        enterKeySendSwitch = (SwitchCompat) rootView.findViewById(R.id.swEnterKeyToSend);

        verifyAccountItem = (PercentRelativeLayout) rootView.findViewById(R.id.itemVerifyAccount);
        blockedUsersItem = (PercentRelativeLayout) rootView.findViewById(R.id.itemBlockedUsers);

        changeLanguageItem = (PercentRelativeLayout) rootView.findViewById(R.id.itemChangeLanguage);

        termsItem = (PercentRelativeLayout) rootView.findViewById(R.id.itemTermAndConditions);
        resetTutorialItem = (PercentRelativeLayout) rootView.findViewById(R.id.itemResetAppTutorial);

        rateUsItem = (PercentRelativeLayout) rootView.findViewById(R.id.itemRateUs);
        deleteAccountItem = (PercentRelativeLayout) rootView.findViewById(R.id.itemDeleteAccount);
        feedbackItem = (PercentRelativeLayout) rootView.findViewById(R.id.itemFeedback);
        viewedMeItem = (PercentRelativeLayout) rootView.findViewById(R.id.itemViewedMe);
        myFansItem = (PercentRelativeLayout) rootView.findViewById(R.id.itemMyFans);
        plusAccountItem = (PercentRelativeLayout) rootView.findViewById(R.id.itemPlusAccount);
        earnCoinsItem = (PercentRelativeLayout) rootView.findViewById(R.id.itemEarnCoins);

        // These two rows are hidden the same way while keeping their listeners.
        plusAccountItem.setVisibility(View.GONE);
        earnCoinsItem.setVisibility(View.GONE);

        appUrlText = (TextView) rootView.findViewById(R.id.tvAppUrl);
        versionNameText = (TextView) rootView.findViewById(R.id.tvVersionName);
        versionCodeText = (TextView) rootView.findViewById(R.id.tvVersionCode);

        viewedMeBadge = (TextView) rootView.findViewById(R.id.tvViewedMeBadge);
        myFanBadge = (TextView) rootView.findViewById(R.id.tvMyFanBadge);
        earnBadge = (TextView) rootView.findViewById(R.id.tvEarnBadge);

        rootLayout = rootView.findViewById(R.id.ll_me_root);
        // A touch anywhere on the root hides the keyboard through KeyboardDismissTouchListener.
        rootLayout.setOnTouchListener(new KeyboardDismissTouchListener(this));
    }

    private void setupIcons() {
        TintUtils.tintImage(globalUsernameInfoButton, R.drawable.tw_info_icon, R.color.tw_primaryColor, true);
    }

    /**
     * Runs from onCreateView, before onViewCreated fills the fields. Filling therefore fires these
     * watchers, which is why population goes through populateUnchanged.
     */
    private void setupListeners() {
        // Lets the user tap links inside the app URL text.
        appUrlText.setMovementMethod(LinkMovementMethod.getInstance());
        nameEdit.addTextChangedListener(nameWatcher);
        ageEdit.addTextChangedListener(ageWatcher);
        aboutYouEdit.addTextChangedListener(aboutYouWatcher);

        layoutProfileImage.setOnClickListener(this);
        claimUsernameButton.setOnClickListener(this);
        globalUsernameInfoButton.setOnClickListener(this);
        genderItem.setOnClickListener(this);
        religionItem.setOnClickListener(this);
        lookingForReligionItem.setOnClickListener(this);
        lookingForGenderItem.setOnClickListener(this);

        verifyAccountItem.setOnClickListener(this);
        blockedUsersItem.setOnClickListener(this);

        changeLanguageItem.setOnClickListener(this);

        termsItem.setOnClickListener(this);
        resetTutorialItem.setOnClickListener(this);

        rateUsItem.setOnClickListener(this);
        deleteAccountItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);

        publicProfileSwitch.setOnCheckedChangeListener(this);
        ageSwitch.setOnCheckedChangeListener(this);
        pushNotificationSwitch.setOnCheckedChangeListener(this);
        passcodeSwitch.setOnCheckedChangeListener(this);
        enterKeySendSwitch.setOnCheckedChangeListener(this);

        viewedMeItem.setOnClickListener(this);
        myFansItem.setOnClickListener(this);
        plusAccountItem.setOnClickListener(this);
        earnCoinsItem.setOnClickListener(this);
    }

    /**
     * Sends the prefix-free username, along with the common request parameters, to the
     * availability check. An empty name sends nothing and leaves verifyUsernameCall pointing at
     * the previous call.
     */
    void verifyUsername(String username) {
        if (!TextUtils.isEmpty(username)) {
            RetrofitHelper retrofitHelper = ((TwineApplication) getActivity().getApplication()).getRetrofitHelper();
            Base base = new Base(getContext());
            Map<String, String> params = base.toStringParams();
            params.put("global_username", username);
            verifyUsernameCall = retrofitHelper.getTwineApi().verifyGlobalUsername(params);
            verifyUsernameCall.enqueue(new VerifyUsernameCallback(this));

        }
    }

    /**
     * Runs on every name edit and after a successful claim, so stale status text and buttons never
     * sit beside new text.
     */
    public void clearUsernameStatus() {
        usernameNotifyText.setText("");
        claimUsernameButton.setVisibility(View.GONE);
        globalUsernameInfoButton.setVisibility(View.GONE);
    }

    /**
     * Sends the edit user's global username twice: once as global_username and once, with the
     * prefix added, as the name. The request is for the current user's id. The loading indicator
     * it shows is hidden by UpdateGlobalUsernameCallback.
     */
    private void claimGlobalUsername() {
        User user = ((TwineApplication) getActivity().getApplication()).getCurrentUser();
        Map<String, String> params = new Base(getContext()).toStringParams();
        params.put("global_username", ((TwineApplication) getActivity().getApplication()).getEditUser().getGlobalUsername());
        params.put("name", getString(R.string.tw_setting_global_username_prefix) + ((TwineApplication) getActivity().getApplication()).getEditUser().getGlobalUsername());
        ((BaseActivity) getActivity()).showLoading();
        updateUsernameCall = ((TwineApplication) getActivity().getApplication()).getRetrofitHelper().getTwineApi().updateGlobalUsername(user.getId(), params);
        updateUsernameCall.enqueue(updateUsernameCallback);
    }

    public void openReligionPicker() {
        Intent intent = new Intent(getContext(), ItemsSelectionActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt(ItemsSelectionActivity.TYPE_KEY, ItemsSelectionActivity.TYPE_RELIGION);
        bundle.putBoolean(ItemsSelectionActivity.MULTI_SELECTION_KEY, false);

        intent.putExtras(bundle);
        // All four pickers use request code 0, which onActivityResult answers by refilling every
        // field from the edit user.
        startActivityForResult(intent, 0);
    }

    public void openLookingForGenderPicker() {
        Intent intent = new Intent(getContext(), ItemsSelectionActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt(ItemsSelectionActivity.TYPE_KEY, ItemsSelectionActivity.TYPE_LOOKING_FOR_GENDER);
        bundle.putBoolean(ItemsSelectionActivity.MULTI_SELECTION_KEY, false);

        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    public void openGenderPicker() {
        Intent intent = new Intent(getContext(), ItemsSelectionActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt(ItemsSelectionActivity.TYPE_KEY, ItemsSelectionActivity.TYPE_GENDER);
        bundle.putBoolean(ItemsSelectionActivity.MULTI_SELECTION_KEY, false);

        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    public void openLookingForReligionPicker() {
        Intent intent = new Intent(getContext(), ItemsSelectionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(ItemsSelectionActivity.TYPE_KEY, ItemsSelectionActivity.TYPE_RELIGION);
        // Looking-for religion is the only picker that allows several choices, which
        // populateLookingForReligion then joins with commas.
        bundle.putBoolean(ItemsSelectionActivity.MULTI_SELECTION_KEY, true);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    public void openVerifyAccount() {
        // Request code 1 makes onActivityResult copy the phone number and Facebook id back into
        // the edit user.
        startActivityForResult(new Intent(getContext(), VerifyAccountActivity.class), 1);
    }

    public void openBlockedUsers() {
        // Shown over the whole host screen; back returns to the settings.
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, BlockedUsersFragment.newInstance())
                .addToBackStack(null)
                .commit();
    }

    private void openLanguageSelection() {
        startActivity(new Intent(getContext(), LanguageSelectionActivity.class));
    }

    private void openTermsConditions() {
        startActivity(new Intent(getContext(), TermConditionsActivity.class));
    }

    /**
     * Sets every listed tutorial flag back to true so each hint shows again. The upload media
     * hint, which populateProfile checks, is included. Resetting does not mark a pending save.
     */
    private void resetTutorial() {
        for (String key : new String[]{TwineConstants.PREFERENCE_NEED_TO_SHOW_LIKE_AND_HI_TUTORIAL,
                TwineConstants.PREFERENCE_NEED_TO_SHOW_FLASH_CHAT_TIMER_TUTORIAL, TwineConstants.PREFERENCE_NEED_TO_SHOW_FLASH_CHAT_TUTORIAL,
                TwineConstants.PREFERENCE_NEED_TO_SHOW_NORMAL_CHAT_TUTORIAL, TwineConstants.PREFERENCE_NEED_TO_SHOW_INBOX_SWIPE_MENU_TUTORIAL,
                TwineConstants.PREFERENCE_NEED_TO_SHOW_UPLOAD_MEDIA_TUTORIAL}) {
            PreferenceUtils.putBoolean(getContext(), key, true);
        }
    }

    private void openEarnCoins() {
        Intent intent = new Intent(getActivity(), PlusActivity.class);
        // VIEW_TAB picks the PlusActivity tab: 1 here for earning, 0 in openPlusAccount.
        intent.putExtra("VIEW_TAB", 1);
        startActivity(intent);
    }

    private void openViewedMe() {
        startActivity(new Intent(getActivity(), ViewedMeActivity.class));
    }

    private void openMyFans() {
        startActivity(new Intent(getActivity(), MyFansActivity.class));
    }

    private void openPlusAccount() {
        Intent intent = new Intent(getActivity(), PlusActivity.class);
        intent.putExtra("VIEW_TAB", 0);
        startActivity(intent);
    }

    /** Earn actions still open: review, invite and video upload bonuses not yet claimed. */
    private static int getEarnCount(User user) {
        // With the review bonus claimed and the invite and video bonuses unclaimed, this gives 0 +
        // 1 + 1 = 2.
        return (user.isReviewBonusClaimed() ? 0 : 1) + (user.isInviteFriendBonusClaimed() ? 0 : 1) + (user.isUploadVideoBonusClaimed() ? 0 : 1);
    }

    private void setBadgeCount(TextView badge, int count) {
        if (count > 0) {
            badge.setVisibility(View.VISIBLE);
            badge.setText(String.valueOf(count));
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    /**
     * Tries the market: scheme first. If no app handles it, the ActivityNotFoundException falls
     * back to the web store page for the same package.
     */
    private void openPlayStore() {
        final String appPackageName = "com.example.app";
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // The store opens as a separate document task each time and leaves no history entry
        // behind.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * With no current user there is nothing to delete, so the app restarts. Otherwise a confirm
     * dialog runs the delete only when the user confirms.
     */
    private void confirmDeleteAccount() {
        User user = ((TwineApplication) getActivity().getApplication()).getCurrentUser();

        if (user == null) {
            AppUtils.restartApp(getContext());
        } else {
            DeleteAccountClickListener deleteListener = new DeleteAccountClickListener(this, user);
            DialogUtils.showConfirmDialog(getActivity(), getString(R.string.tw_setting_delete_account_warning), getString(R.string.tw_setting_delete_account_warning_message), deleteListener, null);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 0) {
            // Ignores resultCode, so even a cancelled picker refills every field from the edit
            // user; a pending change stays pending.
            boolean pending = refreshPending;
            populateAll();
            handler.removeCallbacks(checkUsernameRunnable);
            // With nothing pending, RESULT_CANCELED gives false and RESULT_OK gives true; an
            // already pending change stays true either way.
            setRefreshPending(pending || resultCode == android.app.Activity.RESULT_OK);
        } else if (requestCode == 1) {
            User user = ((TwineApplication) getActivity().getApplication()).getCurrentUser();
            User userSetting = ((TwineApplication) getActivity().getApplication()).getEditUser();
            if (userSetting != null) {
                userSetting.setPhoneNumber(user.getPhoneNumber());
                userSetting.setFbuserId(user.getFbuserId());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }


    @Override
    public void onClick(View v) {
        // Each view is matched by identity against the bound fields; a view with no match does
        // nothing.
        if (v == layoutProfileImage) {
            if (profileImageListener != null) {
                profileImageListener.refresh();
            }
        } else if (v == claimUsernameButton) {
            // canClaimUsername is checked again at tap time, so edits made after the button
            // appeared still count.
            if (canClaimUsername()) {
                claimGlobalUsername();
            }
        } else if (v == globalUsernameInfoButton) {
            User user = ((TwineApplication) getActivity().getApplication()).getCurrentUser();
            if (user != null) {
                // The info text depends on whether the current user has a phone number or a
                // Facebook id. Without a current user, no dialog shows.
                if (TextUtils.isEmpty(user.getPhoneNumber())
                        && TextUtils.isEmpty(user.getFbuserId())) {
                    DialogUtils.showDialog(getActivity(), "", getString(R.string.tw_setting_global_username_info_not_verified), null);
                } else {
                    DialogUtils.showDialog(getActivity(), "", getString(R.string.tw_setting_global_username_info_verified), null);
                }
            }
        } else if (v == genderItem) {
            openGenderPicker();
        } else if (v == religionItem) {
            openReligionPicker();
        } else if (v == lookingForGenderItem) {
            openLookingForGenderPicker();
        } else if (v == lookingForReligionItem) {
            openLookingForReligionPicker();
        } else if (v == verifyAccountItem) {
            openVerifyAccount();
        } else if (v == blockedUsersItem) {
            openBlockedUsers();
        } else if (v == changeLanguageItem) {
            openLanguageSelection();
        } else if (v == termsItem) {
            openTermsConditions();
        } else if (v == resetTutorialItem) {
            resetTutorial();
        } else if (v == rateUsItem) {
            openPlayStore();
        } else if (v == deleteAccountItem) {
            confirmDeleteAccount();
        } else if (v == feedbackItem) {
            startActivity(new Intent(getContext(), FeedbackActivity.class));
        } else if (v == viewedMeItem) {
            openViewedMe();
        } else if (v == myFansItem) {
            openMyFans();
        } else if (v == plusAccountItem) {
            openPlusAccount();
        } else if (v == earnCoinsItem) {
            openEarnCoins();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch writes its own setting on the edit user. Any change, including those fired
        // by setChecked during population, reaches the line that marks a pending save.
        if (buttonView == publicProfileSwitch) {
            ((TwineApplication) getActivity().getApplication()).getEditUser().getUserSetting().setPublicMyProfile(isChecked);
        } else if (buttonView == ageSwitch) {
            ((TwineApplication) getActivity().getApplication()).getEditUser().getUserSetting().setPublicProfileShowAge(isChecked);
        } else if (buttonView == pushNotificationSwitch) {
            ((TwineApplication) getActivity().getApplication()).getEditUser().getUserSetting().setPushNotificationEnable(isChecked);
        } else if (buttonView == passcodeSwitch) {
            ((TwineApplication) getActivity().getApplication()).getEditUser().getUserSetting().setPasscodeEnable(isChecked);
        } else if (buttonView == enterKeySendSwitch) {
            ((TwineApplication) getActivity().getApplication()).getEditUser().getUserSetting().setEnterToSend(isChecked);
        }
        setRefreshPending(true);
    }

    /**
     * The rules are checked in order. A non-empty name shorter than 2 or longer than 17 characters
     * fails. A name equal to the saved global username, ignoring case, passes without a server
     * check. Any other non-empty name passes only after a successful availability check, and an
     * empty name fails. For example, "ab" saved as "AB" passes, while "a" fails.
     */
    public boolean canClaimUsername() {
        if (getActivity().getApplication() instanceof TwineApplication) {
            String globalUsername = ((TwineApplication) getActivity().getApplication()).getEditUser().getGlobalUsername();
            String saveGlobalUsername = ((TwineApplication) getActivity().getApplication()).getCurrentUser().getGlobalUsername();

            if (!TextUtils.isEmpty(globalUsername)
                    && (globalUsername.length() < 2
                    || globalUsername.length() > 17)) {
                return false;
            } else if (!TextUtils.isEmpty(globalUsername)
                    && !TextUtils.isEmpty(saveGlobalUsername)
                    && globalUsername.equalsIgnoreCase(saveGlobalUsername)) {
                return true;
            }

            if (!TextUtils.isEmpty(globalUsername) && usernameAvailable) {
                return true;
            }
        }
        return false;
    }

    /**
     * A prefixed entry defers to canClaimUsername. A plain name must be 2 to 17 characters after
     * trimming, so "  ab  " counts as 2 and passes. Empty text fails.
     */
    public boolean isUsernameValid() {
        if (getActivity().getApplication() instanceof TwineApplication) {
            String username = nameEdit.getText().toString().trim();

            if (!TextUtils.isEmpty(username)) {

                if (username.startsWith(getString(R.string.tw_setting_global_username_prefix))) {
                    return canClaimUsername();
                } else {
                    if (username.length() < 2 || username.length() > 17) {
                        return false;
                    }

                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Text that cannot be parsed leaves age at -1, which is then compared with the stored minimum
     * and maximum like any other value. With a range of 18 to 99, both "17" and "abc" fail.
     */
    public boolean isAgeValid() {
        if (getActivity().getApplication() instanceof TwineApplication) {
            String ageNumber = ageEdit.getText().toString();
            if (ageNumber != null && !"".equals(ageNumber)) {
                int age = -1;

                try {
                    age = Integer.parseInt(ageNumber);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                int yearGap = YearProvider.getCurrentYear() - age;
                return age >= AppPreferences.getMinAge(getContext()) && age <= AppPreferences.getMaxAge(getContext());
            }
        }

        return false;
    }

    /**
     * After hiding the keyboard, focus moves to the root layout so that no field stays focused.
     */
    public void hideKeyboard() {
        if (getActivity() != null && !getActivity().isFinishing() && getActivity().getCurrentFocus() != null) {
            KeyboardUtils.hideKeyboard(getActivity(), getActivity().getCurrentFocus().getWindowToken());
            rootLayout.requestFocus();
        }
    }

    public void setProfileImageListener(Refreshable profileImageListener) {
        this.profileImageListener = profileImageListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The isRegistered check lets onResume run again without a second register, which EventBus
        // would reject with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Registration runs from onResume to onStop, so events sent while the fragment is paused
        // but still started are still delivered.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Delivered on the main thread, so the badge view can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PowerAccountEvent evt) {
        // Only the earn state is copied into the edit user; other pending edits are kept.
        if (getActivity().getApplication() instanceof TwineApplication) {
            User user = ((TwineApplication) getActivity().getApplication()).getCurrentUser();
            User userSetting = ((TwineApplication) getActivity().getApplication()).getEditUser();
            if (user != null && userSetting != null) {
                userSetting.setReviewBonusClaimed(user.isReviewBonusClaimed());
                userSetting.setInviteFriendBonusClaimed(user.isInviteFriendBonusClaimed());
                userSetting.setUploadVideoBonusClaimed(user.isUploadVideoBonusClaimed());
                setBadgeCount(earnBadge, getEarnCount(userSetting));
            }
        }
    }

}
