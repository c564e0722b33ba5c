package com.eldenia;

public final class R {
  public static final class anim {
    public static final int umeng_fb_slide_in_from_left=0x7f040008;
    public static final int umeng_fb_slide_in_from_right=0x7f040009;
    public static final int umeng_fb_slide_out_from_left=0x7f04000a;
    public static final int umeng_fb_slide_out_from_right=0x7f04000b;
  }
  public static final class color {
    public static final int umeng_fb_color_btn_normal=0x7f07000e;
    public static final int umeng_fb_color_btn_pressed=0x7f07000d;
  }
  public static final class drawable {
    public static final int umeng_common_gradient_green=0x7f0202d6;
    public static final int umeng_common_gradient_orange=0x7f0202d7;
    public static final int umeng_common_gradient_red=0x7f0202d8;
    public static final int umeng_fb_arrow_right=0x7f0202d9;
    public static final int umeng_fb_back_normal=0x7f0202da;
    public static final int umeng_fb_back_selected=0x7f0202db;
    public static final int umeng_fb_back_selector=0x7f0202dc;
    public static final int umeng_fb_bar_bg=0x7f0202dd;
    public static final int umeng_fb_btn_bg_selector=0x7f0202de;
    public static final int umeng_fb_conversation_bg=0x7f0202df;
    public static final int umeng_fb_gradient_green=0x7f0202e0;
    public static final int umeng_fb_gradient_orange=0x7f0202e1;
    public static final int umeng_fb_gray_frame=0x7f0202e2;
    public static final int umeng_fb_list_item=0x7f0202e3;
    public static final int umeng_fb_list_item_pressed=0x7f0202e4;
    public static final int umeng_fb_list_item_selector=0x7f0202e5;
    public static final int umeng_fb_logo=0x7f0202e6;
    public static final int umeng_fb_point_new=0x7f0202e7;
    public static final int umeng_fb_point_normal=0x7f0202e8;
    public static final int umeng_fb_reply_left_bg=0x7f0202e9;
    public static final int umeng_fb_reply_right_bg=0x7f0202ea;
    public static final int umeng_fb_see_list_normal=0x7f0202eb;
    public static final int umeng_fb_see_list_pressed=0x7f0202ec;
    public static final int umeng_fb_see_list_selector=0x7f0202ed;
    public static final int umeng_fb_statusbar_icon=0x7f0202ee;
    public static final int umeng_fb_submit_selector=0x7f0202ef;
    public static final int umeng_fb_tick_normal=0x7f0202f0;
    public static final int umeng_fb_tick_selected=0x7f0202f1;
    public static final int umeng_fb_tick_selector=0x7f0202f2;
    public static final int umeng_fb_top_banner=0x7f0202f3;
    public static final int umeng_fb_user_bubble=0x7f0202f4;
    public static final int umeng_fb_write_normal=0x7f0202f5;
    public static final int umeng_fb_write_pressed=0x7f0202f6;
    public static final int umeng_fb_write_selector=0x7f0202f7;
    public static final int umeng_update_btn_check_off_focused_holo_light=0x7f02036e;
    public static final int umeng_update_btn_check_off_holo_light=0x7f02036f;
    public static final int umeng_update_btn_check_off_pressed_holo_light=0x7f020370;
    public static final int umeng_update_btn_check_on_focused_holo_light=0x7f020371;
    public static final int umeng_update_btn_check_on_holo_light=0x7f020372;
    public static final int umeng_update_btn_check_on_pressed_holo_light=0x7f020373;
    public static final int umeng_update_button_cancel_bg_focused=0x7f020374;
    public static final int umeng_update_button_cancel_bg_normal=0x7f020375;
    public static final int umeng_update_button_cancel_bg_selector=0x7f020376;
    public static final int umeng_update_button_cancel_bg_tap=0x7f020377;
    public static final int umeng_update_button_check_selector=0x7f020378;
    public static final int umeng_update_button_close_bg_selector=0x7f020379;
    public static final int umeng_update_button_ok_bg_focused=0x7f02037a;
    public static final int umeng_update_button_ok_bg_normal=0x7f02037b;
    public static final int umeng_update_button_ok_bg_selector=0x7f02037c;
    public static final int umeng_update_button_ok_bg_tap=0x7f02037d;
    public static final int umeng_update_close_bg_normal=0x7f02037e;
    public static final int umeng_update_close_bg_tap=0x7f02037f;
    public static final int umeng_update_dialog_bg=0x7f020380;
    public static final int umeng_update_title_bg=0x7f020381;
    public static final int umeng_update_wifi_disable=0x7f020382;
  }
  public static final class id {
    public static final int umeng_common_icon_view=0x7f0a0357;
    public static final int umeng_common_notification=0x7f0a035b;
    public static final int umeng_common_notification_controller=0x7f0a0358;
    public static final int umeng_common_progress_bar=0x7f0a035e;
    public static final int umeng_common_progress_text=0x7f0a035d;
    public static final int umeng_common_rich_notification_cancel=0x7f0a035a;
    public static final int umeng_common_rich_notification_continue=0x7f0a0359;
    public static final int umeng_common_title=0x7f0a035c;
    public static final int umeng_fb_back=0x7f0a0360;
    public static final int umeng_fb_contact_header=0x7f0a035f;
    public static final int umeng_fb_contact_info=0x7f0a0362;
    public static final int umeng_fb_contact_update_at=0x7f0a0363;
    public static final int umeng_fb_conversation_contact_entry=0x7f0a0365;
    public static final int umeng_fb_conversation_header=0x7f0a0364;
    public static final int umeng_fb_conversation_list_wrapper=0x7f0a0366;
    public static final int umeng_fb_conversation_umeng_logo=0x7f0a036b;
    public static final int umeng_fb_list_reply_header=0x7f0a036c;
    public static final int umeng_fb_reply_content=0x7f0a036a;
    public static final int umeng_fb_reply_content_wrapper=0x7f0a0368;
    public static final int umeng_fb_reply_date=0x7f0a036d;
    public static final int umeng_fb_reply_list=0x7f0a0367;
    public static final int umeng_fb_save=0x7f0a0361;
    public static final int umeng_fb_send=0x7f0a0369;
    public static final int umeng_update_content=0x7f0a03e7;
    public static final int umeng_update_id_cancel=0x7f0a03ea;
    public static final int umeng_update_id_check=0x7f0a03e8;
    public static final int umeng_update_id_close=0x7f0a03e6;
    public static final int umeng_update_id_ignore=0x7f0a03eb;
    public static final int umeng_update_id_ok=0x7f0a03e9;
    public static final int umeng_update_wifi_indicator=0x7f0a03e5;
  }
  public static final class layout {
    public static final int umeng_common_download_notification=0x7f0300b4;
    public static final int umeng_fb_activity_contact=0x7f0300b5;
    public static final int umeng_fb_activity_conversation=0x7f0300b6;
    public static final int umeng_fb_list_header=0x7f0300b7;
    public static final int umeng_fb_list_item=0x7f0300b8;
    public static final int umeng_fb_new_reply_alert_dialog=0x7f0300b9;
    public static final int umeng_update_dialog=0x7f0300d8;
  }
  public static final class string {
    public static final int UMAppUpdate=0x7f08007d;
    public static final int UMBreak_Network=0x7f080075;
    public static final int UMDialog_InstallAPK=0x7f080081;
    public static final int UMGprsCondition=0x7f08007b;
    public static final int UMIgnore=0x7f08007f;
    public static final int UMNewVersion=0x7f080077;
    public static final int UMNotNow=0x7f08007e;
    public static final int UMTargetSize=0x7f08007a;
    public static final int UMToast_IsUpdating=0x7f080080;
    public static final int UMUpdateCheck=0x7f080082;
    public static final int UMUpdateContent=0x7f080078;
    public static final int UMUpdateNow=0x7f08007c;
    public static final int UMUpdateSize=0x7f080079;
    public static final int UMUpdateTitle=0x7f080076;
    public static final int umeng_common_action_cancel=0x7f08005c;
    public static final int umeng_common_action_continue=0x7f08005b;
    public static final int umeng_common_action_info_exist=0x7f080058;
    public static final int umeng_common_action_pause=0x7f08005a;
    public static final int umeng_common_download_failed=0x7f080062;
    public static final int umeng_common_download_finish=0x7f080063;
    public static final int umeng_common_download_notification_prefix=0x7f08005d;
    public static final int umeng_common_icon=0x7f080066;
    public static final int umeng_common_info_interrupt=0x7f080059;
    public static final int umeng_common_network_break_alert=0x7f080061;
    public static final int umeng_common_patch_finish=0x7f080064;
    public static final int umeng_common_pause_notification_prefix=0x7f08005e;
    public static final int umeng_common_silent_download_finish=0x7f080065;
    public static final int umeng_common_start_download_notification=0x7f08005f;
    public static final int umeng_common_start_patch_notification=0x7f080060;
    public static final int umeng_fb_back=0x7f080069;
    public static final int umeng_fb_contact_info=0x7f08006c;
    public static final int umeng_fb_contact_info_hint=0x7f080067;
    public static final int umeng_fb_contact_title=0x7f08006b;
    public static final int umeng_fb_contact_update_at=0x7f080068;
    public static final int umeng_fb_notification_content_formatter_multiple_msg=0x7f080074;
    public static final int umeng_fb_notification_content_formatter_single_msg=0x7f080073;
    public static final int umeng_fb_notification_ticker_text=0x7f080072;
    public static final int umeng_fb_powered_by=0x7f080071;
    public static final int umeng_fb_reply_content_default=0x7f08006f;
    public static final int umeng_fb_reply_content_hint=0x7f08006d;
    public static final int umeng_fb_reply_date_default=0x7f080070;
    public static final int umeng_fb_send=0x7f08006e;
    public static final int umeng_fb_title=0x7f08006a;
  }
}
