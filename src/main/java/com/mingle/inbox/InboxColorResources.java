/*
 * Holds a flat table of named int constants, grouped under section headers, for other code to read
 * by class-qualified name. The class has no methods and no state that changes: every field is
 * public static final. Most fields get their value in their declaration, which makes them
 * compile-time constants. Three inbox colors are instead blank finals set in the static block at
 * the end, so they are assigned once when the class is initialized and behave as ordinary run-time
 * values.
 */
package com.mingle.inbox;

/**
 * Color resource identifiers.
 */
public final class InboxColorResources {

	/* ========================================================
	 * Standard Colors
	 * ========================================================
	 */
	
	public static final int inbox_transparent = 2131624045;
	
    /**
     * Declared without a value and assigned in the static block, so it is not a constant
     * expression: it cannot serve as a switch case label or annotation value, and a read from
     * another class goes through the field at run time instead of being inlined.
     */
    public static final int inbox_white_color;
    
    /**
     * Initialized in place, so javac inlines the literal into any class that reads it; after this
     * number changes, every class that uses the field must be recompiled or it keeps the old
     * value.
     */
    public static final int inbox_blue_color = 2131624039;
    
    public static final int inbox_orange_color = 2131624043;

    public static final int inbox_silver_color = 2131624044;

    /**
     * Also a blank final; the compiler requires the static block to assign it exactly once, and
     * dropping or doubling that assignment is a compile error.
     */
    public static final int inbox_gray_color;
    
    public static final int inbox_ll_gray_color = 2131624042;

    /**
     * Follows the same blank-final rule as the white and gray inbox colors, and its value is set
     * only in the static block.
     */
    public static final int inbox_black_color;
    
    /**
     * The global_ group holds numbers separate from the inbox_ group, so an inbox_ name and a
     * global_ name for the same color are not interchangeable.
     */
    public static final int global_black_color = 2131624027;

    public static final int global_blue_color = 2131624028;

    public static final int global_gray_color = 2131624029;

    public static final int global_orange_color = 2131624030;

    public static final int global_transparent = 2131624031;

    public static final int global_white_color = 2131624032;
    
    
    
    /* ========================================================
   	 * Application Specific Colors
   	 * ========================================================
   	 */
       
    public static final int inbox_audio_message_background = 2131624037;
   
    /**
     * Both application-specific constants are ordinary compile-time values, unlike the three
     * blank-final inbox colors above.
     */
    public static final int inbox_dialog_record_audio_background = 2131624040;
    
    
    
    /* ========================================================
   	 * Support Library and Play Services Colors
   	 * ========================================================
   	 */
    
    public static final int abc_search_url_text_normal = 2131623937;
    
    /**
     * Numbers are not kept in order: this abc_search_url_text family spans widely separated
     * values. Grouping follows the section headers, not value ranges, so no code should assume
     * that neighbouring fields differ by one.
     */
    public static final int abc_search_url_text_pressed = 2131623938;
    
    public static final int abc_search_url_text_selected = 2131623939;
    
    public static final int abc_input_method_navigation_guard = 2131623936;

    public static final int bright_foreground_inverse_material_dark = 2131623951;
    
    public static final int bright_foreground_inverse_material_light = 2131623952;

    public static final int abc_search_url_text = 2131624172;

   /**
    * A declaration split over two lines is still one compile-time constant; the line break has no
    * effect.
    */
   public static final int abc_primary_text_material_light = 
		   2131624171;

   public static final int abc_primary_text_material_dark = 
		   2131624170;

   public static final int abc_secondary_text_material_light = 
		   2131624174;

   public static final int abc_secondary_text_material_dark = 
		   2131624173;

   public static final int abc_primary_text_disable_only_material_light = 
		   2131624169;

   public static final int abc_primary_text_disable_only_material_dark = 
		   2131624168;

   public static final int primary_text_disabled_material_light = 
		   2131624072;

   public static final int primary_text_disabled_material_dark = 
		   2131624071;

   public static final int secondary_text_disabled_material_light = 
		   2131624078;

   public static final int secondary_text_disabled_material_dark = 
		   2131624077;

   public static final int abc_color_highlight_material = 
		   2131624167;

   /**
    * Light and dark variants are separate fields with separate values; code that picks between
    * them must choose the field itself, since nothing here maps one to the other.
    */
   public static final int abc_background_cache_hint_selector_material_light =
		   2131624166;

   public static final int abc_background_cache_hint_selector_material_dark =
		   2131624165;

   public static final int foreground_material_light = 2131624026;

   public static final int foreground_material_dark = 2131624025;

   public static final int button_material_light = 2131623956;

   public static final int button_material_dark = 2131623955;

   public static final int ripple_material_light = 
		   2131624074;

   public static final int ripple_material_dark =
		   2131624073;

   public static final int switch_thumb_normal_material_light =
		   2131624082;

   public static final int switch_thumb_material_light = 2131624183;

   /**
    * Each default, disabled, focused and pressed suffix is its own constant; no field here
    * combines them, so callers read the one they need.
    */
   public static final int common_plus_signin_btn_text_dark = 
		   2131624177;

   public static final int common_plus_signin_btn_text_light = 
		   2131624178;

   public static final int common_plus_signin_btn_text_dark_default = 2131623983;
   
   public static final int common_plus_signin_btn_text_dark_disabled = 2131623984;
   
   public static final int common_plus_signin_btn_text_dark_focused = 2131623985;
   
   public static final int common_plus_signin_btn_text_dark_pressed = 2131623986;

