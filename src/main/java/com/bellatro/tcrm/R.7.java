package com.bellatro.tcrm;

// Nested resource-identifier classes for string, style and styleable entries.
public final class R {

    public static final class string {
        public static final int text_change_firm_title = 2131231694;
        public static final int text_code_emty = 2131231137;
        public static final int text_company_emty = 2131231138;
        public static final int text_cus_map_check = 2131231722;
        public static final int text_cus_map_guide = 2131231724;
        public static final int text_del_firm = 2131231693;
        public static final int text_delete = 2131230738;
        public static final int text_delivered_msg = 2131231193;
        public static final int text_event_birthday = 2131230962;
        public static final int text_firm_map_check = 2131231721;
        public static final int text_firm_map_guide = 2131231723;
        public static final int text_get_failure = 2131231134;
        public static final int text_item = 2131231133;
        public static final int text_last_call_time = 2131231726;
        public static final int text_last_checkin_time = 2131231725;
        public static final int text_loading = 2131230746;
        public static final int text_name_emty = 2131231136;
        public static final int text_no_item = 2131231135;
        public static final int text_ok = 2131230733;
        public static final int text_ok1 = 2131230734;
        public static final int text_ok2 = 2131230735;
        public static final int text_profile_email = 2131230875;
        public static final int text_profile_email2 = 2131230876;
        public static final int text_profile_email3 = 2131230877;
        public static final int text_profile_fax_phone = 2131230870;
        public static final int text_profile_home_phone = 2131230868;
        public static final int text_profile_mobile = 2131230867;
        public static final int text_profile_office_phone = 2131230869;
        public static final int text_profile_other_phone = 2131230871;
        public static final int text_profile_other_phone1 = 2131230872;
        public static final int text_profile_other_phone2 = 2131230873;
        public static final int text_profile_other_phone3 = 2131230874;
        public static final int text_set_front = 2131230737;
        public static final int text_set_front_mes = 2131230739;
        public static final int text_statistical_all = 2131231119;
        public static final int text_statistical_count = 2131231109;
        public static final int text_statistical_five = 2131231116;
        public static final int text_statistical_four = 2131231115;
        public static final int text_statistical_one = 2131231112;
        public static final int text_statistical_phone_count = 2131231111;
        public static final int text_statistical_seven = 2131231118;
        public static final int text_statistical_six = 2131231117;
        public static final int text_statistical_three = 2131231114;
        public static final int text_statistical_tow = 2131231113;
        public static final int text_statistical_visit_count = 2131231110;
        public static final int text_statistical_weeks = 2131231108;
        public static final int text_take_photo_by_camera = 2131230790;
        public static final int text_take_photo_by_gallery = 2131230791;
        public static final int text_title_message_choose_notice = 2131231107;
        public static final int text_title_message_choose_talk = 2131231106;
        public static final int text_title_message_choose_user = 2131231104;
        public static final int text_title_message_choose_user_t = 2131231105;
        public static final int the_current_group = 2131231230;
        public static final int the_current_network = 2131231155;
        public static final int time_screen = 2131231755;
        public static final int tingyun = 2131230741;
        public static final int title_birthday_remind = 2131230964;
        public static final int title_biz_remind = 2131230963;
        public static final int title_biz_select_related_customers = 2131230921;
        public static final int title_biz_state = 2131230992;
        public static final int title_calender_remind = 2131230965;
        public static final int title_customer_details = 2131231140;
        public static final int title_edit_biz = 2131230918;
        public static final int to = 2131231752;
        public static final int to_comment = 2131231263;
        public static final int to_comment_ing = 2131231265;
        public static final int to_comments = 2131231258;
        public static final int to_reply = 2131231264;
        public static final int toast_clear_data_ok = 2131231015;
        public static final int toast_detail_address_more_length = 2131231675;
        public static final int toast_firm_address = 2131231677;
        public static final int toast_firm_more_length = 2131231673;
        public static final int toast_firm_name = 2131231672;
        public static final int toast_firm_owner = 2131231678;
        public static final int toast_firm_status = 2131231676;
        public static final int toast_remark_more_length = 2131231674;
        public static final int traindoc_permission = 2131231546;
        public static final int try_out = 2131231063;
        public static final int try_out1 = 2131231064;
        public static final int try_user_text1 = 2131231279;
        public static final int try_user_text2 = 2131231280;
        public static final int try_user_text3 = 2131231281;
        public static final int try_user_text4 = 2131231282;
        public static final int tryout_Verification = 2131231070;
        public static final int tryout_agree = 2131231067;
        public static final int tryout_company = 2131231075;
        public static final int tryout_completed = 2131231079;
        public static final int tryout_content = 2131231068;
        public static final int tryout_et_company = 2131231076;
        public static final int tryout_et_name = 2131231074;
        public static final int tryout_et_verification = 2131231071;
        public static final int tryout_name = 2131231073;
        public static final int tryout_next = 2131231069;
        public static final int tryout_password = 2131231066;
        public static final int tryout_sp_team_scale = 2131231078;
        public static final int tryout_team_scale = 2131231077;
        public static final int tryout_tv_verification = 2131231072;
        public static final int txt_field_track = 2131231751;
        public static final int umeng_channel = 2131230742;
        public static final int umeng_example_home_btn_plus = 2131231867;
        public static final int umeng_key = 2131230743;
        public static final int umeng_socialize_back = 2131231822;
        public static final int umeng_socialize_cancel_btn_str = 2131231870;
        public static final int umeng_socialize_comment = 2131231820;
        public static final int umeng_socialize_comment_detail = 2131231821;
        public static final int umeng_socialize_content_hint = 2131231869;
        public static final int umeng_socialize_friends = 2131231824;
        public static final int umeng_socialize_img_des = 2131231872;
        public static final int umeng_socialize_login = 2131231835;
        public static final int umeng_socialize_login_qq = 2131231834;
        public static final int umeng_socialize_msg_hor = 2131231830;
        public static final int umeng_socialize_msg_min = 2131231829;
        public static final int umeng_socialize_msg_sec = 2131231828;
        public static final int umeng_socialize_near_At = 2131231823;
        public static final int umeng_socialize_network_break_alert = 2131231819;
        public static final int umeng_socialize_send = 2131231825;
        public static final int umeng_socialize_send_btn_str = 2131231871;
        public static final int umeng_socialize_share = 2131231873;
        public static final int umeng_socialize_share_content = 2131231833;
        public static final int umeng_socialize_text_add_custom_platform = 2131231866;
        public static final int umeng_socialize_text_authorize = 2131231837;
        public static final int umeng_socialize_text_choose_account = 2131231836;
        public static final int umeng_socialize_text_comment_hint = 2131231841;
        public static final int umeng_socialize_text_douban_key = 2131231863;
        public static final int umeng_socialize_text_friend_list = 2131231842;
        public static final int umeng_socialize_text_loading_message = 2131231857;
        public static final int umeng_socialize_text_login_fail = 2131231840;
        public static final int umeng_socialize_text_qq_key = 2131231860;
        public static final int umeng_socialize_text_qq_zone_key = 2131231861;
        public static final int umeng_socialize_text_renren_key = 2131231862;
        public static final int umeng_socialize_text_sina_key = 2131231859;
        public static final int umeng_socialize_text_tencent_key = 2131231858;
        public static final int umeng_socialize_text_tencent_no_connection = 2131231844;
        public static final int umeng_socialize_text_tencent_no_install = 2131231847;
        public static final int umeng_socialize_text_tencent_oauth_login_fail = 2131231845;
        public static final int umeng_socialize_text_tencent_version_no_match = 2131231846;
        public static final int umeng_socialize_text_ucenter = 2131231839;
        public static final int umeng_socialize_text_unauthorize = 2131231838;
        public static final int umeng_socialize_text_visitor = 2131231843;
        public static final int umeng_socialize_text_waitting = 2131231848;
        public static final int umeng_socialize_text_waitting_message = 2131231856;
        public static final int umeng_socialize_text_waitting_qq = 2131231853;
        public static final int umeng_socialize_text_waitting_qzone = 2131231854;
        public static final int umeng_socialize_text_waitting_redirect = 2131231855;
        public static final int umeng_socialize_text_waitting_share = 2131231868;
        public static final int umeng_socialize_text_waitting_weixin = 2131231849;
        public static final int umeng_socialize_text_waitting_weixin_circle = 2131231850;
        public static final int umeng_socialize_text_waitting_yixin = 2131231851;
        public static final int umeng_socialize_text_waitting_yixin_circle = 2131231852;
        public static final int umeng_socialize_text_weixin_circle_key = 2131231865;
        public static final int umeng_socialize_text_weixin_key = 2131231864;
        public static final int umeng_socialize_tip_blacklist = 2131231826;
        public static final int umeng_socialize_tip_loginfailed = 2131231827;
        public static final int umeng_socialize_ucenter_login_title_guide = 2131231831;
        public static final int umeng_socialize_ucenter_login_title_platform = 2131231832;
        public static final int undone = 2131231640;
        public static final int unit_yuan = 2131231103;
        public static final int video = 2131231149;
        public static final int visit_address = 2131231743;
        public static final int visit_fill_company_name = 2131231740;
        public static final int visit_object = 2131231738;
        public static final int visit_objective = 2131231745;
        public static final int visit_time = 2131231750;
        public static final int voice = 2131231147;
        public static final int voice_call = 2131231151;
        public static final int warm_tip = 2131230784;
        public static final int who_check = 2131231268;
        public static final int who_look = 2131231802;
        public static final int workdaily_add_permission = 2131231538;
        public static final int workdaily_edit_permission = 2131231539;
        public static final int workdaily_permission = 2131231537;
        public static final int workdoc_permission = 2131231545;
        public static final int workplan_add_permission = 2131231541;
        public static final int workplan_edit_permission = 2131231542;
        public static final int workplan_permission = 2131231540;
        public static final int workshare_add_permission = 2131231544;
        public static final int workshare_permission = 2131231543;
        public static final int write_daily_day = 2131231284;
        public static final int write_daily_month = 2131231286;
        public static final int write_daily_week = 2131231285;
        public static final int write_plan = 2131231009;
        public static final int write_report = 2131231007;
        public static final int write_share = 2131231267;
        public static final int year = 2131231754;
        public static final int you_are_group = 2131231229;
        public static final int zero = 2131231094;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361792;
        public static final int AppTheme = 2131361793;
        public static final int DialogAnimation = 2131361796;
        public static final int RadioStyel = 2131361835;
        public static final int SelectPhotoDialog = 2131361795;
        public static final int SimpleDialog = 2131361803;
        public static final int SimpleProgressDialog = 2131361804;
        public static final int StyleProgressBarMini = 2131361854;
        public static final int Theme_Dialog_Default = 2131361833;
        public static final int Theme_Start = 2131361853;
        public static final int Theme_UMDefault = 2131361867;
        public static final int Theme_UMDialog = 2131361866;
        public static final int Widget_ProgressBar_Blue = 2131361813;
        public static final int addressDialog = 2131361825;
        public static final int approve_item_rl = 2131361836;
        public static final int arrow_right = 2131361800;
        public static final int bizFilterListStyle = 2131361827;
        public static final int bizFilterSectionStyle = 2131361826;
        public static final int buttom_reply_dialog = 2131361846;
        public static final int buttonStyle = 2131361806;
        public static final int calender_config_dialog = 2131361810;
        public static final int call_title_text_large = 2131361849;
        public static final int call_title_text_small = 2131361850;
        public static final int chat_content_date_style = 2131361831;
        public static final int chat_text_date_style = 2131361829;
        public static final int chat_text_name_style = 2131361830;
        public static final int checkin_container_row_style = 2131361822;
        public static final int checkin_content_style = 2131361824;
        public static final int checkin_label_style = 2131361823;
        public static final int common_dialog_style = 2131361798;
        public static final int contact_profile_text_view = 2131361812;
        public static final int contacts_nav_radio_btn = 2131361802;
        public static final int contacts_people_info = 2131361821;
        public static final int customer_edit_input = 2131361816;
        public static final int customer_edit_input_label = 2131361818;
        public static final int customer_form_title_style = 2131361851;
        public static final int customer_form_value_style = 2131361852;
        public static final int dialogWindowAnim = 2131361794;
        public static final int dialog_btn_text_large = 2131361847;
        public static final int dialog_btn_text_small = 2131361848;
        public static final int form_row_container = 2131361815;
        public static final int form_row_text_view = 2131361817;
        public static final int input_clear = 2131361808;
        public static final int itemRatingBar = 2131361834;
        public static final int login_input = 2131361819;
        public static final int me_fragment_row = 2131361809;
        public static final int more_arrow_right = 2131361801;
        public static final int mySwitchStyle = 2131361805;
        public static final int mySwitchTextAppearance = 2131361807;
        public static final int mystyle = 2131361843;
        public static final int popmenu_anim_style = 2131361845;
        public static final int redCircleNoWhiteBorderNumberMessage = 2131361828;
        public static final int reportTopButton = 2131361799;
        public static final int roomRatingBar = 2131361832;
        public static final int scroll_view = 2131361811;
        public static final int selectable_dialog = 2131361814;
        public static final int selectable_dialog_item = 2131361797;
        public static final int start_item_input_style = 2131361842;
        public static final int start_item_layout_style = 2131361840;
        public static final int start_item_textview_style = 2131361841;
        public static final int text_content = 2131361855;
        public static final int text_content_style = 2131361837;
        public static final int text_green_content = 2131361856;
        public static final int text_title = 2131361857;
        public static final int text_title1_style = 2131361838;
        public static final int text_title2_style = 2131361839;
        public static final int transparent = 2131361844;
        public static final int tryout_input = 2131361820;
        public static final int umeng_socialize_action_bar_item_im = 2131361859;
        public static final int umeng_socialize_action_bar_item_tv = 2131361860;
        public static final int umeng_socialize_action_bar_itemlayout = 2131361858;
        public static final int umeng_socialize_dialog_anim_fade = 2131361864;
        public static final int umeng_socialize_dialog_animations = 2131361863;
        public static final int umeng_socialize_divider = 2131361868;
        public static final int umeng_socialize_edit_padding = 2131361870;
        public static final int umeng_socialize_list_item = 2131361869;
        public static final int umeng_socialize_popup_dialog = 2131361862;
        public static final int umeng_socialize_popup_dialog_anim = 2131361861;
        public static final int umeng_socialize_shareboard_animation = 2131361865;
    }

