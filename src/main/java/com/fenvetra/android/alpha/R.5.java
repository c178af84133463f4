package com.fenvetra.android.alpha;

/**
 * Resource identifier class. The dimen class declares the dimension resource
 * identifiers used by the feedback, formula, history, info, keyboard, language
 * and pod views.
 */
public final class R {
    public static final class dimen {
		///margin
		public static final int margin_left_entire_app=0x7f070000;
		public static final int margin_right_entire_app=0x7f070001;
		///@dimen/feedback_activity_linearlayout_parent_linear_layout
		public static final int feedback_activity_linearlayout_parent_linear_layout_padding=0x7f070083;
    	///@dimen/feedback_activity_textview_comments_label
    	public static final int feedback_activity_textview_comments_label_layout_height=0x7f070084;
    	public static final int feedback_activity_textview_comments_label_paddingBottom=0x7f070085;
    	public static final int feedback_activity_textview_comments_label_paddingLeft=0x7f070086;
    	public static final int feedback_activity_textview_comments_label_textSize=0x7f070087;

    	public static final int feedback_activity_linearlayout_sub_linear_layout_padding=0x7f070088;

    	///@dimen/feedback_activity_edittext_user_feedback_text
    	public static final int feedback_activity_edittext_user_feedback_text_layout_height=0x7f07008a;
    	public static final int feedback_activity_edittext_user_feedback_text_padding=0x7f07008b;
    	public static final int feedback_activity_edittext_user_feedback_text_textSize=0x7f07008c;

    	public static final int feedback_activity_textview_input_text_label_padding=0x7f070089;

    	///@dimen/feedback_activity_textview_about_you_label
    	public static final int feedback_activity_textview_about_you_label_layout_height=0x7f07008d;
    	public static final int feedback_activity_textview_about_you_label_paddingBottom=0x7f07008e;
    	public static final int feedback_activity_textview_about_you_label_paddingLeft=0x7f07008f;
    	public static final int feedback_activity_textview_about_you_label_textSize=0x7f070090;

    	///@dimen/feedback_activity_textview_email_label
    	public static final int feedback_activity_textview_email_label_layout_width=0x7f070091;
    	public static final int feedback_activity_textview_email_label_layout_height=0x7f070092;
    	public static final int feedback_activity_textview_email_label_textSize=0x7f070093;

    	///@dimen/feedback_activity_edittext_user_email
    	public static final int feedback_activity_edittext_user_email_layout_height=0x7f070094;
    	public static final int feedback_activity_edittext_user_email_paddingLeft=0x7f070095;
    	public static final int feedback_activity_edittext_user_email_textSize=0x7f070096;

    	///@dimen/feedback_activity_imageview_edittext_user_email_below
    	public static final int feedback_activity_imageview_edittext_user_email_below_layout_height=0x7f070097;
    	public static final int feedback_activity_imageview_edittext_user_email_below_maxHeight=0x7f070098;
    	public static final int feedback_activity_imageview_edittext_user_email_below_minHeight=0x7f070099;


    	///@dimen/feedback_activity_textview_name_label
    	public static final int feedback_activity_textview_name_label_layout_width=0x7f07009a;
    	public static final int feedback_activity_textview_name_label_layout_height=0x7f07009b;
    	public static final int feedback_activity_textview_name_label_textSize=0x7f07009c;

    	///@dimen/feedback_activity_edittext_user_name
    	public static final int feedback_activity_edittext_user_name_layout_height=0x7f07009d;
    	public static final int feedback_activity_edittext_user_name_paddingLeft=0x7f07009e;
    	public static final int feedback_activity_edittext_user_name_textSize=0x7f07009f;

    	///@dimen/feedback_activity_imageview_edittext_user_name_below
    	public static final int feedback_activity_imageview_edittext_user_name_below_layout_height=0x7f0700a0;
    	public static final int feedback_activity_imageview_edittext_user_name_below_maxHeight=0x7f0700a1;
    	public static final int feedback_activity_imageview_edittext_user_name_below_minHeight=0x7f0700a2;


