package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Maps SDK's map. Nothing is drawn: the map keeps the markers, polylines, camera,
 * padding and the camera-idle, loaded and info-window listeners it is given. The camera is a
 * web-mercator view (the world is 256 * 2^zoom px wide) of the map view's size less the padding
 * (1080x1920 while the view has no size), and the visible region is computed from it. Callbacks
 * come posted on the main looper: onMapLoaded once after a loaded callback is set, onCameraIdle
 * after every camera move.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private static final int FALLBACK_WIDTH = 1080;
    private static final int FALLBACK_HEIGHT = 1920;
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;
    /** World width in px at zoom 0. */
    private static final double WORLD = 256;

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Set<Marker> markers = new LinkedHashSet<>();
    private final Set<Polyline> polylines = new LinkedHashSet<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    private final int[] padding = new int[4];
    private OnMapLoadedCallback onMapLoadedCallback;
    private OnCameraIdleListener onCameraIdleListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;

    GoogleMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, markers);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, polylines);
    }

    public void clear() {
        for (Marker marker : new ArrayList<>(markers)) {
            marker.remove();
        }
        polylines.clear();
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (callback != null) {
            handler.post(() -> {
                if (onMapLoadedCallback == callback) {
                    onMapLoadedCallback = null;
                    callback.onMapLoaded();
                }
            });
        }
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            int[] size = viewportSize();
            double width = Math.max(1, size[0] - 2 * update.padding);
            double height = Math.max(1, size[1] - 2 * update.padding);
            double west = x(update.bounds.southwest.longitude);
            double dx = x(update.bounds.northeast.longitude) - west;
            if (dx < 0) {
                dx += WORLD;
            }
            double south = y(update.bounds.southwest.latitude);
            double north = y(update.bounds.northeast.latitude);
            double scale = Math.min(dx > 0 ? width / dx : Double.MAX_VALUE, south > north ? height / (south - north) : Double.MAX_VALUE);
            zoom = clampZoom((float) (Math.log(scale) / Math.log(2)));
            target = new LatLng(latitude((south + north) / 2), longitude(west + dx / 2));
        } else {
            target = update.target;
            zoom = clampZoom(update.zoom);
        }
        handler.post(() -> {
            if (onCameraIdleListener != null) {
                onCameraIdleListener.onCameraIdle();
            }
        });
    }

    /** Moves at once, like moveCamera; there is no animation to watch. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Nothing is drawn, so the map type changes nothing here. */
    public void setMapType(int type) {
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    /** There is no my-location layer to show. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public Projection getProjection() {
        int[] size = viewportSize();
        double scale = Math.pow(2, zoom);
        double halfWidth = Math.min(size[0] / scale / 2, WORLD / 2 - 1e-6);
        double halfHeight = size[1] / scale / 2;
        double cx = x(target.longitude);
        double cy = y(target.latitude);
        LatLng nearLeft = new LatLng(latitude(Math.min(WORLD, cy + halfHeight)), longitude(cx - halfWidth));
        LatLng farRight = new LatLng(latitude(Math.max(0, cy - halfHeight)), longitude(cx + halfWidth));
        return new Projection(new VisibleRegion(nearLeft, farRight, new LatLngBounds(nearLeft, farRight)));
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    /** Nothing is drawn, so nobody taps the map or a marker on it: these listeners are never called. */
    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /** The markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** The polylines on the map, oldest first. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public OnInfoWindowClickListener getOnInfoWindowClickListener() {
        return onInfoWindowClickListener;
    }

    /** Width and height in px inside the padding. */
    private int[] viewportSize() {
        int width = view.getWidth() > 0 ? view.getWidth() : FALLBACK_WIDTH;
        int height = view.getHeight() > 0 ? view.getHeight() : FALLBACK_HEIGHT;
        return new int[]{Math.max(1, width - padding[0] - padding[2]), Math.max(1, height - padding[1] - padding[3])};
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360 * WORLD;
    }

    private static double y(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * WORLD;
    }

    private static double longitude(double x) {
        return x / WORLD * 360 - 180;
    }

    private static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / WORLD))));
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }
}
