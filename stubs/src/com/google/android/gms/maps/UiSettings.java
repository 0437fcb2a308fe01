// Stand-in for Google Maps' UiSettings: only the member this project calls; nothing is drawn.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    /** Accepted; there are no controls. */
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