    public static final class styleable {
        public static final int AddressStatus_state_address_selected = 0;
        public static final int ColorfulRingProgressView_bgColor = 3;
        public static final int ColorfulRingProgressView_fgColorEnd = 1;
        public static final int ColorfulRingProgressView_fgColorStart = 0;
        public static final int ColorfulRingProgressView_percent = 4;
        public static final int ColorfulRingProgressView_startAngle = 5;
        public static final int ColorfulRingProgressView_strokeWidth = 2;
        public static final int FlexibleRatingBar_colorFillOff = 4;
        public static final int FlexibleRatingBar_colorFillOn = 3;
        public static final int FlexibleRatingBar_colorFillPressedOff = 6;
        public static final int FlexibleRatingBar_colorFillPressedOn = 5;
        public static final int FlexibleRatingBar_colorOutlineOff = 1;
        public static final int FlexibleRatingBar_colorOutlineOn = 0;
        public static final int FlexibleRatingBar_colorOutlinePressed = 2;
        public static final int FlexibleRatingBar_polygonRotation = 8;
        public static final int FlexibleRatingBar_polygonVertices = 7;
        public static final int FlexibleRatingBar_strokeWidth = 9;
        public static final int FlowLayout_LayoutParams_layout_horizontalSpacing = 1;
        public static final int FlowLayout_LayoutParams_layout_newLine = 0;
        public static final int FlowLayout_LayoutParams_layout_verticalSpacing = 2;
        public static final int HorizontalListView_android_divider = 1;
        public static final int HorizontalListView_android_fadingEdgeLength = 0;
        public static final int HorizontalListView_android_requiresFadingEdge = 2;
        public static final int HorizontalListView_dividerWidth = 3;
        public static final int JTClearableEditText_hasClearButton = 0;
        public static final int MySwitch_backgroundMask = 18;
        public static final int MySwitch_drawableOff = 5;
        public static final int MySwitch_drawableOn = 4;
        public static final int MySwitch_leftBackground = 16;
        public static final int MySwitch_orientation = 15;
        public static final int MySwitch_pushStyle = 6;
        public static final int MySwitch_rightBackground = 17;
        public static final int MySwitch_switchMinHeight = 13;
        public static final int MySwitch_switchMinWidth = 12;
        public static final int MySwitch_switchPadding = 14;
        public static final int MySwitch_switchTextAppearanceAttrib = 11;
        public static final int MySwitch_textOff = 3;
        public static final int MySwitch_textOn = 2;
        public static final int MySwitch_textOnThumb = 7;
        public static final int MySwitch_thumb = 0;
        public static final int MySwitch_thumbExtraMovement = 8;
        public static final int MySwitch_thumbTextPadding = 9;
        public static final int MySwitch_track = 1;
        public static final int MySwitch_trackTextPadding = 10;
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int StickyListHeadersListView_android_cacheColorHint = 13;
        public static final int StickyListHeadersListView_android_choiceMode = 16;
        public static final int StickyListHeadersListView_android_clipToPadding = 8;
        public static final int StickyListHeadersListView_android_divider = 14;
        public static final int StickyListHeadersListView_android_dividerHeight = 15;
        public static final int StickyListHeadersListView_android_drawSelectorOnTop = 10;
        public static final int StickyListHeadersListView_android_fadingEdgeLength = 7;
        public static final int StickyListHeadersListView_android_fastScrollAlwaysVisible = 19;
        public static final int StickyListHeadersListView_android_fastScrollEnabled = 17;
        public static final int StickyListHeadersListView_android_listSelector = 9;
        public static final int StickyListHeadersListView_android_overScrollMode = 18;
        public static final int StickyListHeadersListView_android_padding = 1;
        public static final int StickyListHeadersListView_android_paddingBottom = 5;
        public static final int StickyListHeadersListView_android_paddingLeft = 2;
        public static final int StickyListHeadersListView_android_paddingRight = 4;
        public static final int StickyListHeadersListView_android_paddingTop = 3;
        public static final int StickyListHeadersListView_android_requiresFadingEdge = 20;
        public static final int StickyListHeadersListView_android_scrollbarStyle = 0;
        public static final int StickyListHeadersListView_android_scrollbars = 6;
        public static final int StickyListHeadersListView_android_scrollingCache = 11;
        public static final int StickyListHeadersListView_android_transcriptMode = 12;
        public static final int StickyListHeadersListView_hasStickyHeaders = 21;
        public static final int StickyListHeadersListView_isDrawingListUnderStickyHeader = 22;
        public static final int TagView_debugDraw = 3;
        public static final int TagView_horizontalSpacing = 0;
        public static final int TagView_orientation_a = 2;
        public static final int TagView_verticalSpacing = 1;
        public static final int empty_view_btn_text = 1;
        public static final int empty_view_img_src = 2;
        public static final int empty_view_tv_text = 0;
        public static final int mySwitchTextAppearanceAttrib_textAllCaps = 7;
        public static final int mySwitchTextAppearanceAttrib_textColor = 0;
        public static final int mySwitchTextAppearanceAttrib_textColorHighlight = 4;
        public static final int mySwitchTextAppearanceAttrib_textColorHint = 5;
        public static final int mySwitchTextAppearanceAttrib_textColorLink = 6;
        public static final int mySwitchTextAppearanceAttrib_textSize = 1;
        public static final int mySwitchTextAppearanceAttrib_typeface = 3;
        public static final int mySwitchTextAppearanceAttrib_textStyle = 2;
        public static final int[] AddressStatus = new int[] {
                2130772045
        };
        public static final int[] ColorfulRingProgressView = new int[] {
                2130772035,
                2130772036,
                2130772037,
                2130772038,
                2130772040,
                2130772041
        };
        public static final int[] FlexibleRatingBar = new int[] {
                2130772026,
                2130772027,
                2130772028,
                2130772029,
                2130772030,
                2130772031,
                2130772032,
                2130772033,
                2130772034,
                2130772037
        };
        public static final int[] FlowLayout_LayoutParams = new int[] {
                2130772023,
                2130772024,
                2130772025
        };
        public static final int[] HorizontalListView = new int[] {
                16842976,
                16843049,
                16843685,
                2130772018
        };
        public static final int[] JTClearableEditText = new int[] {
                2130771989
        };
        public static final int[] MySwitch = new int[] {
                2130771990,
                2130771991,
                2130771992,
                2130771993,
                2130771994,
                2130771995,
                2130771996,
                2130771997,
                2130771998,
                2130771999,
                2130772000,
                2130772001,
                2130772002,
                2130772003,
                2130772004,
                2130772005,
                2130772006,
                2130772007,
                2130772008
        };
        public static final int[] PullToRefresh = new int[] {
                2130771968,
                2130771969,
                2130771970,
                2130771971,
                2130771972,
                2130771973,
                2130771974,
                2130771975,
                2130771976,
                2130771977,
                2130771978,
                2130771979,
                2130771980,
                2130771981,
                2130771982,
                2130771983,
                2130771984,
                2130771985,
                2130771986
        };
        public static final int[] StickyListHeadersListView = new int[] {
                16842879,
                16842965,
                16842966,
                16842967,
                16842968,
                16842969,
                16842974,
                16842976,
                16842987,
                16843003,
                16843004,
                16843006,
                16843008,
                16843009,
                16843049,
                16843050,
                16843051,
                16843302,
                16843457,
                16843573,
                16843685,
                2130771987,
                2130771988
        };
        public static final int[] TagView = new int[] {
                2130772019,
                2130772020,
                2130772021,
                2130772022
        };
        public static final int[] empty_view = new int[] {
                2130772042,
                2130772043,
                2130772044
        };
        public static final int[] mySwitchTextAppearanceAttrib = new int[] {
                2130772009,
                2130772010,
                2130772011,
                2130772012,
                2130772013,
                2130772014,
                2130772015,
                2130772016
        };
    }
}