   public static final int common_plus_signin_btn_text_light_default = 2131623987;

   public static final int common_plus_signin_btn_text_light_disabled = 2131623988;

   public static final int common_plus_signin_btn_text_light_focused = 2131623989;

   public static final int common_plus_signin_btn_text_light_pressed = 2131623990;

   public static final int common_action_bar_splitter = 2131623974;

   public static final int common_google_signin_btn_text_dark = 2131624175;

   public static final int common_google_signin_btn_text_dark_default = 2131623975;

   public static final int common_google_signin_btn_text_dark_disabled = 2131623976;

   public static final int common_google_signin_btn_text_dark_focused = 2131623977;

   public static final int common_google_signin_btn_text_dark_pressed = 2131623978;

   public static final int common_google_signin_btn_text_light = 2131624176;

   public static final int common_google_signin_btn_text_light_default = 2131623979;

   public static final int common_google_signin_btn_text_light_disabled = 2131623980;

   public static final int common_google_signin_btn_text_light_focused = 2131623981;

   public static final int common_google_signin_btn_text_light_pressed = 2131623982;

   /**
    * These place_autocomplete_ names also appear in InboxViewIds with different numbers. The class
    * prefix decides which value a reference gets, and static-importing both classes makes an
    * unqualified use of a shared name a compile error.
    */
   public static final int place_autocomplete_prediction_primary_text = 2131624059;

   public static final int place_autocomplete_prediction_primary_text_highlight = 2131624060;

   public static final int place_autocomplete_prediction_secondary_text = 2131624061;

   public static final int place_autocomplete_search_hint = 2131624062;

   public static final int place_autocomplete_search_text = 2131624063;

   public static final int place_autocomplete_separator = 2131624064;

   /* ========================================================
	 * FloatingActionButton
	 * ========================================================
	 */
   
     public static final int design_fab_shadow_end_color = 2131624005; 
	 /**
	  * These fields are packed onto consecutive lines, but each is still an ordinary in-place
	  * constant like the rest.
	  */
	 public static final int design_fab_shadow_mid_color = 2131624006; 
	 public static final int design_fab_shadow_start_color =2131624007; 
	 public static final int design_fab_stroke_end_inner_color =2131624008; 
	 public static final int  design_fab_stroke_end_outer_color =2131624009; 
	 public static final int design_fab_stroke_top_inner_color = 2131624010; 
	 public static final int design_fab_stroke_top_outer_color =2131624011; 
	 public static final int design_snackbar_background_color = 2131624012; 
	 public static final int design_textinput_error_color_dark = 2131624013; 
	 public static final int design_textinput_error_color_light = 2131624014; 
	
	
	/* ========================================================
	 * Material Design
	 * ========================================================
	 */
   
    public static final int material_deep_teal_200 = 2131624050;

    public static final int material_deep_teal_500 = 2131624051;

    public static final int material_grey_100 = 2131624052;

    public static final int material_grey_300 = 2131624053;

    public static final int material_grey_50 = 2131624054;

    public static final int material_grey_600 = 2131624055;
    
    public static final int material_grey_800 = 2131624056;

    public static final int material_grey_850 = 2131624057;

    public static final int material_grey_900 = 2131624058;
    
    public static final int material_blue_grey_800 = 2131624047;
    
    public static final int material_blue_grey_900 = 2131624048;
    	
    public static final int material_blue_grey_950 = 2131624049;
    
    
    
    /**
     * From here the fields are written public final static; the modifier order is only style and
     * means exactly the same as public static final.
     */
    public final static int primary_material_light = 2131624068;

    public final static int bright_foreground_material_dark = 2131623953;

    public final static int bright_foreground_material_light = 2131623954;

    public final static int bright_foreground_disabled_material_dark = 2131623949;

    public final static int bright_foreground_disabled_material_light = 2131623950;

    public final static int secondary_text_default_material_dark = 2131624075;

    public final static int secondary_text_default_material_light = 2131624076;

    public final static int primary_text_default_material_dark = 2131624069;

    public final static int primary_text_default_material_light = 2131624070;

    public final static int highlighted_text_material_light = 2131624034;

    public final static int highlighted_text_material_dark = 2131624033;

    public final static int primary_dark_material_light = 2131624066;

    public final static int switch_thumb_normal_material_dark = 2131624081;

    public final static int primary_material_dark = 2131624067;

    public final static int hint_foreground_material_light = 2131624036;

    public final static int hint_foreground_material_dark = 2131624035;

    public final static int switch_thumb_disabled_material_light = 2131624080;

    public final static int switch_thumb_disabled_material_dark = 2131624079;

    public final static int dim_foreground_disabled_material_dark = 2131624021;

    public final static int dim_foreground_disabled_material_light = 2131624022;

    public final static int dim_foreground_material_dark = 2131624023;

    public final static int dim_foreground_material_light = 2131624024;

    public final static int switch_thumb_material_dark = 2131624182;

    public final static int background_floating_material_dark = 2131623942;

    public final static int background_floating_material_light = 2131623943;

    public final static int primary_dark_material_dark = 2131624065;

    public final static int background_material_light = 2131623945;

    public final static int background_material_dark = 2131623944;

    public final static int accent_material_light = 2131623941;

    public final static int accent_material_dark = 2131623940;

    static {
        // Runs once while the class is initialized, which happens before any outside read of these
        // three fields can see a value. The assignments do not depend on one another, so their
        // order does not matter.
        inbox_black_color = 2131624038;
        inbox_gray_color = 2131624041;
        inbox_white_color = 2131624046;
    }
    
}
