/*
 * Answers whether the signed-in user is an app-level admin and which email they show. Each value
 * is read afresh from the default SharedPreferences on every call, so the singleton keeps no
 * profile state of its own, and a change to the preferences shows up at once.
 */
package com.pelnenix.bearing.client.model;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * The signed-in user's profile, as sign-in keeps it in the default SharedPreferences. Nobody
 * signed in means no admin and no email.
 */
public class User {

    public static final String DISPLAY_EMAIL = "user_display_email";
    public static final String ADMIN_AT_APP_LEVEL = "user_admin_at_app_level";

    private static User instance;

    /**
     * Created lazily on first call. The instance has no fields, so every caller reads the same
     * preferences.
     */
    public static User getInstance() {
        if(instance == null) {
            instance = new User();
        }
        return instance;
    }

    public boolean isAdminAtAppLevel() {
        return getPreferences().getBoolean(ADMIN_AT_APP_LEVEL, false);
    }

    public String getDisplayEmail() {
        return getPreferences().getString(DISPLAY_EMAIL, null);
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext());
    }
}
