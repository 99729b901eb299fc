/*
 * Reads the selected event's oid from the default SharedPreferences of the context that
 * ApplicationDelegate holds. It depends on ApplicationDelegate.onCreate having run first.
 */
package com.pelnenix.bearing.client.model;

import android.preference.PreferenceManager;

import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * The selected event, as the event picker keeps it in the default SharedPreferences.
 */
public class Event {

    /**
     * Writers must use this same key; the crash report tests set it directly.
     */
    public static final String SELECTED_EVENT_OID = "selected_event_oid";

    /**
     * Null when no event is selected.
     */
    public static String getSelectedEventOid() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext())
                .getString(SELECTED_EVENT_OID, null);
    }
}
