package com.braridex.B20;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int appbg_black=0x7f020000;
        public static final int appbg_grey=0x7f020001;
        public static final int bg_football=0x7f020002;
        public static final int icon1=0x7f020003;
        public static final int icon20=0x7f020004;
        public static final int icon_games=0x7f020005;
        public static final int icon_prizes=0x7f020006;
        public static final int icon_settings=0x7f020007;
        public static final int icon_venue=0x7f020008;
        public static final int info=0x7f020009;
        public static final int marker=0x7f02000a;
        public static final int marker_b=0x7f02000b;
        public static final int marker_h=0x7f02000c;
        public static final int overflow=0x7f02000d;
    }
    public static final class id {
        public static final int SettingsTabLinearLayout=0x7f080007;
        public static final int VenuesTabLinearLayout=0x7f080018;
        public static final int action_settings=0x7f08001e;
        public static final int gamesbingo_board=0x7f080002;
        public static final int gamesbingo_masterlayout=0x7f080001;
        public static final int gamesprizes_linearlayout=0x7f080004;
        public static final int gamesprizes_masterlayout=0x7f080003;
        public static final int gamestab_linearlayout=0x7f080006;
        public static final int gamestab_masterlayout=0x7f080005;
        public static final int gamesusername_button=0x7f08000a;
        public static final int gamesusername_text=0x7f080009;
        public static final int gamesusername_textfield=0x7f080008;
        public static final int label1=0x7f08000d;
        public static final int myLL=0x7f08000b;
        public static final int titleTV=0x7f08000c;
        public static final int prizestab_linearlayout=0x7f08000f;
        public static final int prizestab_masterlayout=0x7f08000e;
        public static final int settings_button=0x7f080014;
        public static final int settings_button_htp=0x7f080016;
        public static final int settings_button_tos=0x7f080015;
        public static final int settings_email=0x7f080011;
        public static final int settings_firstname=0x7f080012;
        public static final int settings_lastname=0x7f080013;
        public static final int settings_username=0x7f080010;
        public static final int settingswebview_wv=0x7f080017;
        public static final int tablayout=0x7f080000;
        public static final int venue_address1=0x7f08001b;
        public static final int venue_address2=0x7f08001c;
        public static final int venue_changebutton=0x7f08001d;
        public static final int venue_logo=0x7f080019;
        public static final int venue_name=0x7f08001a;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int gamesbingo=0x7f030001;
        public static final int gamesprizes=0x7f030002;
        public static final int gamestab=0x7f030003;
        public static final int gamesusername=0x7f030004;
        public static final int listview_row=0x7f030005;
        public static final int prizestab=0x7f030006;
        public static final int settingstab=0x7f030007;
        public static final int settingswebview=0x7f030008;
        public static final int venuestab=0x7f030009;
    }
    public static final class menu {
        public static final int main=0x7f070000;
    }
    public static final class string {
        public static final int action_settings=0x7f050002;
        public static final int affid=0x7f050000;
        public static final int app_name=0x7f050001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
