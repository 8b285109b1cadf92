/*
 * Callback for a clicked list item's position, type string and selection state; implementations
 * may throw JSONException.
 */
package com.mileza.androidliveapp.listeners;

import org.json.JSONException;

public interface ItemClickListener {
    void onClick(int position, String type, boolean isSelected) throws JSONException;
}