    	///@dimen/feedback_activity_textview_occupation_label
    	public static final int feedback_activity_textview_occupation_label_layout_width=0x7f0700a3;
    	public static final int feedback_activity_textview_occupation_label_layout_height=0x7f0700a4;
    	public static final int feedback_activity_textview_occupation_label_textSize=0x7f0700a5;

    	///@dimen/feedback_activity_edittext_user_occupation
    	public static final int feedback_activity_edittext_user_occupation_layout_height=0x7f0700a6;
    	public static final int feedback_activity_edittext_user_occupation_paddingLeft=0x7f0700a7;
    	public static final int feedback_activity_edittext_user_occupation_textSize=0x7f0700a8;

    	///@dimen/feedback_activity_imageview_edittext_user_occupation_below
    	public static final int feedback_activity_imageview_edittext_user_occupation_below_layout_height=0x7f0700a9;
    	public static final int feedback_activity_imageview_edittext_user_occupation_below_maxHeight=0x7f0700aa;
    	public static final int feedback_activity_imageview_edittext_user_occupation_below_minHeight=0x7f0700ab;


    	///@dimen/feedback_activity_textview_organization_label
    	public static final int feedback_activity_textview_organization_label_layout_width=0x7f0700ac;
    	public static final int feedback_activity_textview_organization_label_layout_height=0x7f0700ad;
    	public static final int feedback_activity_textview_organization_label_textSize=0x7f0700ae;

    	///@dimen/feedback_activity_edittext_user_organization
    	public static final int feedback_activity_edittext_user_organization_layout_height=0x7f0700af;
    	public static final int feedback_activity_edittext_user_organization_paddingLeft=0x7f0700b0;
    	public static final int feedback_activity_edittext_user_organization_textSize=0x7f0700b1;

    	///@dimen/feedback_activity_imageview_edittext_user_organization_below
    	public static final int feedback_activity_imageview_edittext_user_organization_below_layout_height=0x7f0700b2;
    	public static final int feedback_activity_imageview_edittext_user_organization_below_maxHeight=0x7f0700b3;
    	public static final int feedback_activity_imageview_edittext_user_organization_below_minHeight=0x7f0700b4;


    	///@dimen/feedback_activity_textview_country_label
    	public static final int feedback_activity_textview_country_label_layout_width=0x7f0700b5;
    	public static final int feedback_activity_textview_country_label_layout_height=0x7f0700b6;
    	public static final int feedback_activity_textview_country_label_textSize=0x7f0700b7;

    	///@dimen/feedback_activity_edittext_user_country
    	public static final int feedback_activity_edittext_user_country_layout_height=0x7f0700b8;
    	public static final int feedback_activity_edittext_user_country_paddingLeft=0x7f0700b9;
    	public static final int feedback_activity_edittext_user_country_textSize=0x7f0700ba;

    	///@dimen/feedback_activity_imageview_edittext_user_country_below
    	public static final int feedback_activity_imageview_edittext_user_country_below_layout_height=0x7f0700bb;
    	public static final int feedback_activity_imageview_edittext_user_country_below_maxHeight=0x7f0700bc;
    	public static final int feedback_activity_imageview_edittext_user_country_below_minHeight=0x7f0700bd;


    	///@dimen/feedback_activity_button_clear_label
    	public static final int feedback_activity_button_clear_label_layout_height=0x7f0700be;
    	public static final int feedback_activity_button_clear_label_textSize=0x7f0700bf;

    	///@dimen/feedback_recommend_footer_linearlayout
    	public static final int feedback_recommend_footer_linearlayout_paddingBottom=0x7f0700c0;
    	public static final int feedback_recommend_footer_linearlayout_paddingTop=0x7f0700c1;

    	///@dimen/feedback_recommend_footer_textview_give_feedback_bottom
    	public static final int feedback_recommend_footer_textview_give_feedback_bottom_drawablePadding=0x7f0700c2;
    	public static final int feedback_recommend_footer_textview_give_feedback_bottom_paddingLeft=0x7f0700c3;
    	public static final int feedback_recommend_footer_textview_give_feedback_bottom_textSize=0x7f0700c4;

