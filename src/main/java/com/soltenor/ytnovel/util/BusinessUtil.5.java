package com.soltenor.ytnovel.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.app.MyApp;

/**
 * Maps the current skin setting to drawable ids, colour-state lists and colour values. Every
 * method reads preferences or resources through MyApp.mInstance, so the application instance has
 * to be set before any call.
 */
public class BusinessUtil {


    /**
     * Skin values 0, 1, 2, 4 and 5 each have their own icon. A stored 3, or any other value, falls
     * through to the same icon as skin 0. The preference is read on every call, so a skin change
     * shows up the next time this is called, with no cached value to clear. The other per-skin
     * getters in this class follow the same rule.
     */
    public static int getXztlqIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 0) {
            return R.drawable.ic_xiezuotaolunqu;
        } else if (skin == 1) {
            return R.drawable.ic_xiezuotaolunqu_1;
        } else if (skin == 2) {
            return R.drawable.ic_xiezuotaolunqu_2;
        } else if (skin == 4) {
            return R.drawable.ic_xiezuotaolunqu_4;
        } else if (skin == 5) {
            return R.drawable.ic_xiezuotaolunqu_5;
        }
        return R.drawable.ic_xiezuotaolunqu;
    }

    public static int getTstlqIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 0) {
            return R.drawable.ic_tuishutaolunqu;
        } else if (skin == 1) {
            return R.drawable.ic_tuishutaolunqu_1;
        } else if (skin == 2) {
            return R.drawable.ic_tuishutaolunqu_2;
        } else if (skin == 4) {
            return R.drawable.ic_tuishutaolunqu_4;
        } else if (skin == 5) {
            return R.drawable.ic_tuishutaolunqu_5;
        }
        return R.drawable.ic_tuishutaolunqu;
    }

    public static int getPzdtIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 0) {
            return R.drawable.ic_pingzidating;
        } else if (skin == 1) {
            return R.drawable.ic_pingzidating_1;
        } else if (skin == 2) {
            return R.drawable.ic_pingzidating_2;
        } else if (skin == 4) {
            return R.drawable.ic_pingzidating_4;
        } else if (skin == 5) {
            return R.drawable.ic_pingzidating_5;
        }
        return R.drawable.ic_pingzidating;
    }

    public static int getSdIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 0) {
            return R.drawable.ic_shudan;
        } else if (skin == 1) {
            return R.drawable.ic_shudan_1;
        } else if (skin == 2) {
            return R.drawable.ic_shudan_2;
        } else if (skin == 4) {
            return R.drawable.ic_shudan_4;
        } else if (skin == 5) {
            return R.drawable.ic_shudan_5;
        }
        return R.drawable.ic_shudan;
    }

    public static int getWyxzybIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 0) {
            return R.drawable.ic_wyxzyb;
        } else if (skin == 1) {
            return R.drawable.ic_wyxzyb_1;
        } else if (skin == 2) {
            return R.drawable.ic_wyxzyb_2;
        } else if (skin == 4) {
            return R.drawable.ic_wyxzyb_4;
        } else if (skin == 5) {
            return R.drawable.ic_wyxzyb_5;
        }
        return R.drawable.ic_wyxzyb;
    }

    public static int getMoreAppIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 0) {
            return R.drawable.ic_moreapp;
        } else if (skin == 1) {
            return R.drawable.ic_moreapp_1;
        } else if (skin == 2) {
            return R.drawable.ic_moreapp_2;
        } else if (skin == 4) {
            return R.drawable.ic_moreapp_4;
        } else if (skin == 5) {
            return R.drawable.ic_moreapp_5;
        }
        return R.drawable.ic_moreapp;
    }

    /**
     * Same mapping as the icons above, checked in the opposite order. Skin 0, 3 and any unknown
     * value land in the final else and get the unsuffixed selector.
     */
    public static int getButtonBg() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.yt_button_bg_5_selector;
        } else if (skin == 4) {
            return R.drawable.yt_button_bg_4_selector;
        } else if (skin == 2) {
            return R.drawable.yt_button_bg_2_selector;
        } else if (skin == 1) {
            return R.drawable.yt_button_bg_1_selector;
        } else {
            return R.drawable.yt_button_bg_selector;
        }
    }

    /**
     * Either way the view's previous background is replaced.
     */
    public static void setButtonBackground(View view) {
        // Read once here, although getButtonBg() reads the preference again. Both reads see the
        // same stored value unless it changes in between.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());

        // Skins 0, 1, 2, 4 and 5 have their own button selectors. Below SDK 21, any other stored
        // value also goes through getButtonBg(), which gives it the unsuffixed
        // yt_button_bg_selector. On SDK 21 and above, such a value gets the drawable tinted with
        // the title colour instead.
        if (skin == 0 || skin == 1 || skin == 2 || skin == 4 || skin == 5 || BusinessUtil.getSdkInt() < 21) {
            // preset skins (and old systems) use the skin's drawable resource
            view.setBackgroundResource(getButtonBg());
        } else {
            if (BusinessUtil.getSdkInt() >= 16) {
                view.setBackground(getCustomButtonBg());
            } else {
                view.setBackgroundDrawable(getCustomButtonBg());
            }
        }
    }

    /**
     * Builds the button background for skins without a preset selector: button_bg tinted with
     * getTitleBgColor(), slightly see-through while pressed. Each call builds a new
     * StateListDrawable.
     */
    public static Drawable getCustomButtonBg() {
        // getTitleBgColor() is called again for each drawable below. Each of those calls supplies
        // the colour actually used.
        getTitleBgColor();
        Drawable normalDrawable = MyApp.mInstance.getResources().getDrawable(R.drawable.button_bg);
        // SRC_ATOP paints the colour only where button_bg already has pixels, so the button keeps
        // the shape and transparency of its resource while taking the title background colour.
        normalDrawable.setColorFilter(BusinessUtil.getTitleBgColor(), PorterDuff.Mode.SRC_ATOP);
        // A second getDrawable call gives the pressed state its own Drawable object, so the alpha
        // set on it below is meant for the pressed look only.
        Drawable pressedDrawable = MyApp.mInstance.getResources().getDrawable(R.drawable.button_bg);
        pressedDrawable.setColorFilter(BusinessUtil.getTitleBgColor(), PorterDuff.Mode.SRC_ATOP);
        // 200 of 255 leaves the pressed background at about 78% opacity (200 / 255 ≈ 0.78). This
        // is the only visual difference from the normal state.
        pressedDrawable.setAlpha(200);

        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, so the pressed entry has to be
        // added before the empty catch-all below. If it were added after it, the pressed look
        // would never show.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        // An empty state array matches every state, which makes this the fallback for anything
        // that is not pressed.
        drawable.addState(new int[]{}, normalDrawable); // Normal state
        return drawable;
    }

    /**
     * Checks run from 5 down to 1. Since each branch tests a single value, the order does not
     * change the result.
     */
    public static int getContinuePlayIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.icon_continue_play_5;
        } else if (skin == 4) {
            return R.drawable.icon_continue_play_4;
        } else if (skin == 2) {
            return R.drawable.icon_continue_play_2;
        } else if (skin == 1) {
            return R.drawable.icon_continue_play_1;
        } else {
            return R.drawable.icon_continue_play;
        }
    }

    public static int getDownloadContinueIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.yt_btn_download_continue_5_selector;
        } else if (skin == 4) {
            return R.drawable.yt_btn_download_continue_4_selector;
        } else if (skin == 2) {
            return R.drawable.yt_btn_download_continue_2_selector;
        } else if (skin == 1) {
            return R.drawable.yt_btn_download_continue_1_selector;
        } else {
            return R.drawable.yt_btn_download_continue_selector;
        }
    }

    public static int getDownloadPauseIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.yt_btn_download_pause_5_selector;
        } else if (skin == 4) {
            return R.drawable.yt_btn_download_pause_4_selector;
        } else if (skin == 2) {
            return R.drawable.yt_btn_download_pause_2_selector;
        } else if (skin == 1) {
            return R.drawable.yt_btn_download_pause_1_selector;
        } else {
            return R.drawable.yt_btn_download_pause_selector;
        }
    }

    public static int getDownloadRetryIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.yt_btn_download_retry_5_selector;
        } else if (skin == 4) {
            return R.drawable.yt_btn_download_retry_4_selector;
        } else if (skin == 2) {
            return R.drawable.yt_btn_download_retry_2_selector;
        } else if (skin == 1) {
            return R.drawable.yt_btn_download_retry_1_selector;
        } else {
            return R.drawable.yt_btn_download_retry_selector;
        }
    }

    public static int getAddIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.yt_btn_add_5_selector;
        } else if (skin == 4) {
            return R.drawable.yt_btn_add_4_selector;
        } else if (skin == 2) {
            return R.drawable.yt_btn_add_2_selector;
        } else if (skin == 1) {
            return R.drawable.yt_btn_add_1_selector;
        } else {
            return R.drawable.yt_btn_add_selector;
        }
    }

    public static int getAddBookIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.icon_add_book_5;
        } else if (skin == 4) {
            return R.drawable.icon_add_book_4;
        } else if (skin == 2) {
            return R.drawable.icon_add_book_2;
        } else if (skin == 1) {
            return R.drawable.icon_add_book_1;
        } else {
            return R.drawable.icon_add_book;
        }
    }

    /**
     * Returns the stored "Skin" preference, or getDefaultSkin() when nothing has been stored yet.
     * Every getter here reads the same key with the same default, so they agree with this value.
     */
    public static int getSkin() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
    }

    /**
     * Skins 0, 3 and unknown values share input_bg. A new skin number needs its own branch here
     * and in every getter, or it silently gets the unsuffixed resource.
     */
    public static int getInputBg() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.input_bg_5;
        } else if (skin == 4) {
            return R.drawable.input_bg_4;
        } else if (skin == 2) {
            return R.drawable.input_bg_2;
        } else if (skin == 1) {
            return R.drawable.input_bg_1;
        } else {
            return R.drawable.input_bg;
        }
    }

    public static int getCheckBoxSelectorIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.yt_checkbox_5_selector;
        } else if (skin == 4) {
            return R.drawable.yt_checkbox_4_selector;
        } else if (skin == 2) {
            return R.drawable.yt_checkbox_2_selector;
        } else if (skin == 1) {
            return R.drawable.yt_checkbox_1_selector;
        } else {
            return R.drawable.yt_checkbox_selector;
        }
    }

    /**
     * Returns a ColorStateList rather than a resource id, so callers can apply it as a text colour
     * directly. Skins other than 1, 2, 4 and 5 get the unsuffixed selector.
     */
    public static ColorStateList getRankingTextColor() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return MyApp.mInstance.getResources().getColorStateList(R.color.ranking_text_color_5_selector);
        } else if (skin == 4) {
            return MyApp.mInstance.getResources().getColorStateList(R.color.ranking_text_color_4_selector);
        } else if (skin == 2) {
            return MyApp.mInstance.getResources().getColorStateList(R.color.ranking_text_color_2_selector);
        } else if (skin == 1) {
            return MyApp.mInstance.getResources().getColorStateList(R.color.ranking_text_color_1_selector);
        } else {
            return MyApp.mInstance.getResources().getColorStateList(R.color.ranking_text_color_selector);
        }
    }

    /**
     * Same skin rule as getRankingTextColor(), with a new ColorStateList loaded from resources on
     * each call.
     */
    public static ColorStateList getBookFilterTextColor() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return MyApp.mInstance.getResources().getColorStateList(R.color.yt_book_filter_text_color_5_selector);
        } else if (skin == 4) {
            return MyApp.mInstance.getResources().getColorStateList(R.color.yt_book_filter_text_color_4_selector);
        } else if (skin == 2) {
            return MyApp.mInstance.getResources().getColorStateList(R.color.yt_book_filter_text_color_2_selector);
        } else if (skin == 1) {
            return MyApp.mInstance.getResources().getColorStateList(R.color.yt_book_filter_text_color_1_selector);
        } else {
            return MyApp.mInstance.getResources().getColorStateList(R.color.yt_book_filter_text_color_selector);
        }
    }

    public static int getCheckBoxUnselectedIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.checkbox_unselected_5;
        } else if (skin == 4) {
            return R.drawable.checkbox_unselected_4;
        } else if (skin == 2) {
            return R.drawable.checkbox_unselected_2;
        } else if (skin == 1) {
            return R.drawable.checkbox_unselected_1;
        } else {
            return R.drawable.checkbox_unselected;
        }
    }

    public static int getCheckBoxSelectedIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.checkbox_selected_5;
        } else if (skin == 4) {
            return R.drawable.checkbox_selected_4;
        } else if (skin == 2) {
            return R.drawable.checkbox_selected_2;
        } else if (skin == 1) {
            return R.drawable.checkbox_selected_1;
        } else {
            return R.drawable.checkbox_selected;
        }
    }

    public static int getRightIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.icon_right_5;
        } else if (skin == 4) {
            return R.drawable.icon_right_4;
        } else if (skin == 2) {
            return R.drawable.icon_right_2;
        } else if (skin == 1) {
            return R.drawable.icon_right_1;
        } else {
            return R.drawable.icon_right;
        }
    }

    public static int getCoverLoadingIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.cover_loading_5;
        } else if (skin == 4) {
            return R.drawable.cover_loading_4;
        } else if (skin == 2) {
            return R.drawable.cover_loading_2;
        } else if (skin == 1) {
            return R.drawable.cover_loading_1;
        } else {
            return R.drawable.cover_loading;
        }
    }

    public static int getHomePlayBg() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.home_play_bg_5;
        } else if (skin == 4) {
            return R.drawable.home_play_bg_4;
        } else if (skin == 2) {
            return R.drawable.home_play_bg_2;
        } else if (skin == 1) {
            return R.drawable.home_play_bg_1;
        } else {
            return R.drawable.home_play_bg;
        }
    }

    public static int getPlayerMenuIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.icon_player_menu_5;
        } else if (skin == 4) {
            return R.drawable.icon_player_menu_4;
        } else if (skin == 2) {
            return R.drawable.icon_player_menu_2;
        } else if (skin == 1) {
            return R.drawable.icon_player_menu_1;
        } else {
            return R.drawable.icon_player_menu;
        }
    }

    public static int getPlayerDownloadIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.icon_player_download_5;
        } else if (skin == 4) {
            return R.drawable.icon_player_download_4;
        } else if (skin == 2) {
            return R.drawable.icon_player_download_2;
        } else if (skin == 1) {
            return R.drawable.icon_player_download_1;
        } else {
            return R.drawable.icon_player_download;
        }
    }

    public static int getPlayerPre15Icon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.icon_player_pre15_5;
        } else if (skin == 4) {
            return R.drawable.icon_player_pre15_4;
        } else if (skin == 2) {
            return R.drawable.icon_player_pre15_2;
        } else if (skin == 1) {
            return R.drawable.icon_player_pre15_1;
        } else {
            return R.drawable.icon_player_pre15;
        }
    }

    public static int getPlayerNext15Icon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.icon_player_next15_5;
        } else if (skin == 4) {
            return R.drawable.icon_player_next15_4;
        } else if (skin == 2) {
            return R.drawable.icon_player_next15_2;
        } else if (skin == 1) {
            return R.drawable.icon_player_next15_1;
        } else {
            return R.drawable.icon_player_next15;
        }
    }

    public static int getPlayerInfoBgIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.player_infobg_5;
        } else if (skin == 4) {
            return R.drawable.player_infobg_4;
        } else if (skin == 2) {
            return R.drawable.player_infobg_2;
        } else if (skin == 1) {
            return R.drawable.player_infobg_1;
        } else {
            return R.drawable.player_infobg;
        }
    }

    public static int getPlayerFlagIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.icon_player_flag_5;
        } else if (skin == 4) {
            return R.drawable.icon_player_flag_4;
        } else if (skin == 2) {
            return R.drawable.icon_player_flag_2;
        } else if (skin == 1) {
            return R.drawable.icon_player_flag_1;
        } else {
            return R.drawable.icon_player_flag;
        }
    }

    public static int getPlayerProgressBarLoadingIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.progressbar_player_loading_5;
        } else if (skin == 4) {
            return R.drawable.progressbar_player_loading_4;
        } else if (skin == 2) {
            return R.drawable.progressbar_player_loading_2;
        } else if (skin == 1) {
            return R.drawable.progressbar_player_loading_1;
        } else {
            return R.drawable.progressbar_player_loading;
        }
    }

    public static int getPlayerPlayIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.yt_btn_player_play_5_selector;
        } else if (skin == 4) {
            return R.drawable.yt_btn_player_play_4_selector;
        } else if (skin == 2) {
            return R.drawable.yt_btn_player_play_2_selector;
        } else if (skin == 1) {
            return R.drawable.yt_btn_player_play_1_selector;
        } else {
            return R.drawable.yt_btn_player_play_selector;
        }
    }

    public static int getPlayerPauseIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.yt_btn_player_pause_5_selector;
        } else if (skin == 4) {
            return R.drawable.yt_btn_player_pause_4_selector;
        } else if (skin == 2) {
            return R.drawable.yt_btn_player_pause_2_selector;
        } else if (skin == 1) {
            return R.drawable.yt_btn_player_pause_1_selector;
        } else {
            return R.drawable.yt_btn_player_pause_selector;
        }
    }

    public static int getDownloadAudioIcon() {
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 5) {
            return R.drawable.yt_btn_download_audio_5_selector;
        } else if (skin == 4) {
            return R.drawable.yt_btn_download_audio_4_selector;
        } else if (skin == 2) {
            return R.drawable.yt_btn_download_audio_2_selector;
        } else if (skin == 1) {
            return R.drawable.yt_btn_download_audio_1_selector;
        } else {
            return R.drawable.yt_btn_download_audio_selector;
        }
    }

    /**
     * Builds an opaque colour from three stored channels. Color.rgb expects each channel in 0–255
     * and always sets alpha to 0xFF.
     */
    public static int getSelfColor() {
        // Each channel is looked up separately, so a channel with nothing stored takes whatever
        // PreferencesUtil.getInt returns for a missing key without a default.
        return Color.rgb(PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorR"), PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorG"), PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorB"));//自定义的色值
    }

    /**
     * Same construction as getSelfColor(), but from the background keys.
     */
    public static int getSelfBgColor() {
        return Color.rgb(PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorBgR"), PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorBgG"), PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorBgB"));//自定义的背景色
    }

    /**
     * Unlike the two methods above, these keys pass their own defaults. With nothing stored, the
     * result is rgb(11, 25, 43), which is 0xFF0B192B.
     */
    public static int getSelfReadBgColor() {
        return Color.rgb(PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorReadBgR", 11), PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorReadBgG", 25), PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorReadBgB", 43));//自定义的阅读背景色
    }

    /**
     * When nothing is stored, the default is rgb(77, 100, 131), which is 0xFF4D6483.
     */
    public static int getSelfReadTextColor() {
        return Color.rgb(PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorReadTextR", 77), PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorReadTextG", 100), PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorReadTextB", 131));//自定义的阅读字体颜色
    }

}
