/*
 * Holds string keys for events, grouped by the inline comments into subscription, ad, billing,
 * home menu, translator, text translator and voice translator sets. Each value equals its constant
 * name in lower case, except the three EVENT_AD_ keys. The class holds only constants and has no
 * behavior.
 */
package com.xz.arabic.persian.translator.app;

public class EventConstant {
    //events
    //subscription event
    public static final String EVENT_SUB_DIALOG_SHOW = "event_sub_dialog_show";
    public static final String EVENT_SUB_DIALOG_CONFIRM = "event_sub_dialog_confirm";
    public static final String EVENT_SUB_DIALOG_CLOSE = "event_sub_dialog_close";

    public static final String EVENT_SUB_GOOGLE_LOAD_SUCCESS = "event_sub_google_load_success";
    public static final String EVENT_SUB_GOOGLE_LOAD_ERROR = "event_sub_google_load_error";

    //google event
    public static final String EVENT_AD_LOAD_SUCCESS = "event_google_ad_loaded";
    public static final String EVENT_AD_LOAD_ERROR = "event_google_ad_failed";
    public static final String EVENT_AD_REQUEST = "event_google_ad_request";
    public static final String EVENT_LOAD_AD_FROM_LOADED = "event_load_ad_from_loaded";
    public static final String EVENT_LOAD_AD_FROM_REQUEST = "event_load_ad_from_request";

    //billing event
    public static final String EVENT_BILLING_SUCCESS = "event_billing_success";

    //home menu
    public static final String EVENT_CLICK_HOME_MENU = "event_click_home_menu";

    //translator
    public static final String EVENT_CLICK_LANGUAGE_CHANGE = "event_click_language_change";
    public static final String EVENT_CLICK_AUDIO_LEFT_COUNTRY = "event_click_audio_left_country";
    public static final String EVENT_CLICK_AUDIO_RIGHT_COUNTRY = "event_click_audio_right_country";
    public static final String EVENT_STATE_TRANS_TEXT_SUCCESS = "event_state_trans_text_success";
    public static final String EVENT_STATE_TRANS_TEXT_ERROR = "event_state_trans_text_error";
    public static final String EVENT_CLICK_ORIGIN_AUDIO = "event_click_origin_audio";
    public static final String EVENT_CLICK_ORIGIN_CAMERA = "event_click_origin_camera";
    public static final String EVENT_CLICK_PLAY_ORIGIN_CONTENT = "event_click_play_origin_content";
    public static final String EVENT_CLICK_PLAY_TRANSLATED_CONTENT = "event_click_play_translated_content";

    //text translator
    public static final String EVENT_SHOW_TEXT_TRANSLATE = "event_show_text_translate";

    /**
     * Recognition and OCR outcome keys listed under the text translator heading; each pair
     * separates success from error.
     */
    public static final String EVENT_STATE_SPEED_RECOGNITION_SUCCESS = "event_state_speed_recognition_success";
    public static final String EVENT_STATE_SPEED_RECOGNITION_ERROR = "event_state_speed_recognition_error";
    public static final String EVENT_STATE_OCR_SUCCESS = "event_state_ocr_success";
    public static final String EVENT_STATE_OCR_ERROR = "event_state_ocr_error";

    //voice translator
    public static final String EVENT_SHOW_VOICE_TRANSLATE = "event_show_voice_translate";
}
