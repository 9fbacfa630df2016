/*
 * Holds public static final int constants, one per name, with no methods and no mutable state.
 * Most are set in their declarations and so are compile-time constants. A run of 29 fields is
 * instead declared blank and assigned in the static block at the end, which makes them ordinary
 * run-time values fixed when the class is initialized. That split decides where each name can be
 * used: only the in-place constants work as switch case labels or annotation arguments.
 */
package com.mingle.inbox;

/**
 * Final, with static members only; all values are read by class-qualified name.
 */
public final class InboxViewIds {

		
	// views
	
	public static final int item_touch_helper_previous_elevation = 2131689480;
	
    /**
     * Initialized in place, so readers in other classes get the literal inlined at compile time
     * and must be recompiled if the number here changes.
     */
    public static final int action_bar_activity_content = 2131689472;
    
    public static final int action_bar_spinner = 2131689473;
    
    public static final int action_menu_divider = 2131689474;
    
    public static final int action_menu_presenter = 2131689475;
    
    public static final int cast_notification_id = 2131689476;
    
    /**
     * Short names such as home, up, none and never are plain ints here, not enum members, so the
     * compiler cannot stop an unrelated int from being passed where one of them is expected.
     */
    public static final int home = 2131689478;
    
    public static final int progress_circular = 2131689481;
  
    public static final int progress_horizontal = 2131689482;
    
    public static final int split_action_bar = 2131689483;
    
    public static final int swipeLayoutBottom = 2131689484;
    
    public static final int swipeLayoutContent = 2131689485;
    
    public static final int swipeLayoutLeft = 2131689486;
    
    public static final int swipeLayoutRight = 2131689487;
    
    public static final int swipeLayoutTop = 2131689488;
    
    public static final int up = 2131689489;
    
    public static final int view_offset_helper = 2131689490;
    
    public static final int listMode = 2131689491;
    
    public static final int normal = 2131689492;

    public static final int tabMode = 2131689493;

    public static final int disableHome = 2131689494;
    
    public static final int homeAsUp = 2131689495;

    public static final int none = 2131689496;

    public static final int showCustom = 2131689497;

    public static final int showHome = 2131689498;

    public static final int showTitle = 2131689499;
    
    public static final int useLogo = 2131689500;

    public static final int enterAlways = 2131689501;

    public static final int enterAlwaysCollapsed = 2131689502;

    public static final int exitUntilCollapsed = 2131689503;

    public static final int scroll = 2131689504;

    public static final int snap = 2131689505;
    
    public static final int wrap_content = 2131689506;

    public static final int parallax = 2131689507;

    public static final int pin = 2131689508;

    public static final int bottom = 2131689509;

    public static final int center = 2131689510;

    public static final int center_horizontal = 2131689511;

    public static final int center_vertical = 2131689512;

    public static final int end = 2131689513;

    public static final int fill_vertical = 2131689514;

    public static final int left = 2131689515;

    public static final int right = 2131689516;

    public static final int start = 2131689517;

    public static final int top = 2131689518;

    public static final int multiply = 2131689519;
    
    public static final int screen = 2131689520;

    public static final int src_atop = 2131689521;

    public static final int src_in = 2131689522;

    public static final int src_over = 2131689523;

    public static final int clip_horizontal = 2131689524;
    
    public static final int clip_vertical = 2131689525;

    public static final int fill = 2131689526;

    public static final int fill_horizontal = 2131689527;

    public static final int mini = 2131689528;
    
    /**
     * Declaration order does not follow numeric order: beginning holds a larger number than
     * middle. Code should look fields up by name, never by position or by arithmetic on
     * neighbouring values.
     */
    public static final int beginning = 2131689532;
    
    public static final int middle = 2131689530;
    
    public static final int adjust_height = 2131689533;
    
    public static final int adjust_width = 2131689534;
    
    public static final int satellite = 2131689536;

    public static final int terrain = 2131689537;

    public static final int hybrid = 2131689535;
    
    public static final int always = 2131689538;
    
    public static final int auto = 2131689546;

    public static final int dark = 2131689547;
    
    public static final int light = 2131689548;
    
    public static final int wide = 2131689545;
    
    public static final int standard = 2131689544;
    
    public static final int icon_only = 2131689543;

    public static final int collapseActionView = 2131689539;

    public static final int ifRoom = 2131689540;

    public static final int never = 2131689541;

    public static final int withText = 2131689542;
    
