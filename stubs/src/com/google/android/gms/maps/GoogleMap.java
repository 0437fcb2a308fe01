// Stand-in for Google Maps' GoogleMap: only the members this project calls; it keeps markers and camera moves and draws nothing.
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final List<Marker> markers = new ArrayList<>();
    private OnMyLocationButtonClickListener myLocationButtonListener;
    private final UiSettings uiSettings = new UiSettings();
    private LatLng cameraTarget;
    private float cameraZoom;

    GoogleMap() {
    }

    /** Accepted; nothing is drawn. */
    public void setMapType(int type) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Accepted; there is no location layer. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        apply(update);
    }

    public void animateCamera(CameraUpdate update) {
        apply(update);
    }

    private void apply(CameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (update.zoom != null) {
            cameraZoom = update.zoom;
        }
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
    }

    /** There is nothing to load: the callback runs at once. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) {
            callback.onMapLoaded();
        }
    }

    /** Kept; nothing presses the button but a test, through clickMyLocationButton. */
    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonListener = listener;
    }

    /** For tests: presses the My Location button (calls the listener set, if any). */
    public boolean clickMyLocationButton() {
        return myLocationButtonListener != null && myLocationButtonListener.onMyLocationButtonClick();
    }

    /** There is no location layer: always null. */
    public Location getMyLocation() {
        return null;
    }

    /** For tests: the markers on the map, in the order added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** For tests: the target of the last camera move that set one, or null. */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    /** For tests: the zoom of the last camera move that set one (0 before any). */
    public float getCameraZoom() {
        return cameraZoom;
    }
}