    	///@dimen/feedback_recommend_footer_textview_empty_text_view
    	public static final int feedback_recommend_footer_textview_empty_text_view_textSize=0x7f0700c5;

    	///@dimen/feedback_recommend_footer_textview_recommend_this_app
    	public static final int feedback_recommend_footer_textview_recommend_this_app_drawablePadding=0x7f0700c6;
    	public static final int feedback_recommend_footer_textview_recommend_this_app_paddingRight=0x7f0700c7;
    	public static final int feedback_recommend_footer_textview_recommend_this_app_textSize=0x7f0700c8;

    	///gray_rounded_rect
		public static final int gray_rounded_rect_width=0x7f070003;
		
		///@dimen/formula_variable_choice_view_textview_formula_variable_name
		public static final int formula_variable_choice_view_textview_formula_variable_name_paddingTop=0x7f0700c9;
		public static final int formula_variable_choice_view_textview_formula_variable_name_paddingBottom=0x7f0700ca;
		public static final int formula_variable_choice_view_textview_formula_variable_name_paddingLeft=0x7f0700cb;
		public static final int formula_variable_choice_view_textview_formula_variable_name_textSize=0x7f0700cc;
		///@dimen/formula_variable_choice_view_imageview_formula_variable_radio
		public static final int formula_variable_choice_view_imageview_formula_variable_radio_paddingLeft=0x7f0700cd;
		public static final int formula_variable_choice_view_imageview_formula_variable_radio_paddingRight=0x7f0700ce;
		///@dimen/formula_variable_choice_view_kindlefire_textview_formula_variable_name
		public static final int formula_variable_choice_view_kindlefire_textview_formula_variable_name_textSize=0x7f0700cf;
		
		///@dimen/formula_variable_edit_view_linearlayout
		public static final int formula_variable_edit_view_linearlayout=0x7f0700d0;
		public static final int formula_variable_edit_view_textview_formula_variable_name_paddingTop=0x7f0700d1;
		public static final int formula_variable_edit_view_textview_formula_variable_name_paddingBottom=0x7f0700d2;
		public static final int formula_variable_edit_view_textview_formula_variable_name_paddingLeft=0x7f0700d3;
		public static final int formula_variable_edit_view_textview_formula_variable_name_textSize=0x7f0700d4;
		
		public static final int formula_variable_edit_view_edittext_formula_variable_value_paddingLeft=0x7f0700d5;
		public static final int formula_variable_edit_view_edittext_formula_variable_value_paddingRight=0x7f0700d6;
		public static final int formula_variable_edit_view_edittext_formula_variable_value_layout_marginLeft=0x7f0700d7;
		public static final int formula_variable_edit_view_edittext_formula_variable_value_layout_marginRight=0x7f0700d9;
		public static final int formula_variable_edit_view_edittext_formula_variable_value_layout_marginTop=0x7f0700d8;
		public static final int formula_variable_edit_view_edittext_formula_variable_value_layout_marginBottom=0x7f0700da;
		public static final int formula_variable_edit_view_edittext_formula_variable_value_textSize=0x7f0700db;		
		///@dimen/formula_variable_edit_view_kindlefire_textview_formula_variable_name
		public static final int formula_variable_edit_view_kindlefire_textview_formula_variable_name_textSize=0x7f0700dc;
		///@dimen/formula_variable_edit_view_kindlefire_edittext_formula_variable_value
		public static final int formula_variable_edit_view_kindlefire_edittext_formula_variable_value_textSize=0x7f0700dd;
		
		///@dimen/formula_view_linearlayout
		public static final int formula_view_linearlayout_paddingBottom=0x7f0700de;
		public static final int formula_view_textview_formula_text_paddingTop=0x7f0700e0;
		public static final int formula_view_textview_formula_text_paddingBottom=0x7f0700e1;
		public static final int formula_view_textview_formula_text_paddingLeft=0x7f0700e2;
		public static final int formula_view_textview_formula_text_paddingRight=0x7f0700e3;
		public static final int formula_view_textview_formula_text_textSize=0x7f0700e4;
		///@dimen/formula_view_imageview_topborder
		public static final int formula_view_imageview_topborder_minHeight=0x7f0700df;
		///@dimen/formula_view_imageview_bottomborder
		public static final int formula_view_imageview_bottomborder_minHeight=0x7f0700e5;		
		///@dimen/formula_view_kindlefire_textview_formula_text
		public static final int formula_view_kindlefire_textview_formula_text_textSize=0x7f0700e6;
		
