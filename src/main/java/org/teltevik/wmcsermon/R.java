package org.teltevik.wmcsermon;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int item_animation_fall_down = 0x7f01001d;

        public static int layout_animation_fall_down = 0x7f01001e;

        public static int pwd_icon = 0x7f010022;
    }

    public static final class color {
        private color() {}

        public static int black = 0x7f050021;

        public static int bright_gray = 0x7f050028;

        public static int btn_main_color = 0x7f050029;

        public static int gray = 0x7f05005f;

        public static int lang_selector = 0x7f050062;

        public static int status_bar = 0x7f0500ca;

        public static int white = 0x7f0500d5;
    }

    public static final class dimen {
        private dimen() {}

        public static int academy_bnSubTitle = 0x7f060051;

        public static int academy_title = 0x7f060052;

        public static int bottom_pad = 0x7f060055;

        public static int btn_mar_t = 0x7f060056;

        public static int cellfaithbtn_txt = 0x7f06005a;

        public static int custom_progress_dialog_width = 0x7f060063;

        public static int dt_txt = 0x7f060096;

        public static int file_header_list = 0x7f06009a;

        public static int file_header_setting = 0x7f06009b;

        public static int header_btn_txt = 0x7f06009c;

        public static int header_pad_lr = 0x7f06009d;

        public static int header_pad_lr2 = 0x7f06009e;

        public static int horizontal_title_margin_bottom = 0x7f0600a6;

        public static int lang_item = 0x7f0600aa;

        public static int li_padding_l = 0x7f0600ab;

        public static int list_lang_h = 0x7f0600ac;

        public static int listen_contents = 0x7f0600ad;

        public static int listen_duration = 0x7f0600ae;

        public static int log_bt_w = 0x7f0600af;

        public static int log_h = 0x7f0600b0;

        public static int log_pad_t = 0x7f0600b1;

        public static int log_w = 0x7f0600b2;

        public static int login_title_txt = 0x7f0600b3;

        public static int login_top = 0x7f0600b4;

        public static int main_list_1 = 0x7f0600b5;

        public static int main_list_2 = 0x7f0600b6;

        public static int main_list_3 = 0x7f0600b7;

        public static int main_list_4 = 0x7f0600b8;

        public static int main_list_5 = 0x7f0600b9;

        public static int mar_setting = 0x7f0600ba;

        public static int password_change = 0x7f0601b0;

        public static int preaching_bottom = 0x7f0601b1;

        public static int pwd_mar_t = 0x7f0601b2;

        public static int pwd_pad = 0x7f0601b3;

        public static int pwd_txt = 0x7f0601b4;

        public static int rl_rewind_forward_margin = 0x7f0601b5;

        public static int s_txt = 0x7f0601b6;

        public static int setting_txt_14sp = 0x7f0601b7;

        public static int setting_txt_15sp = 0x7f0601b8;

        public static int setting_txt_16sp = 0x7f0601b9;

        public static int spinner_title_margin_left = 0x7f0601ba;

        public static int sub_txt = 0x7f0601bb;

        public static int tape_cell_pad = 0x7f0601c0;

        public static int txt_title = 0x7f0601d5;

        public static int watv_login = 0x7f0601d6;

        public static int wmc_academy = 0x7f0601d7;
    }

    public static final class drawable {
        private drawable() {}

        public static int _icon_elohim = 0x7f07000a;

        public static int _icon_preaching = 0x7f07000b;

        public static int app_lms = 0x7f07005b;

        public static int app_mymemo = 0x7f07005c;

        public static int bg_login_input = 0x7f07005f;

        public static int bg_pwd_input = 0x7f070060;

        public static int bn_down = 0x7f070061;

        public static int bn_play = 0x7f070062;

        public static int bn_stereo_pause = 0x7f070063;

        public static int bn_stereo_play = 0x7f070064;

        public static int bn_view = 0x7f070065;

        public static int bnt_main_arrow = 0x7f070066;

        public static int bt_login = 0x7f070067;

        public static int btn_back = 0x7f070068;

        public static int btn_etc = 0x7f07006d;

        public static int btn_home = 0x7f07006e;

        public static int btn_icon_audio = 0x7f07006f;

        public static int btn_icon_down = 0x7f070070;

        public static int btn_icon_pdf = 0x7f070071;

        public static int btn_icon_text = 0x7f070072;

        public static int btn_icon_trash = 0x7f070073;

        public static int btn_icon_video = 0x7f070074;

        public static int btn_icon_video_d = 0x7f070075;

        public static int btn_login = 0x7f070076;

        public static int btn_login_r = 0x7f070077;

        public static int btn_logout = 0x7f070078;

        public static int btn_minus = 0x7f070079;

        public static int btn_plus = 0x7f07007a;

        public static int btn_search = 0x7f07007f;

        public static int btn_select = 0x7f070080;

        public static int btn_set = 0x7f070081;

        public static int button_backgroud2 = 0x7f070082;

        public static int button_background1 = 0x7f070083;

        public static int checkbox_checked = 0x7f070084;

        public static int checkbox_rounded = 0x7f070085;

        public static int checkbox_selector = 0x7f070086;

        public static int cursor_color = 0x7f070087;

        public static int custom_checkbox = 0x7f070088;

        public static int custom_dialog_background = 0x7f070089;

        public static int custom_dialog_button_background = 0x7f07008a;

        public static int custom_dialog_underline_large = 0x7f07008b;

        public static int custom_dialog_underline_small = 0x7f07008c;

        public static int custom_progress_bar = 0x7f07008d;

        public static int custom_progress_dialog_background = 0x7f07008e;

        public static int disabled_round_backgroud = 0x7f070098;

        public static int edittext_rounded_bg = 0x7f070099;

        public static int etcround_background = 0x7f07009a;

        public static int expandable_recycler_view_child_background = 0x7f07009b;

        public static int expandable_recycler_view_header_background = 0x7f07009c;

        public static int expandable_recycler_view_title_background = 0x7f07009d;

        public static int ico_audio = 0x7f0700a4;

        public static int ico_back = 0x7f0700a5;

        public static int ico_down = 0x7f0700a6;

        public static int ico_go = 0x7f0700a7;

        public static int ico_info = 0x7f0700a8;

        public static int ico_one = 0x7f0700a9;

        public static int ico_pause = 0x7f0700aa;

        public static int ico_pdf = 0x7f0700ab;

        public static int ico_play = 0x7f0700ac;

        public static int ico_repeat = 0x7f0700ad;

        public static int ico_text = 0x7f0700ae;

        public static int ico_trash = 0x7f0700af;

        public static int ico_video = 0x7f0700b0;

        public static int icon_arrow_right = 0x7f0700b1;

        public static int icon_close = 0x7f0700b2;

        public static int icon_data = 0x7f0700b3;

        public static int icon_elohim = 0x7f0700b4;

        public static int icon_growing = 0x7f0700b5;

        public static int icon_lang_check = 0x7f0700b6;

        public static int icon_launcher = 0x7f0700b7;

        public static int icon_leader = 0x7f0700b8;

        public static int icon_login_top = 0x7f0700b9;

        public static int icon_main_m = 0x7f0700ba;

        public static int icon_new = 0x7f0700bb;

        public static int icon_nosearch = 0x7f0700bc;

        public static int icon_open = 0x7f0700bd;

        public static int icon_password_no_input1 = 0x7f0700be;

        public static int icon_password_sheep1 = 0x7f0700bf;

        public static int icon_preaching = 0x7f0700c0;

        public static int icon_set_new = 0x7f0700c1;

        public static int icon_stop = 0x7f0700c2;

        public static int icon_text = 0x7f0700c3;

        public static int icon_truth = 0x7f0700c4;

        public static int icon_up = 0x7f0700c5;

        public static int input_background = 0x7f0700c6;

        public static int language_list_row_background = 0x7f0700c7;

        public static int list_notice_clickbg = 0x7f0700c8;

        public static int listviewclickbg = 0x7f0700c9;

        public static int listviewnobg = 0x7f0700ca;

        public static int mainbutton1_shape = 0x7f0700cb;

        public static int mainbutton1_shape_ = 0x7f0700cc;

        public static int mainbutton_shape = 0x7f0700cd;

        public static int mainbutton_shape_ = 0x7f0700ce;

        public static int mainrow0 = 0x7f0700cf;

        public static int notice_expanded_row_background = 0x7f0700e5;

        public static int notice_folded_row_background = 0x7f0700e6;

        public static int preaching_button_shape = 0x7f0700f3;

        public static int preaching_button_shape_ = 0x7f0700f4;

        public static int progress_drawbale = 0x7f0700f5;

        public static int round_background = 0x7f0700f6;

        public static int round_btn = 0x7f0700f7;

        public static int round_search = 0x7f0700f8;

        public static int thum_drawable = 0x7f0700fa;

        public static int toast_background = 0x7f0700fb;

        public static int tooltip_bg_line = 0x7f0700fc;

        public static int uncheckbox_rounded = 0x7f0700ff;

        public static int vector_image_check = 0x7f070100;

        public static int vector_image_check_in = 0x7f070101;

        public static int vector_image_check_out = 0x7f070102;

        public static int vector_image_data_reset = 0x7f070103;
    }

    public static final class font {
        private font() {}

        public static int jameelnoorinastaleeqregular = 0x7f080000;

        public static int khmerosbattambang = 0x7f080001;

        public static int meeralnimairegular = 0x7f080002;

        public static int notoserifbengaliregular = 0x7f080003;

        public static int notoserifkannadaregular = 0x7f080004;

        public static int notoserifsinhalaregular = 0x7f080005;

        public static int sreekrushnadevaraya = 0x7f080006;

        public static int urd_font = 0x7f080007;
    }

    public static final class id {
        private id() {}

        public static int Academy_title = 0x7f090001;

        public static int TextView01 = 0x7f09000f;

        public static int TextView_Title = 0x7f090010;

        public static int TextView_page = 0x7f090011;

        public static int academy_title = 0x7f090012;

        public static int all_download_lenear = 0x7f090051;

        public static int bt_custom_dialog_negative = 0x7f090069;

        public static int bt_custom_dialog_positive = 0x7f09006a;

        public static int bt_opended_row_close = 0x7f09006b;

        public static int btn_audio_open = 0x7f09006c;

        public static int btn_back = 0x7f09006d;

        public static int btn_back1 = 0x7f09006e;

        public static int btn_change_account = 0x7f09006f;

        public static int btn_close = 0x7f090070;

        public static int btn_dataStatus = 0x7f090071;

        public static int btn_download = 0x7f090072;

        public static int btn_edulms = 0x7f090073;

        public static int btn_elohim = 0x7f090074;

        public static int btn_group = 0x7f090075;

        public static int btn_home = 0x7f090076;

        public static int btn_login = 0x7f090077;

        public static int btn_logout = 0x7f090078;

        public static int btn_main_arrow1 = 0x7f090079;

        public static int btn_main_arrow2 = 0x7f09007a;

        public static int btn_main_arrow3 = 0x7f09007b;

        public static int btn_main_arrow4 = 0x7f09007c;

        public static int btn_more = 0x7f09007d;

        public static int btn_moses = 0x7f09007e;

        public static int btn_movie_open = 0x7f09007f;

        public static int btn_mymemo = 0x7f090080;

        public static int btn_ok = 0x7f090081;

        public static int btn_pdf_open = 0x7f090082;

        public static int btn_play = 0x7f090083;

        public static int btn_preaching = 0x7f090084;

        public static int btn_query = 0x7f090085;

        public static int btn_search = 0x7f090086;

        public static int btn_setting_ = 0x7f090087;

        public static int btn_supple = 0x7f090088;

        public static int btn_text_open = 0x7f090089;

        public static int btn_topic = 0x7f09008a;

        public static int btn_truth = 0x7f09008b;

        public static int cl_fileSetting_elohim_download_item = 0x7f09009f;

        public static int cl_fileSetting_growing_download_item = 0x7f0900a0;

        public static int cl_file_setting_fragment_container = 0x7f0900a1;

        public static int custom_toast_container = 0x7f0900b6;

        public static int custom_toast_text = 0x7f0900b7;

        public static int digmessage = 0x7f0900c6;

        public static int elohim_list = 0x7f0900dd;

        public static int elohim_view = 0x7f0900de;

        public static int explain_image = 0x7f0900e7;

        public static int group_view = 0x7f0900fe;

        public static int growing_view = 0x7f090101;

        public static int ib_language = 0x7f090109;

        public static int ib_logout = 0x7f09010a;

        public static int icon_set_new = 0x7f09010d;

        public static int imageView_no_data = 0x7f090112;

        public static int image_audio = 0x7f090113;

        public static int image_connect = 0x7f090114;

        public static int image_text = 0x7f090115;

        public static int img_audio_all = 0x7f090116;

        public static int img_audio_all_download = 0x7f090117;

        public static int img_audio_download = 0x7f090118;

        public static int img_btn_all_download = 0x7f090119;

        public static int img_btn_audio = 0x7f09011a;

        public static int img_btn_movie = 0x7f09011b;

        public static int img_btn_pdf = 0x7f09011c;

        public static int img_btn_text = 0x7f09011d;

        public static int img_mov_all_download = 0x7f09011e;

        public static int img_mov_download = 0x7f09011f;

        public static int img_pdf_ = 0x7f090120;

        public static int img_storage_check = 0x7f090121;

        public static int img_text_all_download = 0x7f090122;

        public static int img_text_download = 0x7f090123;

        public static int input_id = 0x7f090127;

        public static int input_pwd = 0x7f090128;

        public static int iv_closed_row_new = 0x7f09012d;

        public static int iv_data_reset = 0x7f09012e;

        public static int iv_fileSetting_data_reset_check = 0x7f09012f;

        public static int iv_fileSetting_elohim_download = 0x7f090130;

        public static int iv_fileSetting_elohim_download_item_click = 0x7f090131;

        public static int iv_fileSetting_elohim_download_item_mose = 0x7f090132;

        public static int iv_fileSetting_elohim_download_item_truth = 0x7f090133;

        public static int iv_fileSetting_external_storage = 0x7f090134;

        public static int iv_fileSetting_growing_download = 0x7f090135;

        public static int iv_fileSetting_growing_download_item = 0x7f090136;

        public static int iv_fileSetting_internal_storage = 0x7f090137;

        public static int iv_fileSetting_pdf_internal = 0x7f090138;

        public static int iv_fileSetting_pdf_open = 0x7f090139;

        public static int iv_fileSetting_supple_download = 0x7f09013a;

        public static int iv_fileSetting_truth_download = 0x7f09013b;

        public static int iv_language_select_list_check = 0x7f09013c;

        public static int iv_pwd1 = 0x7f09013d;

        public static int iv_pwd2 = 0x7f09013e;

        public static int iv_pwd3 = 0x7f09013f;

        public static int iv_pwd4 = 0x7f090140;

        public static int iv_pwd5 = 0x7f090141;

        public static int iv_pwd6 = 0x7f090142;

        public static int layout_audioplay_all = 0x7f090147;

        public static int layout_header_title = 0x7f090148;

        public static int layout_play_linear = 0x7f090149;

        public static int layout_play_time = 0x7f09014a;

        public static int layout_row = 0x7f09014b;

        public static int layout_row_right = 0x7f09014c;

        public static int layout_title = 0x7f09014d;

        public static int line_webview_line = 0x7f090153;

        public static int linearBtn = 0x7f090155;

        public static int linear_elohim = 0x7f090156;

        public static int linear_etcApp = 0x7f090157;

        public static int linear_preaching = 0x7f090158;

        public static int linear_search_text = 0x7f090159;

        public static int linear_supple = 0x7f09015a;

        public static int linear_truth = 0x7f09015b;

        public static int linear_wmc_academy = 0x7f09015c;

        public static int liner_all_audio = 0x7f09015d;

        public static int liner_all_mov = 0x7f09015e;

        public static int liner_all_text = 0x7f09015f;

        public static int liner_audio = 0x7f090160;

        public static int liner_mov = 0x7f090161;

        public static int liner_movie = 0x7f090162;

        public static int liner_pdf = 0x7f090163;

        public static int liner_text = 0x7f090164;

        public static int listen_add = 0x7f090167;

        public static int listen_repeat = 0x7f090168;

        public static int listen_speed = 0x7f090169;

        public static int listen_sub = 0x7f09016a;

        public static int ll_closed_row = 0x7f09016b;

        public static int ll_pwd = 0x7f09016c;

        public static int moseview = 0x7f09018f;

        public static int mov_image = 0x7f090191;

        public static int next_go = 0x7f0901b2;

        public static int password_lost = 0x7f0901c9;

        public static int pb_custom_progress_dialog = 0x7f0901cd;

        public static int pdfView = 0x7f0901ce;

        public static int preaching_list = 0x7f0901d4;

        public static int prev_go = 0x7f0901d5;

        public static int progressBar1 = 0x7f0901d6;

        public static int pwd01 = 0x7f0901d9;

        public static int pwd03 = 0x7f0901da;

        public static int pwd04 = 0x7f0901db;

        public static int pwdOk = 0x7f0901dc;

        public static int pwd_notice = 0x7f0901dd;

        public static int pwd_notice1 = 0x7f0901de;

        public static int pwd_notice2 = 0x7f0901df;

        public static int pwd_notice3 = 0x7f0901e0;

        public static int pwd_notice4 = 0x7f0901e1;

        public static int rl_appVersion = 0x7f0901ea;

        public static int rl_custom_progress_dialog = 0x7f0901eb;

        public static int rl_language_select_list_row = 0x7f0901ec;

        public static int rl_logout = 0x7f0901ed;

        public static int rl_main_menu_title = 0x7f0901ee;

        public static int rl_main_menu_top = 0x7f0901ef;

        public static int rl_select_lang = 0x7f0901f0;

        public static int rv_fileSetting_elohim_download = 0x7f0901f4;

        public static int rv_fileSetting_growing_download = 0x7f0901f5;

        public static int rv_fileSetting_supple_download = 0x7f0901f6;

        public static int rv_fileSetting_truth_download = 0x7f0901f7;

        public static int rv_language_select = 0x7f0901f8;

        public static int rv_notice_fragment = 0x7f0901f9;

        public static int searchView_layout = 0x7f090205;

        public static int search_view = 0x7f09020f;

        public static int searchview = 0x7f090211;

        public static int section_header = 0x7f090212;

        public static int seekBar1 = 0x7f090213;

        public static int sermonview = 0x7f090218;

        public static int setting_view = 0x7f090219;

        public static int supple_list = 0x7f090240;

        public static int supple_topic_view = 0x7f090241;

        public static int supple_view = 0x7f090242;

        public static int tab_setting = 0x7f090245;

        public static int textView1 = 0x7f09025e;

        public static int textView6 = 0x7f09025f;

        public static int topicview = 0x7f090271;

        public static int truth_list = 0x7f09027f;

        public static int truth_topic_view = 0x7f090280;

        public static int truth_view = 0x7f090281;

        public static int tv_cb_title = 0x7f090282;

        public static int tv_closed_row_date = 0x7f090283;

        public static int tv_closed_row_number = 0x7f090284;

        public static int tv_closed_row_title = 0x7f090285;

        public static int tv_copyright_bottom = 0x7f090286;

        public static int tv_custom_dialog_message = 0x7f090287;

        public static int tv_custom_dialog_title = 0x7f090288;

        public static int tv_custom_progress_dialog_bar_message = 0x7f090289;

        public static int tv_custom_progress_dialog_file_size = 0x7f09028a;

        public static int tv_custom_progress_dialog_message = 0x7f09028b;

        public static int tv_custom_progress_dialog_percent = 0x7f09028c;

        public static int tv_d_day = 0x7f09028d;

        public static int tv_fileSetting_data_reset_item = 0x7f09028e;

        public static int tv_fileSetting_elohim_download = 0x7f09028f;

        public static int tv_fileSetting_elohim_download_item = 0x7f090290;

        public static int tv_fileSetting_external_storage = 0x7f090291;

        public static int tv_fileSetting_growing_download = 0x7f090292;

        public static int tv_fileSetting_growing_download_item = 0x7f090293;

        public static int tv_fileSetting_internal_storage = 0x7f090294;

        public static int tv_fileSetting_pdf_internal = 0x7f090295;

        public static int tv_fileSetting_pdf_open = 0x7f090296;

        public static int tv_fileSetting_supple_download = 0x7f090297;

        public static int tv_fileSetting_truth_download = 0x7f090298;

        public static int tv_fileSettings_data_reset = 0x7f090299;

        public static int tv_fileSettings_download_by_menu = 0x7f09029a;

        public static int tv_fileSettings_pdf_viewer = 0x7f09029b;

        public static int tv_fileSettings_save_storage_setting = 0x7f09029c;

        public static int tv_lang_current = 0x7f09029d;

        public static int tv_language_select_list_bottom_language_name = 0x7f09029e;

        public static int tv_language_select_list_top_language_name = 0x7f09029f;

        public static int tv_logout = 0x7f0902a0;

        public static int tv_notice_fragment_status = 0x7f0902a1;

        public static int tv_opended_row_contents = 0x7f0902a2;

        public static int tv_opended_row_date = 0x7f0902a3;

        public static int tv_opended_row_title = 0x7f0902a4;

        public static int tv_password1 = 0x7f0902a5;

        public static int tv_password2 = 0x7f0902a6;

        public static int tv_password3 = 0x7f0902a7;

        public static int tv_password4 = 0x7f0902a8;

        public static int tv_password5 = 0x7f0902a9;

        public static int tv_password6 = 0x7f0902aa;

        public static int tv_reset_data = 0x7f0902ab;

        public static int tv_select_language = 0x7f0902ac;

        public static int tv_setting_id = 0x7f0902ad;

        public static int tv_setting_id_title = 0x7f0902ae;

        public static int tv_setting_version = 0x7f0902af;

        public static int tv_setting_version_title = 0x7f0902b0;

        public static int tx_logout_day = 0x7f0902b1;

        public static int txt_all_download = 0x7f0902b2;

        public static int txt_audio = 0x7f0902b3;

        public static int txt_audio_all = 0x7f0902b4;

        public static int txt_audio_all_download = 0x7f0902b5;

        public static int txt_audio_download = 0x7f0902b6;

        public static int txt_connect = 0x7f0902b7;

        public static int txt_curr = 0x7f0902b8;

        public static int txt_difficulty_level = 0x7f0902b9;

        public static int txt_disp_no_data = 0x7f0902ba;

        public static int txt_edulms = 0x7f0902bb;

        public static int txt_elohim_header = 0x7f0902bc;

        public static int txt_elohim_subtitle = 0x7f0902bd;

        public static int txt_growing_title = 0x7f0902be;

        public static int txt_loopcurr = 0x7f0902bf;

        public static int txt_loopcurr1 = 0x7f0902c0;

        public static int txt_looptot = 0x7f0902c1;

        public static int txt_looptot1 = 0x7f0902c2;

        public static int txt_message = 0x7f0902c3;

        public static int txt_mov = 0x7f0902c4;

        public static int txt_mov_all_download = 0x7f0902c5;

        public static int txt_mov_download = 0x7f0902c6;

        public static int txt_movie = 0x7f0902c7;

        public static int txt_mymemo = 0x7f0902c8;

        public static int txt_notice1 = 0x7f0902c9;

        public static int txt_num = 0x7f0902ca;

        public static int txt_pdf = 0x7f0902cb;

        public static int txt_pdf_ = 0x7f0902cc;

        public static int txt_plain = 0x7f0902cd;

        public static int txt_preaching_footer = 0x7f0902ce;

        public static int txt_preaching_header = 0x7f0902cf;

        public static int txt_preaching_title = 0x7f0902d0;

        public static int txt_progress = 0x7f0902d1;

        public static int txt_seach_query = 0x7f0902d2;

        public static int txt_seach_result = 0x7f0902d3;

        public static int txt_searchCnt = 0x7f0902d4;

        public static int txt_speed = 0x7f0902d5;

        public static int txt_step = 0x7f0902d6;

        public static int txt_storage = 0x7f0902d7;

        public static int txt_sub_title = 0x7f0902d8;

        public static int txt_text = 0x7f0902d9;

        public static int txt_text_all_download = 0x7f0902da;

        public static int txt_text_download = 0x7f0902db;

        public static int txt_title = 0x7f0902dc;

        public static int txt_title_urd = 0x7f0902dd;

        public static int txt_topic_title = 0x7f0902de;

        public static int txt_tot = 0x7f0902df;

        public static int txt_version = 0x7f0902e0;

        public static int txt_waveId_save = 0x7f0902e1;

        public static int videoClosed = 0x7f0902e8;

        public static int videoHolder = 0x7f0902e9;

        public static int video_linear = 0x7f0902ea;

        public static int view = 0x7f0902eb;

        public static int view1 = 0x7f0902ec;

        public static int view_connect = 0x7f0902ed;

        public static int view_custom_dialog_button_divider = 0x7f0902ee;

        public static int view_section = 0x7f0902f0;

        public static int vp_setting = 0x7f0902f7;

        public static int waveId_save = 0x7f0902f8;

        public static int webView1 = 0x7f0902f9;

        public static int wmc_subtitle2 = 0x7f0902fd;

        public static int wmc_subtitle3 = 0x7f0902fe;

        public static int wmc_subtitle4 = 0x7f0902ff;

        public static int wmc_subtitle6 = 0x7f090300;

        public static int wmc_title = 0x7f090301;
    }

    public static final class layout {
        private layout() {}

        public static int bypassinit = 0x7f0c001c;

        public static int check_password = 0x7f0c001d;

        public static int check_password_old = 0x7f0c001e;

        public static int custom_dialog = 0x7f0c001f;

        public static int custom_progress_dialog_bar = 0x7f0c0020;

        public static int custom_progress_dialog_spinner = 0x7f0c0021;

        public static int custom_toast_layout = 0x7f0c0022;

        public static int custom_tooltip = 0x7f0c0023;

        public static int dialog_custom_view = 0x7f0c0033;

        public static int elohim = 0x7f0c0034;

        public static int elohim_sub_menu = 0x7f0c0035;

        public static int file_settings = 0x7f0c0036;

        public static int file_settings_elohim_download_item = 0x7f0c0037;

        public static int file_settings_growing_download_item = 0x7f0c0038;

        public static int filesettingheader = 0x7f0c0039;

        public static int filesettingrow = 0x7f0c003a;

        public static int growing = 0x7f0c003b;

        public static int growing_list_row = 0x7f0c003c;

        public static int growing_list_row_right = 0x7f0c003d;

        public static int growingmovscreen = 0x7f0c003e;

        public static int lang_select = 0x7f0c003f;

        public static int list_header = 0x7f0c0040;

        public static int list_lang_row = 0x7f0c0041;

        public static int list_row = 0x7f0c0042;

        public static int login = 0x7f0c0043;

        public static int login_old = 0x7f0c0044;

        public static int main_menu = 0x7f0c0045;

        public static int notice_fragment = 0x7f0c0071;

        public static int notice_recycler_view_item_closed = 0x7f0c0072;

        public static int notice_recycler_view_item_opened = 0x7f0c0073;

        public static int password_change_fragment = 0x7f0c0083;

        public static int password_change_fragment_old = 0x7f0c0084;

        public static int pdf_view1 = 0x7f0c0085;

        public static int pdf_view2 = 0x7f0c0086;

        public static int preaching_sub_menu = 0x7f0c0087;

        public static int seachview_list_row = 0x7f0c0088;

        public static int searchview = 0x7f0c0089;

        public static int searchview_header = 0x7f0c008a;

        public static int settings = 0x7f0c008e;

        public static int sub_view = 0x7f0c008f;

        public static int sub_view1 = 0x7f0c0090;

        public static int supple = 0x7f0c0091;

        public static int supple_list_row = 0x7f0c0092;

        public static int supple_list_row_right = 0x7f0c0093;

        public static int truth = 0x7f0c00a4;

        public static int truth_mis_sub_menu = 0x7f0c00a5;
    }

    public static final class string {
        private string() {}

        public static int Academy_title = 0x7f0e0000;

        public static int MSG_SUPPLE_CONNECT = 0x7f0e0001;

        public static int MSG_TRUTH_CONNECT = 0x7f0e0002;

        public static int TRUTH_CONNECT = 0x7f0e0003;

        public static int already_file_downloaded = 0x7f0e001f;

        public static int app_info = 0x7f0e0021;

        public static int app_name = 0x7f0e0022;

        public static int app_version = 0x7f0e0023;

        public static int audio_include_text = 0x7f0e0025;

        public static int auto_login = 0x7f0e0026;

        public static int bt_all_down = 0x7f0e0029;

        public static int bt_cancel = 0x7f0e002a;

        public static int bt_change_account = 0x7f0e002b;

        public static int bt_current_down = 0x7f0e002c;

        public static int bt_download = 0x7f0e002d;

        public static int bt_no = 0x7f0e002e;

        public static int bt_not_exist_down = 0x7f0e002f;

        public static int bt_we_down = 0x7f0e0030;

        public static int bt_yes = 0x7f0e0031;

        public static int btn_confirm = 0x7f0e0032;

        public static int btn_listenCnt = 0x7f0e0033;

        public static int btn_login = 0x7f0e0034;

        public static int btn_logout = 0x7f0e0035;

        public static int btn_preaching_open = 0x7f0e0036;

        public static int btn_re_login = 0x7f0e0037;

        public static int btn_targetListenCnt = 0x7f0e0038;

        public static int copyright1 = 0x7f0e003e;

        public static int data_initialization = 0x7f0e003f;

        public static int data_initialization_complete = 0x7f0e0040;

        public static int data_initialization_fail = 0x7f0e0041;

        public static int data_initialization_message = 0x7f0e0042;

        public static int data_initialization_message_restart = 0x7f0e0043;

        public static int delete = 0x7f0e0044;

        public static int dt_notice = 0x7f0e0045;

        public static int err_cant_file_storage = 0x7f0e0046;

        public static int err_data = 0x7f0e0047;

        public static int err_empty_id = 0x7f0e0048;

        public static int err_empty_pwd = 0x7f0e0049;

        public static int err_failed_to_load_image = 0x7f0e004a;

        public static int err_fault_server = 0x7f0e004b;

        public static int err_file_not_download = 0x7f0e004c;

        public static int err_file_not_found = 0x7f0e004d;

        public static int err_insufficient_space = 0x7f0e004e;

        public static int err_log = 0x7f0e004f;

        public static int err_log_id = 0x7f0e0050;

        public static int err_log_none = 0x7f0e0051;

        public static int err_log_pw = 0x7f0e0052;

        public static int err_log_pw1 = 0x7f0e0053;

        public static int err_log_wait = 0x7f0e0054;

        public static int err_network = 0x7f0e0055;

        public static int err_newpw_check = 0x7f0e0056;

        public static int err_pwd = 0x7f0e0057;

        public static int err_unavailable_number = 0x7f0e0058;

        public static int err_video = 0x7f0e0059;

        public static int lang_eng = 0x7f0e0061;

        public static int log_id = 0x7f0e0062;

        public static int log_pw = 0x7f0e0063;

        public static int login_notice1 = 0x7f0e0064;

        public static int main_prepation = 0x7f0e0065;

        public static int main_title = 0x7f0e0066;

        public static int menu_all_download = 0x7f0e007b;

        public static int menu_text_download = 0x7f0e007c;

        public static int moses_rods = 0x7f0e007d;

        public static int ms_cnt_per = 0x7f0e007e;

        public static int ms_cnt_per1 = 0x7f0e007f;

        public static int msg_audio_confirm_delete = 0x7f0e0080;

        public static int msg_change_account = 0x7f0e0081;

        public static int msg_download_data = 0x7f0e0082;

        public static int msg_not_exist_down = 0x7f0e0083;

        public static int msg_pdf_confirm_delete = 0x7f0e0084;

        public static int msg_re_login = 0x7f0e0085;

        public static int msg_requestChrome = 0x7f0e0086;

        public static int msg_request_permissions = 0x7f0e0087;

        public static int msg_text_confirm_delete = 0x7f0e0088;

        public static int msg_update_app = 0x7f0e0089;

        public static int msg_update_data = 0x7f0e008a;

        public static int msg_video_confirm_delete = 0x7f0e008b;

        public static int no_connect_preaching = 0x7f0e00af;

        public static int no_connect_preaching1 = 0x7f0e00b0;

        public static int no_connect_truth = 0x7f0e00b1;

        public static int no_data = 0x7f0e00b2;

        public static int no_search_data = 0x7f0e00b3;

        public static int no_such_file = 0x7f0e00b4;

        public static int noti_confirm_delete = 0x7f0e00b5;

        public static int notice_close = 0x7f0e00b6;

        public static int notify_exit = 0x7f0e00b7;

        public static int notify_network_charge = 0x7f0e00b8;

        public static int notify_pwd_change = 0x7f0e00b9;

        public static int notify_unzip = 0x7f0e00ba;

        public static int ntc_pwd_ok = 0x7f0e00bb;

        public static int ntc_pwd_pin1 = 0x7f0e00bc;

        public static int ntc_pwd_pin2 = 0x7f0e00bd;

        public static int ntc_pwd_pin3 = 0x7f0e00be;

        public static int ntc_pwd_usage = 0x7f0e00bf;

        public static int password_lost = 0x7f0e00c0;

        public static int password_notice1 = 0x7f0e00c1;

        public static int password_notice10 = 0x7f0e00c2;

        public static int password_notice3 = 0x7f0e00c3;

        public static int password_notice5 = 0x7f0e00c4;

        public static int password_notice9 = 0x7f0e00c5;

        public static int password_over = 0x7f0e00c6;

        public static int password_settring = 0x7f0e00c7;

        public static int pdf_internal = 0x7f0e00cd;

        public static int pdf_open = 0x7f0e00ce;

        public static int pdfviewer = 0x7f0e00cf;

        public static int player_repeat = 0x7f0e00d0;

        public static int player_speed = 0x7f0e00d1;

        public static int player_speed_msg = 0x7f0e00d2;

        public static int preaching_all_down = 0x7f0e00d3;

        public static int preaching_down = 0x7f0e00d4;

        public static int session_timeout = 0x7f0e00d6;

        public static int speed_x07x = 0x7f0e00d7;

        public static int speed_x08x = 0x7f0e00d8;

        public static int speed_x10x = 0x7f0e00d9;

        public static int speed_x115x = 0x7f0e00da;

        public static int speed_x125x = 0x7f0e00db;

        public static int speed_x15x = 0x7f0e00dc;

        public static int step = 0x7f0e00de;

        public static int tab_tag_file = 0x7f0e00df;

        public static int tab_tag_language = 0x7f0e00e0;

        public static int tab_tag_password = 0x7f0e00e1;

        public static int title_4pwdchange = 0x7f0e00e2;

        public static int title_4pwdchange1 = 0x7f0e00e3;

        public static int title_audio_down = 0x7f0e00e4;

        public static int title_audio_down_ = 0x7f0e00e5;

        public static int title_current_password = 0x7f0e00e6;

        public static int title_download = 0x7f0e00e7;

        public static int title_downloading = 0x7f0e00e8;

        public static int title_edulms = 0x7f0e00e9;

        public static int title_elohim = 0x7f0e00ea;

        public static int title_elohim1 = 0x7f0e00eb;

        public static int title_elohim_header = 0x7f0e00ec;

        public static int title_elohim_subject = 0x7f0e00ed;

        public static int title_external_memory = 0x7f0e00ee;

        public static int title_file_all_download1 = 0x7f0e00ef;

        public static int title_file_all_download2 = 0x7f0e00f0;

        public static int title_file_all_download3 = 0x7f0e00f1;

        public static int title_file_elohim_download = 0x7f0e00f2;

        public static int title_file_growing_download1 = 0x7f0e00f3;

        public static int title_file_storage_setting = 0x7f0e00f4;

        public static int title_file_supple_download1 = 0x7f0e00f5;

        public static int title_file_transferring = 0x7f0e00f6;

        public static int title_file_truth_download1 = 0x7f0e00f7;

        public static int title_growing = 0x7f0e00f8;

        public static int title_growing_audio_download = 0x7f0e00f9;

        public static int title_growing_audio_not_viewer = 0x7f0e00fa;

        public static int title_growing_audio_up_viewer = 0x7f0e00fb;

        public static int title_growing_audio_viewer = 0x7f0e00fc;

        public static int title_growing_file = 0x7f0e00fd;

        public static int title_growing_group = 0x7f0e00fe;

        public static int title_growing_mov_download = 0x7f0e00ff;

        public static int title_growing_mov_not_viewer = 0x7f0e0100;

        public static int title_growing_mov_up_viewer = 0x7f0e0101;

        public static int title_growing_mov_viewer = 0x7f0e0102;

        public static int title_growing_mov_watv_mov = 0x7f0e0103;

        public static int title_growing_pdf_download = 0x7f0e0104;

        public static int title_growing_pdf_download1 = 0x7f0e0105;

        public static int title_growing_pdf_not_viewer = 0x7f0e0106;

        public static int title_growing_pdf_up_viewer = 0x7f0e0107;

        public static int title_growing_pdf_viewer = 0x7f0e0108;

        public static int title_growing_pdf_volume = 0x7f0e0109;

        public static int title_growing_subject = 0x7f0e010a;

        public static int title_growing_text_download = 0x7f0e010b;

        public static int title_growing_text_not_viewer = 0x7f0e010c;

        public static int title_growing_text_up_viewer = 0x7f0e010d;

        public static int title_growing_text_viewer = 0x7f0e010e;

        public static int title_growing_topic = 0x7f0e010f;

        public static int title_id = 0x7f0e0110;

        public static int title_internal_memory = 0x7f0e0111;

        public static int title_leadership = 0x7f0e0112;

        public static int title_leadership_subject = 0x7f0e0113;

        public static int title_mov_down = 0x7f0e0114;

        public static int title_mov_down_ = 0x7f0e0115;

        public static int title_mymemo = 0x7f0e0116;

        public static int title_newpwd1 = 0x7f0e0117;

        public static int title_newpwd2 = 0x7f0e0118;

        public static int title_newpwd3 = 0x7f0e0119;

        public static int title_numbers = 0x7f0e011a;

        public static int title_password = 0x7f0e011b;

        public static int title_pdf_down = 0x7f0e011c;

        public static int title_pdf_down_ = 0x7f0e011d;

        public static int title_preaching = 0x7f0e011e;

        public static int title_preaching1 = 0x7f0e011f;

        public static int title_preaching_download = 0x7f0e0120;

        public static int title_preaching_file = 0x7f0e0121;

        public static int title_preaching_header = 0x7f0e0122;

        public static int title_preaching_subject = 0x7f0e0123;

        public static int title_preaching_subject_100 = 0x7f0e0124;

        public static int title_pwdOk = 0x7f0e0125;

        public static int title_pwdOk_ = 0x7f0e0126;

        public static int title_query_total_numbers = 0x7f0e0127;

        public static int title_query_total_numbers1 = 0x7f0e0128;

        public static int title_script_down = 0x7f0e0129;

        public static int title_search_hint = 0x7f0e012a;

        public static int title_settings = 0x7f0e012b;

        public static int title_supple = 0x7f0e012c;

        public static int title_text_down = 0x7f0e012d;

        public static int title_text_down_ = 0x7f0e012e;

        public static int title_truth = 0x7f0e012f;

        public static int title_truth1 = 0x7f0e0130;

        public static int title_update1 = 0x7f0e0131;

        public static int truth_sermon = 0x7f0e0132;

        public static int tt_copyright2 = 0x7f0e0133;

        public static int tt_data_clear = 0x7f0e0134;

        public static int tt_id = 0x7f0e0135;

        public static int tt_language = 0x7f0e0136;

        public static int watv_id_save = 0x7f0e0137;

        public static int wmc_title = 0x7f0e0138;
    }

    public static final class style {
        private style() {}

        public static int AppBaseTheme = 0x7f0f0008;

        public static int AppTheme_Fullscreen = 0x7f0f0009;

        public static int AppTheme_Fullscreen2 = 0x7f0f000a;

        public static int AppTheme_Fullscreen3 = 0x7f0f000b;

        public static int AppTheme_Fullscreen4 = 0x7f0f000c;

        public static int AppTheme_Fullscreen_ = 0x7f0f000d;

        public static int AppTheme_GrayStatusBar = 0x7f0f000e;

        public static int DialogTheme = 0x7f0f00ee;

        public static int TabAppTheme = 0x7f0f012e;

        public static int TextAppearance_AppCompat_AlterDialog = 0x7f0f013b;

        public static int comm_opt = 0x7f0f02e0;

        public static int log_opt = 0x7f0f02e1;

        public static int pwd_opt_test1 = 0x7f0f02e2;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths = 0x7f110000;
    }
}
