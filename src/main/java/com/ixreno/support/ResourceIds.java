/*
 * Integer IDs of Android string resources, grouped under StringIds so code can look up localized
 * messages such as Bluetooth connect, scan and status texts. Most fields are compile-time
 * constants set where declared. A few are blank finals filled in by the static initializer. Every
 * field is static and final, so each ID is fixed once the class has loaded.
 */
package com.ixreno.support;

public final class ResourceIds {

    /**
     * Holds only static final int IDs and is never instantiated; callers read the values directly,
     * for example ResourceIds.StringIds.disConnectBle.
     */
    public static final class StringIds {

        public static final int ok_yue = 2131755225;

        public static final int abc_action_bar_home_description = 2131755008;

        public static final int abc_action_bar_up_description = 2131755009;

        public static final int abc_action_menu_overflow_description = 2131755010;

        public static final int abc_action_mode_done = 2131755011;

        public static final int abc_activity_chooser_view_see_all = 2131755012;

        public static final int abc_activitychooserview_choose_application = 2131755013;

        public static final int abc_capital_off = 2131755014;

        public static final int abc_capital_on = 2131755015;

        public static final int abc_font_family_body_1_material = 2131755016;

        public static final int abc_font_family_body_2_material = 2131755017;

        public static final int abc_font_family_button_material = 2131755018;

        public static final int abc_font_family_caption_material = 2131755019;

        public static final int abc_font_family_display_1_material = 2131755020;

        public static final int abc_font_family_display_2_material = 2131755021;

        public static final int abc_font_family_display_3_material = 2131755022;

        public static final int abc_font_family_display_4_material = 2131755023;

        public static final int abc_font_family_headline_material = 2131755024;

        public static final int abc_font_family_menu_material = 2131755025;

        public static final int abc_font_family_subhead_material = 2131755026;

        public static final int abc_font_family_title_material = 2131755027;

        public static final int abc_search_hint = 2131755038;

        public static final int abc_searchview_description_clear = 2131755039;

        public static final int abc_searchview_description_query = 2131755040;

        public static final int abc_searchview_description_search = 2131755041;

        public static final int abc_searchview_description_submit = 2131755042;

        public static final int abc_searchview_description_voice = 2131755043;

        public static final int abc_shareactionprovider_share_with = 2131755044;

        public static final int abc_shareactionprovider_share_with_application = 2131755045;

        public static final int abc_toolbar_collapse_description = 2131755046;

        /**
         * Blank final: the language requires exactly one assignment, made in the static block
         * below. Because of this, it is not a compile-time constant, so it cannot be used as a
         * switch case label, and callers read it at runtime.
         */
        public static final int bleOpen;
        /**
         * Set at declaration like the other fields with values, unlike its neighbours bleOpen and
         * connectSuccessBle.
         */
        public static final int connectFailBle = 2131755138;
        public static final int connectSuccessBle;
        public static final int disConnectBle = 2131755151;
        public static final int deviceNoBle;
        public static final int onStartConnectDevice;
        public static final int onStartScan;

        public static final int search_menu_title = 2131755343;

        public static final int status_bar_notification_info_overflow = 2131755371;

        static {
            // Each blank final above is assigned here once, when the class is initialised.
            // Dropping or repeating any assignment is a compile error.
            bleOpen = 2131755066;
            connectSuccessBle = 2131755139;
            deviceNoBle = 2131755150;
            onStartConnectDevice = 2131755226;
            onStartScan = 2131755227;
        }
    }
}