		///@dimen/futuretopic_view_linearlayout_futuretopic_view_mainlinearlayout
		public static final int futuretopic_view_linearlayout_futuretopic_view_mainlinearlayout_paddingBottom=0x7f0700e7;
		///@dimen/futuretopic_view_imageview_future_splat_icon
		public static final int futuretopic_view_imageview_future_splat_icon_paddingLeft=0x7f0700e8;
		public static final int futuretopic_view_imageview_future_splat_icon_paddingRight=0x7f0700e9;
		///@dimen/futuretopic_view_textview_futuretopic_topic
		public static final int futuretopic_view_textview_futuretopic_topic_paddingTop=0x7f0700ea;
		public static final int futuretopic_view_textview_futuretopic_topic_paddingRight=0x7f0700eb;
		public static final int futuretopic_view_textview_futuretopic_topic_textSize=0x7f0700ec;		
		///@dimen/futuretopic_view_textview_futuretopic_msg
		public static final int futuretopic_view_textview_futuretopic_msg_paddingTop=0x7f0700ed;
		public static final int futuretopic_view_textview_futuretopic_msg_paddingBottom=0x7f0700ee;
		public static final int futuretopic_view_textview_futuretopic_msg_paddingRight=0x7f0700ef;
		public static final int futuretopic_view_textview_futuretopic_msg_textSize=0x7f0700f0;
		///@dimen/futuretopic_view_kindlefire_textview_futuretopic_topic
		public static final int futuretopic_view_kindlefire_textview_futuretopic_topic_textSize=0x7f0700f1;
		
		///@dimen/generalization_view_imageview_top
		public static final int generalization_view_imageview_top_topborderline_minHeight=0x7f0700f2;
		public static final int generalization_view_imageview_top_generalizationview_separation_gradient_minHeight=0x7f0700f3;
		public static final int generalization_view_imageview_top_bottomborderline_minHeight=0x7f0700f4;
		///@dimen/generalization_view_linearlayout_generalization_contents_horizontal_linearlayout
		public static final int generalization_view_linearlayout_generalization_contents_horizontal_linearlayout_layout_height=0x7f0700f5;
		public static final int generalization_view_linearlayout_generalization_contents_horizontal_linearlayout_paddingTop=0x7f0700f9;
		public static final int generalization_view_linearlayout_generalization_contents_horizontal_linearlayout_paddingBottom=0x7f0700f6;
		public static final int generalization_view_linearlayout_generalization_contents_horizontal_linearlayout_paddingLeft=0x7f0700f7;
		public static final int generalization_view_linearlayout_generalization_contents_horizontal_linearlayout_paddingRight=0x7f0700f8;		
		///@dimen/generalization_view_textview_generalization_header_desc
		public static final int generalization_view_textview_generalization_header_desc_textSize=0x7f0700fa;
		///@dimen/generalization_view_textview_generalization_header_topic
		public static final int generalization_view_textview_generalization_header_topic_textSize=0x7f0700fb;
		///@dimen/generalization_view_imageview_bottom
		public static final int generalization_view_imageview_bottom_topborderline_minHeight=0x7f0700fe;
		public static final int generalization_view_imageview_bottom_generalizationview_separation_gradient_minHeight=0x7f0700fd;
		public static final int generalization_view_imageview_bottom_bottomborderline_minHeight=0x7f0700fc;		
		///@dimen/generalization_view_kindlefire_textview_generalization_header_desc
		public static final int generalization_view_kindlefire_textview_generalization_header_desc_textSize=0x7f0700ff;
		///@dimen/generalization_view_kindlefire_textview_generalization_header_topic
		public static final int generalization_view_kindlefire_textview_generalization_header_topic_textSize=0x7f070100;
		
