package com.calrira.wiz;

public final class R {
  private R() {
  }

  public static final class drawable {
    public static int ic_pay_aggregate = 0x7f050077;
    public static int lightweight_open_aicy_recognize = 0x7f050078;
    public static int lightweight_open_aicy_suggest = 0x7f050079;
    public static int lightweight_open_center_control = 0x7f05007a;
    public static int lightweight_open_game_inner = 0x7f05007b;
    public static int lightweight_open_horizontal_notification = 0x7f05007c;
    public static int lightweight_open_jump_setting = 0x7f05007d;
    public static int lightweight_open_jump_to_other = 0x7f05007e;
    public static int lightweight_open_notification = 0x7f05007f;
    public static int lightweight_open_share_to = 0x7f050080;
    public static int lightweight_open_text = 0x7f050081;
    public static int lightweight_open_vertical_notification = 0x7f050082;
    public static int win_demo_close1 = 0x7f050090;
    public static int win_demo_free1 = 0x7f050091;
    public static int win_demo_open1 = 0x7f050092;

    private drawable() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f090000;

    private mipmap() {
    }
  }

  public static final class string {
    public static int app_name = 0x7f0a0003;
    public static int xposed_description = 0x7f0a0028;

    private string() {
    }
  }

  public static final class xml {
    public static int file_paths = 0x7f0d0000;

    private xml() {
    }
  }
}
