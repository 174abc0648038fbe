package com.app.weexlib;

public final class R {
    public static final class anim {
        public static final int weex_camera_pop_in = 0x7f010012;
        public static final int weex_camera_pop_out = 0x7f010013;
    }

    public static final class array {
        public static final int weex_array_takepicture = 0x7f020001;
    }

    public static final class color {
        public static final int mainColor = 0x7f050039;
        public static final int weex_btn_commonTxt_color = 0x7f050061;
        public static final int weex_btn_shadow_color = 0x7f050062;
        public static final int weex_camera_pop_normal = 0x7f050063;
        public static final int weex_login_registration_black_default = 0x7f050064;
    }

    public static final class dimen {
        public static final int common_corner = 0x7f060047;
        public static final int register_button_padding = 0x7f060075;
        public static final int txt_edtTxt_common_height = 0x7f060076;
    }

    public static final class drawable {
        public static final int progress_custom_bg = 0x7f07005f;
        public static final int weex_btn_selector_left_dialog = 0x7f070072;
        public static final int weex_btn_selector_right_dialog = 0x7f070073;
        public static final int weex_pop_first_selector = 0x7f070074;
        public static final int weex_pop_last_selector = 0x7f070075;
        public static final int weex_pop_middle_selector = 0x7f070076;
        public static final int weex_progress_custom_bg = 0x7f070077;
        public static final int weex_selector_register_next_step = 0x7f070078;
        public static final int weex_shape_dialog_backage = 0x7f070079;
        public static final int weex_shape_dialog_bnt_left_down = 0x7f07007a;
        public static final int weex_shape_dialog_bnt_left_up = 0x7f07007b;
        public static final int weex_shape_dialog_bnt_right_down = 0x7f07007c;
        public static final int weex_shape_dialog_bnt_right_up = 0x7f07007d;
        public static final int weex_shape_register_next_step_normal = 0x7f07007e;
        public static final int weex_shape_register_next_step_pressed = 0x7f07007f;
        public static final int weex_spinner = 0x7f070080;
        public static final int wexx_pop_single_selector = 0x7f070081;
    }

    public static final class id {
        public static final int btn_camera_pop_album = 0x7f080026;
        public static final int btn_camera_pop_camera = 0x7f080027;
        public static final int btn_camera_pop_cancel = 0x7f080028;
        public static final int btn_camera_pop_normal = 0x7f080029;
        public static final int message = 0x7f0800ab;
        public static final int spinnerImageView = 0x7f08011a;
        public static final int text_title = 0x7f080134;
        public static final int txt_dialog_cancel = 0x7f08013f;
        public static final int txt_dialog_ok = 0x7f080140;
        public static final int wxpick_wheelview = 0x7f080173;
    }

    public static final class layout {
        public static final int weex_camera_pop_menu = 0x7f0a005b;
        public static final int weex_camera_pop_menu_normal = 0x7f0a005c;
        public static final int weex_dialog_wxpick = 0x7f0a005d;
        public static final int weex_process_dialog_ios = 0x7f0a005e;
        public static final int weex_widget = 0x7f0a005f;
    }

    public static final class mipmap {
        public static final int weex_incon_ball = 0x7f0b002d;
        public static final int weex_pop_first_normal = 0x7f0b002e;
        public static final int weex_pop_first_pressed = 0x7f0b002f;
        public static final int weex_pop_last_normal = 0x7f0b0030;
        public static final int weex_pop_last_pressed = 0x7f0b0031;
        public static final int weex_pop_middle_normal = 0x7f0b0032;
        public static final int weex_pop_middle_pressed = 0x7f0b0033;
        public static final int weex_pop_single_normal = 0x7f0b0034;
        public static final int weex_pop_single_pressed = 0x7f0b0035;
        public static final int weex_spinner_0 = 0x7f0b0036;
        public static final int weex_spinner_1 = 0x7f0b0037;
        public static final int weex_spinner_10 = 0x7f0b0038;
        public static final int weex_spinner_11 = 0x7f0b0039;
        public static final int weex_spinner_2 = 0x7f0b003a;
        public static final int weex_spinner_3 = 0x7f0b003b;
        public static final int weex_spinner_4 = 0x7f0b003c;
        public static final int weex_spinner_5 = 0x7f0b003d;
        public static final int weex_spinner_6 = 0x7f0b003e;
        public static final int weex_spinner_7 = 0x7f0b003f;
        public static final int weex_spinner_8 = 0x7f0b0040;
        public static final int weex_spinner_9 = 0x7f0b0041;
    }

    public static final class string {
        public static final int app_name = 0x7f0d0014;
        public static final int weex_camera_pop_album = 0x7f0d0049;
        public static final int weex_camera_pop_camera = 0x7f0d004a;
        public static final int weex_camera_pop_cancel = 0x7f0d004b;
        public static final int weex_camera_pop_normal = 0x7f0d004c;
        public static final int weex_no_permissions = 0x7f0d004d;
    }

    public static final class style {
        public static final int NotificationText = 0x7f0e009c;
        public static final int NotificationTitle = 0x7f0e009d;
        public static final int dialog = 0x7f0e0160;
        public static final int myDialogTheme = 0x7f0e0161;
        public static final int weex_animation_camera_pop_menus = 0x7f0e0163;
        public static final int weex_txt_camera_pop_menu = 0x7f0e0164;
    }
}
