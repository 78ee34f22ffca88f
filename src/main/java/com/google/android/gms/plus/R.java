package com.google.android.gms.plus;

public final class R {
  public static final class attr {
    public static final int ambientEnabled=0x7f010087;
    public static final int cameraBearing=0x7f010078;
    public static final int cameraTargetLat=0x7f010079;
    public static final int cameraTargetLng=0x7f01007a;
    public static final int cameraTilt=0x7f01007b;
    public static final int cameraZoom=0x7f01007c;
    public static final int circleCrop=0x7f010076;
    public static final int imageAspectRatio=0x7f010075;
    public static final int imageAspectRatioAdjust=0x7f010074;
    public static final int liteMode=0x7f01007d;
    public static final int mapType=0x7f010077;
    public static final int uiCompass=0x7f01007e;
    public static final int uiMapToolbar=0x7f010086;
    public static final int uiRotateGestures=0x7f01007f;
    public static final int uiScrollGestures=0x7f010080;
    public static final int uiTiltGestures=0x7f010081;
    public static final int uiZoomControls=0x7f010082;
    public static final int uiZoomGestures=0x7f010083;
    public static final int useViewLifecycle=0x7f010084;
    public static final int zOrderOnTop=0x7f010085;
  }
  public static final class color {
    public static final int common_action_bar_splitter=0x7f0b0024;
    public static final int common_signin_btn_dark_text_default=0x7f0b0025;
    public static final int common_signin_btn_dark_text_disabled=0x7f0b0026;
    public static final int common_signin_btn_dark_text_focused=0x7f0b0027;
    public static final int common_signin_btn_dark_text_pressed=0x7f0b0028;
    public static final int common_signin_btn_default_background=0x7f0b0029;
    public static final int common_signin_btn_light_text_default=0x7f0b002a;
    public static final int common_signin_btn_light_text_disabled=0x7f0b002b;
    public static final int common_signin_btn_light_text_focused=0x7f0b002c;
    public static final int common_signin_btn_light_text_pressed=0x7f0b002d;
    public static final int common_signin_btn_text_dark=0x7f0b00a6;
    public static final int common_signin_btn_text_light=0x7f0b00a7;
  }
  public static final class drawable {
    public static final int common_full_open_on_phone=0x7f0200b3;
    public static final int common_ic_googleplayservices=0x7f0200b4;
    public static final int common_signin_btn_icon_dark=0x7f0200b5;
    public static final int common_signin_btn_icon_disabled_dark=0x7f0200b6;
    public static final int common_signin_btn_icon_disabled_focus_dark=0x7f0200b7;
    public static final int common_signin_btn_icon_disabled_focus_light=0x7f0200b8;
    public static final int common_signin_btn_icon_disabled_light=0x7f0200b9;
    public static final int common_signin_btn_icon_focus_dark=0x7f0200ba;
    public static final int common_signin_btn_icon_focus_light=0x7f0200bb;
    public static final int common_signin_btn_icon_light=0x7f0200bc;
    public static final int common_signin_btn_icon_normal_dark=0x7f0200bd;
    public static final int common_signin_btn_icon_normal_light=0x7f0200be;
    public static final int common_signin_btn_icon_pressed_dark=0x7f0200bf;
    public static final int common_signin_btn_icon_pressed_light=0x7f0200c0;
    public static final int common_signin_btn_text_dark=0x7f0200c1;
    public static final int common_signin_btn_text_disabled_dark=0x7f0200c2;
    public static final int common_signin_btn_text_disabled_focus_dark=0x7f0200c3;
    public static final int common_signin_btn_text_disabled_focus_light=0x7f0200c4;
    public static final int common_signin_btn_text_disabled_light=0x7f0200c5;
    public static final int common_signin_btn_text_focus_dark=0x7f0200c6;
    public static final int common_signin_btn_text_focus_light=0x7f0200c7;
    public static final int common_signin_btn_text_light=0x7f0200c8;
    public static final int common_signin_btn_text_normal_dark=0x7f0200c9;
    public static final int common_signin_btn_text_normal_light=0x7f0200ca;
    public static final int common_signin_btn_text_pressed_dark=0x7f0200cb;
    public static final int common_signin_btn_text_pressed_light=0x7f0200cc;
    public static final int ic_plusone_medium_off_client=0x7f020113;
    public static final int ic_plusone_small_off_client=0x7f020114;
    public static final int ic_plusone_standard_off_client=0x7f020115;
    public static final int ic_plusone_tall_off_client=0x7f020116;
  }
  public static final class id {
    public static final int adjust_height=0x7f0c002e;
    public static final int adjust_width=0x7f0c002f;
    public static final int hybrid=0x7f0c0030;
    public static final int none=0x7f0c0010;
    public static final int normal=0x7f0c000c;
    public static final int satellite=0x7f0c0031;
    public static final int terrain=0x7f0c0032;
    public static final int wrap_content=0x7f0c003f;
  }
  public static final class integer {
    public static final int google_play_services_version=0x7f090009;
  }
  public static final class raw {
  }
  public static final class style {
  }
  public static final class string {
    public static final int auth_google_play_services_client_facebook_display_name=0x7f050047;
    public static final int auth_google_play_services_client_google_display_name=0x7f050048;
    public static final int common_android_wear_notification_needs_update_text=0x7f05000d;
    public static final int common_android_wear_update_text=0x7f05000e;
    public static final int common_android_wear_update_title=0x7f05000f;
    public static final int common_google_play_services_api_unavailable_text=0x7f050010;
    public static final int common_google_play_services_enable_button=0x7f050011;
    public static final int common_google_play_services_enable_text=0x7f050012;
    public static final int common_google_play_services_enable_title=0x7f050013;
    public static final int common_google_play_services_error_notification_requested_by_msg=0x7f050014;
    public static final int common_google_play_services_install_button=0x7f050015;
    public static final int common_google_play_services_install_text_phone=0x7f050016;
    public static final int common_google_play_services_install_text_tablet=0x7f050017;
    public static final int common_google_play_services_install_title=0x7f050018;
    public static final int common_google_play_services_invalid_account_text=0x7f050019;
    public static final int common_google_play_services_invalid_account_title=0x7f05001a;
    public static final int common_google_play_services_needs_enabling_title=0x7f05001b;
    public static final int common_google_play_services_network_error_text=0x7f05001c;
    public static final int common_google_play_services_network_error_title=0x7f05001d;
    public static final int common_google_play_services_notification_needs_update_title=0x7f05001e;
    public static final int common_google_play_services_notification_ticker=0x7f05001f;
    public static final int common_google_play_services_sign_in_failed_text=0x7f050020;
    public static final int common_google_play_services_sign_in_failed_title=0x7f050021;
    public static final int common_google_play_services_unknown_issue=0x7f050022;
    public static final int common_google_play_services_unsupported_text=0x7f050023;
    public static final int common_google_play_services_unsupported_title=0x7f050024;
    public static final int common_google_play_services_update_button=0x7f050025;
    public static final int common_google_play_services_update_text=0x7f050026;
    public static final int common_google_play_services_update_title=0x7f050027;
    public static final int common_google_play_services_updating_text=0x7f050028;
    public static final int common_google_play_services_updating_title=0x7f050029;
    public static final int common_open_on_phone=0x7f05002a;
    public static final int common_signin_button_text=0x7f05006c;
    public static final int common_signin_button_text_long=0x7f05006d;
  }
  public static final class styleable {
    public static final int[] LoadingImageView = {
      0x7f010074, 0x7f010075, 0x7f010076
    };
    public static final int[] MapAttrs = {
      0x7f010077, 0x7f010078, 0x7f010079, 0x7f01007a, 0x7f01007b, 0x7f01007c,
      0x7f01007d, 0x7f01007e, 0x7f01007f, 0x7f010080, 0x7f010081, 0x7f010082,
      0x7f010083, 0x7f010084, 0x7f010085, 0x7f010086, 0x7f010087
    };
    public static final int LoadingImageView_circleCrop = 2;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    public static final int MapAttrs_ambientEnabled = 16;
    public static final int MapAttrs_cameraBearing = 1;
    public static final int MapAttrs_cameraTargetLat = 2;
    public static final int MapAttrs_cameraTargetLng = 3;
    public static final int MapAttrs_cameraTilt = 4;
    public static final int MapAttrs_cameraZoom = 5;
    public static final int MapAttrs_liteMode = 6;
    public static final int MapAttrs_mapType = 0;
    public static final int MapAttrs_uiCompass = 7;
    public static final int MapAttrs_uiMapToolbar = 15;
    public static final int MapAttrs_uiRotateGestures = 8;
    public static final int MapAttrs_uiScrollGestures = 9;
    public static final int MapAttrs_uiTiltGestures = 10;
    public static final int MapAttrs_uiZoomControls = 11;
    public static final int MapAttrs_uiZoomGestures = 12;
    public static final int MapAttrs_useViewLifecycle = 13;
    public static final int MapAttrs_zOrderOnTop = 14;
  };
}
