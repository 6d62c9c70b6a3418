/*
 * Callback through which a location list reports the tapped name.
 */
package com.mob.app.kipaji.entry;

public interface LocationAdapterListener {
    void onItemSelected(String locationName);
}
