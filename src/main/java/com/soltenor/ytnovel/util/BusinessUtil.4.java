package com.soltenor.ytnovel.util;

import android.graphics.Color;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.app.MyApp;

/*
 * Static getters that pick a drawable or colour for the current skin.
 */
public class BusinessUtil {
    /**
     * Every skin getter in this class branches on the same values: 0, 1, 2, 4 and 5. No getter has
     * a case for 3, so 3 and any other unlisted value fall into the final else. Here that else
     * returns the same drawable as skin 0. A new skin needs a branch in every getter, or it
     * silently shows skin 0 resources.
     */
    public static int getBgPopRecommendRead() {
        // The preference is read on every call and nothing is cached. A skin change therefore
        // shows up only where the caller asks again. Views that stored an earlier result keep the
        // old resource until they call back in. When "Skin" has never been stored,
        // getDefaultSkin() supplies the value.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            // Resource ids are returned, not drawables. The caller inflates or sets them itself.
            return R.drawable.bg_pop_recommend_read;
        } else if (skin == 1) {
            return R.drawable.bg_pop_recommend_read_1;
        } else if (skin == 2) {
            return R.drawable.bg_pop_recommend_read_2;
        } else if (skin == 4) {
            return R.drawable.bg_pop_recommend_read_4;
        } else if (skin == 5) {
            return R.drawable.bg_pop_recommend_read_5;
        } else {
            // Reached for 3 and for any value outside 0–5. It returns the same id as skin 0.
            return R.drawable.bg_pop_recommend_read;
        }
    }

    /**
     * Each branch returns a selector drawable, so pressed and normal looks come from the XML per
     * skin. The unlisted-value rule is the same as in getBgPopRecommendRead.
     */
    public static int getBuyChapterButtonBg() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.yt_btn_buy_chapter_selector;
        } else if (skin == 1) {
            return R.drawable.yt_btn_buy_chapter_1_selector;
        } else if (skin == 2) {
            return R.drawable.yt_btn_buy_chapter_2_selector;
        } else if (skin == 4) {
            return R.drawable.yt_btn_buy_chapter_4_selector;
        } else if (skin == 5) {
            return R.drawable.yt_btn_buy_chapter_5_selector;
        } else {
            return R.drawable.yt_btn_buy_chapter_selector;
        }
    }

    /**
     * Unlike the drawable getters, this one does not fall back to skin 0 for unlisted values.
     * Colours are resolved through the application's resources, so MyApp.mInstance must already be
     * set when this runs.
     */
    public static int getTitleBgColor() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            // Resolved on each call from application resources, not from an activity theme. Any
            // theme attribute on an activity has no effect on the result.
            return MyApp.mInstance.getResources().getColor(R.color.title_bar_bg_color);
        } else if (skin == 1) {
            return MyApp.mInstance.getResources().getColor(R.color.title_bar_bg_color_1);
        } else if (skin == 2) {
            return MyApp.mInstance.getResources().getColor(R.color.title_bar_bg_color_2);
        } else if (skin == 4) {
            return MyApp.mInstance.getResources().getColor(R.color.title_bar_bg_color_4);
        } else if (skin == 5) {
            return MyApp.mInstance.getResources().getColor(R.color.title_bar_bg_color_5);
        } else {
            // Skin 3 or any unlisted value returns getSelfColor(), not title_bar_bg_color. The
            // title bar is the only skin getter here whose else branch leaves the fixed skin 0
            // resource. Changing this else to match the others would change what those values
            // show.
            return getSelfColor();
        }
    }

    /**
     * Driven by its own key, "SkinBg", which is separate from "Skin". The page background and the
     * skin-coloured parts can therefore be set independently.
     */
    public static int getBgColor() {
        // No default is passed here, unlike the "Skin" reads. What an absent key yields is
        // whatever PreferencesUtil's one-argument getInt returns.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("SkinBg");
        if (skin == 0) {
            // Only exactly 0 picks the fixed bg_color resource.
            return MyApp.mInstance.getResources().getColor(R.color.bg_color);
        } else {
            // Any non-zero "SkinBg", negative values included, goes to getSelfBgColor().
            return getSelfBgColor();
        }
    }

    /**
     * The unlisted-value rule matches getBgPopRecommendRead: anything but 1, 2, 4 or 5 gets skin
     * 0's button_text_color.
     */
    public static int getButtonTextColor() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return MyApp.mInstance.getResources().getColor(R.color.button_text_color);
        } else if (skin == 1) {
            return MyApp.mInstance.getResources().getColor(R.color.button_text_color_1);
        } else if (skin == 2) {
            return MyApp.mInstance.getResources().getColor(R.color.button_text_color_2);
        } else if (skin == 4) {
            return MyApp.mInstance.getResources().getColor(R.color.button_text_color_4);
        } else if (skin == 5) {
            return MyApp.mInstance.getResources().getColor(R.color.button_text_color_5);
        } else {
            return MyApp.mInstance.getResources().getColor(R.color.button_text_color);
        }
    }

    /**
     * The colours are inline hex strings, not colour resources. A palette change here is not
     * picked up by editing colors.xml.
     */
    public static int getRoomNumberTextColor() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            // Color.parseColor with six hex digits gives a fully opaque colour. For example,
            // "#ff6191" becomes 0xFFFF6191. The string is parsed again on each call.
            return Color.parseColor("#ff6191");
        } else if (skin == 1) {
            return Color.parseColor("#fff82f");
        } else if (skin == 2) {
            return Color.parseColor("#ffce57");
        } else if (skin == 4) {
            return Color.parseColor("#ff81f5");
        } else if (skin == 5) {
            return Color.parseColor("#77ffed");
        } else {
            // Unlisted skins reuse skin 0's "#ff6191". Keep this equal to the skin 0 string if
            // that colour changes.
            return Color.parseColor("#ff6191");
        }
    }

    /**
     * Default avatar used per skin. Unlisted skin values get default_head, the skin 0 image.
     */
    public static int getDefaultHead() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.default_head;
        } else if (skin == 1) {
            return R.drawable.default_head_1;
        } else if (skin == 2) {
            return R.drawable.default_head_2;
        } else if (skin == 4) {
            return R.drawable.default_head_4;
        } else if (skin == 5) {
            return R.drawable.default_head_5;
        } else {
            return R.drawable.default_head;
        }
    }

    /**
     * The icon getters from here on all follow one pattern. Skins 1, 2, 4 and 5 map to the
     * resource with that suffix. Skin 0 and every other value map to the unsuffixed resource.
     */
    public static int getFenLeiIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.icon_fenlei;
        } else if (skin == 1) {
            return R.drawable.icon_fenlei_1;
        } else if (skin == 2) {
            return R.drawable.icon_fenlei_2;
        } else if (skin == 4) {
            return R.drawable.icon_fenlei_4;
        } else if (skin == 5) {
            return R.drawable.icon_fenlei_5;
        } else {
            return R.drawable.icon_fenlei;
        }
    }

    public static int getPaiHangIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.icon_paihang;
        } else if (skin == 1) {
            return R.drawable.icon_paihang_1;
        } else if (skin == 2) {
            return R.drawable.icon_paihang_2;
        } else if (skin == 4) {
            return R.drawable.icon_paihang_4;
        } else if (skin == 5) {
            return R.drawable.icon_paihang_5;
        } else {
            return R.drawable.icon_paihang;
        }
    }

    public static int getWanBenIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.icon_wanben;
        } else if (skin == 1) {
            return R.drawable.icon_wanben_1;
        } else if (skin == 2) {
            return R.drawable.icon_wanben_2;
        } else if (skin == 4) {
            return R.drawable.icon_wanben_4;
        } else if (skin == 5) {
            return R.drawable.icon_wanben_5;
        } else {
            return R.drawable.icon_wanben;
        }
    }

    public static int getHuiYuanIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.icon_huiyuan;
        } else if (skin == 1) {
            return R.drawable.icon_huiyuan_1;
        } else if (skin == 2) {
            return R.drawable.icon_huiyuan_2;
        } else if (skin == 4) {
            return R.drawable.icon_huiyuan_4;
        } else if (skin == 5) {
            return R.drawable.icon_huiyuan_5;
        } else {
            return R.drawable.icon_huiyuan;
        }
    }

    public static int getXinShuIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.icon_xinshu;
        } else if (skin == 1) {
            return R.drawable.icon_xinshu_1;
        } else if (skin == 2) {
            return R.drawable.icon_xinshu_2;
        } else if (skin == 4) {
            return R.drawable.icon_xinshu_4;
        } else if (skin == 5) {
            return R.drawable.icon_xinshu_5;
        } else {
            return R.drawable.icon_xinshu;
        }
    }

    public static int getZhuanTiIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.icon_zhuanti;
        } else if (skin == 1) {
            return R.drawable.icon_zhuanti_1;
        } else if (skin == 2) {
            return R.drawable.icon_zhuanti_2;
        } else if (skin == 4) {
            return R.drawable.icon_zhuanti_4;
        } else if (skin == 5) {
            return R.drawable.icon_zhuanti_5;
        } else {
            return R.drawable.icon_zhuanti;
        }
    }

    /**
     * The same mapping rule applies. Adding a suffix for a new skin number requires that drawable
     * to exist for every getter, or the build fails on the R reference.
     */
    public static int getCCWordIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.yt_cc_icon_word;
        } else if (skin == 1) {
            return R.drawable.yt_cc_icon_word_1;
        } else if (skin == 2) {
            return R.drawable.yt_cc_icon_word_2;
        } else if (skin == 4) {
            return R.drawable.yt_cc_icon_word_4;
        } else if (skin == 5) {
            return R.drawable.yt_cc_icon_word_5;
        } else {
            return R.drawable.yt_cc_icon_word;
        }
    }

    public static int getCCShiJianIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.yt_cc_icon_shijian;
        } else if (skin == 1) {
            return R.drawable.yt_cc_icon_shijian_1;
        } else if (skin == 2) {
            return R.drawable.yt_cc_icon_shijian_2;
        } else if (skin == 4) {
            return R.drawable.yt_cc_icon_shijian_4;
        } else if (skin == 5) {
            return R.drawable.yt_cc_icon_shijian_5;
        } else {
            return R.drawable.yt_cc_icon_shijian;
        }
    }

    public static int getIconSearchY() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.icon_search_y;
        } else if (skin == 1) {
            return R.drawable.icon_search_y_1;
        } else if (skin == 2) {
            return R.drawable.icon_search_y_2;
        } else if (skin == 4) {
            return R.drawable.icon_search_y_4;
        } else if (skin == 5) {
            return R.drawable.icon_search_y_5;
        } else {
            return R.drawable.icon_search_y;
        }
    }

    public static int getCCSuoIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.yt_cc_icon_suo;
        } else if (skin == 1) {
            return R.drawable.yt_cc_icon_suo_1;
        } else if (skin == 2) {
            return R.drawable.yt_cc_icon_suo_2;
        } else if (skin == 4) {
            return R.drawable.yt_cc_icon_suo_4;
        } else if (skin == 5) {
            return R.drawable.yt_cc_icon_suo_5;
        } else {
            return R.drawable.yt_cc_icon_suo;
        }
    }

    public static int getCCRankingIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.yt_cc_icon_ranking_finished;
        } else if (skin == 1) {
            return R.drawable.yt_cc_icon_ranking_finished_1;
        } else if (skin == 2) {
            return R.drawable.yt_cc_icon_ranking_finished_2;
        } else if (skin == 4) {
            return R.drawable.yt_cc_icon_ranking_finished_4;
        } else if (skin == 5) {
            return R.drawable.yt_cc_icon_ranking_finished_5;
        } else {
            return R.drawable.yt_cc_icon_ranking_finished;
        }
    }

    public static int getBgBzbk() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.yt_bg_bzbk;
        } else if (skin == 1) {
            return R.drawable.yt_bg_bzbk_1;
        } else if (skin == 2) {
            return R.drawable.yt_bg_bzbk_2;
        } else if (skin == 4) {
            return R.drawable.yt_bg_bzbk_4;
        } else if (skin == 5) {
            return R.drawable.yt_bg_bzbk_5;
        } else {
            return R.drawable.yt_bg_bzbk;
        }
    }

    /**
     * Returns a selector like getBuyChapterButtonBg, so all button states come from the per-skin
     * XML.
     */
    public static int getCCPingIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.yt_btn_cc_ping_selector;
        } else if (skin == 1) {
            return R.drawable.yt_btn_cc_ping_1_selector;
        } else if (skin == 2) {
            return R.drawable.yt_btn_cc_ping_2_selector;
        } else if (skin == 4) {
            return R.drawable.yt_btn_cc_ping_4_selector;
        } else if (skin == 5) {
            return R.drawable.yt_btn_cc_ping_5_selector;
        } else {
            return R.drawable.yt_btn_cc_ping_selector;
        }
    }

    public static int getCCVoicePromptIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.yt_cc_icon_voice;
        } else if (skin == 1) {
            return R.drawable.yt_cc_icon_voice_1;
        } else if (skin == 2) {
            return R.drawable.yt_cc_icon_voice_2;
        } else if (skin == 4) {
            return R.drawable.yt_cc_icon_voice_4;
        } else if (skin == 5) {
            return R.drawable.yt_cc_icon_voice_5;
        } else {
            return R.drawable.yt_cc_icon_voice;
        }
    }

    /**
     * Only the "on" state is skinned here. No getter in this class returns an "off" switch image.
     */
    public static int getConfigSwitchOnIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.config_switch_on;
        } else if (skin == 1) {
            return R.drawable.config_switch_on_1;
        } else if (skin == 2) {
            return R.drawable.config_switch_on_2;
        } else if (skin == 4) {
            return R.drawable.config_switch_on_4;
        } else if (skin == 5) {
            return R.drawable.config_switch_on_5;
        } else {
            return R.drawable.config_switch_on;
        }
    }

    public static int getYouShengIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.icon_yousheng;
        } else if (skin == 1) {
            return R.drawable.icon_yousheng_1;
        } else if (skin == 2) {
            return R.drawable.icon_yousheng_2;
        } else if (skin == 4) {
            return R.drawable.icon_yousheng_4;
        } else if (skin == 5) {
            return R.drawable.icon_yousheng_5;
        } else {
            return R.drawable.icon_yousheng;
        }
    }

    public static int getCreateRoomIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.yt_cc_icon_chuangjian;
        } else if (skin == 1) {
            return R.drawable.yt_cc_icon_chuangjian_1;
        } else if (skin == 2) {
            return R.drawable.yt_cc_icon_chuangjian_2;
        } else if (skin == 4) {
            return R.drawable.yt_cc_icon_chuangjian_4;
        } else if (skin == 5) {
            return R.drawable.yt_cc_icon_chuangjian_5;
        } else {
            return R.drawable.yt_cc_icon_chuangjian;
        }
    }

    public static int getJoinRoomIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.yt_cc_icon_jinru;
        } else if (skin == 1) {
            return R.drawable.yt_cc_icon_jinru_1;
        } else if (skin == 2) {
            return R.drawable.yt_cc_icon_jinru_2;
        } else if (skin == 4) {
            return R.drawable.yt_cc_icon_jinru_4;
        } else if (skin == 5) {
            return R.drawable.yt_cc_icon_jinru_5;
        } else {
            return R.drawable.yt_cc_icon_jinru;
        }
    }

    public static int getTuiShuIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.icon_tuishu;
        } else if (skin == 1) {
            return R.drawable.icon_tuishu_1;
        } else if (skin == 2) {
            return R.drawable.icon_tuishu_2;
        } else if (skin == 4) {
            return R.drawable.icon_tuishu_4;
        } else if (skin == 5) {
            return R.drawable.icon_tuishu_5;
        } else {
            return R.drawable.icon_tuishu;
        }
    }

    public static int getQiuShuIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.icon_qiushu;
        } else if (skin == 1) {
            return R.drawable.icon_qiushu_1;
        } else if (skin == 2) {
            return R.drawable.icon_qiushu_2;
        } else if (skin == 4) {
            return R.drawable.icon_qiushu_4;
        } else if (skin == 5) {
            return R.drawable.icon_qiushu_5;
        } else {
            return R.drawable.icon_qiushu;
        }
    }

    public static int getJingYanIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.icon_jingyan;
        } else if (skin == 1) {
            return R.drawable.icon_jingyan_1;
        } else if (skin == 2) {
            return R.drawable.icon_jingyan_2;
        } else if (skin == 4) {
            return R.drawable.icon_jingyan_4;
        } else if (skin == 5) {
            return R.drawable.icon_jingyan_5;
        } else {
            return R.drawable.icon_jingyan;
        }
    }

    public static int getQiuZhuIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.icon_qiuzhu;
        } else if (skin == 1) {
            return R.drawable.icon_qiuzhu_1;
        } else if (skin == 2) {
            return R.drawable.icon_qiuzhu_2;
        } else if (skin == 4) {
            return R.drawable.icon_qiuzhu_4;
        } else if (skin == 5) {
            return R.drawable.icon_qiuzhu_5;
        } else {
            return R.drawable.icon_qiuzhu;
        }
    }

    public static int getBackTopIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.icon_back_top;
        } else if (skin == 1) {
            return R.drawable.icon_back_top_1;
        } else if (skin == 2) {
            return R.drawable.icon_back_top_2;
        } else if (skin == 4) {
            return R.drawable.icon_back_top_4;
        } else if (skin == 5) {
            return R.drawable.icon_back_top_5;
        } else {
            return R.drawable.icon_back_top;
        }
    }

    public static int getPublishTopicIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.icon_tianjia;
        } else if (skin == 1) {
            return R.drawable.icon_tianjia_1;
        } else if (skin == 2) {
            return R.drawable.icon_tianjia_2;
        } else if (skin == 4) {
            return R.drawable.icon_tianjia_4;
        } else if (skin == 5) {
            return R.drawable.icon_tianjia_5;
        } else {
            return R.drawable.icon_tianjia;
        }
    }

    /**
     * Background for the pop-up menu. Unlisted skins get bg_menu, the skin 0 resource.
     */
    public static int getPopMenuBg() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.bg_menu;
        } else if (skin == 1) {
            return R.drawable.bg_menu_1;
        } else if (skin == 2) {
            return R.drawable.bg_menu_2;
        } else if (skin == 4) {
            return R.drawable.bg_menu_4;
        } else if (skin == 5) {
            return R.drawable.bg_menu_5;
        } else {
            return R.drawable.bg_menu;
        }
    }

    public static int getMorePmdIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.button_wangqijingpin;
        } else if (skin == 1) {
            return R.drawable.button_wangqijingpin_1;
        } else if (skin == 2) {
            return R.drawable.button_wangqijingpin_2;
        } else if (skin == 4) {
            return R.drawable.button_wangqijingpin_4;
        } else if (skin == 5) {
            return R.drawable.button_wangqijingpin_5;
        } else {
            return R.drawable.button_wangqijingpin;
        }
    }

    public static int getSqdtIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.ic_shequdongtai;
        } else if (skin == 1) {
            return R.drawable.ic_shequdongtai_1;
        } else if (skin == 2) {
            return R.drawable.ic_shequdongtai_2;
        } else if (skin == 4) {
            return R.drawable.ic_shequdongtai_4;
        } else if (skin == 5) {
            return R.drawable.ic_shequdongtai_5;
        } else {
            return R.drawable.ic_shequdongtai;
        }
    }

    public static int getXqqzIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
        if (skin == 0) {
            return R.drawable.ic_xingququanzi;
        } else if (skin == 1) {
            return R.drawable.ic_xingququanzi_1;
        } else if (skin == 2) {
            return R.drawable.ic_xingququanzi_2;
        } else if (skin == 4) {
            return R.drawable.ic_xingququanzi_4;
        } else if (skin == 5) {
            return R.drawable.ic_xingququanzi_5;
        } else {
            return R.drawable.ic_xingququanzi;
        }
    }
}