    public static final int fixed = 2131689549;

    public static final int scrollable = 2131689550;
    
    /**
     * In this search group, search_badge is declared before search_bar, although search_bar holds
     * the smaller number.
     */
    public static final int edit_query = 2131689600;

    public static final int search_badge = 2131689602;

    public static final int search_bar = 2131689601;

    public static final int search_button = 2131689603;
    
    public static final int search_edit_frame = 2131689604;

    public static final int search_mag_icon = 2131689605;

    public static final int search_plate = 2131689606;

    public static final int search_src_text = 2131689607;

    public static final int search_close_btn = 2131689608;

    public static final int submit_area = 2131689609;

    public static final int search_go_btn = 2131689610;

    public static final int search_voice_btn = 2131689611;

    public static final int select_dialog_listview = 2131689612;
    
    /**
     * Within this design_ group the numbers mostly fall as the declarations proceed.
     */
    public static final int design_menu_item_action_area = 2131689742;
    
    public static final int design_menu_item_action_area_stub = 2131689741;
    
    public static final int design_menu_item_text = 2131689740;
    
    public static final int design_navigation_view = 2131689739;

    public static final int navigation_header_container = 2131689738;

    public static final int touch_outside = 2131689734;
    
    public static final int snackbar_action = 2131689737;
    
    public static final int snackbar_text = 2131689736;

    public static final int design_bottom_sheet = 2131689735;
    
    public static final int default_activity_button = 2131689572;

    public static final int expand_activities_button = 2131689570;

    public static final int expanded_menu = 2131689589;

    public static final int image = 2131689571;

    public static final int list_item = 2131689573;

    public static final int title = 2131689575;
    
    public static final int icon = 2131689574;

    public static final int action_bar_root = 2131689593;
    
    public static final int action_bar_container = 2131689597;

    public static final int action_bar = 2131689598;

    public static final int action_context_bar = 2131689599;

    public static final int action_mode_bar_stub = 2131689594;

    public static final int action_mode_bar = 2131689595;

    public static final int decor_content_parent = 2131689596;

    public static final int action_bar_title = 2131689566;
    
    public static final int action_bar_subtitle = 2131689567;

    public static final int action_mode_close_button = 2131689568;

    public static final int activity_chooser_view_content = 2131689569;

    public static final int checkbox = 2131689590;

    public static final int radio = 2131689592;

    public static final int shortcut = 2131689591;

    public static final int custom = 2131689588;

    public static final int title_template = 2131689580;

    public static final int buttonPanel = 2131689576;

    public static final int topPanel = 2131689579;

    public static final int parentPanel = 2131689578;

    public static final int contentPanel = 2131689582;

    public static final int scrollIndicatorDown = 2131689586;

    public static final int scrollIndicatorUp = 2131689583;

    public static final int scrollView = 2131689584;

    public static final int alertTitle = 2131689581;

    public static final int textSpacerNoButtons = 2131689585;

    public static final int customPanel = 2131689587;

    public static final int spacer = 2131689577;

    public static final int buttons = 2131689995;

    public static final int disconnect = 2131689996;

    public static final int stop = 2131689997;

    public static final int cancel_action = 2131689999;

    public static final int action0 = 2131689998;

    public static final int action_divider = 2131690002;

    public static final int chronometer = 2131690005;

    public static final int end_padder = 2131690010;

    public static final int info = 2131690009;

    public static final int line1 = 2131690003;

    public static final int line3 = 2131690007;

    public static final int media_actions = 2131690001;

    public static final int text = 2131690008;

    public static final int text2 = 2131690006;

    public static final int time = 2131690004;

    public static final int status_bar_latest_event_content = 2131690000;

    public static final int place_autocomplete_clear_button = 2131690013;

    public static final int place_autocomplete_powered_by_google = 2131690015;

    /**
     * These place_autocomplete_ names repeat names in InboxColorResources with different numbers.
     * A bare name after static-importing both classes will not compile, so qualify it with the
     * class.
     */
    public static final int place_autocomplete_prediction_primary_text = 2131690017;

    public static final int place_autocomplete_prediction_secondary_text = 2131690018;

    public static final int place_autocomplete_progress = 2131690016;

    public static final int place_autocomplete_search_button = 2131690011;

    public static final int place_autocomplete_search_input = 2131690012;

    public static final int place_autocomplete_separator = 2131690014;

