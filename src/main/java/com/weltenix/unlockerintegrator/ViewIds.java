/*
 * Holds integer resource identifiers for views, which code such as UnlockerDialog passes to
 * findViewById to find views in its inflated layout. Every field except close and install is a
 * compile-time constant, so its value is copied into each class that uses it. close and install
 * are blank finals set in the static initializer, so classes that read them get the value when
 * ViewIds loads.
 */
package com.weltenix.unlockerintegrator;

public final class ViewIds {
  /**
   * Constants like this one are inlined into callers, so a changed value takes effect only in
   * classes recompiled against it.
   */
  public static final int accessibility_action_clickable_span=2131296302;

  public static final int accessibility_custom_action_0=2131296303;

  public static final int accessibility_custom_action_1=2131296304;

  public static final int accessibility_custom_action_10=2131296305;

  public static final int accessibility_custom_action_11=2131296306;

  public static final int accessibility_custom_action_12=2131296307;

  public static final int accessibility_custom_action_13=2131296308;

  public static final int accessibility_custom_action_14=2131296309;

  public static final int accessibility_custom_action_15=2131296310;

  public static final int accessibility_custom_action_16=2131296311;

  public static final int accessibility_custom_action_17=2131296312;

  public static final int accessibility_custom_action_18=2131296313;

  public static final int accessibility_custom_action_19=2131296314;

  public static final int accessibility_custom_action_2=2131296315;

  public static final int accessibility_custom_action_20=2131296316;

  public static final int accessibility_custom_action_21=2131296317;

  public static final int accessibility_custom_action_22=2131296318;

  public static final int accessibility_custom_action_23=2131296319;

  public static final int accessibility_custom_action_24=2131296320;

  public static final int accessibility_custom_action_25=2131296321;

  public static final int accessibility_custom_action_26=2131296322;

  public static final int accessibility_custom_action_27=2131296323;

  public static final int accessibility_custom_action_28=2131296324;

  public static final int accessibility_custom_action_29=2131296325;

  public static final int accessibility_custom_action_3=2131296326;

  public static final int accessibility_custom_action_30=2131296327;

  public static final int accessibility_custom_action_31=2131296328;

  public static final int accessibility_custom_action_4=2131296329;

  public static final int accessibility_custom_action_5=2131296330;

  public static final int accessibility_custom_action_6=2131296331;

  public static final int accessibility_custom_action_7=2131296332;

  public static final int accessibility_custom_action_8=2131296333;

  public static final int accessibility_custom_action_9=2131296334;

  public static final int action_bar=2131296336;

  public static final int action_bar_activity_content=2131296337;

  public static final int action_bar_container=2131296338;

  public static final int action_bar_root=2131296339;

  public static final int action_bar_spinner=2131296340;

  public static final int action_bar_subtitle=2131296341;

  public static final int action_bar_title=2131296342;

  public static final int action_container=2131296343;

  public static final int action_context_bar=2131296344;

  public static final int action_divider=2131296345;

  public static final int action_image=2131296346;

  public static final int action_menu_divider=2131296347;

  public static final int action_menu_presenter=2131296348;

  public static final int action_mode_bar=2131296349;

  public static final int action_mode_bar_stub=2131296350;

  public static final int action_mode_close_button=2131296351;

  public static final int action_text=2131296360;

  public static final int actions=2131296361;

  public static final int activity_chooser_view_content=2131296362;

  public static final int add=2131296374;

  public static final int alertTitle=2131296382;

  public static final int async=2131296404;

  public static final int blocking=2131296434;

  public static final int buttonPanel=2131296457;

  public static final int checkbox=2131296469;

  public static final int checked=2131296470;

  public static final int chronometer=2131296472;

  /**
   * Blank final given its value in the static block below, so it is not a constant expression and
   * cannot be a switch case label; UnlockerDialog finds its close button with it.
   */
  public static final int close;

  public static final int content=2131296499;

  public static final int contentPanel=2131296500;

  public static final int custom=2131296522;

  public static final int customPanel=2131296523;

  public static final int decor_content_parent=2131296556;

  public static final int default_activity_button=2131296557;

  public static final int description=2131296561;

  public static final int dialog_button=2131296574;

  public static final int edit_query=2131296595;

  public static final int expand_activities_button=2131296606;

  public static final int expanded_menu=2131296607;

  public static final int forever=2131297338;

  public static final int group_divider=2131297432;

  public static final int home=2131297456;

  public static final int icon=2131297462;

  public static final int icon_group=2131297463;

  public static final int image=2131297473;

  public static final int info=2131297480;

  /**
   * Same pattern as close; UnlockerDialog finds its install-or-open button with it.
   */
  public static final int install;

  public static final int italic=2131297486;

  public static final int line1=2131297501;

  public static final int line3=2131297503;

  public static final int listMode=2131297507;

  public static final int list_item=2131297508;

  public static final int message=2131298482;

  public static final int multiply=2131298503;

  public static final int none=2131298518;

  public static final int normal=2131298519;

  public static final int notification_background=2131298521;

  public static final int notification_main_column=2131298522;

  public static final int notification_main_column_container=2131298523;

  public static final int off=2131298527;

  public static final int on=2131298530;

  public static final int parentPanel=2131298546;

  public static final int progress_circular=2131298588;

  public static final int progress_horizontal=2131298591;

  public static final int radio=2131298597;

  public static final int right_icon=2131298628;

  public static final int right_side=2131298629;

  public static final int screen=2131298652;

  public static final int scrollIndicatorDown=2131298655;

  public static final int scrollIndicatorUp=2131298656;

  public static final int scrollView=2131298657;

  public static final int search_badge=2131298664;

  public static final int search_bar=2131298665;

  public static final int search_button=2131298666;

  public static final int search_close_btn=2131298667;

  public static final int search_edit_frame=2131298669;

  public static final int search_go_btn=2131298670;

  public static final int search_mag_icon=2131298671;

  public static final int search_plate=2131298672;

  public static final int search_src_text=2131298673;

  public static final int search_voice_btn=2131298675;

  public static final int select_dialog_listview=2131298686;

  public static final int shortcut=2131298707;

  public static final int spacer=2131298734;

  public static final int split_action_bar=2131298736;

  public static final int src_atop=2131298746;

  public static final int src_in=2131298747;

  public static final int src_over=2131298748;

  public static final int submenuarrow=2131298762;

  public static final int submit_area=2131298763;

  public static final int tabMode=2131298769;

  public static final int tag_accessibility_actions=2131298771;

  public static final int tag_accessibility_clickable_spans=2131298772;

  public static final int tag_accessibility_heading=2131298773;

  public static final int tag_accessibility_pane_title=2131298774;

  public static final int tag_screen_reader_focusable=2131298775;

  public static final int tag_transition_group=2131298776;

  public static final int tag_unhandled_key_event_manager=2131298777;

  public static final int tag_unhandled_key_listeners=2131298778;

  public static final int text=2131298779;

  public static final int text2=2131298780;

  public static final int textSpacerNoButtons=2131298781;

  public static final int textSpacerNoTitle=2131298782;

  public static final int time=2131298800;

  public static final int title=2131298804;

  public static final int titleDividerNoCustom=2131298807;

  public static final int title_template=2131298808;

  public static final int topPanel=2131298819;

  public static final int unchecked=2131299178;

  public static final int uniform=2131299180;

  public static final int up=2131299182;

  public static final int wrap_content=2131299225;

  static {
    // Java requires each blank static final to be assigned exactly once in the initializer, so
    // removing either of these lines fails compilation.
    close=2131296476;
    install=2131297483;
  }
}