		///@dimen/gray_1_px_horizontal_line_imageview
		public static final int gray_1_px_horizontal_line_imageview_layout_height=0x7f070101;
		public static final int gray_1_px_horizontal_line_imageview_maxHeight=0x7f070102;
		public static final int gray_1_px_horizontal_line_imageview_minHeight=0x7f070103;
		
		///@dimen/history_day_view_textview_date_header
		public static final int history_day_view_textview_date_header_paddingLeft=0x7f070104;
		public static final int history_day_view_textview_date_header_paddingTop=0x7f070105;
		public static final int history_day_view_textview_date_header_paddingRight=0x7f070106;
		public static final int history_day_view_textview_date_header_paddingBottom=0x7f070107;
		public static final int history_day_view_textview_date_header_textSize=0x7f070108;
		///@dimen/history_day_view_kindlefire_textview_date_header
		public static final int history_day_view_kindlefire_textview_date_header_textSize=0x7f070109;
		
		///@dimen/history_month_view_textview_history_month
		public static final int history_month_view_textview_history_month_paddingTop=0x7f07010a;
		public static final int history_month_view_textview_history_month_paddingBottom=0x7f07010b;
		public static final int history_month_view_textview_history_month_paddingLeft=0x7f07010c;
		public static final int history_month_view_textview_history_month_paddingRight=0x7f07010d;
		public static final int history_month_view_textview_history_month_textSize=0x7f07010e;
		///@dimen/history_month_view_kindlefire_textview_history_month
		public static final int history_month_view_kindlefire_textview_history_month_textSize=0x7f07010f;
		
		///@dimen/history_query_view_textview_query_text
		public static final int history_query_view_textview_query_text_paddingLeft=0x7f070110;
		public static final int history_query_view_textview_query_text_paddingRight=0x7f070111;
		public static final int history_query_view_textview_query_text_paddingTop=0x7f070112;
		public static final int history_query_view_textview_query_text_textSize=0x7f070113;
		///@dimen/history_query_view_textview_query_time
		public static final int history_query_view_textview_query_time_textSize=0x7f070114;
		public static final int history_query_view_textview_query_time_padding=0x7f070115;
		///@dimen/history_query_view_linearlayout_history_assumptions_layout
		public static final int history_query_view_linearlayout_history_assumptions_layout_padddingTop=0x7f070116;
		public static final int history_query_view_linearlayout_history_assumptions_layout_padddingBottom=0x7f070117;
		///@dimen/history_query_view_kindlefire_textview_query_text
		public static final int history_query_view_kindlefire_textview_query_text_textSize=0x7f070118;
		///@dimen/history_query_view_kindlefire_textview_query_time
		public static final int history_query_view_kindlefire_textview_query_time_textSize=0x7f070119;
		///@dimen/history_query_view_assumptions_textview_textview_history_query_view_assumptions_textview
		public static final int history_query_view_assumptions_textview_textview_history_query_view_assumptions_textview_paddingLeft=0x7f07011a;
		public static final int history_query_view_assumptions_textview_textview_history_query_view_assumptions_textview_paddingBottom=0x7f07011b;
		public static final int history_query_view_assumptions_textview_textview_history_query_view_assumptions_textview_textSize=0x7f07011c;
		
		///@dimen/info_activity_linearlayout_info_views_panel
		public static final int info_activity_linearlayout_info_views_panel_padding=0x7f07011d;
		
		///@dimen/info_definitions_view_linearlayout
		public static final int info_definitions_view_linearlayout_padding=0x7f07011e;
		///@dimen/info_definitions_view_textview
		public static final int info_definitions_view_textview_paddingLeft=0x7f07011f;
		public static final int info_definitions_view_textview_textSize=0x7f070120;
		///@dimen/info_definitions_view_kindlefire_textview
		public static final int info_definitions_view_kindlefire_textview_textSize=0x7f070121;
		
		///@dimen/info_link_button_button
		public static final int info_link_button_button_textSize=0x7f070122;
		///@dimen/info_link_button_kindlefire_button
		public static final int info_link_button_kindlefire_button_textSize=0x7f070123;
		
