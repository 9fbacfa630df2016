/*
 * Declares int identifiers for string resources as named constants, so code can pass a name
 * instead of a raw number to resource lookups. AudioRecordDialog, for example, hands
 * inbox_conversation_message_audio_duration_reach_limit to Context.getString with one format
 * argument. Every field is a public static final int set from a literal, which makes it a
 * compile-time constant. javac copies that value into each class that reads it, so a changed value
 * takes effect only in classes recompiled after the change. The class holds no state and no
 * methods.
 */
package com.mingle.inbox;

/**
 * Final, so no subclass can add to or shadow these names; callers read the fields statically.
 */
public final class StringIds {
  /**
   * Each value must equal the identifier the resource system gave the string of the same name. A
   * mismatch makes getString return a different string, or throw Resources.NotFoundException when
   * no resource has that number.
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
   * Readers look the constants up one at a time by name, so gaps between neighbouring numbers,
   * such as the jump after abc_toolbar_collapse_description, do not affect any lookup.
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

  public static final int auth_google_play_services_client_facebook_display_name = 2131165323;

  public static final int auth_google_play_services_client_google_display_name = 2131165324;

  public static final int cast_notification_connected_message = 2131165331;

  public static final int cast_notification_connecting_message = 2131165332;

  public static final int cast_notification_disconnect = 2131165333;

  /**
   * Declaration order does not follow numeric order: this value is smaller than the cast_ values
   * above it. Code must not assume the fields are sorted or iterate them expecting ascending ids.
   */
  public static final int appbar_scrolling_view_behavior = 2131165322;

  public static final int bottom_sheet_behavior = 2131165326;

  public static final int character_counter_pattern = 2131165334;

  public static final int accept = 2131165320;

  public static final int decline = 2131165340;

  public static final int inbox_button_send = 2131165369;

  public static final int inbox_cancel = 2131165370;

  public static final int inbox_app_name = 2131165368;

  public static final int inbox_text_just_now = 2131165399;

  /**
   * The four seconds constants are also out of numeric order: inbox_5_seconds has the largest
   * value of the four, and inbox_10_seconds has the smallest.
   */
  public static final int inbox_10_seconds = 2131165364;

  public static final int inbox_15_seconds = 2131165365;

  public static final int inbox_20_seconds = 2131165366;

  public static final int inbox_5_seconds = 2131165367;

  public static final int create_calendar_message = 2131165336;

  public static final int store_picture_message = 2131165411;

  public static final int create_calendar_title = 2131165337;

  public static final int store_picture_title = 2131165412;

  public static final int inbox_message_conversation_block_confirm = 2131165393;

  public static final int inbox_message_conversation_delete_confirm = 2131165394;

  public static final int inbox_message_save_photo_failed = 2131165395;

  public static final int inbox_message_save_photo_success = 2131165396;

  public static final int inbox_message_you_two_have_been_matched = 2131165397;

  public static final int inbox_conversation_empty = 2131165372;

  public static final int inbox_conversation_create_error = 2131165371;

  public static final int inbox_conversation_text_hint_text_not_allowed = 2131165387;

  public static final int inbox_conversation_text_hint_type_something_here = 2131165388;

  public static final int inbox_conversation_text_hold_to_talk = 2131165389;

  public static final int inbox_conversation_text_release_to_send = 2131165390;

  public static final int inbox_normal_mode = 2131165398;

  public static final int inbox_flash_chat_mode = 2131165391;

  public static final int inbox_flash_duration = 2131165392;

  public static final int inbox_conversation_flash_message_sent = 2131165374;

  public static final int inbox_conversation_flash_message_received = 2131165373;

  public static final int inbox_conversation_message_video_attached_received = 2131165385;

  public static final int inbox_conversation_message_video_attached_sent = 2131165386;

  public static final int inbox_conversation_message_limit_video_count_message = 2131165380;

  public static final int inbox_conversation_message_limit_photo_count_message = 2131165379;

  public static final int inbox_conversation_message_photos_attached_received = 2131165382;

  public static final int inbox_conversation_message_photos_attached_sent = 2131165383;

  public static final int inbox_conversation_message_audio_attached_sent = 2131165376;

  public static final int inbox_conversation_message_audio_attached_received = 2131165375;

  /**
   * AudioRecordDialog reads this when a recording reaches 90 seconds and formats it with one float
   * argument. That argument is 90 / 60 * 1.0f, which is 1.0 because the long division runs before
   * the float multiply. A %f or %s specifier in the string accepts it, while %d would throw
   * IllegalFormatConversionException.
   */
  public static final int inbox_conversation_message_audio_duration_reach_limit = 2131165377;

  public static final int inbox_conversation_message_content_limit_notification = 2131165378;

  public static final int inbox_conversation_message_new_content = 2131165381;

  public static final int inbox_conversation_message_send_message_error = 2131165384;

  public static final int global_no_location_data_provided = 2131165361;

  public static final int global_no_address_found = 2131165360;

  public static final int global_address_found = 2131165354;

  public static final int global_service_not_available = 2131165362;

  public static final int global_invalid_lat_long_used = 2131165357;

  public static final int global_message_save_photo_failed = 2131165358;

  public static final int global_message_save_photo_success = 2131165359;

  /**
   * Distinct from inbox_app_name: the two constants hold different values, so they may resolve to
   * different strings.
   */
  public static final int global_app_name = 2131165355;

  public static final int global_dialog_button_cancel = 2131165356;
}
