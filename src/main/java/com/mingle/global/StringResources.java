/*
 * Maps names to int identifiers for string resources, one public static final int per string,
 * grouped by name prefix such as abc_, common_google_play_services_, mr_ and global_. Nothing here
 * computes anything; each field only binds a name to a number. Most fields are compile-time
 * constants set where they are declared, while five global_ fields are blank finals that get their
 * values in the static initializer at the end. Since every field is final, no value can change
 * once the class is initialized.
 */
package com.mingle.global;

/**
 * Final, so it cannot be subclassed; it holds only the int fields below and declares no methods.
 */
public final class StringResources {

    /**
     * The abc_ values run in unbroken steps of one, from 2131165184 here to 2131165202 for
     * abc_toolbar_collapse_description, and their declaration order matches their numeric order.
     */
    public static final int abc_action_bar_home_description = 2131165184;
    public static final int abc_action_bar_home_description_format = 2131165185;
    public static final int abc_action_bar_home_subtitle_description_format = 2131165186;
    public static final int abc_action_bar_up_description = 2131165187;
    public static final int abc_action_menu_overflow_description = 2131165188;
    public static final int abc_action_mode_done = 2131165189;
    public static final int abc_activity_chooser_view_see_all = 2131165190;
    public static final int abc_activitychooserview_choose_application = 2131165191;
    public static final int abc_capital_off = 2131165192;
    public static final int abc_capital_on = 2131165193;
    public static final int abc_search_hint = 2131165194;
    public static final int abc_searchview_description_clear = 2131165195;
    public static final int abc_searchview_description_query = 2131165196;
    public static final int abc_searchview_description_search = 2131165197;
    public static final int abc_searchview_description_submit = 2131165198;
    public static final int abc_searchview_description_voice = 2131165199;
    public static final int abc_shareactionprovider_share_with = 2131165200;
    public static final int abc_shareactionprovider_share_with_application = 2131165201;
    public static final int abc_toolbar_collapse_description = 2131165202;
    /**
     * Values jump here: accept is 2131165320, far past the last abc_ value, and the block is not
     * sorted by value, since character_counter_pattern holds 2131165334 while the next field drops
     * back to 2131165219.
     */
    public static final int accept = 2131165320;
    public static final int appbar_scrolling_view_behavior = 2131165322;
    public static final int auth_google_play_services_client_facebook_display_name = 2131165323;
    public static final int auth_google_play_services_client_google_display_name = 2131165324;
    public static final int bottom_sheet_behavior = 2131165326;
    public static final int cast_notification_connected_message = 2131165331;
    public static final int cast_notification_connecting_message = 2131165332;
    public static final int cast_notification_disconnect = 2131165333;
    public static final int character_counter_pattern = 2131165334;
    /**
     * The common_ fields run consecutively from 2131165219 to 2131165247, and the mr_ fields
     * continue from 2131165249 up to status_bar_notification_info_overflow at 2131165262, so no
     * field in this class holds 2131165248.
     */
    public static final int common_google_play_services_api_unavailable_text = 2131165219;
    public static final int common_google_play_services_enable_button = 2131165220;
    public static final int common_google_play_services_enable_text = 2131165221;
    public static final int common_google_play_services_enable_title = 2131165222;
    public static final int common_google_play_services_install_button = 2131165223;
    public static final int common_google_play_services_install_text_phone = 2131165224;
    public static final int common_google_play_services_install_text_tablet = 2131165225;
    public static final int common_google_play_services_install_title = 2131165226;
    public static final int common_google_play_services_invalid_account_text = 2131165227;
    public static final int common_google_play_services_invalid_account_title = 2131165228;
    public static final int common_google_play_services_network_error_text = 2131165229;
    public static final int common_google_play_services_network_error_title = 2131165230;
    public static final int common_google_play_services_notification_ticker = 2131165231;
    public static final int common_google_play_services_restricted_profile_text = 2131165232;
    public static final int common_google_play_services_restricted_profile_title = 2131165233;
    public static final int common_google_play_services_sign_in_failed_text = 2131165234;
    public static final int common_google_play_services_sign_in_failed_title = 2131165235;
    public static final int common_google_play_services_unknown_issue = 2131165236;
    public static final int common_google_play_services_unsupported_text = 2131165237;
    public static final int common_google_play_services_unsupported_title = 2131165238;
    public static final int common_google_play_services_update_button = 2131165239;
    public static final int common_google_play_services_update_text = 2131165240;
    public static final int common_google_play_services_update_title = 2131165241;
    public static final int common_google_play_services_updating_text = 2131165242;
    public static final int common_google_play_services_updating_title = 2131165243;
    public static final int common_google_play_services_wear_update_text = 2131165244;
    public static final int common_open_on_phone = 2131165245;
    public static final int common_signin_button_text = 2131165246;
    public static final int common_signin_button_text_long = 2131165247;
    public static final int mr_media_route_button_content_description = 2131165249;
    public static final int mr_media_route_chooser_searching = 2131165250;
    public static final int mr_media_route_chooser_title = 2131165251;
    public static final int mr_media_route_controller_disconnect = 2131165252;
    public static final int mr_media_route_controller_no_info_available = 2131165253;
    public static final int mr_media_route_controller_pause = 2131165254;
    public static final int mr_media_route_controller_play = 2131165255;
    public static final int mr_media_route_controller_settings_description = 2131165256;
    public static final int mr_media_route_controller_stop = 2131165257;
    public static final int mr_system_route_name = 2131165258;
    public static final int mr_user_route_category_name = 2131165259;
    public static final int place_autocomplete_clear_button = 2131165260;
    public static final int place_autocomplete_search_hint = 2131165261;
    public static final int status_bar_notification_info_overflow = 2131165262;

    /**
     * From here the values climb from 2131165336 to 2131165412, and the five blank global_ finals
     * take values that fill the gaps between their neighbours.
     */
    public static final int create_calendar_message = 2131165336;
    public static final int create_calendar_title = 2131165337;
    public static final int decline = 2131165340;
    /**
     * Declared without a value, so it is not a compile-time constant and cannot appear as a switch
     * case label or be inlined into other classes; its value 2131165354 falls between decline at
     * 2131165340 and global_app_name at 2131165355.
     */
    public static final int global_address_found;
    public static final int global_app_name = 2131165355;
    public static final int global_dialog_button_cancel = 2131165356;
    /**
     * Also a blank final; its value 2131165357 sits between global_dialog_button_cancel at
     * 2131165356 and global_message_save_photo_failed at 2131165358.
     */
    public static final int global_invalid_lat_long_used;
    public static final int global_message_save_photo_failed = 2131165358;
    public static final int global_message_save_photo_success = 2131165359;
    /**
     * This field and the next two are blank finals too, set to 2131165360, 2131165361 and
     * 2131165362, continuing straight after global_message_save_photo_success at 2131165359.
     */
    public static final int global_no_address_found;
    public static final int global_no_location_data_provided;
    public static final int global_service_not_available;
    public static final int store_picture_message = 2131165411;
    public static final int store_picture_title = 2131165412;

    static {
        // Java requires each blank static final above to be assigned exactly once in this block;
        // leaving out or repeating any of these five assignments is a compile error.
        global_address_found = 2131165354;
        global_invalid_lat_long_used = 2131165357;
        global_no_address_found = 2131165360;
        global_no_location_data_provided = 2131165361;
        global_service_not_available = 2131165362;
    }
}