		///@dimen/info_notes_view_linearlayout
		public static final int info_notes_view_linearlayout_padding=0x7f070124;
		///@dimen/info_notes_view_textview
		public static final int info_notes_view_textview_paddingLeft=0x7f070125;
		public static final int info_notes_view_textview_textSize=0x7f070126;
		///@dimen/info_notes_view_kindlefire_textview
		public static final int info_notes_view_kindlefire_textview_textSize=0x7f070127;
		
		///@dimen/info_units_view_textview_units_view
		public static final int info_units_view_textview_units_view_paddingLeft=0x7f070128;
		public static final int info_units_view_textview_units_view_textSize=0x7f070129;
		///@dimen/info_units_view_imageview_units_image
		public static final int info_units_view_imageview_units_image_paddingLeft=0x7f07012a;
		public static final int info_units_view_imageview_units_image_paddingTop=0x7f07012b;		
		public static final int info_units_view_imageview_units_image_paddingRight=0x7f07012c;
		public static final int info_units_view_imageview_units_image_paddingBottom=0x7f07012d;		
		///@dimen/info_units_view_kindlefire_textview_units_view
		public static final int info_units_view_kindlefire_textview_units_view_textSize=0x7f07012e;
		
		///@dimen/info_view_linearlayout_info_view_linearlayout
		public static final int info_view_linearlayout_info_view_linearlayout_padding=0x7f07012f;
		///@dimen/info_view_textview_info_links_text
		public static final int info_view_textview_info_links_text_padding=0x7f070130;
		///@dimen/info_view_imageview_info_image
		public static final int info_view_imageview_info_image_padding=0x7f070131;
		///@dimen/info_view_framelayout
		public static final int info_view_framelayout_paddingLeft=0x7f070133;
		public static final int info_view_framelayout_paddingRight=0x7f070134;
		public static final int info_view_framelayout_paddingTop=0x7f070132;
		public static final int info_view_framelayout_paddingBottom=0x7f070135;
		
		///@dimen/instantmath_view_textview_instantmath_textview
		public static final int instantmath_view_textview_instantmath_textview_padding=0x7f070136;
		public static final int instantmath_view_textview_instantmath_textview_textSize=0x7f070137;
		
		///@dimen/key_key_text_size_upper
		public static final int key_key_text_size_upper=0x7f0702b1;
		///@dimen/key_key_text_size_lower
		public static final int key_key_text_size_lower=0x7f0702b2;
		///@dimen/key_key_text_special_size_lower
		public static final int key_key_text_special_size_lower=0x7f0702b3;
		///@dimen/key_label_text_size_lower
		public static final int key_label_text_size_lower=0x7f0702b0;
		///@dimen/key_key_text_size_upper_kindlefire
		public static final int key_key_text_size_upper_kindlefire=0x7f0702b6;
		///@dimen/key_key_text_size_lower_kindlefire
		public static final int key_key_text_size_lower_kindlefire=0x7f0702b7;
		///@dimen/key_key_text_special_size_lower_kindlefire
		public static final int key_key_text_special_size_lower_kindlefire=0x7f0702b8;
		///@dimen/key_label_text_size_lower_kindlefire
		public static final int key_label_text_size_lower_kindlefire=0x7f0702b5;
		///@dimen/key_label_text_size_upper_kindlefire
		public static final int key_label_text_size_upper_kindlefire=0x7f0702b4;
		///@dimen/key_fontsize_0xFE001
		public static final int key_fontsize_0xFE001=0x7f0702b9;
		
		///@dimen/keyboards_view_land_WALowerKeyboardView
		public static final int keyboards_view_land_WALowerKeyboardView_paddingTop=0x7f0702a1;
		///@dimen/keyboards_view_port_WAUpperKeyboardView
		public static final int keyboards_view_port_WAUpperKeyboardView_paddingBottom=0x7f0702a2;
		///@dimen/keyboards_view_port_imageview_keyboard_separator
		public static final int keyboards_view_port_imageview_keyboard_separator_layout_height=0x7f0702a3;
		public static final int keyboards_view_port_imageview_keyboard_separator_maxHeight=0x7f0702a4;
		public static final int keyboards_view_port_imageview_keyboard_separator_minHeight=0x7f0702a5;
		///@dimen/keyboards_view_port_WALowerKeyboardView
		public static final int keyboards_view_port_WALowerKeyboardView_paddingTop=0x7f0702a6;
		
