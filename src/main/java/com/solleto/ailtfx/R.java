package com.solleto.ailtfx;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int add_normal = 2131165267;
        public static int add_selected = 2131165268;
        public static int ait_bg = 2131165269;
        public static int bg_chat_floating = 2131165270;
        public static int bg_image_rounded = 2131165271;
        public static int btn_bg = 2131165272;
        public static int button_gray_style = 2131165281;
        public static int button_green_style = 2131165282;
        public static int button_hi_style = 2131165283;
        public static int button_red_style = 2131165284;
        public static int buy_bg = 2131165285;
        public static int discount_background = 2131165402;
        public static int edit_bg = 2131165403;
        public static int frame_animation = 2131165404;
        public static int get_bg = 2131165405;
        public static int gif = 2131165406;
        public static int gif2 = 2131165407;
        public static int grid_bg = 2131165410;
        public static int grid_item_bg = 2131165411;
        public static int grid_item_bg2 = 2131165412;
        public static int huashu_type_button_background = 2131165420;
        public static int ic_launcher_foreground = 2131165427;
        public static int icon = 2131165428;
        public static int icon_delete_normal = 2131165429;
        public static int icon_delete_selected = 2131165430;
        public static int key_logo = 2131165451;
        public static int list_bg = 2131165502;
        public static int loading1 = 2131165504;
        public static int loading10 = 2131165505;
        public static int loading11 = 2131165506;
        public static int loading12 = 2131165507;
        public static int loading2 = 2131165508;
        public static int loading3 = 2131165509;
        public static int loading4 = 2131165510;
        public static int loading5 = 2131165511;
        public static int loading6 = 2131165512;
        public static int loading7 = 2131165513;
        public static int loading8 = 2131165514;
        public static int loading9 = 2131165515;
        public static int login_bg = 2131165516;
        public static int main_bg = 2131165517;
        public static int main_bg_keyboard = 2131165518;
        public static int member_bg = 2131165519;
        public static int member_close = 2131165520;
        public static int paste_bg = 2131165536;
        public static int rounded_corner = 2131165537;
        public static int selection_indicator = 2131165538;
        public static int shitu_answer_rounded = 2131165539;
        public static int shitu_bg = 2131165540;
        public static int shitu_chidoudou = 2131165541;
        public static int shitu_close = 2131165542;
        public static int shitu_copy_btn = 2131165543;
        public static int shitu_main_bg = 2131165544;
        public static int shitu_member_bg = 2131165545;
        public static int shitu_member_header = 2131165546;
        public static int shitu_member_remark = 2131165547;
        public static int shitu_member_unselect = 2131165548;
        public static int shitu_scan_line = 2131165549;
        public static int shitu_setting = 2131165550;
        public static int shitu_style_btn = 2131165551;
        public static int shitu_text_loading = 2131165552;
        public static int slider_background = 2131165568;
        public static int style_tag_bg = 2131165569;
        public static int switch_background = 2131165570;
        public static int switch_bg = 2131165571;
        public static int tag_bg = 2131165572;
        public static int toast_bg = 2131165574;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ba_float_win_icon = 2131623936;
        public static int chat = 2131623937;
        public static int delete = 2131623948;
        public static int fuli = 2131623949;
        public static int gender1 = 2131623950;
        public static int gender2 = 2131623951;
        public static int get = 2131623952;
        public static int jieri2 = 2131623957;
        public static int key_back = 2131623958;
        public static int key_hi = 2131623959;
        public static int key_huashu = 2131623960;
        public static int key_love = 2131623962;
        public static int key_menu = 2131623963;
        public static int key_qie = 2131623964;
        public static int key_set = 2131623965;
        public static int key_store = 2131623966;
        public static int suoxiao = 2131623969;
        public static int text_back = 2131623970;

        private mipmap() {
        }
    }

    public static final class color {
        public static int black = 2131034145;
        public static int grep = 2131034183;
        public static int purple_200 = 2131034282;
        public static int purple_500 = 2131034283;
        public static int purple_700 = 2131034284;
        public static int teal_200 = 2131034297;
        public static int teal_700 = 2131034298;
        public static int white = 2131034335;

        private color() {
        }
    }

    public static final class string {
        public static int add_floating_window = 2131755035;
        public static int app_name = 2131755037;
        public static int delete_floating_window = 2131755396;

        private string() {
        }
    }

    public static final class layout {
        public static int category_list_item = 2131492895;
        public static int content_list_item = 2131492896;
        public static int custom_toast = 2131492898;
        public static int default_add_layout = 2131492940;
        public static int default_close_layout = 2131492941;
        public static int float_custom = 2131492942;
        public static int key_grid_item = 2131492968;
        public static int keyboard_global = 2131492969;
        public static int layout = 2131492970;
        public static int list_item2 = 2131493030;
        public static int membership_item = 2131493031;
        public static int shitu = 2131493053;
        public static int shitu_deep = 2131493054;
        public static int shitu_member = 2131493055;
        public static int toast = 2131493059;

        private layout() {
        }
    }

    public static final class id {
        public static int List_copy = 2131296263;
        public static int aiGetB = 2131296348;
        public static int aiL = 2131296349;
        public static int aiT = 2131296350;
        public static int avatar = 2131296366;
        public static int back = 2131296367;
        public static int balance_num = 2131296372;
        public static int base_view = 2131296387;
        public static int category = 2131296434;
        public static int categoryItem = 2131296435;
        public static int categoryListView = 2131296436;
        public static int circle = 2131296456;
        public static int clear = 2131296457;
        public static int clearButton = 2131296458;
        public static int close_btn = 2131296463;
        public static int close_button = 2131296464;
        public static int conListView = 2131296468;
        public static int copy = 2131296485;
        public static int copyText = 2131296486;
        public static int customToast = 2131296497;
        public static int deep_area = 2131296542;
        public static int deep_button = 2131296543;
        public static int deep_content = 2131296544;
        public static int deep_line = 2131296545;
        public static int deep_loading_animation = 2131296546;
        public static int defaultView = 2131296547;
        public static int editL = 2131296587;
        public static int editL2 = 2131296588;
        public static int editText = 2131296589;
        public static int float_icon = 2131296618;
        public static int float_icon_warp = 2131296619;
        public static int float_shitu_member = 2131296620;
        public static int floating_container = 2131296621;
        public static int floating_deep = 2131296622;
        public static int gridL = 2131296639;
        public static int grid_item = 2131296641;
        public static int grid_item_label = 2131296642;
        public static int hi = 2131296692;
        public static int hiBack = 2131296693;
        public static int hiClear = 2131296694;
        public static int hiSend = 2131296695;
        public static int hiView = 2131296696;
        public static int huashuClear = 2131296703;
        public static int huashuDel = 2131296704;
        public static int huashuPage = 2131296705;
        public static int huashuSend = 2131296706;
        public static int huashuType = 2131296707;
        public static int huashu_type_button = 2131296708;
        public static int icon_manage = 2131296714;
        public static int imageView = 2131296721;
        public static int image_ad = 2131296722;
        public static int image_preview = 2131296728;
        public static int indicatorLayout = 2131296738;
        public static int item_name = 2131296749;
        public static int iv_add = 2131296751;
        public static int iv_delete = 2131296756;
        public static int leftGuide = 2131296806;
        public static int linear = 2131296816;
        public static int listView = 2131296818;
        public static int loading_animation = 2131296827;
        public static int loginB = 2131296829;
        public static int loginL = 2131296830;
        public static int logo = 2131296831;
        public static int love = 2131296833;
        public static int love_img = 2131296834;
        public static int love_text = 2131296835;
        public static int manage_text = 2131296840;
        public static int memberView = 2131296859;
        public static int member_buy = 2131296860;
        public static int memberships_layout = 2131296861;
        public static int message_text_view = 2131296864;
        public static int optionCenter = 2131296886;
        public static int optionLeft = 2131296887;
        public static int optionRight = 2131296888;
        public static int oval = 2131296889;
        public static int pasteB = 2131296899;
        public static int prodcut_discount = 2131296918;
        public static int prodcut_name = 2131296919;
        public static int prodcut_price = 2131296920;
        public static int prodcut_save = 2131296921;
        public static int qie = 2131296958;
        public static int reason_content = 2131296965;
        public static int rect = 2131296966;
        public static int recycler_view = 2131296968;
        public static int refresh = 2131296969;
        public static int refresh_listView = 2131296970;
        public static int rightGuide = 2131296975;
        public static int scan_line = 2131296991;
        public static int scrollView = 2131296995;
        public static int send = 2131297012;
        public static int set = 2131297015;
        public static int shituIndicatorLayout = 2131297019;
        public static int shituToast = 2131297020;
        public static int shituViewPage = 2131297021;
        public static int shitu_btn_copy = 2131297022;
        public static int shitu_image = 2131297023;
        public static int shitu_jiexi_loading = 2131297024;
        public static int shitu_jiexi_loading_gif = 2131297025;
        public static int shitu_loading_text = 2131297026;
        public static int shitu_memberships_layout = 2131297028;
        public static int shitu_messages = 2131297029;
        public static int shitu_replay_text = 2131297030;
        public static int slider = 2131297047;
        public static int store = 2131297070;
        public static int swith = 2131297076;
        public static int textCon = 2131297100;
        public static int text_content = 2131297106;
        public static int text_username = 2131297108;
        public static int title = 2131297112;
        public static int toastT = 2131297118;
        public static int tv_add = 2131297133;
        public static int tv_delete = 2131297141;
        public static int viewPage = 2131297170;

        private id() {
        }
    }

    public static final class style {
        public static int DCloudActivityTheme = 2131820710;
        public static int DCloudTranslucentTheme = 2131820713;
        public static int Theme_Transparent = 2131820873;
        public static int TransparentTheme = 2131820885;

        private style() {
        }
    }

    public static final class anim {
        public static int anim_circle_rotate = 2130771980;
        public static int scale_animation = 2130772017;

        private anim() {
        }
    }

    public static final class xml {
        public static int method = 2132017154;

        private xml() {
        }
    }

    public static final class styleable {
        public static int CircleLoadingView_arcWidth = 0;
        public static int CircleLoadingView_dotAngle = 1;
        public static int CircleLoadingView_dotSize = 2;
        public static int CircleLoadingView_durationTime = 3;
        public static int CircleLoadingView_loadingColor = 4;
        public static int DefaultCloseView_closeShapeType = 0;
        public static int DefaultCloseView_inRangeColor = 1;
        public static int DefaultCloseView_normalColor = 2;
        public static int DefaultCloseView_zoomSize = 3;
        public static int TasksCompletedView_circleColor = 0;
        public static int TasksCompletedView_progressBgColor = 1;
        public static int TasksCompletedView_progressColor = 2;
        public static int TasksCompletedView_progressText = 3;
        public static int TasksCompletedView_progressTextColor = 4;
        public static int TasksCompletedView_progressTextSize = 5;
        public static int TasksCompletedView_progressWidth = 6;
        public static int TasksCompletedView_radius = 7;
        public static int[] CircleLoadingView = {2130903099, 2130903265, 2130903267, 2130903287, 2130903535};
        public static int[] DefaultCloseView = {2130903190, 2130903432, 2130903579, 2130903905};
        public static int[] TasksCompletedView = {2130903178, 2130903667, 2130903668, 2130903669, 2130903670, 2130903671, 2130903672, 2130903680};

        private styleable() {
        }
    }
}
