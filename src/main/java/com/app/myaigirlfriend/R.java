package com.app.myaigirlfriend;

public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static int blink = 2130771980;

    public static int click = 2130771993;

    public static int fade = 2130771998;

    public static int glide = 2130772000;

    public static int pulse = 2130772022;

    public static int rotate = 2130772023;

    public static int shake = 2130772024;

    public static int shake_round = 2130772025;

    public static int shake_up_down = 2130772026;

    public static int slide = 2130772027;
  }

  public static final class color {
    private color() {}

    public static int color_bar_subs = 2131099697;

    public static int color_bar_welcome = 2131099698;

    public static int color_black = 2131099699;

    public static int color_black_back = 2131099700;

    public static int color_black_fon = 2131099701;

    public static int color_blue = 2131099702;

    public static int color_green = 2131099703;

    public static int color_green_deep = 2131099704;

    public static int color_green_light = 2131099705;

    public static int color_grey = 2131099706;

    public static int color_grey_deep = 2131099707;

    public static int color_grey_light = 2131099708;

    public static int color_grey_max_deep = 2131099709;

    public static int color_grey_max_light = 2131099710;

    public static int color_grey_very_deep = 2131099711;

    public static int color_grey_very_light = 2131099712;

    public static int color_orange = 2131099713;

    public static int color_pink = 2131099714;

    public static int color_red = 2131099715;

    public static int color_transparent = 2131099716;

    public static int color_vk = 2131099717;

    public static int color_white = 2131099718;

    public static int color_yellow = 2131099719;

    public static int ic_launcher_background = 2131099779;
  }

  public static final class drawable {
    private drawable() {}

    public static int aigirl_10_1 = 2131230857;

    public static int aigirl_11_1 = 2131230858;

    public static int aigirl_1_1 = 2131230859;

    public static int aigirl_1_2 = 2131230860;

    public static int aigirl_1_3 = 2131230861;

    public static int aigirl_1_4 = 2131230862;

    public static int aigirl_1_5 = 2131230863;

    public static int aigirl_1_6 = 2131230864;

    public static int aigirl_2_1 = 2131230865;

    public static int aigirl_2_2 = 2131230866;

    public static int aigirl_2_3 = 2131230867;

    public static int aigirl_2_4 = 2131230868;

    public static int aigirl_2_5 = 2131230869;

    public static int aigirl_2_6 = 2131230870;

    public static int aigirl_3_1 = 2131230871;

    public static int aigirl_3_2 = 2131230872;

    public static int aigirl_3_3 = 2131230873;

    public static int aigirl_3_4 = 2131230874;

    public static int aigirl_4_1 = 2131230875;

    public static int aigirl_4_2 = 2131230876;

    public static int aigirl_4_3 = 2131230877;

    public static int aigirl_4_4 = 2131230878;

    public static int aigirl_4_5 = 2131230879;

    public static int aigirl_5_1 = 2131230880;

    public static int aigirl_5_2 = 2131230881;

    public static int aigirl_5_3 = 2131230882;

    public static int aigirl_5_4 = 2131230883;

    public static int aigirl_5_5 = 2131230884;

    public static int aigirl_5_6 = 2131230885;

    public static int aigirl_6_1 = 2131230886;

    public static int aigirl_6_2 = 2131230887;

    public static int aigirl_7_1 = 2131230888;

    public static int aigirl_7_2 = 2131230889;

    public static int aigirl_7_3 = 2131230890;

    public static int aigirl_8_1 = 2131230891;

    public static int aigirl_8_2 = 2131230892;

    public static int aigirl_9_1 = 2131230893;

    public static int aigirl_9_2 = 2131230894;

    public static int aigirl_9_3 = 2131230895;

    public static int app_icon = 2131230896;

    public static int app_icon_small = 2131230897;

    public static int arrow_back_black = 2131230898;

    public static int arrow_back_white = 2131230899;

    public static int audio = 2131230900;

    public static int background_black = 2131230904;

    public static int buttons_blue = 2131230913;

    public static int buttons_green = 2131230914;

    public static int buttons_red = 2131230915;

    public static int buttons_white = 2131230916;

    public static int call_off = 2131230917;

    public static int chat = 2131230918;

    public static int check = 2131230919;

    public static int clear = 2131230920;

    public static int clear_bl = 2131230921;

    public static int confirm = 2131230941;

    public static int copy = 2131230942;

    public static int delete = 2131230944;

    public static int delete_mod = 2131230945;

    public static int dot_black = 2131230951;

    public static int dot_gray = 2131230952;

    public static int dot_green = 2131230953;

    public static int favorites = 2131230954;

    public static int fire = 2131230957;

    public static int gift = 2131230958;

    public static int gradient_bottom = 2131230961;

    public static int heart_effect = 2131230962;

    public static int heart_empty = 2131230963;

    public static int heart_fill = 2131230964;

    public static int ic_launcher_background = 2131230977;

    public static int ic_launcher_foreground = 2131230978;

    public static int icon_add = 2131230988;

    public static int icon_back_white = 2131230989;

    public static int icon_block = 2131230990;

    public static int icon_call = 2131230991;

    public static int icon_chat = 2131230992;

    public static int icon_chat_red = 2131230993;

    public static int icon_close = 2131230994;

    public static int icon_edit = 2131230995;

    public static int icon_exclam = 2131230996;

    public static int icon_exit = 2131230997;

    public static int icon_feed = 2131230998;

    public static int icon_find = 2131230999;

    public static int icon_generated = 2131231000;

    public static int icon_google = 2131231001;

    public static int icon_heart = 2131231002;

    public static int icon_help = 2131231003;

    public static int icon_list = 2131231004;

    public static int icon_menu = 2131231005;

    public static int icon_no_girlfriends = 2131231006;

    public static int icon_plus = 2131231007;

    public static int icon_profile = 2131231008;

    public static int icon_profile_red = 2131231009;

    public static int icon_rate = 2131231010;

    public static int icon_send = 2131231011;

    public static int icon_share = 2131231012;

    public static int icon_telegram = 2131231013;

    public static int icon_typing = 2131231014;

    public static int icon_update = 2131231015;

    public static int icon_vip_active = 2131231016;

    public static int icon_vip_inactive = 2131231017;

    public static int icon_vk = 2131231018;

    public static int icon_vk_sm = 2131231019;

    public static int info = 2131231020;

    public static int loader = 2131231021;

    public static int menu = 2131231044;

    public static int play = 2131231184;

    public static int progress_animation = 2131231185;

    public static int rate = 2131231186;

    public static int round_contour = 2131231187;

    public static int round_edits = 2131231188;

    public static int round_edits_bl = 2131231189;

    public static int round_edits_wh = 2131231190;

    public static int round_forms_dialog = 2131231191;

    public static int round_img_corners = 2131231192;

    public static int save = 2131231193;

    public static int speak = 2131231194;

    public static int speaker_on = 2131231195;

    public static int status_error = 2131231196;

    public static int story_round = 2131231197;

    public static int sub = 2131231198;

    public static int update = 2131231202;

    public static int welcome = 2131231203;
  }

  public static final class font {
    private font() {}

    public static int nunito_bold = 2131296256;

    public static int nunito_bolditalic = 2131296257;

    public static int nunito_exlightitalic = 2131296258;

    public static int nunito_extrabold = 2131296259;

    public static int nunito_extrabolditalic = 2131296260;

    public static int nunito_extralight = 2131296261;

    public static int nunito_extralightitalic = 2131296262;

    public static int nunito_light = 2131296263;

    public static int nunito_lightitalic = 2131296264;

    public static int nunito_regular = 2131296265;

    public static int nunito_semibold = 2131296266;

    public static int nunito_semibolditalic = 2131296267;
  }

  public static final class id {
    private id() {}

    public static int btn_user_info_gradient = 2131361929;

    public static int button_auth_google = 2131361932;

    public static int button_auth_vk = 2131361933;

    public static int button_block_exit = 2131361934;

    public static int button_chat_dialog_gradient = 2131361936;

    public static int button_chat_dialog_menu_ask_photo = 2131361937;

    public static int button_chat_dialog_menu_ask_photo_ex = 2131361938;

    public static int button_chat_dialog_menu_delete_chat = 2131361939;

    public static int button_chat_dialog_menu_media = 2131361940;

    public static int button_chat_dialog_menu_report = 2131361941;

    public static int button_chat_dialog_menu_update_chat = 2131361942;

    public static int button_chat_media_dialog_menu_delete = 2131361943;

    public static int button_chat_media_dialog_menu_watch = 2131361944;

    public static int button_chat_media_gradient = 2131361945;

    public static int button_chat_menu_delete_all = 2131361946;

    public static int button_chat_menu_mark_all_read = 2131361947;

    public static int button_chat_menu_unfollow_all = 2131361948;

    public static int button_choose_voice_choose = 2131361949;

    public static int button_crash_restart = 2131361951;

    public static int button_create_next = 2131361952;

    public static int button_create_result_create = 2131361953;

    public static int button_create_result_tryagain = 2131361954;

    public static int button_dialog_change = 2131361955;

    public static int button_dialog_confirm = 2131361956;

    public static int button_dialog_info = 2131361957;

    public static int button_dialog_pass = 2131361958;

    public static int button_dialog_rate_girl_rate = 2131361959;

    public static int button_dialog_rate_limit_rate = 2131361960;

    public static int button_dialog_send_text = 2131361961;

    public static int button_dialog_support = 2131361962;

    public static int button_favorites_clear = 2131361963;

    public static int button_favorites_gradient = 2131361964;

    public static int button_generated_dialog_menu_favorites = 2131361965;

    public static int button_generated_dialog_menu_filter = 2131361966;

    public static int button_generated_filter_apply = 2131361967;

    public static int button_girlfriend_follow = 2131361968;

    public static int button_girlfriend_gradient = 2131361969;

    public static int button_girlfriend_menu_add_favorites = 2131361970;

    public static int button_girlfriend_menu_rename = 2131361971;

    public static int button_girlfriend_menu_show_favorites = 2131361972;

    public static int button_girlfriend_menu_status = 2131361973;

    public static int button_girlfriend_unfollow = 2131361974;

    public static int button_main_feed_show_more = 2131361975;

    public static int button_mess_profile_pr = 2131361976;

    public static int button_mess_profile_wr = 2131361977;

    public static int button_pass_ok = 2131361978;

    public static int button_photo_preview = 2131361979;

    public static int button_sub_mounth = 2131361980;

    public static int button_sub_year = 2131361981;

    public static int button_user_info_save = 2131361983;

    public static int button_welcome_start = 2131361984;

    public static int chbox_main_profile_chat_active_mode = 2131362007;

    public static int chbox_main_profile_chat_preview = 2131362008;

    public static int chbox_main_profile_chat_speak_mess = 2131362009;

    public static int checkbox_welcome_agree = 2131362011;

    public static int cimg_call_cancel = 2131362014;

    public static int cimg_call_icon = 2131362015;

    public static int cimg_dialog_rate_girl = 2131362016;

    public static int cimg_main_generated_menu = 2131362017;

    public static int create = 2131362041;

    public static int edit_chat_dialog_message = 2131362086;

    public static int edit_create_age = 2131362087;

    public static int edit_create_from = 2131362088;

    public static int edit_create_name = 2131362089;

    public static int edit_dialog_change = 2131362090;

    public static int edit_dialog_pass_code = 2131362091;

    public static int edit_dialog_pass_hint = 2131362092;

    public static int edit_dialog_send_text = 2131362093;

    public static int edit_dialog_support_email = 2131362094;

    public static int edit_dialog_support_text = 2131362095;

    public static int edit_generated_filter_age_from = 2131362096;

    public static int edit_generated_filter_age_to = 2131362097;

    public static int edit_generated_filter_name = 2131362098;

    public static int edit_pass = 2131362099;

    public static int edit_user_info_age = 2131362102;

    public static int edit_user_info_desc = 2131362103;

    public static int edit_user_info_from = 2131362104;

    public static int edit_user_info_name = 2131362105;

    public static int edit_welcome_answer = 2131362106;

    public static int frame_chat_dialog = 2131362140;

    public static int gridview_chat_media = 2131362149;

    public static int gridview_girlfriend_photos = 2131362150;

    public static int gridview_main_generated = 2131362151;

    public static int img_auth_background = 2131362175;

    public static int img_auth_google = 2131362176;

    public static int img_auth_gradiend = 2131362177;

    public static int img_auth_vk = 2131362178;

    public static int img_block_background = 2131362179;

    public static int img_chat_back = 2131362180;

    public static int img_chat_dialog_audio = 2131362181;

    public static int img_chat_dialog_back = 2131362182;

    public static int img_chat_dialog_call = 2131362183;

    public static int img_chat_dialog_copy = 2131362184;

    public static int img_chat_dialog_date_stamp_sender = 2131362185;

    public static int img_chat_dialog_fire = 2131362186;

    public static int img_chat_dialog_menu = 2131362187;

    public static int img_chat_dialog_message_sender = 2131362188;

    public static int img_chat_dialog_online = 2131362189;

    public static int img_chat_dialog_photo = 2131362190;

    public static int img_chat_dialog_preview = 2131362191;

    public static int img_chat_dialog_send = 2131362192;

    public static int img_chat_dialog_speak = 2131362193;

    public static int img_chat_dialog_status = 2131362194;

    public static int img_chat_icon = 2131362195;

    public static int img_chat_main_menu = 2131362196;

    public static int img_chat_media_back = 2131362197;

    public static int img_chat_media_nothing = 2131362198;

    public static int img_chat_media_photo = 2131362199;

    public static int img_chat_nothing = 2131362200;

    public static int img_choose_girlfriend_view_icon = 2131362201;

    public static int img_choose_voice_back = 2131362202;

    public static int img_choose_voice_play_1 = 2131362203;

    public static int img_choose_voice_play_2 = 2131362204;

    public static int img_choose_voice_play_3 = 2131362205;

    public static int img_choose_voice_play_4 = 2131362206;

    public static int img_choose_voice_play_5 = 2131362207;

    public static int img_crash_background = 2131362208;

    public static int img_create_back = 2131362209;

    public static int img_create_background = 2131362210;

    public static int img_create_close = 2131362211;

    public static int img_create_fail = 2131362212;

    public static int img_create_gradiend_all = 2131362213;

    public static int img_create_gradiend_bottom = 2131362214;

    public static int img_dialog_confirm = 2131362215;

    public static int img_dialog_info = 2131362216;

    public static int img_dialog_rate_limit = 2131362217;

    public static int img_dialog_update = 2131362218;

    public static int img_favorites_back = 2131362219;

    public static int img_favorites_nothing = 2131362220;

    public static int img_favorites_photo = 2131362221;

    public static int img_generated_filter_clear = 2131362222;

    public static int img_generated_photo = 2131362223;

    public static int img_girlfriend_back = 2131362224;

    public static int img_girlfriend_icon = 2131362225;

    public static int img_girlfriend_main_menu = 2131362226;

    public static int img_girlfriend_online = 2131362227;

    public static int img_girlfriend_online_br = 2131362228;

    public static int img_girlfriend_preview = 2131362229;

    public static int img_girlfriend_story_round = 2131362230;

    public static int img_main_feed_comments = 2131362231;

    public static int img_main_feed_icon = 2131362232;

    public static int img_main_feed_like = 2131362233;

    public static int img_main_feed_nothing = 2131362234;

    public static int img_main_generated_nothing = 2131362235;

    public static int img_main_girlfriends_photo = 2131362236;

    public static int img_main_girlfriends_plus = 2131362237;

    public static int img_main_like_effect = 2131362238;

    public static int img_main_profile_about_policy_liner = 2131362239;

    public static int img_main_profile_about_privacy_back = 2131362240;

    public static int img_main_profile_about_terms_back = 2131362241;

    public static int img_main_profile_about_terms_liner = 2131362242;

    public static int img_main_profile_about_version_back = 2131362243;

    public static int img_main_profile_about_version_update = 2131362244;

    public static int img_main_profile_chat_active_mode_back = 2131362245;

    public static int img_main_profile_chat_active_mode_help = 2131362246;

    public static int img_main_profile_chat_active_mode_liner = 2131362247;

    public static int img_main_profile_chat_preview_back = 2131362248;

    public static int img_main_profile_chat_preview_help = 2131362249;

    public static int img_main_profile_chat_preview_liner = 2131362250;

    public static int img_main_profile_chat_speak_mess_back = 2131362251;

    public static int img_main_profile_chat_speak_mess_help = 2131362252;

    public static int img_main_profile_chat_voice = 2131362253;

    public static int img_main_profile_chat_voice_back = 2131362254;

    public static int img_main_profile_chat_voice_liner = 2131362255;

    public static int img_main_profile_contactus_suggestions_back = 2131362256;

    public static int img_main_profile_contactus_support_back = 2131362257;

    public static int img_main_profile_like_app_contactus_liner = 2131362258;

    public static int img_main_profile_like_app_rate = 2131362259;

    public static int img_main_profile_like_app_rate_back = 2131362260;

    public static int img_main_profile_like_app_rate_liner = 2131362261;

    public static int img_main_profile_like_app_share = 2131362262;

    public static int img_main_profile_like_app_share_back = 2131362263;

    public static int img_main_profile_like_app_share_liner = 2131362264;

    public static int img_main_profile_user_account_action = 2131362265;

    public static int img_main_profile_user_account_back = 2131362266;

    public static int img_main_profile_user_account_liner = 2131362267;

    public static int img_main_profile_user_email_action = 2131362268;

    public static int img_main_profile_user_email_back = 2131362269;

    public static int img_main_profile_user_email_liner = 2131362270;

    public static int img_main_profile_user_name_action = 2131362271;

    public static int img_main_profile_user_name_action_red = 2131362272;

    public static int img_main_profile_user_name_back = 2131362273;

    public static int img_main_profile_user_pass_action = 2131362274;

    public static int img_main_profile_user_pass_back = 2131362275;

    public static int img_main_profile_user_pass_liner = 2131362276;

    public static int img_main_profile_user_vip = 2131362277;

    public static int img_main_profile_user_vip_back = 2131362278;

    public static int img_main_profile_we_in_vk = 2131362279;

    public static int img_main_profile_we_in_vk_back = 2131362280;

    public static int img_my_girlfriend_icon = 2131362281;

    public static int img_my_girlfriend_online = 2131362282;

    public static int img_my_girlfriend_online_br = 2131362283;

    public static int img_my_girlfriend_story_round = 2131362284;

    public static int img_pass_clear = 2131362285;

    public static int img_photo_preview = 2131362286;

    public static int img_photo_preview_favorites = 2131362287;

    public static int img_privacy_back = 2131362288;

    public static int img_splash_background = 2131362289;

    public static int img_story_back = 2131362290;

    public static int img_story_gradiend_bottom = 2131362291;

    public static int img_story_icon = 2131362292;

    public static int img_sub_save = 2131362293;

    public static int img_subs_back = 2131362294;

    public static int img_subs_background = 2131362295;

    public static int img_subs_gradiend_all = 2131362296;

    public static int img_user_info_back = 2131362297;

    public static int img_welcome_background = 2131362298;

    public static int img_welcome_gradiend_bottom = 2131362299;

    public static int lay_feed = 2131362319;

    public static int lay_generated = 2131362320;

    public static int lay_main_generated = 2131362321;

    public static int lay_main_nothing_feed = 2131362322;

    public static int lay_main_nothing_generated = 2131362323;

    public static int lay_my_girlfriend = 2131362324;

    public static int linear_chat_dialog_bottom = 2131362334;

    public static int linear_create_bottom = 2131362335;

    public static int listview_chat = 2131362338;

    public static int listview_chat_dialog = 2131362339;

    public static int listview_choose_girlfriend = 2131362340;

    public static int listview_favorites = 2131362341;

    public static int listview_main_feed = 2131362342;

    public static int main = 2131362357;

    public static int main_constraint = 2131362358;

    public static int menu_chat = 2131362384;

    public static int menu_create_girlfriend = 2131362385;

    public static int menu_feed = 2131362386;

    public static int menu_generated = 2131362387;

    public static int menu_profile = 2131362388;

    public static int navview_main_menu = 2131362432;

    public static int privacy_text = 2131362494;

    public static int progress_call = 2131362498;

    public static int progress_chat = 2131362499;

    public static int progress_chat_dialog = 2131362500;

    public static int progress_chat_dialog_typing = 2131362501;

    public static int progress_chat_media = 2131362502;

    public static int progress_choose_voice_play_1 = 2131362503;

    public static int progress_choose_voice_play_2 = 2131362504;

    public static int progress_choose_voice_play_3 = 2131362505;

    public static int progress_choose_voice_play_4 = 2131362506;

    public static int progress_choose_voice_play_5 = 2131362507;

    public static int progress_create = 2131362509;

    public static int progress_favorites = 2131362510;

    public static int progress_loader_girlfriend = 2131362512;

    public static int progress_loader_user_info = 2131362513;

    public static int progress_main_loader = 2131362514;

    public static int progress_photo_preview = 2131362515;

    public static int progress_privacy = 2131362516;

    public static int progress_story = 2131362517;

    public static int progress_story_indicator = 2131362518;

    public static int progress_voice_chat_dialog = 2131362519;

    public static int rb_create_app_arab = 2131362524;

    public static int rb_create_app_asian = 2131362525;

    public static int rb_create_app_black = 2131362526;

    public static int rb_create_app_indian = 2131362527;

    public static int rb_create_app_latin = 2131362528;

    public static int rb_create_app_white = 2131362529;

    public static int rb_create_breast_big = 2131362530;

    public static int rb_create_breast_medium = 2131362531;

    public static int rb_create_breast_small = 2131362532;

    public static int rb_create_eyes_blue = 2131362533;

    public static int rb_create_eyes_brown = 2131362534;

    public static int rb_create_eyes_gray = 2131362535;

    public static int rb_create_eyes_green = 2131362536;

    public static int rb_create_eyes_hazel = 2131362537;

    public static int rb_create_figure_curvy = 2131362538;

    public static int rb_create_figure_fit = 2131362539;

    public static int rb_create_figure_hourglass = 2131362540;

    public static int rb_create_figure_slim = 2131362541;

    public static int rb_create_glasses_no = 2131362542;

    public static int rb_create_glasses_yes = 2131362543;

    public static int rb_create_hair_color_black = 2131362544;

    public static int rb_create_hair_color_blonde = 2131362545;

    public static int rb_create_hair_color_blue = 2131362546;

    public static int rb_create_hair_color_brunette = 2131362547;

    public static int rb_create_hair_color_red = 2131362548;

    public static int rb_create_hair_color_white = 2131362549;

    public static int rb_create_hair_length_long = 2131362550;

    public static int rb_create_hair_length_short = 2131362551;

    public static int rb_create_interests_art = 2131362552;

    public static int rb_create_interests_cars = 2131362553;

    public static int rb_create_interests_cooking = 2131362554;

    public static int rb_create_interests_dancing = 2131362555;

    public static int rb_create_interests_gaming = 2131362556;

    public static int rb_create_interests_languages = 2131362557;

    public static int rb_create_interests_movies = 2131362558;

    public static int rb_create_interests_music = 2131362559;

    public static int rb_create_interests_pets = 2131362560;

    public static int rb_create_interests_reading = 2131362561;

    public static int rb_create_interests_technologies = 2131362562;

    public static int rb_create_interests_traveling = 2131362563;

    public static int rb_create_interests_yoga = 2131362564;

    public static int rb_create_sunglasses_yes = 2131362565;

    public static int rb_create_tattoo_no = 2131362566;

    public static int rb_create_tattoo_yes = 2131362567;

    public static int rb_create_type_flirty = 2131362568;

    public static int rb_create_type_mysterious = 2131362569;

    public static int rb_create_type_optimistic = 2131362570;

    public static int rb_create_type_ordinary = 2131362571;

    public static int rb_create_type_pessimistic = 2131362572;

    public static int rb_create_type_shy = 2131362573;

    public static int recyclerview_main_my_girlfriends = 2131362575;

    public static int recyclerview_sub_girlfriends = 2131362576;

    public static int rg_create_appearance = 2131362582;

    public static int rg_create_breast = 2131362583;

    public static int rg_create_eyes = 2131362584;

    public static int rg_create_figure = 2131362585;

    public static int rg_create_glasses = 2131362586;

    public static int rg_create_hair_color = 2131362587;

    public static int rg_create_hair_length = 2131362588;

    public static int rg_create_tattoo = 2131362589;

    public static int rg_create_type = 2131362590;

    public static int scroll_auth = 2131362609;

    public static int scroll_block_info = 2131362610;

    public static int scroll_choose_voice_info = 2131362611;

    public static int scroll_crash_info = 2131362612;

    public static int scroll_create_appearance = 2131362613;

    public static int scroll_create_base = 2131362614;

    public static int scroll_create_breast = 2131362615;

    public static int scroll_create_eyes = 2131362616;

    public static int scroll_create_figure = 2131362617;

    public static int scroll_create_glasses = 2131362618;

    public static int scroll_create_hair_color = 2131362619;

    public static int scroll_create_hair_length = 2131362620;

    public static int scroll_create_interests = 2131362621;

    public static int scroll_create_nameage = 2131362622;

    public static int scroll_create_result = 2131362623;

    public static int scroll_create_tattoo = 2131362624;

    public static int scroll_create_type = 2131362625;

    public static int scroll_girlfriend_info = 2131362626;

    public static int scroll_main_profile = 2131362627;

    public static int scroll_pass_info = 2131362628;

    public static int scroll_photo_preview = 2131362629;

    public static int scroll_privacy = 2131362630;

    public static int scroll_sub = 2131362631;

    public static int scroll_user_info_info = 2131362632;

    public static int scroll_welcome = 2131362633;

    public static int spinner_generated_filter_appearance = 2131362669;

    public static int spinner_generated_filter_figure = 2131362670;

    public static int spinner_generated_filter_hair = 2131362671;

    public static int spinner_generated_filter_type = 2131362672;

    public static int story_view = 2131362691;

    public static int txt_auth_caption = 2131362769;

    public static int txt_auth_desc = 2131362770;

    public static int txt_auth_desc_pol = 2131362771;

    public static int txt_auth_policy = 2131362772;

    public static int txt_auth_terms = 2131362773;

    public static int txt_block_cap = 2131362774;

    public static int txt_block_desc = 2131362775;

    public static int txt_call_info = 2131362776;

    public static int txt_call_name = 2131362777;

    public static int txt_chat_age = 2131362778;

    public static int txt_chat_caption = 2131362779;

    public static int txt_chat_date_stamp = 2131362780;

    public static int txt_chat_dialog_date_stamp_recipient = 2131362781;

    public static int txt_chat_dialog_date_stamp_sender = 2131362782;

    public static int txt_chat_dialog_menu_ex_del = 2131362783;

    public static int txt_chat_dialog_message_recipient = 2131362784;

    public static int txt_chat_dialog_message_sender = 2131362785;

    public static int txt_chat_dialog_name = 2131362786;

    public static int txt_chat_dialog_online = 2131362787;

    public static int txt_chat_dialog_show_more = 2131362788;

    public static int txt_chat_media_caption = 2131362789;

    public static int txt_chat_media_menu_del = 2131362790;

    public static int txt_chat_media_nothing = 2131362791;

    public static int txt_chat_menu_del = 2131362792;

    public static int txt_chat_message = 2131362793;

    public static int txt_chat_name = 2131362794;

    public static int txt_chat_nothing = 2131362795;

    public static int txt_chat_tip = 2131362796;

    public static int txt_choose_girlfriend_view_del = 2131362797;

    public static int txt_choose_girlfriend_view_name = 2131362798;

    public static int txt_choose_girlfriend_view_type = 2131362799;

    public static int txt_choose_voice_cap = 2131362800;

    public static int txt_choose_voice_desc = 2131362801;

    public static int txt_choose_voice_res = 2131362802;

    public static int txt_choose_voice_res_cap = 2131362803;

    public static int txt_choose_voice_text_1 = 2131362804;

    public static int txt_choose_voice_text_2 = 2131362805;

    public static int txt_choose_voice_text_3 = 2131362806;

    public static int txt_choose_voice_text_4 = 2131362807;

    public static int txt_choose_voice_text_5 = 2131362808;

    public static int txt_crash_cap = 2131362809;

    public static int txt_crash_desc = 2131362810;

    public static int txt_create_caption = 2131362811;

    public static int txt_create_desc = 2131362812;

    public static int txt_create_result_recreate = 2131362813;

    public static int txt_dialog_change_del = 2131362814;

    public static int txt_dialog_confirm = 2131362815;

    public static int txt_dialog_confirm_del = 2131362816;

    public static int txt_dialog_info = 2131362817;

    public static int txt_dialog_info_del = 2131362818;

    public static int txt_dialog_pass_del = 2131362819;

    public static int txt_dialog_rate_girl_cap = 2131362820;

    public static int txt_dialog_rate_girl_del = 2131362821;

    public static int txt_dialog_rate_limit_cap = 2131362822;

    public static int txt_dialog_rate_limit_del = 2131362823;

    public static int txt_dialog_send_text_del = 2131362824;

    public static int txt_dialog_support_del = 2131362825;

    public static int txt_favorites_caption = 2131362826;

    public static int txt_favorites_delete = 2131362827;

    public static int txt_favorites_delimiter = 2131362828;

    public static int txt_favorites_name = 2131362829;

    public static int txt_favorites_nothing = 2131362830;

    public static int txt_favorites_pos = 2131362831;

    public static int txt_favorites_type = 2131362832;

    public static int txt_generated_filter_age_del = 2131362833;

    public static int txt_generated_filter_change_del = 2131362834;

    public static int txt_generated_menu_del = 2131362835;

    public static int txt_girlfriend_age = 2131362836;

    public static int txt_girlfriend_followers = 2131362837;

    public static int txt_girlfriend_followers_cap = 2131362838;

    public static int txt_girlfriend_from = 2131362839;

    public static int txt_girlfriend_from_cap = 2131362840;

    public static int txt_girlfriend_interests = 2131362841;

    public static int txt_girlfriend_menu_del = 2131362842;

    public static int txt_girlfriend_name = 2131362843;

    public static int txt_girlfriend_send_mess = 2131362844;

    public static int txt_girlfriend_status = 2131362845;

    public static int txt_girlfriend_status_cap = 2131362846;

    public static int txt_girlfriend_type = 2131362847;

    public static int txt_girlfriend_type_cap = 2131362848;

    public static int txt_main_feed_comments = 2131362849;

    public static int txt_main_feed_date_stamp = 2131362850;

    public static int txt_main_feed_delimiter = 2131362851;

    public static int txt_main_feed_likes = 2131362852;

    public static int txt_main_feed_name = 2131362853;

    public static int txt_main_feed_nothing_cap = 2131362854;

    public static int txt_main_feed_nothing_desc = 2131362855;

    public static int txt_main_feed_text = 2131362856;

    public static int txt_main_feed_type = 2131362857;

    public static int txt_main_generated_nothing_cap = 2131362858;

    public static int txt_main_profile_about = 2131362859;

    public static int txt_main_profile_about_privacy = 2131362860;

    public static int txt_main_profile_about_terms = 2131362861;

    public static int txt_main_profile_about_version = 2131362862;

    public static int txt_main_profile_about_version_alert = 2131362863;

    public static int txt_main_profile_about_version_cap = 2131362864;

    public static int txt_main_profile_chat_active_mode = 2131362865;

    public static int txt_main_profile_chat_cap = 2131362866;

    public static int txt_main_profile_chat_preview = 2131362867;

    public static int txt_main_profile_chat_speak_mess = 2131362868;

    public static int txt_main_profile_chat_voice = 2131362869;

    public static int txt_main_profile_contactus = 2131362870;

    public static int txt_main_profile_contactus_suggestions = 2131362871;

    public static int txt_main_profile_contactus_support = 2131362872;

    public static int txt_main_profile_del = 2131362873;

    public static int txt_main_profile_like_app = 2131362874;

    public static int txt_main_profile_like_app_rate = 2131362875;

    public static int txt_main_profile_like_app_share = 2131362876;

    public static int txt_main_profile_user = 2131362877;

    public static int txt_main_profile_user_account = 2131362878;

    public static int txt_main_profile_user_account_cap = 2131362879;

    public static int txt_main_profile_user_email = 2131362880;

    public static int txt_main_profile_user_email_cap = 2131362881;

    public static int txt_main_profile_user_name = 2131362882;

    public static int txt_main_profile_user_name_cap = 2131362883;

    public static int txt_main_profile_user_name_liner = 2131362884;

    public static int txt_main_profile_user_pass = 2131362885;

    public static int txt_main_profile_user_pass_cap = 2131362886;

    public static int txt_main_profile_user_vip = 2131362887;

    public static int txt_main_profile_user_vip_cap = 2131362888;

    public static int txt_main_profile_we_in_vk = 2131362889;

    public static int txt_mess_profile_del = 2131362890;

    public static int txt_my_girlfriend_name = 2131362891;

    public static int txt_pass_cap = 2131362892;

    public static int txt_pass_desc = 2131362893;

    public static int txt_pass_info = 2131362894;

    public static int txt_photo_full_or = 2131362895;

    public static int txt_photo_full_report = 2131362896;

    public static int txt_photo_full_share = 2131362897;

    public static int txt_photo_preview_cap = 2131362898;

    public static int txt_photo_preview_desc = 2131362899;

    public static int txt_privacy_caption = 2131362900;

    public static int txt_progress_create = 2131362901;

    public static int txt_story_activate_vip = 2131362902;

    public static int txt_story_name = 2131362903;

    public static int txt_story_tip_demo = 2131362904;

    public static int txt_story_tip_next = 2131362905;

    public static int txt_story_type = 2131362906;

    public static int txt_sub_cancel_anytime = 2131362907;

    public static int txt_sub_howtopay = 2131362908;

    public static int txt_subs_caption = 2131362909;

    public static int txt_subs_desc = 2131362910;

    public static int txt_user_info_cap = 2131362911;

    public static int txt_user_info_desc = 2131362912;

    public static int txt_welcome_caption = 2131362913;

    public static int txt_welcome_desc_extra = 2131362914;

    public static int txt_welcome_desc_main = 2131362915;

    public static int txt_welcome_question = 2131362916;
  }

  public static final class integer {
    private integer() {}

    public static int active_user_mess_all = 2131427330;

    public static int com_vk_sdk_AppId = 2131427334;

    public static int delay_time_1000 = 2131427336;

    public static int delay_time_12000 = 2131427337;

    public static int delay_time_2000 = 2131427338;

    public static int delay_time_250 = 2131427339;

    public static int delay_time_3000 = 2131427340;

    public static int delay_time_4000 = 2131427341;

    public static int delay_time_500 = 2131427342;

    public static int delay_time_6000 = 2131427343;

    public static int delay_time_8000 = 2131427344;

    public static int max_chat_mess_symbols = 2131427389;

    public static int max_girlfriend_create_steps = 2131427390;

    public static int max_girlfriends_slides = 2131427391;

    public static int max_len_name_girlfriend_profile = 2131427392;

    public static int max_len_name_user_profile = 2131427393;

    public static int max_name_my_girlfriends = 2131427394;

    public static int screen_min_height = 2131427417;

    public static int sql_database_version = 2131427419;

    public static int update_feed_time = 2131427422;

    public static int update_generated_time = 2131427423;

    public static int update_info_time = 2131427424;
  }

  public static final class layout {
    private layout() {}

    public static int _dialog_ask_photo_ex = 2131558400;

    public static int _dialog_chat_dialog_ex_menu = 2131558401;

    public static int _dialog_chat_dialog_menu = 2131558402;

    public static int _dialog_chat_main_menu = 2131558403;

    public static int _dialog_chat_media_menu = 2131558404;

    public static int _dialog_choose_girlfriend = 2131558405;

    public static int _dialog_choose_girlfriend_view = 2131558406;

    public static int _dialog_confirm = 2131558407;

    public static int _dialog_generated_filter = 2131558408;

    public static int _dialog_generated_menu = 2131558409;

    public static int _dialog_girlfriend_main_menu = 2131558410;

    public static int _dialog_info = 2131558411;

    public static int _dialog_mess_profile = 2131558412;

    public static int _dialog_pass = 2131558413;

    public static int _dialog_rate_girl = 2131558414;

    public static int _dialog_rate_limit = 2131558415;

    public static int _dialog_support = 2131558416;

    public static int _dialog_update = 2131558417;

    public static int _spinner_dropdown = 2131558418;

    public static int _spinner_item = 2131558419;

    public static int activity_auth = 2131558448;

    public static int activity_block = 2131558449;

    public static int activity_call = 2131558450;

    public static int activity_chat = 2131558451;

    public static int activity_chat_dialog = 2131558452;

    public static int activity_chat_dialog_view = 2131558453;

    public static int activity_chat_media = 2131558454;

    public static int activity_chat_media_view = 2131558455;

    public static int activity_chat_view = 2131558456;

    public static int activity_choose_voice = 2131558457;

    public static int activity_crash = 2131558458;

    public static int activity_create = 2131558459;

    public static int activity_favorites = 2131558460;

    public static int activity_favorites_view = 2131558461;

    public static int activity_feed_view = 2131558462;

    public static int activity_generated_photo_view = 2131558463;

    public static int activity_girlfriend = 2131558464;

    public static int activity_main = 2131558465;

    public static int activity_my_girlfriends_view = 2131558466;

    public static int activity_pass = 2131558467;

    public static int activity_photo_preview = 2131558468;

    public static int activity_privacy = 2131558469;

    public static int activity_splash = 2131558470;

    public static int activity_stories = 2131558471;

    public static int activity_subs = 2131558472;

    public static int activity_userinfo = 2131558473;

    public static int activity_welcome = 2131558474;
  }

  public static final class menu {
    private menu() {}

    public static int bottom_nav_menu = 2131689472;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131755008;

    public static int ic_launcher_background = 2131755009;

    public static int ic_launcher_foreground = 2131755010;

    public static int ic_launcher_round = 2131755011;
  }

  public static final class raw {
    private raw() {}

    public static int busy = 2131886080;

    public static int hello = 2131886082;

    public static int start = 2131886091;

    public static int unavaliable = 2131886092;
  }

  public static final class string {
    private string() {}

    public static int app_desc = 2131951644;

    public static int app_girlfriends_ids = 2131951645;

    public static int app_likes_ids = 2131951646;

    public static int app_name = 2131951647;

    public static int app_php_chat_load = 2131951648;

    public static int app_php_chat_load_dialog = 2131951649;

    public static int app_php_chat_load_media = 2131951650;

    public static int app_php_chat_menu = 2131951651;

    public static int app_php_chat_mode = 2131951652;

    public static int app_php_chat_send_mess = 2131951653;

    public static int app_php_chat_send_photo = 2131951654;

    public static int app_php_crash = 2131951655;

    public static int app_php_favorites_load = 2131951656;

    public static int app_php_favorites_menu = 2131951657;

    public static int app_php_feed_generate = 2131951658;

    public static int app_php_feed_load = 2131951659;

    public static int app_php_generated_change = 2131951660;

    public static int app_php_generated_load = 2131951661;

    public static int app_php_girlfriend_create = 2131951662;

    public static int app_php_girlfriend_follow = 2131951663;

    public static int app_php_girlfriend_generate = 2131951664;

    public static int app_php_girlfriend_load_info = 2131951665;

    public static int app_php_girlfriend_load_photos = 2131951666;

    public static int app_php_girlfriends_load = 2131951667;

    public static int app_php_girlfriends_sub = 2131951668;

    public static int app_php_launch = 2131951669;

    public static int app_php_likes = 2131951670;

    public static int app_php_pay = 2131951671;

    public static int app_php_rate = 2131951672;

    public static int app_php_stories_load = 2131951673;

    public static int app_php_support = 2131951674;

    public static int app_php_user_info = 2131951675;

    public static int app_privacy_en = 2131951676;

    public static int app_privacy_ru = 2131951677;

    public static int app_settings = 2131951678;

    public static int app_terms_en = 2131951679;

    public static int app_terms_ru = 2131951680;

    public static int apply = 2131951682;

    public static int ask = 2131951683;

    public static int auth = 2131951684;

    public static int auth_error = 2131951685;

    public static int auth_pol_desc = 2131951686;

    public static int auth_privacy = 2131951687;

    public static int auth_privacy_ = 2131951688;

    public static int auth_privacy__ = 2131951689;

    public static int auth_terms = 2131951690;

    public static int auth_terms_ = 2131951691;

    public static int auth_terms__ = 2131951692;

    public static int auth_with_google = 2131951693;

    public static int auth_with_vk = 2131951694;

    public static int block = 2131951695;

    public static int block_desc = 2131951696;

    public static int button_girl_chat = 2131951702;

    public static int button_girl_profile = 2131951703;

    public static int call = 2131951704;

    public static int call_girl_busy = 2131951705;

    public static int call_no_internet = 2131951706;

    public static int call_number_busy = 2131951714;

    public static int call_start = 2131951715;

    public static int change = 2131951716;

    public static int chat_active_mode = 2131951720;

    public static int chat_active_mode_help = 2131951721;

    public static int chat_active_mode_no_data = 2131951722;

    public static int chat_allow_push = 2131951723;

    public static int chat_copy_to_clip = 2131951724;

    public static int chat_dialog_load_error = 2131951725;

    public static int chat_error_sent = 2131951726;

    public static int chat_error_sent_vip = 2131951727;

    public static int chat_hint_ask_ex_photo = 2131951728;

    public static int chat_hint_message = 2131951729;

    public static int chat_media = 2131951730;

    public static int chat_media_delete = 2131951731;

    public static int chat_media_delete_error = 2131951732;

    public static int chat_media_delete_success = 2131951733;

    public static int chat_menu_all_delete = 2131951734;

    public static int chat_menu_all_read = 2131951735;

    public static int chat_menu_all_unfollow = 2131951736;

    public static int chat_menu_ask_photo = 2131951737;

    public static int chat_menu_ask_photo_ex = 2131951738;

    public static int chat_menu_delete = 2131951739;

    public static int chat_menu_update = 2131951740;

    public static int chat_no_find = 2131951741;

    public static int chat_no_media = 2131951742;

    public static int chat_offline = 2131951743;

    public static int chat_online = 2131951744;

    public static int chat_preview_help = 2131951745;

    public static int chat_send_mess = 2131951746;

    public static int chat_send_photo = 2131951747;

    public static int chat_show_preview = 2131951748;

    public static int chat_speak_mess = 2131951749;

    public static int chat_speak_mess_help = 2131951750;

    public static int chat_stamp_today = 2131951751;

    public static int choose = 2131951752;

    public static int clear = 2131951753;

    public static int close = 2131951755;

    public static int completed_success = 2131951778;

    public static int confirm = 2131951779;

    public static int crash = 2131951781;

    public static int crash_cap = 2131951782;

    public static int crash_desc = 2131951783;

    public static int crash_details = 2131951784;

    public static int create = 2131951785;

    public static int create_app_arab = 2131951786;

    public static int create_app_asian = 2131951787;

    public static int create_app_black = 2131951788;

    public static int create_app_indian = 2131951789;

    public static int create_app_latina = 2131951790;

    public static int create_app_slavic = 2131951791;

    public static int create_breast_big = 2131951792;

    public static int create_breast_medium = 2131951793;

    public static int create_breast_small = 2131951794;

    public static int create_cap_appearance = 2131951795;

    public static int create_cap_breast = 2131951796;

    public static int create_cap_eyes = 2131951797;

    public static int create_cap_fail = 2131951798;

    public static int create_cap_figure = 2131951799;

    public static int create_cap_glasses = 2131951800;

    public static int create_cap_hair_color = 2131951801;

    public static int create_cap_hair_length = 2131951802;

    public static int create_cap_interests = 2131951803;

    public static int create_cap_nameage = 2131951804;

    public static int create_cap_success = 2131951805;

    public static int create_cap_tattoo = 2131951806;

    public static int create_cap_type = 2131951807;

    public static int create_desc_appearance = 2131951808;

    public static int create_desc_breast = 2131951809;

    public static int create_desc_eyes = 2131951810;

    public static int create_desc_figure = 2131951811;

    public static int create_desc_glasses = 2131951812;

    public static int create_desc_hair_color = 2131951813;

    public static int create_desc_hair_length = 2131951814;

    public static int create_desc_interests = 2131951815;

    public static int create_desc_nameage = 2131951816;

    public static int create_desc_success = 2131951817;

    public static int create_desc_tattoo = 2131951818;

    public static int create_desc_type = 2131951819;

    public static int create_eyes_blue = 2131951820;

    public static int create_eyes_brown = 2131951821;

    public static int create_eyes_gray = 2131951822;

    public static int create_eyes_green = 2131951823;

    public static int create_eyes_hazel = 2131951824;

    public static int create_fail_from = 2131951825;

    public static int create_fail_interval = 2131951826;

    public static int create_fail_main = 2131951827;

    public static int create_fail_many_creations = 2131951828;

    public static int create_fail_many_generation = 2131951829;

    public static int create_fail_name = 2131951830;

    public static int create_fail_need_vip = 2131951831;

    public static int create_figure_curvy = 2131951832;

    public static int create_figure_fit = 2131951833;

    public static int create_figure_hourglass = 2131951834;

    public static int create_figure_slim = 2131951835;

    public static int create_glasses_no = 2131951836;

    public static int create_glasses_yes = 2131951837;

    public static int create_hair_color_black = 2131951838;

    public static int create_hair_color_blonde = 2131951839;

    public static int create_hair_color_blue = 2131951840;

    public static int create_hair_color_brunette = 2131951841;

    public static int create_hair_color_red_head = 2131951842;

    public static int create_hair_color_white = 2131951843;

    public static int create_hair_length_long = 2131951844;

    public static int create_hair_length_short = 2131951845;

    public static int create_hint_age = 2131951846;

    public static int create_hint_name = 2131951847;

    public static int create_interests_art = 2131951848;

    public static int create_interests_cars = 2131951849;

    public static int create_interests_cooking = 2131951850;

    public static int create_interests_dancing = 2131951851;

    public static int create_interests_gaming = 2131951852;

    public static int create_interests_languages = 2131951853;

    public static int create_interests_movies = 2131951854;

    public static int create_interests_music = 2131951855;

    public static int create_interests_pets = 2131951856;

    public static int create_interests_reading = 2131951857;

    public static int create_interests_technologies = 2131951858;

    public static int create_interests_traveling = 2131951859;

    public static int create_interests_yoga = 2131951860;

    public static int create_progress = 2131951861;

    public static int create_recreate = 2131951862;

    public static int create_save_progress = 2131951863;

    public static int create_start_chatting = 2131951864;

    public static int create_steps_not_selected = 2131951865;

    public static int create_sunglasses_yes = 2131951866;

    public static int create_tattoo_no = 2131951867;

    public static int create_tattoo_yes = 2131951868;

    public static int create_tryagain = 2131951869;

    public static int create_type_flirty = 2131951870;

    public static int create_type_mysterious = 2131951871;

    public static int create_type_optimistic = 2131951872;

    public static int create_type_ordinary = 2131951873;

    public static int create_type_pessimistic = 2131951874;

    public static int create_type_shy = 2131951875;

    public static int create_wrong_years_old = 2131951876;

    public static int default_notification_channel_id = 2131951887;

    public static int delete = 2131951889;

    public static int delete_ = 2131951890;

    public static int error = 2131951891;

    public static int error_auth_no_gp_services = 2131951893;

    public static int error_internet_conn = 2131951895;

    public static int error_req_exec = 2131951896;

    public static int error_req_process = 2131951897;

    public static int exit = 2131951898;

    public static int favorites = 2131951902;

    public static int favorites_add = 2131951903;

    public static int favorites_add_error = 2131951904;

    public static int favorites_added = 2131951905;

    public static int favorites_clear = 2131951906;

    public static int favorites_clear_error = 2131951907;

    public static int favorites_confirm_1 = 2131951908;

    public static int favorites_confirm_2 = 2131951909;

    public static int favorites_confirm_add = 2131951910;

    public static int favorites_confirm_clear = 2131951911;

    public static int favorites_exist = 2131951912;

    public static int favorites_remove_error = 2131951913;

    public static int favorites_show = 2131951914;

    public static int favotites_no = 2131951915;

    public static int filter_and_find = 2131951917;

    public static int filter_hint_girl_age_from = 2131951918;

    public static int filter_hint_girl_age_to = 2131951919;

    public static int filter_hint_girl_name = 2131951920;

    public static int filter_hint_no_appearance = 2131951921;

    public static int filter_hint_no_figure = 2131951922;

    public static int filter_hint_no_hair = 2131951923;

    public static int filter_hint_no_type = 2131951924;

    public static int finish = 2131951932;

    public static int follow = 2131951933;

    public static int from = 2131951934;

    public static int from_ = 2131951935;

    public static int gcm_defaultSenderId = 2131951936;

    public static int girlfriend_age = 2131951940;

    public static int girlfriend_cannot_follow = 2131951941;

    public static int girlfriend_follow_desc = 2131951942;

    public static int girlfriend_followers = 2131951943;

    public static int girlfriend_from = 2131951944;

    public static int girlfriend_interests = 2131951945;

    public static int girlfriend_make_private = 2131951946;

    public static int girlfriend_make_public = 2131951947;

    public static int girlfriend_name_ch_error = 2131951948;

    public static int girlfriend_name_ch_incorr = 2131951949;

    public static int girlfriend_name_ch_success = 2131951950;

    public static int girlfriend_name_change = 2131951951;

    public static int girlfriend_private_desc = 2131951952;

    public static int girlfriend_private_success = 2131951953;

    public static int girlfriend_profile = 2131951954;

    public static int girlfriend_public_desc = 2131951955;

    public static int girlfriend_public_success = 2131951956;

    public static int girlfriend_sendmess = 2131951957;

    public static int girlfriend_status = 2131951958;

    public static int girlfriend_sub_info = 2131951959;

    public static int girlfriend_tip_back = 2131951960;

    public static int girlfriend_type = 2131951961;

    public static int girlfriend_unfollow_desc = 2131951962;

    public static int girlfriend_yearsold = 2131951963;

    public static int google_api_key = 2131951964;

    public static int google_app_id = 2131951965;

    public static int google_crash_reporting_api_key = 2131951966;

    public static int google_id_error = 2131951967;

    public static int google_storage_bucket = 2131951968;

    public static int main = 2131951989;

    public static int menu_chat = 2131952012;

    public static int menu_create = 2131952013;

    public static int menu_feed = 2131952014;

    public static int menu_generated = 2131952015;

    public static int menu_profile = 2131952016;

    public static int next = 2131952085;

    public static int no = 2131952086;

    public static int no_girlfriends_cap = 2131952087;

    public static int no_girlfriends_feed_desc = 2131952088;

    public static int no_girlfriends_generated_desc = 2131952089;

    public static int notification = 2131952090;

    public static int ok = 2131952091;

    public static int online = 2131952092;

    public static int or = 2131952093;

    public static int pass = 2131952094;

    public static int pass_desc = 2131952095;

    public static int pass_hint = 2131952096;

    public static int pass_info = 2131952097;

    public static int pass_need_code = 2131952098;

    public static int pass_need_hint = 2131952099;

    public static int pass_success_set_off = 2131952100;

    public static int pass_success_set_on = 2131952101;

    public static int photo_ = 2131952193;

    public static int private_cap = 2131952194;

    public static int profile_about_cap = 2131952195;

    public static int profile_contactus_cap = 2131952196;

    public static int profile_contactus_suggestions = 2131952197;

    public static int profile_contactus_support = 2131952198;

    public static int profile_like_app_cap = 2131952199;

    public static int profile_like_app_rate = 2131952200;

    public static int profile_like_app_share = 2131952201;

    public static int profile_user_account = 2131952202;

    public static int profile_user_cap = 2131952203;

    public static int profile_user_email = 2131952204;

    public static int profile_user_info = 2131952205;

    public static int profile_user_logout = 2131952206;

    public static int profile_user_name = 2131952207;

    public static int profile_user_pass = 2131952208;

    public static int profile_user_pass_off = 2131952209;

    public static int profile_user_pass_on = 2131952210;

    public static int profile_user_update_error = 2131952211;

    public static int profile_user_update_success = 2131952212;

    public static int profile_user_vip = 2131952213;

    public static int profile_version = 2131952214;

    public static int profile_vip_active = 2131952215;

    public static int profile_vip_inactive = 2131952216;

    public static int profile_we_in_vk = 2131952217;

    public static int project_id = 2131952218;

    public static int public_cap = 2131952219;

    public static int rate = 2131952220;

    public static int rate_cap = 2131952221;

    public static int rate_girl_cap = 2131952222;

    public static int ready = 2131952223;

    public static int refresh = 2131952224;

    public static int report = 2131952225;

    public static int report_ = 2131952226;

    public static int restart = 2131952227;

    public static int save = 2131952241;

    public static int send = 2131952246;

    public static int send_me_your_photo = 2131952247;

    public static int set = 2131952248;

    public static int share = 2131952249;

    public static int share_desc = 2131952250;

    public static int share_look_my_girlfriend = 2131952251;

    public static int show_more = 2131952252;

    public static int show_more_ = 2131952253;

    public static int sql_chat_table = 2131952256;

    public static int sql_database = 2131952257;

    public static int start = 2131952258;

    public static int stories = 2131952260;

    public static int story_active_vip = 2131952261;

    public static int story_demo_tip = 2131952262;

    public static int story_tip_next = 2131952263;

    public static int sub_howtopay = 2131952264;

    public static int subs_cancel_anytime = 2131952265;

    public static int subs_cap = 2131952266;

    public static int subs_features = 2131952267;

    public static int subs_pay_help = 2131952268;

    public static int subs_product_get_error = 2131952269;

    public static int subs_product_purchase_error = 2131952270;

    public static int subs_rustore_not_authorized = 2131952271;

    public static int subs_rustore_not_installed = 2131952272;

    public static int subs_vip_act_error = 2131952273;

    public static int subs_vip_act_success = 2131952274;

    public static int subs_you_have_vip = 2131952275;

    public static int support = 2131952276;

    public static int support_hint_email = 2131952277;

    public static int support_hint_name = 2131952278;

    public static int support_hint_pays = 2131952279;

    public static int support_hint_smth_wrong = 2131952280;

    public static int support_hint_suggestions = 2131952281;

    public static int support_hint_support = 2131952282;

    public static int support_send_already = 2131952283;

    public static int support_send_error = 2131952284;

    public static int support_send_success = 2131952285;

    public static int unfollow = 2131952286;

    public static int update = 2131952287;

    public static int update_is_available_1 = 2131952288;

    public static int update_is_available_2 = 2131952289;

    public static int updates_no = 2131952290;

    public static int user_info = 2131952291;

    public static int user_info_age = 2131952292;

    public static int user_info_cap = 2131952293;

    public static int user_info_desc = 2131952294;

    public static int user_info_from = 2131952295;

    public static int user_info_name = 2131952296;

    public static int user_info_save_error = 2131952297;

    public static int user_info_save_success = 2131952298;

    public static int user_info_wrong_years_old = 2131952299;

    public static int user_lang = 2131952300;

    public static int var_app_deeplink_scheme = 2131952301;

    public static int var_app_gp_market_url = 2131952302;

    public static int var_app_market_url = 2131952303;

    public static int var_app_rustore_console_id = 2131952304;

    public static int var_app_rustore_product_id_life = 2131952305;

    public static int var_app_rustore_product_id_month = 2131952306;

    public static int var_app_rustore_product_id_test = 2131952307;

    public static int var_app_rustore_product_id_year = 2131952308;

    public static int var_app_rustore_url = 2131952309;

    public static int var_app_site = 2131952310;

    public static int var_user_store = 2131952311;

    public static int var_user_version = 2131952312;

    public static int voice_1 = 2131952317;

    public static int voice_2 = 2131952318;

    public static int voice_3 = 2131952319;

    public static int voice_4 = 2131952320;

    public static int voice_5 = 2131952321;

    public static int voice_cap = 2131952322;

    public static int voice_chat = 2131952323;

    public static int voice_choose_voice = 2131952324;

    public static int voice_engine_error = 2131952325;

    public static int voice_hello = 2131952326;

    public static int voice_huawei_help = 2131952327;

    public static int voice_info = 2131952328;

    public static int voice_res = 2131952329;

    public static int watch = 2131952330;

    public static int welcome = 2131952331;

    public static int welcome_agree = 2131952332;

    public static int welcome_desc_extra = 2131952333;

    public static int welcome_desc_main = 2131952334;

    public static int yes = 2131952335;
  }

  public static final class style {
    private style() {}

    public static int Progress = 2132017487;

    public static int Theme_Girlfriend = 2132017823;

    public static int theme_dialog = 2132018513;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 2132148224;

    public static int data_extraction_rules = 2132148225;
  }
}
