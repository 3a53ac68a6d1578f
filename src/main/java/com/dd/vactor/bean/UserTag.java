package com.dd.vactor.bean;

import java.io.Serializable;

/**
 * A selectable tag: value is what is stored and sent, text what is shown.
 */
public class UserTag implements Serializable {
    /**
     * The number stored in User.label and Vactor.voiceLabel. text is only for display and never
     * stored.
     */
    private int value;
    private String text;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
