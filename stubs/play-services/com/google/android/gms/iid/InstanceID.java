/*
 * Stand-in for the Google Play services class of this name, which no registry here serves. It
 * holds only the members that the SDK calls.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class InstanceID {

    private final SharedPreferences store;

    private InstanceID(Context context) {
        store = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * A token made from this app instance's id, which is created on first use and kept, and the
     * sender and scope asked for.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) {
        String id = store.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            store.edit().putString("id", id).apply();
        }
        // Built locally, whereas Play services fetches a token from a server.
        return id + ":" + authorizedEntity + ":" + scope;
    }
}
