/*
 * Reads the selected event's oid from the private "app" preferences, through the context that
 * ApplicationDelegate.onCreate must already have stored.
 */
package com.pelnenix.bearing.client.model;

import android.content.Context;

import com.pelnenix.bearing.client.ApplicationDelegate;

public class Event {

    /**
     * @return the oid of the event selected in the app, or null when none is selected
     */
    public static String getSelectedEventOid() {
        return ApplicationDelegate.getContext().getSharedPreferences("app", Context.MODE_PRIVATE)
                .getString("selected_event_oid", null);
    }
}
