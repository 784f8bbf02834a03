// Stand-in for the Baidu Map SDK's UiSettings: keeps the gesture setting the app changes.
package com.baidu.mapapi.map;

public class UiSettings {

    private boolean mOverlookingGesturesEnabled = true;

    UiSettings() {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        mOverlookingGesturesEnabled = enabled;
    }

    public boolean isOverlookingGesturesEnabled() {
        return mOverlookingGesturesEnabled;
    }
}
