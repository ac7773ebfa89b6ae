package android.arch.lifecycle;

public final class R {
  public static final class attr {
    public static final int font = 0x7f010007;
    public static final int fontProviderAuthority = 0x7f010000;
    public static final int fontProviderCerts = 0x7f010003;
    public static final int fontProviderFetchStrategy = 0x7f010004;
    public static final int fontProviderFetchTimeout = 0x7f010005;
    public static final int fontProviderPackage = 0x7f010001;
    public static final int fontProviderQuery = 0x7f010002;
    public static final int fontStyle = 0x7f010006;
    public static final int fontWeight = 0x7f010008;
  }

  public static final class color {
    public static final int notification_action_color_filter = 0x7f080003;
    public static final int notification_icon_bg_color = 0x7f080004;
    public static final int notification_material_background_media_default_color = 0x7f080000;
    public static final int primary_text_default_material_dark = 0x7f080001;
    public static final int ripple_material_light = 0x7f080005;
    public static final int secondary_text_default_material_dark = 0x7f080002;
    public static final int secondary_text_default_material_light = 0x7f080006;
  }

  public static final class dimen {
    public static final int compat_button_inset_horizontal_material = 0x7f090000;
    public static final int compat_button_inset_vertical_material = 0x7f090001;
    public static final int compat_button_padding_horizontal_material = 0x7f090002;
    public static final int compat_button_padding_vertical_material = 0x7f090003;
    public static final int compat_control_corner_material = 0x7f090004;
    public static final int notification_action_icon_size = 0x7f090005;
    public static final int notification_action_text_size = 0x7f090006;
    public static final int notification_big_circle_margin = 0x7f090007;
    public static final int notification_content_margin_start = 0x7f090008;
    public static final int notification_large_icon_height = 0x7f090009;
    public static final int notification_large_icon_width = 0x7f09000a;
    public static final int notification_main_column_padding_top = 0x7f09000b;
    public static final int notification_media_narrow_margin = 0x7f09000c;
    public static final int notification_right_icon_size = 0x7f09000d;
    public static final int notification_right_side_padding_top = 0x7f09000e;
    public static final int notification_small_icon_background_padding = 0x7f09000f;
    public static final int notification_small_icon_size_as_large = 0x7f090010;
    public static final int notification_subtext_size = 0x7f090011;
    public static final int notification_top_pad = 0x7f090012;
    public static final int notification_top_pad_large_text = 0x7f090013;
  }

  public static final class drawable {
    public static final int app_banner = 0x7f020000;
    public static final int app_icon = 0x7f020001;
    public static final int ic_launcher = 0x7f020002;
    public static final int login = 0x7f020003;
    public static final int myprogress_style = 0x7f020004;
    public static final int notification_action_background = 0x7f020005;
    public static final int notification_bg = 0x7f020006;
    public static final int notification_bg_low = 0x7f020007;
    public static final int notification_bg_low_normal = 0x7f020008;
    public static final int notification_bg_low_pressed = 0x7f020009;
    public static final int notification_bg_normal = 0x7f02000a;
    public static final int notification_bg_normal_pressed = 0x7f02000b;
    public static final int notification_icon_background = 0x7f02000c;
    public static final int notification_template_icon_bg = 0x7f02001b;
    public static final int notification_template_icon_low_bg = 0x7f02001c;
    public static final int notification_tile_bg = 0x7f02000d;
    public static final int notify_panel_notification_icon_bg = 0x7f02000e;
    public static final int soeasy_edit_clearbtn = 0x7f02000f;
    public static final int soeasy_facebook_icon64 = 0x7f020010;
    public static final int soeasy_google_icon64 = 0x7f020011;
    public static final int soeasy_loginbtn_bg = 0x7f020012;
    public static final int soeasy_mail_icon = 0x7f020013;
    public static final int soeasy_pwd_hidden = 0x7f020014;
    public static final int soeasy_pwd_visibale = 0x7f020015;
    public static final int soeasy_pwdisvisible_selector = 0x7f020016;
    public static final int soeasy_succ_icon = 0x7f020017;
    public static final int soeasy_white_bg = 0x7f020018;
    public static final int soeasy_zmcolor_bg = 0x7f020019;
    public static final int unity_static_splash = 0x7f02001a;
  }

