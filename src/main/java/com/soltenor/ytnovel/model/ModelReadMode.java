/*
 * Holds a reading mode's int settings: a mode, a setting icon, a text colour and a background
 * colour, each written through a setter. Every one of these ints reads 0 until it is set.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelReadMode implements Serializable {

    private int mode;
    private int settingIcon;
    private int textColor;
    private int bgColor;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getSettingIcon() {
        return settingIcon;
    }

    public void setSettingIcon(int settingIcon) {
        this.settingIcon = settingIcon;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }
}