		///@dimen/languagemsg_view_textview_languagemsg_english
		public static final int languagemsg_view_textview_languagemsg_english_paddingTop=0x7f07013e;
		public static final int languagemsg_view_textview_languagemsg_english_paddingBottom=0x7f07013f;		
		public static final int languagemsg_view_textview_languagemsg_english_paddingRight=0x7f070140;
		public static final int languagemsg_view_textview_languagemsg_english_textSize=0x7f070141;
		///@dimen/languagemsg_view_textview_languagemsg_foreign
		public static final int languagemsg_view_textview_languagemsg_foreign_paddingTop=0x7f07013b;
		public static final int languagemsg_view_textview_languagemsg_foreign_paddingRight=0x7f07013c;
		public static final int languagemsg_view_textview_languagemsg_foreign_textSize=0x7f07013d;
		///@dimen/languagemsg_view_kindlefire_textview_languagemsg_foreign
		public static final int languagemsg_view_kindlefire_textview_languagemsg_foreign_textSize=0x7f070142;
		///@dimen/languagemsg_view_kindlefire_textview_languagemsg_english
		public static final int languagemsg_view_kindlefire_textview_languagemsg_english_textSize=0x7f070143;
		///@dimen/languagemsg_view_imageview_future_splat_icon
		public static final int languagemsg_view_imageview_future_splat_icon_paddingLeft=0x7f070139;
		public static final int languagemsg_view_imageview_future_splat_icon_paddingRight=0x7f07013a;
		///@dimen/languagemsg_view_linearlayout_languagemsg_view_mainlinearlayout
		public static final int languagemsg_view_linearlayout_languagemsg_view_mainlinearlayout_paddingBottom=0x7f070138;
		
		///@dimen/main_linearlayout_banner_view
		public static final int main_linearlayout_banner_view_layout_height=0x7f070144;
		///@dimen/main_docked_linearlayout_banner_view
		public static final int main_docked_linearlayout_banner_view_layout_height=0x7f070145;
		///@dimen/main_dockedinput_imageview_banner_view
		public static final int main_dockedinput_imageview_banner_view_padding=0x7f0702a7;

		///@dimen/notes_views_panel_linearlayout
		public static final int notes_views_panel_linearlayout_notes_views_panel_padding=0x7f070146;
		
		///@dimen/pod_docked_title_bar_textview_pod_docked_title
		public static final int pod_docked_title_bar_textview_pod_docked_title_paddingTop=0x7f07014a;
		public static final int pod_docked_title_bar_textview_pod_docked_title_paddingBottom=0x7f070147;
		public static final int pod_docked_title_bar_textview_pod_docked_title_paddingLeft=0x7f070148;
		public static final int pod_docked_title_bar_textview_pod_docked_title_paddingRight=0x7f070149;
		public static final int pod_docked_title_bar_textview_pod_docked_title_textSize=0x7f07014b;
		///@dimen/pod_docked_title_bar_progressbar_podstate_docked_progressbar
		public static final int pod_docked_title_bar_progressbar_podstate_docked_progressbar_layout_width=0x7f07014c;
		public static final int pod_docked_title_bar_progressbar_podstate_docked_progressbar_layout_height=0x7f07014d;
		public static final int pod_docked_title_bar_progressbar_podstate_docked_progressbar_layout_marginRight=0x7f07014e;
		public static final int pod_docked_title_bar_progressbar_podstate_docked_progressbar_maxHeight=0x7f07014f;
		public static final int pod_docked_title_bar_progressbar_podstate_docked_progressbar_maxWidth=0x7f070150;
		public static final int pod_docked_title_bar_progressbar_podstate_docked_progressbar_minHeight=0x7f070151;
		public static final int pod_docked_title_bar_progressbar_podstate_docked_progressbar_minWidth=0x7f070152;
		public static final int pod_docked_title_bar_progressbar_podstate_docked_progressbar_padding=0x7f070153;
		///@dimen/pod_docked_title_bar_imageview_pod_docked_togglearrows_off
		public static final int pod_docked_title_bar_imageview_pod_docked_togglearrows_off_paddingLeft=0x7f070154;
		public static final int pod_docked_title_bar_imageview_pod_docked_togglearrows_off_paddingRight=0x7f070155;
		///@dimen/pod_docked_title_bar_imageview_pod_docked_togglearrows_on
		public static final int pod_docked_title_bar_imageview_pod_docked_togglearrows_on_paddingLeft=0x7f070156;
		public static final int pod_docked_title_bar_imageview_pod_docked_togglearrows_on_paddingRight=0x7f070157;
		///@dimen/pod_docked_title_bar_kindlefire_textview_pod_docked_title
		public static final int pod_docked_title_bar_kindlefire_textview_pod_docked_title_textSize=0x7f070158;
		
