package com.valvozo.android;

public final class R {
    public static final class anim {
        public static final int color_tv_shake=0x7f04000a;
    }
    public static final class attr {
        public static final int oval=0x7f010192;
        public static final int small=0x7f0100d1;
    }
    public static final class color {
        public static final int color_tv_black=0x7f0e001f;
        public static final int color_tv_black_overlay=0x7f0e0020;
        public static final int color_tv_btn_dark_red=0x7f0e0021;
        public static final int color_tv_btn_green=0x7f0e0022;
        public static final int color_tv_btn_red=0x7f0e0023;
        public static final int color_tv_content_discovery_text_primary=0x7f0e0024;
        public static final int color_tv_content_recommendation_grey=0x7f0e0025;
        public static final int color_tv_dark_gray=0x7f0e0026;
        public static final int color_tv_discovery_center_card_white=0x7f0e0027;
        public static final int color_tv_discovery_center_white=0x7f0e0028;
        public static final int color_tv_engagement_form_btn_blue=0x7f0e0029;
        public static final int color_tv_google_play=0x7f0e002a;
        public static final int color_tv_light_gray=0x7f0e002b;
        public static final int color_tv_progress_background=0x7f0e002c;
        public static final int color_tv_purple=0x7f0e002d;
        public static final int color_tv_ripple=0x7f0e002e;
        public static final int color_tv_shadow_layer=0x7f0e002f;
        public static final int color_tv_transparent=0x7f0e0030;
        public static final int color_tv_transparent_white=0x7f0e0031;
        public static final int color_tv_units_center_text_primary=0x7f0e0032;
        public static final int color_tv_white=0x7f0e0033;
    }
    public static final class dimen {
        public static final int color_tv_big_progress_padding=0x7f0a005c;
        public static final int color_tv_engagement_timer_margin=0x7f0a005d;
        public static final int color_tv_indicator_circle_padding_normal=0x7f0a005e;
        public static final int color_tv_indicator_circle_padding_selected=0x7f0a005f;
        public static final int color_tv_indicator_size=0x7f0a0060;
        public static final int color_tv_interstitial_default_text_size=0x7f0a0061;
        public static final int color_tv_small_progress_padding=0x7f0a0062;
        public static final int play_button_right_margin=0x7f0a016f;
    }
    public static final class drawable {
        public static final int color_tv_button_circle_discovery_center=0x7f020057;
        public static final int color_tv_button_content_favourite_normal=0x7f020058;
        public static final int color_tv_button_content_genre_normal=0x7f020059;
        public static final int color_tv_button_green=0x7f02005a;
        public static final int color_tv_button_green_interstitial=0x7f02005b;
        public static final int color_tv_button_green_normal=0x7f02005c;
        public static final int color_tv_button_green_normal_interstitial=0x7f02005d;
        public static final int color_tv_button_white_interstitial=0x7f02005e;
        public static final int color_tv_button_white_normal=0x7f02005f;
        public static final int color_tv_button_white_normal_interstitial=0x7f020060;
        public static final int color_tv_confirm_icon=0x7f020061;
        public static final int color_tv_content_recommendation_ripple=0x7f020062;
        public static final int color_tv_engagement_counter=0x7f020063;
        public static final int color_tv_engagement_counter_background=0x7f020064;
        public static final int color_tv_icon_amazon=0x7f020065;
        public static final int color_tv_icon_clock_white=0x7f020066;
        public static final int color_tv_icon_close_engagement=0x7f020067;
        public static final int color_tv_icon_close_grid_center=0x7f020068;
        public static final int color_tv_icon_close_interstitial=0x7f020069;
        public static final int color_tv_icon_favourite_white=0x7f02006a;
        public static final int color_tv_icon_google_play=0x7f02006b;
        public static final int color_tv_icon_mail=0x7f02006c;
        public static final int color_tv_icon_mic=0x7f02006d;
        public static final int color_tv_icon_phone=0x7f02006e;
        public static final int color_tv_icon_play_black=0x7f02006f;
        public static final int color_tv_icon_ratings_white=0x7f020070;
        public static final int color_tv_icon_review_white=0x7f020071;
        public static final int color_tv_icon_sms=0x7f020072;
        public static final int color_tv_icon_views_white=0x7f020073;
        public static final int color_tv_icon_watch_now=0x7f020074;
        public static final int color_tv_image_favorite=0x7f020075;
        public static final int color_tv_indicator_circle=0x7f020076;
        public static final int color_tv_powered_by=0x7f020077;
        public static final int color_tv_progress_background=0x7f020078;
        public static final int color_tv_ripple=0x7f020079;
        public static final int color_tv_rounded_button=0x7f02007a;
        public static final int color_tv_small_counter=0x7f02007b;
        public static final int color_tv_small_counter_background=0x7f02007c;
    }
    public static final class id {
        public static final int autoCloseTimer=0x7f1000e7;
        public static final int btnAction=0x7f1000e0;
        public static final int btnFindOutMore=0x7f1000d9;
        public static final int btnInstallNow=0x7f1000f2;
        public static final int btnRecognizeSpeech=0x7f1000d8;
        public static final int btnThankYou=0x7f100107;
        public static final int card=0x7f1000c4;
        public static final int cardContent=0x7f1000c8;
        public static final int closeScreenFragment=0x7f10010e;
        public static final int ctlAutoPlayTimer=0x7f1000f7;
        public static final int etEmail=0x7f1000da;
        public static final int etPhoneNumber=0x7f1000db;
        public static final int ivActionIcon=0x7f1000bb;
        public static final int ivAppIcon=0x7f1000c9;
        public static final int ivAppLogo=0x7f1000f8;
        public static final int ivBackground=0x7f1000c7;
        public static final int ivBlurredScreenshot=0x7f10010c;
        public static final int ivClock=0x7f1000fa;
        public static final int ivClose=0x7f1000c2;
        public static final int ivCloseButton=0x7f1000f3;
        public static final int ivConfirm=0x7f100105;
        public static final int ivFavoriteImage=0x7f1000e5;
        public static final int ivFavouriteIcon=0x7f100102;
        public static final int ivFeaturedAd=0x7f1000df;
        public static final int ivFullscreen=0x7f1000e6;
        public static final int ivRatingStar=0x7f1000cd;
        public static final int ivReplayLogo=0x7f1000dc;
        public static final int ivReviewIcon=0x7f1000d0;
        public static final int ivScreenshot=0x7f1000c5;
        public static final int ivVideoThumbnail=0x7f1000f6;
        public static final int ivViewsEye=0x7f1000fc;
        public static final int ivWatchNowIcon=0x7f1000ff;
        public static final int layoutActionButton=0x7f1000e9;
        public static final int layoutCard=0x7f1000c3;
        public static final int layoutCloseTimer=0x7f1000e8;
        public static final int layoutContainer=0x7f1000e1;
        public static final int layoutCountdownTimer=0x7f10010a;
        public static final int layoutFeaturedAd=0x7f1000e2;
        public static final int layoutForm=0x7f1000d6;
        public static final int layoutFragment=0x7f1000bd;
        public static final int layoutLoader=0x7f1000f4;
        public static final int layoutSubscriptionFragment=0x7f1000e4;
        public static final int layoutThankYou=0x7f100104;
        public static final int layoutUnitsCenter=0x7f1000be;
        public static final int layoutVideo=0x7f100108;
        public static final int llActionButton=0x7f1000d5;
        public static final int llAdDataContainer=0x7f1000ca;
        public static final int llFavouriteContainer=0x7f100101;
        public static final int llGenres=0x7f1000d2;
        public static final int llVideoDataContainer=0x7f1000f9;
        public static final int llWatchNowContainer=0x7f1000fe;
        public static final int pbLoader=0x7f1000f5;
        public static final int pbScreenshot=0x7f1000c6;
        public static final int pbTimer=0x7f1000c0;
        public static final int progressBackground=0x7f1000bf;
        public static final int rvGrid=0x7f1000e3;
        public static final int slider=0x7f1000ea;
        public static final int tvActionText=0x7f1000bc;
        public static final int tvAppDescription=0x7f1000f0;
        public static final int tvAppPrice=0x7f1000cb;
        public static final int tvAppReviews=0x7f1000ef;
        public static final int tvAppStars=0x7f1000ee;
        public static final int tvAppTitle=0x7f1000ed;
        public static final int tvDescription=0x7f1000d4;
        public static final int tvDuration=0x7f1000fb;
        public static final int tvFavouriteLabel=0x7f100103;
        public static final int tvFormDescription=0x7f1000d7;
        public static final int tvLogo=0x7f1000f1;
        public static final int tvRating=0x7f1000ce;
        public static final int tvReview=0x7f1000d1;
        public static final int tvThankYou=0x7f100106;
        public static final int tvTimer=0x7f1000c1;
        public static final int tvTitle=0x7f1000d3;
        public static final int tvViewsCount=0x7f1000fd;
        public static final int tvWatchNowLabel=0x7f100100;
        public static final int vActionButton=0x7f10010b;
        public static final int vContentSeparator1=0x7f1000cc;
        public static final int vContentSeparator2=0x7f1000cf;
        public static final int vVideo=0x7f100109;
        public static final int videoFlickerMask=0x7f10010d;
        public static final int voice_recognition_overlay=0x7f1000de;
        public static final int voice_recognition_overlay_container=0x7f1000dd;
        public static final int vpIndicator=0x7f1000ec;
        public static final int vpScreenshots=0x7f1000eb;
    }
    public static final class layout {
        public static final int color_tv_action_button=0x7f03002a;
        public static final int color_tv_activity_single_ad=0x7f03002b;
        public static final int color_tv_activity_units_center=0x7f03002c;
        public static final int color_tv_activity_video=0x7f03002d;
        public static final int color_tv_countdown_timer=0x7f03002e;
        public static final int color_tv_item_grid=0x7f03002f;
        public static final int color_tv_item_screenshot=0x7f030030;
        public static final int color_tv_layout_ad_item=0x7f030031;
        public static final int color_tv_layout_engagement_form=0x7f030032;
        public static final int color_tv_layout_engagement_subscription=0x7f030033;
        public static final int color_tv_layout_featured_ad=0x7f030034;
        public static final int color_tv_layout_grid_units_center=0x7f030035;
        public static final int color_tv_layout_native_engagement=0x7f030036;
        public static final int color_tv_layout_native_interstitial=0x7f030037;
        public static final int color_tv_layout_progress=0x7f030038;
        public static final int color_tv_layout_recommendation_item=0x7f030039;
        public static final int color_tv_layout_thank_you=0x7f03003a;
        public static final int color_tv_layout_video=0x7f03003b;
    }
    public static final class string {
        public static final int color_tv_email_et_hint=0x7f080098;
        public static final int color_tv_empty_phone_number=0x7f080099;
        public static final int color_tv_favourite=0x7f08009a;
        public static final int color_tv_install_now=0x7f08009b;
        public static final int color_tv_invalid_email_address=0x7f08009c;
        public static final int color_tv_invalid_phone_number=0x7f08009d;
        public static final int color_tv_phone_et_hint=0x7f08009e;
        public static final int color_tv_record_audio_permission_not_granted=0x7f08009f;
        public static final int color_tv_speech_error=0x7f0800a0;
        public static final int color_tv_speech_not_supported=0x7f0800a1;
        public static final int color_tv_speech_prompt=0x7f0800a2;
        public static final int color_tv_subscribe=0x7f0800a3;
        public static final int color_tv_thank_you=0x7f0800a4;
        public static final int color_tv_watch_now=0x7f0800a5;
    }
    public static final class styleable {
        public static final int[] CountdownTimerLayout={
            0x7f0100d1
        };
        public static final int CountdownTimerLayout_small=0;
        public static final int[] ShadowRoundedImageView={
            0x7f010192
        };
        public static final int ShadowRoundedImageView_oval=0;
    }
    public static final class style {
        public static final int ColorTvEditText=0x7f0b00df;
        public static final int ReplaySdkButton=0x7f0b00e8;
    }
}
