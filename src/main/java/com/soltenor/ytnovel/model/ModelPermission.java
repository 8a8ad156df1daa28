/*
 * Holds a permission string along with a title string and a prompt string. All three fields are
 * mutable, so an instance can be built up with setters.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelPermission implements Serializable {

    private String permission;
    private String prompt;
    private String title;

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
