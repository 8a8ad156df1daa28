/*
 * Describes one selectable function by id, name and a prompt flag, and carries the OnClickListener
 * to run for it, all set by the caller through setters.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelFunction implements Serializable {

    private String id;
    /**
     * listener stays null until set, so whatever dispatches a tap must check it before calling
     * onClicked.
     */
    private OnClickListener listener;
    private String name;
    private boolean prompt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public OnClickListener getListener() {
        return listener;
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isPrompt() {
        return prompt;
    }

    public void setPrompt(boolean prompt) {
        this.prompt = prompt;
    }

    /**
     * Called when the user taps this function's row or grid cell.
     */
    public interface OnClickListener {
        void onClicked();
    }
}
