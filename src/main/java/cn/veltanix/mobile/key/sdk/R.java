package cn.veltanix.mobile.key.sdk;

public final class R {

	public static final class animator {
		public static final int key_print_pwdenter_in = 2130837510;
		public static final int key_print_pwdenter_out = 2130837511;
		public static final int key_request_waiting_growndisappear = 2130837512;

		private animator() {
		}
	}

	public static final class color {
		public static final int trust_color_btnBg = 2131034206;
		public static final int trust_color_gray = 2131034207;
		public static final int trust_color_keyboard_bg = 2131034208;
		public static final int trust_color_showMsg = 2131034209;
		public static final int trust_color_tipMsg = 2131034210;
		public static final int trust_color_white = 2131034211;
		public static final int trust_color_window_translucent = 2131034212;

		private color() {
		}
	}

	public static final class drawable {
		public static final int custom_key_enter_icon_print = 2131165272;
		public static final int custom_key_icon_back = 2131165273;
		public static final int custom_key_icon_close = 2131165274;
		public static final int shape_key_enter_btn_bg = 2131165299;
		public static final int shape_key_enter_textview_bg = 2131165300;
		public static final int shape_key_progress_dialog_bg = 2131165301;
		public static final int shape_key_progress_dialog_circle = 2131165302;
		public static final int yw_1222_0335 = 2131165307;

		private drawable() {
		}
	}

	public static final class id {
		public static final int custom_key_textView_pwd1 = 2131230808;
		public static final int custom_key_textView_pwd2 = 2131230809;
		public static final int custom_key_textView_pwd3 = 2131230810;
		public static final int custom_key_textView_pwd4 = 2131230811;
		public static final int custom_key_textView_pwd5 = 2131230812;
		public static final int custom_key_textView_pwd6 = 2131230813;
		public static final int dialog_progress_circle1 = 2131230817;
		public static final int dialog_progress_circle2 = 2131230818;
		public static final int dialog_progress_circle3 = 2131230819;
		public static final int dialog_progress_msg = 2131230820;
		public static final int key_enter_btn_num0 = 2131230841;
		public static final int key_enter_btn_num1 = 2131230842;
		public static final int key_enter_btn_num10 = 2131230843;
		public static final int key_enter_btn_num11 = 2131230844;
		public static final int key_enter_btn_num2 = 2131230845;
		public static final int key_enter_btn_num3 = 2131230846;
		public static final int key_enter_btn_num4 = 2131230847;
		public static final int key_enter_btn_num5 = 2131230848;
		public static final int key_enter_btn_num6 = 2131230849;
		public static final int key_enter_btn_num7 = 2131230850;
		public static final int key_enter_btn_num8 = 2131230851;
		public static final int key_enter_btn_num9 = 2131230852;
		public static final int key_enter_imageView_close = 2131230853;
		public static final int key_enter_layout_keyboard = 2131230854;
		public static final int key_enter_layout_pwd = 2131230855;
		public static final int key_enter_layout_title = 2131230856;
		public static final int key_enter_textView_showInfo = 2131230857;
		public static final int key_enter_textView_tipMsg = 2131230858;
		public static final int key_enter_webView_showInfo = 2131230859;
		public static final int key_print_btn_cancel = 2131230860;
		public static final int key_print_btn_enterPwd = 2131230861;
		public static final int key_print_imageView_close = 2131230862;
		public static final int key_print_layout_keyboard = 2131230863;
		public static final int key_print_layout_title = 2131230864;
		public static final int key_print_textView_title = 2131230865;
		public static final int key_print_txtView_showInfo = 2131230866;
		public static final int key_print_txtView_tipMsg = 2131230867;
		public static final int key_print_webView_showInfo = 2131230868;
		public static final int sll_view = 2131230917;
		public static final int trust_sign_btn_cancel = 2131230918;
		public static final int trust_sign_btn_ok = 2131230919;

		private id() {
		}
	}

	public static final class layout {
		public static final int custom_key_enter = 2131427359;
		public static final int custom_key_enter_textview = 2131427360;
		public static final int custom_key_print = 2131427361;
		public static final int custom_key_request_waitingdialog = 2131427362;
		public static final int trust_activity_sign = 2131427383;

		private layout() {
		}
	}

	public static final class raw {
		public static final int keep = 2131558400;

		private raw() {
		}
	}

	public static final class string {
		public static final int app_name = 2131623964;

		private string() {
		}
	}

	public static final class style {
		public static final int trust_alert_dialog = 2131689830;
		public static final int trust_keyboard_anim = 2131689831;

		private style() {
		}
	}

	private R() {
	}

}