  public static final class id {
    public static final int action0 = 0x7f0a000d;
    public static final int action_container = 0x7f0a000a;
    public static final int action_divider = 0x7f0a0011;
    public static final int action_image = 0x7f0a000b;
    public static final int action_text = 0x7f0a000c;
    public static final int actions = 0x7f0a001b;
    public static final int async = 0x7f0a0005;
    public static final int blocking = 0x7f0a0006;
    public static final int cancel_action = 0x7f0a000e;
    public static final int chronometer = 0x7f0a0016;
    public static final int end_padder = 0x7f0a001d;
    public static final int forever = 0x7f0a0007;
    public static final int icon = 0x7f0a0018;
    public static final int icon_group = 0x7f0a001c;
    public static final int info = 0x7f0a0017;
    public static final int italic = 0x7f0a0008;
    public static final int line1 = 0x7f0a0000;
    public static final int line3 = 0x7f0a0001;
    public static final int media_actions = 0x7f0a0010;
    public static final int normal = 0x7f0a0009;
    public static final int notification_background = 0x7f0a001a;
    public static final int notification_main_column = 0x7f0a0013;
    public static final int notification_main_column_container = 0x7f0a0012;
    public static final int right_icon = 0x7f0a0019;
    public static final int right_side = 0x7f0a0014;
    public static final int status_bar_latest_event_content = 0x7f0a000f;
    public static final int text = 0x7f0a0002;
    public static final int text2 = 0x7f0a0003;
    public static final int time = 0x7f0a0015;
    public static final int title = 0x7f0a0004;
  }

  public static final class integer {
    public static final int cancel_button_image_alpha = 0x7f070001;
    public static final int google_play_services_version = 0x7f070000;
    public static final int status_bar_notification_info_maxnum = 0x7f070002;
  }

  public static final class layout {
    public static final int notification_action = 0x7f030000;
    public static final int notification_action_tombstone = 0x7f030001;
    public static final int notification_media_action = 0x7f030002;
    public static final int notification_media_cancel_action = 0x7f030003;
    public static final int notification_template_big_media = 0x7f030004;
    public static final int notification_template_big_media_custom = 0x7f030005;
    public static final int notification_template_big_media_narrow = 0x7f030006;
    public static final int notification_template_big_media_narrow_custom = 0x7f030007;
    public static final int notification_template_custom_big = 0x7f030008;
    public static final int notification_template_icon_group = 0x7f030009;
    public static final int notification_template_lines_media = 0x7f03000a;
    public static final int notification_template_media = 0x7f03000b;
    public static final int notification_template_media_custom = 0x7f03000c;
    public static final int notification_template_part_chronometer = 0x7f03000d;
    public static final int notification_template_part_time = 0x7f03000e;
  }

  public static final class string {
    public static final int app_name = 0x7f06000b;
    public static final int common_google_play_services_unknown_issue = 0x7f060009;
    public static final int default_web_client_id = 0x7f060007;
    public static final int fcm_fallback_notification_channel_label = 0x7f060008;
    public static final int firebase_database_url = 0x7f060000;
    public static final int game_view_content_description = 0x7f06000c;
    public static final int gcm_defaultSenderId = 0x7f060001;
    public static final int google_api_key = 0x7f060004;
    public static final int google_app_id = 0x7f060006;
    public static final int google_crash_reporting_api_key = 0x7f060005;
    public static final int google_storage_bucket = 0x7f060002;
    public static final int project_id = 0x7f060003;
    public static final int status_bar_notification_info_overflow = 0x7f06000a;
  }

  public static final class style {
    public static final int AppBaseTheme = 0x7f050000;
    public static final int AppTheme = 0x7f050001;
    public static final int BaseUnityTheme = 0x7f050010;
    public static final int LunchTheme = 0x7f050002;
    public static final int TextAppearance_Compat_Notification = 0x7f050008;
    public static final int TextAppearance_Compat_Notification_Info = 0x7f050009;
    public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f050003;
    public static final int TextAppearance_Compat_Notification_Line2 = 0x7f05000a;
    public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f050007;
    public static final int TextAppearance_Compat_Notification_Media = 0x7f050004;
    public static final int TextAppearance_Compat_Notification_Time = 0x7f05000b;
    public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f050005;
    public static final int TextAppearance_Compat_Notification_Title = 0x7f05000c;
    public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f050006;
    public static final int UnityThemeSelector = 0x7f05000f;
    public static final int UnityThemeSelector_Translucent = 0x7f050011;
    public static final int Widget_Compat_NotificationActionContainer = 0x7f05000d;
    public static final int Widget_Compat_NotificationActionText = 0x7f05000e;
  }

  public static final class styleable {
    public static final int FontFamilyFont_font = 1;
    public static final int FontFamilyFont_fontStyle = 0;
    public static final int FontFamilyFont_fontWeight = 2;
    public static final int[] FontFamily;

    public static final int[] FontFamilyFont;

    static {
      FontFamily = new int[]{
        0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005,
      };
      FontFamilyFont = new int[]{
        0x7f010006, 0x7f010007, 0x7f010008,
      };
    }

    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 3;
    public static final int FontFamily_fontProviderFetchStrategy = 4;
    public static final int FontFamily_fontProviderFetchTimeout = 5;
    public static final int FontFamily_fontProviderPackage = 1;
    public static final int FontFamily_fontProviderQuery = 2;
  }

  public static final class xml {
    public static final int network_security_config = 0x7f040000;
  }
}