    /**
     * First of the blank finals: it gets no value here and is assigned in the static block at the
     * end. It is therefore not a constant expression and cannot be a switch case label.
     */
    public static final int audio_progress;
    
    public static final int audio_time_stream;
    
    public static final int audio_time_stream_length;
    
    public static final int audio_play_button;
    
    /**
     * Each blank final must be assigned exactly once in the static block. Deleting a field here
     * without its assignment there, or the reverse, fails to compile.
     */
    public static final int tv_cancel;
    
    public static final int btn_configure_flash_duration;
    
    public static final int btnCancel;
    
    
    
    /**
     * From here the fields are in-place constants again; these media route names can appear in
     * switch case labels, unlike the blank-final fields just above.
     */
    public static final int default_control_frame = 2131689989;

    public static final int media_route_control_frame = 2131689988;
    
    public static final int art = 2131689990;

    public static final int play_pause = 2131689991;

    public static final int subtitle = 2131689992;

    public static final int title_bar = 2131689985;
    
    public static final int media_route_list = 2131689984;
    
    public static final int route_name = 2131689986;
    
    public static final int settings = 2131689987;
    
    public static final int media_route_volume_layout = 2131689993;
    
    public static final int media_route_volume_slider = 2131689994;
    
    /**
     * Another blank-final run starts here and continues through iv_record_audio; each value comes
     * from the static block.
     */
    public static final int btnPlay;
    
    public static final int btnSendAudio;
    
    public static final int tv_10_seconds;
    
    public static final int tv_15_seconds;
    
    public static final int tv_20_seconds;
    
    public static final int tv_5_seconds;
    
    public static final int tv_audio_record_duration;
    
    public static final int iv_micro_recording;
    
    public static final int iv_micro;
    
    /**
     * Names mix camelCase and underscores as they stand. References elsewhere use these exact
     * spellings, so a rename must change every caller.
     */
    public static final int layoutSendAudio;
    
    public static final int iv_camera;
    
    public static final int et_message;
    
    public static final int rl_input_bar;
    
    public static final int iv_send_message;
    
    public static final int tv_switch_mode;
    
    public static final int iv_record_audio;
    
    /**
     * rl_action breaks the blank-final run with an in-place value, as do iv_delete, iv_play and
     * iv_thumbnail after layout_emoji. These four behave as compile-time constants, while their
     * neighbours do not.
     */
    public static final int rl_action = 2131689969;
    
    public static final int layout_emoji;
    
    public static final int iv_delete = 2131689977;
    
    public static final int iv_play = 2131689976;
    
    public static final int iv_thumbnail = 2131689975;
    
    /**
     * Last blank-final run; code switching on an id must test these with if/else comparisons,
     * since case labels require constant expressions.
     */
    public static final int emoji_view_pager;
    
    public static final int tv_flash_duration;
    
    public static final int iv_emoji_toggle;
    
    public static final int emoji_item;    
    
    /**
     * The last field declared, and it too is filled in by the static block.
     */
    public static final int emoji_icon_indicator;

    static {
        // Runs once, during class initialization, before any outside code can observe these 29
        // fields. It sets them in name order rather than declaration order, which does not matter
        // because no assignment reads another field.
        audio_play_button = 2131689978;
        audio_progress = 2131689979;
        audio_time_stream = 2131689980;
        audio_time_stream_length = 2131689981;
        btnCancel = 2131689944;
        btnPlay = 2131689804;
        btnSendAudio = 2131689962;
        btn_configure_flash_duration = 2131689966;
        emoji_icon_indicator = 2131689817;
        emoji_item = 2131689982;
        emoji_view_pager = 2131689974;
        et_message = 2131689965;
        iv_camera = 2131689964;
        iv_emoji_toggle = 2131689967;
        iv_micro = 2131689958;
        iv_micro_recording = 2131689959;
        iv_record_audio = 2131689971;
        iv_send_message = 2131689970;
        layoutSendAudio = 2131689961;
        layout_emoji = 2131689973;
        rl_input_bar = 2131689963;
        tv_10_seconds = 2131689955;
        tv_15_seconds = 2131689956;
        tv_20_seconds = 2131689957;
        tv_5_seconds = 2131689954;
        tv_audio_record_duration = 2131689960;
        tv_cancel = 2131689899;
        tv_flash_duration = 2131689968;
        // The last assignment; a new blank-final field needs its own assignment line here or the
        // class stops compiling.
        tv_switch_mode = 2131689972;
    }
    
}
