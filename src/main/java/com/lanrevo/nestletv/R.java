package com.lanrevo.nestletv;

public final class R {

    public static final class anim {
        public static final int enter_from_left = 2130968576;
        public static final int enter_from_right = 2130968577;
        public static final int exit_out_left = 2130968578;
        public static final int exit_out_right = 2130968579;
    }

    public static final class attr {
    }

    public static final class drawable {
        public static final int back_download = 2130837504;
        public static final int back_error = 2130837505;
        public static final int back_header = 2130837506;
        public static final int back_splash = 2130837507;
        public static final int ic_launcher = 2130837508;
        public static final int ic_status_mmm = 2130837509;
        public static final int icon_arrow = 2130837510;
        public static final int icon_back = 2130837511;
        public static final int icon_error = 2130837512;
        public static final int image_loader = 2130837513;
        public static final int logo_left = 2130837514;
        public static final int logo_right = 2130837515;
        public static final int logo_splash = 2130837516;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131034112;
        public static final int activity_vertical_margin = 2131034113;
    }

    public static final class id {
        public static final int SplashImage = 2131230729;
        public static final int btnHeader = 2131230723;
        public static final int imgAnim = 2131230730;
        public static final int imgApp = 2131230734;
        public static final int imgArrow = 2131230736;
        public static final int imgBack = 2131230732;
        public static final int imgChannelName = 2131230721;
        public static final int imgLogoLeft = 2131230727;
        public static final int imgLogoRight = 2131230722;
        public static final int imgName = 2131230733;
        public static final int listChannel = 2131230728;
        public static final int llHeaderMain = 2131230720;
        public static final int rlMsgError = 2131230724;
        public static final int tvMsgError = 2131230725;
        public static final int tvNameApp = 2131230735;
        public static final int viewSeparator = 2131230731;
        public static final int wbYoutube = 2131230726;
    }

    public static final class layout {
        public static final int activity_channel_content = 2130903040;
        public static final int activity_main = 2130903041;
        public static final int activity_splash = 2130903042;
        public static final int cell_channel = 2130903043;
        public static final int cell_download = 2130903044;
    }

    public static final class string {
        public static final int GA_name_app = 2131099648;
        public static final int Lottusse_name = 2131099649;
        public static final int Lottusse_version = 2131099650;
        public static final int action_settings = 2131099651;
        public static final int app_name = 2131099652;
        public static final int hello_world = 2131099653;
        public static final int title_activity_my = 2131099654;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
    }
}
