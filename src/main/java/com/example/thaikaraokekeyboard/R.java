package com.example.thaikaraokekeyboard;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int ic_keyboard = 0x7f040007;

    public static int ic_launcher_background = 0x7f040008;

    public static int ic_launcher_foreground = 0x7f040009;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f080000;

    public static int ic_launcher_round = 0x7f080001;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f090003;

    public static int subtype_en = 0x7f09005e;

    public static int subtype_karaoke = 0x7f09005f;

    public static int subtype_th = 0x7f090060;
  }

  public static final class style {
    private style() {}

    public static int Theme_ThaiKaraokeKeyboard = 0x7f0a0009;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f0c0000;

    public static int data_extraction_rules = 0x7f0c0001;

    public static int method = 0x7f0c0002;
  }
}
