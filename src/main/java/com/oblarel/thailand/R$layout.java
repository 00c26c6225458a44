/*
 * Maps each layout name to a unique int resource ID, one public static final field per layout, so
 * code can refer to a layout by a compile-checked name instead of a bare number. All 129 values
 * share the high part 0x7f03 and differ only in the low 16 bits, which run from 0 to 0x80 without
 * gaps or repeats in the order the fields are listed. The class holds no state beyond these
 * constants and has no methods, so nothing needs to be called or set up before the fields are
 * read.
 */
package com.oblarel.thailand;

/**
 * Declared final with only static fields, so callers read the IDs straight from the class and
 * never need an instance; because each field is a compile-time constant, Java copies its value
 * into every class that reads it, so changing a value here only takes effect in callers after they
 * are recompiled.
 */
public final class R$layout {
  /**
   * The first entry has low part 0, and each field below is exactly one more than the field above
   * it, so a field's low part equals its position in this list counted from zero.
   */
  public static final int about_activity=0x7f030000;
  public static final int add_day_poi_activity=0x7f030001;
  public static final int add_day_poi_item_listview=0x7f030002;
  public static final int alert_dialog_look_itinerary=0x7f030003;
  public static final int alert_dialog_product_info_lack=0x7f030004;
  public static final int alert_dialog_recommend_line=0x7f030005;
  public static final int alert_dialog_rename_plan=0x7f030006;
  public static final int alert_dialog_share_to_weixin=0x7f030007;
  public static final int alert_dialog_success_customer_contact=0x7f030008;
  public static final int alert_dialog_success_plan=0x7f030009;
  public static final int alert_dialog_success_transport=0x7f03000a;
  public static final int alert_dialog_tel_order=0x7f03000b;
  /**
   * Worked check of the numbering: 0x7f03000c has low part 0x0c, which is 12, and this is the
   * thirteenth field, counting about_activity as position 0.
   */
  public static final int alert_dialog_update=0x7f03000c;
  public static final int ask_question_activity=0x7f03000d;
  public static final int ask_question_item_listview=0x7f03000e;
  public static final int ask_question_listview_header=0x7f03000f;
  public static final int booking_hotel_item_listview=0x7f030010;
  public static final int booking_hotel_list_activity=0x7f030011;
  public static final int booking_hotel_list_header=0x7f030012;
  public static final int booking_hotel_list_item_header=0x7f030013;
  public static final int booking_item_listview=0x7f030014;
  public static final int booking_list_activity=0x7f030015;
  /**
   * The numbering follows listing order, not strict alphabetical order: these four entries take
   * 0x16 to 0x19 between the booking and browse entries, so inserting a field here means
   * renumbering every field after it to keep the sequence unique.
   */
  public static final int oblarel_activity=0x7f030016;
  public static final int oblarel_list_header_view=0x7f030017;
  public static final int oblarel_login_activity=0x7f030018;
  public static final int oblarel_titlebar=0x7f030019;
  public static final int browse_mode_activity=0x7f03001a;
  public static final int browse_mode_image=0x7f03001b;
  public static final int browse_trip_activity=0x7f03001c;
  public static final int browse_trip_head_listview=0x7f03001d;
  public static final int browse_trip_track_item_listview=0x7f03001e;
  public static final int choose_poi_activity=0x7f03001f;
  public static final int comment_header_listview=0x7f030020;
  public static final int comments_activity=0x7f030021;
  public static final int comments_header_avatar=0x7f030022;
  public static final int comments_item_listview=0x7f030023;
  public static final int contact_us_activity=0x7f030024;
  public static final int custom_info_contents=0x7f030025;
  public static final int date_time_picker_activity=0x7f030026;
  public static final int destination_city_activity=0x7f030027;
  public static final int destination_city_item_listview=0x7f030028;
  public static final int destination_options_activity=0x7f030029;
  public static final int destination_options_item_listview=0x7f03002a;
  public static final int destination_options_list_header_view=0x7f03002b;
  public static final int edit_itinerary_day_activity=0x7f03002c;
  public static final int edit_itinerary_popup_window=0x7f03002d;
  public static final int edit_map_box_header_fragment=0x7f03002e;
  public static final int edit_map_header_fragment=0x7f03002f;
  public static final int edit_popup_window=0x7f030030;
  public static final int explore_trips_fragment=0x7f030031;
  /**
   * The field name is the only handle callers use for this ID, so renaming it, even to change its
   * spelling, breaks every reference to it, while the value itself can stay the same.
   */
  public static final int flight_alert_dailog=0x7f030032;
  public static final int flight_info_activity=0x7f030033;
  public static final int flight_input_info_activity=0x7f030034;
  public static final int flight_item_listview=0x7f030035;
  public static final int flight_listview_footer=0x7f030036;
  public static final int group_item_expandlelistview=0x7f030037;
  public static final int guide_one_activity=0x7f030038;
  public static final int guide_three_activity=0x7f030039;
  public static final int guide_two_activity=0x7f03003a;
  public static final int hot_trip_featured_header_image=0x7f03003b;
  public static final int introduction_image_item=0x7f03003c;
  public static final int introduction_text_item=0x7f03003d;
  public static final int itinerary_day_activity=0x7f03003e;
  public static final int itinerary_day_item_listview=0x7f03003f;
  public static final int itinerary_day_map_activity=0x7f030040;
  public static final int itinerary_day_no_google_map_activity=0x7f030041;
  public static final int itinerary_item_listview=0x7f030042;
  public static final int itinerary_plan_item_listview=0x7f030043;
  public static final int itinerary_plan_list_activity=0x7f030044;
  public static final int itinerary_plan_listview_footer=0x7f030045;
  public static final int itinerary_sort_activity=0x7f030046;
  public static final int itinerary_sort_item_listview=0x7f030047;
  public static final int list_header_view=0x7f030048;
  public static final int list_item_header=0x7f030049;
  public static final int list_item_poi_header=0x7f03004a;
  public static final int listview_footer=0x7f03004b;
  public static final int listview_header=0x7f03004c;
  public static final int main_activity=0x7f03004d;
  public static final int map_header_fragment=0x7f03004e;
  /**
   * 0x7f03004f gives low part 0x4f, which is 79, matching its position as the eightieth field in
   * the list.
   */
  public static final int menu=0x7f03004f;
  public static final int menu_frame=0x7f030050;
  public static final int navigation_gallery=0x7f030051;
  public static final int no_google_map_header_fragment=0x7f030052;
  public static final int one_to_one_consult_activity=0x7f030053;
  public static final int option_itinerary_activity=0x7f030054;
  public static final int option_itinerary_item_listview=0x7f030055;
  public static final int passport_item=0x7f030056;
  public static final int people_count_textview=0x7f030057;
  public static final int play_item_listview=0x7f030058;
  public static final int play_listview_footer=0x7f030059;
  public static final int poi_detail_activity=0x7f03005a;
  public static final int poi_detail_map_box_activity=0x7f03005b;
  public static final int poi_fragment=0x7f03005c;
  public static final int poi_sort_item_listview=0x7f03005d;
  public static final int product_tag_date_item=0x7f03005e;
  public static final int product_tag_item=0x7f03005f;
  public static final int product_tag_no_date_item=0x7f030060;
  /**
   * Each value must stay distinct; if two fields held the same number, both names would resolve to
   * a single layout and nothing in this class would report the clash.
   */
  public static final int progress_dialog=0x7f030061;
  public static final int quick_login_activity=0x7f030062;
  public static final int recommend_city_activity=0x7f030063;
  public static final int recommend_city_header_view=0x7f030064;
  public static final int recommend_city_item_listview=0x7f030065;
  public static final int recommend_route_activity=0x7f030066;
  public static final int recommend_route_item_listview=0x7f030067;
  public static final int rename_dialog=0x7f030068;
  public static final int route_day_list_footer_view=0x7f030069;
  public static final int search_poi_activity=0x7f03006a;
  public static final int share_popup_window=0x7f03006b;
  public static final int show_location_map_activity=0x7f03006c;
  public static final int show_location_map_box_activity=0x7f03006d;
  public static final int sina_login_activity=0x7f03006e;
  /**
   * 0x6f is 111 in decimal, which again agrees with this field's zero-based position, so a quick
   * position count is enough to check that a hand edit kept the sequence intact.
   */
  public static final int slidingmenumain=0x7f03006f;
  public static final int splashscreen_activity=0x7f030070;
  public static final int spot_item_listview=0x7f030071;
  public static final int spot_trips_item_listview=0x7f030072;
  public static final int syncing_notification=0x7f030073;
  public static final int tips_tag_item=0x7f030074;
  public static final int transport_activity=0x7f030075;
  public static final int transport_description_activity=0x7f030076;
  public static final int transport_description_item_listview=0x7f030077;
  public static final int transport_item_listview=0x7f030078;
  public static final int transports_header_item_listview=0x7f030079;
  public static final int transports_item_listview=0x7f03007a;
  public static final int trip_comments_activity=0x7f03007b;
  public static final int user_itinerary_activity=0x7f03007c;
  public static final int user_itinerary_header_item_listview=0x7f03007d;
  public static final int user_itinerary_item_listview=0x7f03007e;
  public static final int user_itinerary_transport_item_listview=0x7f03007f;
  /**
   * Last and highest ID: its low part 0x80 is 128, so the class defines 129 layout constants
   * numbered 0 through 128, and a new field appended after it would take 0x7f030081.
   */
  public static final int webview_activity=0x7f030080;
}