		///@dimen/pod_footer_linearlayout_pod_footer_mainlinearlayout
		public static final int pod_footer_linearlayout_pod_footer_mainlinearlayout_paddingTop=0x7f070159;
		public static final int pod_footer_linearlayout_pod_footer_mainlinearlayout_paddingBottom=0x7f07015a;
		///@dimen/pod_footer_flowlayout_podstate_button_frame
		public static final int pod_footer_flowlayout_podstate_button_frame_layout_height=0x7f07015b;
		///@dimen/pod_footer_imagebutton_play_button
		public static final int pod_footer_imagebutton_play_button_paddingLeft=0x7f07015c;
		public static final int pod_footer_imagebutton_play_button_paddingRight=0x7f07015d;
		public static final int pod_footer_imagebutton_play_button_paddingBottom=0x7f07015e;
		///@dimen/pod_footer_imagebutton_info_button
		public static final int pod_footer_imagebutton_info_button_paddingLeft=0x7f07015f;
		public static final int pod_footer_imagebutton_info_button_paddingRight=0x7f070160;
		public static final int pod_footer_imagebutton_info_button_paddingBottom=0x7f070161;
		///@dimen/pod_footer_imagebutton_info_single_button
		public static final int pod_footer_imagebutton_info_single_button_paddingLeft=0x7f070162;
		public static final int pod_footer_imagebutton_info_single_button_paddingRight=0x7f070163;
		public static final int pod_footer_imagebutton_info_single_button_paddingBottom=0x7f070164;
		///@dimen/pod_footer_button_info_single_units
		public static final int pod_footer_button_info_single_units_paddingRight=0x7f070166;
		public static final int pod_footer_button_info_single_units_textSize=0x7f070165;		
		///@dimen/pod_footer_button_info_single_definitions
		public static final int pod_footer_button_info_single_definitions_paddingRight=0x7f070168;
		public static final int pod_footer_button_info_single_definitions_textSize=0x7f070167;		
		///@dimen/pod_footer_button_info_single_notes
		public static final int pod_footer_button_info_single_notes_paddingRight=0x7f07016a;
		public static final int pod_footer_button_info_single_notes_textSize=0x7f070169;		
		///@dimen/pod_footer_imagebutton_map_button
		public static final int pod_footer_imagebutton_map_button_paddingLeft=0x7f07016b;
		public static final int pod_footer_imagebutton_map_button_paddingRight=0x7f07016c;
		public static final int pod_footer_imagebutton_map_button_paddingBottom=0x7f07016d;
		///@dimen/pod_footer_kindlefire_flowlayout_podstate_button_frame
		public static final int pod_footer_kindlefire_flowlayout_podstate_button_frame_layout_height=0x7f07016e;
		
		
		///@dimen/pod_header_flowlayout
		public static final int pod_header_flowlayout_paddingTop=0x7f07016f;
		public static final int pod_header_flowlayout_paddingBottom=0x7f070170;
		public static final int pod_header_flowlayout_paddingLeft=0x7f070171;
	}
}
