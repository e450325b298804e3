/*
 * Raw int layout IDs named layoutLowerA to layoutLowerY, then named fields read from the generated
 * R.layout, some of them under names unlike their resource.
 */
package app.res;

import com.jaltelin.gay.R;

public abstract class LayoutIds {
  /**
   * Ascending literals that, unlike the R-based fields below, don't move if the build renumbers
   * layouts.
   */
  public static int layoutLowerA = 2131492915;
  public static int layoutLowerB = 2131492916;
  public static int layoutLowerC = 2131492918;
  public static int layoutLowerD = 2131492919;
  public static int layoutLowerE = 2131492920;
  public static int layoutLowerF = 2131492921;
  public static int layoutLowerG = 2131492922;
  public static int layoutLowerH = 2131492923;
  public static int layoutLowerI = 2131492924;
  public static int layoutLowerJ = 2131492925;
  public static int layoutLowerK = 2131492953;
  public static int layoutLowerL = 2131492954;
  public static int layoutLowerM = 2131492955;
  public static int layoutLowerN = 2131492957;
  public static int layoutLowerO = 2131492958;
  public static int layoutLowerP = 2131492959;
  public static int layoutLowerQ = 2131492968;
  public static int layoutLowerR = 2131492969;
  public static int layoutLowerS = 2131492970;
  public static int layoutLowerT = 2131492972;
  public static int layoutLowerU = 2131492974;
  public static int layoutLowerV = 2131492977;
  public static int layoutLowerW = 2131492978;
  public static int layoutLowerX = 2131492983;
  public static int layoutLowerY = 2131492984;

  /**
   * Reads activity_chat_nearest, not activity_chat.
   */
  public static int activity_chat = R.layout.activity_chat_nearest;
  public static int activity_response = R.layout.activity_response;
  public static int activity_signup = R.layout.activity_signup;
  public static int activityBootstrap = R.layout.activity_bootstrap;
  public static int activityPhoneSex = R.layout.activity_phone_sex;
  public static int activityPrivatePhotos = R.layout.activity_private_photos;
  /**
   * activityRank and fragment_sympathy both read activity_users_list, so either one inflates the
   * same view tree; retargeting one leaves the other unchanged.
   */
  public static int activityRank = R.layout.activity_users_list;
  public static int activityRegister = R.layout.activity_register;
  public static int details_show = R.layout.details_show;
  public static int dialog_chat_request = R.layout.dialog_chat_request;
  public static int dialog_number_picker = R.layout.dialog_number_picker;
  public static int dialog_photo = R.layout.dialog_photo;
  public static int dialogReport = R.layout.dialog_report;
  public static int dialogUsername = R.layout.dialog_username;
  /**
   * Same layout as dialog_number_picker.
   */
  public static int dialogWeight = R.layout.dialog_number_picker;
  /**
   * Upper-case name for R.layout.drawer; SETTINGS below uses the same pattern for
   * R.layout.settings.
   */
  public static int DRAWER = R.layout.drawer;
  public static int fragment_private_photos = R.layout.fragment_private_photos;
  public static int fragment_sympathy = R.layout.activity_users_list;
  public static int fragmentEmailForm = R.layout.fragment_email_form;
  public static int fragmentPhotoList = R.layout.fragment_photo_list;
  public static int fragmentRankList = R.layout.fragment_rank_list;
  public static int row_ad = R.layout.row_ad;
  public static int row_member = R.layout.row_member;
  public static int row_photo_upload = R.layout.row_photo_upload;
  public static int row_rank = R.layout.row_rank;
  public static int SETTINGS = R.layout.settings;
}
