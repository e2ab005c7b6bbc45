package com.velsavio.inapppurchases.providers.google;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The skus ever bought, kept in the activity's shared preferences so that they last across runs.
 */
public class LocalHistoryItemsRetriver
{
    private static final String PREFERENCES_NAME = "inapppurchases_history";

    private final SharedPreferences preferences;

    public LocalHistoryItemsRetriver(Activity activity)
    {
        preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean isItemInHistory(String sku)
    {
        return preferences.getBoolean(sku, false);
    }

    public void setItemInHistory(String sku, boolean inHistory)
    {
        preferences.edit().putBoolean(sku, inHistory).apply();
    }
}
