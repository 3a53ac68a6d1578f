package io.rong.pushlib;

public final class R {
  public static final class bool {
    public static final int rc_extension_history = 0x7f0c0008;
    public static final int rc_typing_status = 0x7f0c000d;
  }
  public static final class drawable {
    public static final int hms_cancel = 0x7f02007b;
  }
  public static final class id {
    public static final int download_info_progress = 0x7f100227;
    public static final int hms_message_text = 0x7f100224;
    public static final int hms_progress_bar = 0x7f100226;
    public static final int hms_progress_text = 0x7f100225;
  }
  public static final class integer {
    public static final int rc_audio_encoding_bit_rate = 0x7f0d0007;
    public static final int rc_image_quality = 0x7f0d000c;
    public static final int rc_image_size = 0x7f0d000d;
  }
  public static final class layout {
    public static final int hms_download_progress = 0x7f040080;
  }
  public static final class string {
    public static final int hms_abort = 0x7f090015;
    public static final int hms_abort_message = 0x7f090016;
    public static final int hms_bindfaildlg_message = 0x7f090017;
    public static final int hms_bindfaildlg_title = 0x7f0901a8;
    public static final int hms_cancel = 0x7f090018;
    public static final int hms_check_failure = 0x7f090019;
    public static final int hms_check_no_update = 0x7f09001a;
    public static final int hms_checking = 0x7f09001b;
    public static final int hms_confirm = 0x7f09001c;
    public static final int hms_download_failure = 0x7f09001d;
    public static final int hms_download_no_space = 0x7f09001e;
    public static final int hms_download_retry = 0x7f09001f;
    public static final int hms_downloading = 0x7f090020;
    public static final int hms_downloading_new = 0x7f090021;
    public static final int hms_install = 0x7f090022;
    public static final int hms_install_message = 0x7f090023;
    public static final int hms_retry = 0x7f090024;
    public static final int hms_update = 0x7f090025;
    public static final int hms_update_message = 0x7f090026;
    public static final int hms_update_message_new = 0x7f090027;
    public static final int hms_update_title = 0x7f090028;
    public static final int rc_heartbeat_timer = 0x7f0901f1;
    public static final int rc_init_failed = 0x7f09009b;
    public static final int rc_location_sharing_ended = 0x7f0900b2;
    public static final int rc_media_message_default_save_path = 0x7f0901f3;
    public static final int rc_notification_new_msg = 0x7f0900d3;
    public static final int rc_notification_new_plural_msg = 0x7f0900d4;
    public static final int rc_notification_ticker_text = 0x7f0900d5;
    public static final int rc_quit_custom_service = 0x7f0900f7;
  }
}
