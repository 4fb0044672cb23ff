package com.pack;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The pack information: its font, labels, menu, about text, share and contact texts.
 * The values live in the static PackProperty, so a screen opened without a pack id (the about
 * screen) still shows the pack that was loaded last.
 */
public class PackInfo
{
  /**
   * Nothing is loaded here: the caller fetches the pack (appApi.get_pack) and passes the reply to
   * fillData. pPackId is null on the about screen, which reads what the app list loaded.
   */
  public PackInfo(String pPackId, Activity pActivity)
  {
  }

  /**
   * Fill the pack properties from the first record of get_pack's reply.
   * A missing key throws NullPointerException, which the caller reports as a communication error.
   *
   * @param response The reply of appApi.get_pack.
   * @param pActivity The calling activity.
   */
  public void fillData(ArrayList<HashMap<String, Object>> response, Activity pActivity)
  {
    HashMap<String, Object> pack = response.get(0);
    PackProperty.pack_font = pack.get("pack_font").toString();
    PackProperty.pack_label = pack.get("label").toString();
    PackProperty.pack_label_color = pack.get("label_color").toString();
    PackProperty.pack_menu_1 = pack.get("menu_1").toString();
    PackProperty.pack_menu_2 = pack.get("menu_2").toString();
    PackProperty.pack_menu_3 = pack.get("menu_3").toString();
    PackProperty.pack_menu_4 = pack.get("menu_4").toString();
    PackProperty.pack_menu_5 = pack.get("menu_5").toString();
    PackProperty.pack_about_text = pack.get("about_text").toString();
    PackProperty.pack_share_subject = pack.get("share_subject").toString();
    PackProperty.pack_share_body = pack.get("share_body").toString();
    PackProperty.pack_email = pack.get("email").toString();
    PackProperty.pack_mail_subject = pack.get("mail_subject").toString();
  }

  /**
   * The properties of the loaded pack. Empty until fillData runs.
   */
  public static class PackProperty
  {
    /** The font file name under assets/fonts.*/
    private static String pack_font = "";
    /** The title of the app list.*/
    private static String pack_label = "";
    /** The title colour, as Color.parseColor reads it (e.g. "#FF6600").*/
    private static String pack_label_color = "";
    /** The menu labels: about, share, rate, contact, get an app.*/
    private static String pack_menu_1 = "";
    private static String pack_menu_2 = "";
    private static String pack_menu_3 = "";
    private static String pack_menu_4 = "";
    private static String pack_menu_5 = "";
    /** The about screen HTML.*/
    private static String pack_about_text = "";
    private static String pack_share_subject = "";
    private static String pack_share_body = "";
    /** The contact address.*/
    private static String pack_email = "";
    private static String pack_mail_subject = "";

    public static String get_pack_font()
    {
      return pack_font;
    }

    public static String get_pack_label()
    {
      return pack_label;
    }

    public static String get_pack_label_color()
    {
      return pack_label_color;
    }

    public static String get_pack_menu_1()
    {
      return pack_menu_1;
    }

    public static String get_pack_menu_2()
    {
      return pack_menu_2;
    }

    public static String get_pack_menu_3()
    {
      return pack_menu_3;
    }

    public static String get_pack_menu_4()
    {
      return pack_menu_4;
    }

    public static String get_pack_menu_5()
    {
      return pack_menu_5;
    }

    public static String get_pack_about_text()
    {
      return pack_about_text;
    }

    public static String get_pack_share_subject()
    {
      return pack_share_subject;
    }

    public static String get_pack_share_body()
    {
      return pack_share_body;
    }

    public static String get_pack_email()
    {
      return pack_email;
    }

    public static String get_pack_mail_subject()
    {
      return pack_mail_subject;
    }
  }
}
