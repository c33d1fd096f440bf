/*
 * Lazily creates one shared User whose getters read the "app" preferences again on every call, so
 * they always see the current stored values. The preferences come through ApplicationDelegate's
 * context, so calls must come after its onCreate.
 */
package com.pelnenix.bearing.client.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * The signed-in user, as sign-in left it in the app's SharedPreferences. Sign-in itself is not
 * part of this project: nothing here writes these values.
 */
public class User {

    private static User instance;

    public static User getInstance(){
        if(instance == null){
            instance = new User();
        }
        return instance;
    }

    public boolean isAdminAtAppLevel() {
        // A missing key counts as not an admin.
        return getPreferences().getBoolean("user_admin_at_app_level", false);
    }

    public String getDisplayEmail() {
        return getPreferences().getString("user_display_email", null);
    }

    private SharedPreferences getPreferences() {
        return ApplicationDelegate.getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
    }
}
