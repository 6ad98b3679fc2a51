package com.google.android.gms.vision;

/**
 * Stand-in for Play services vision's per-item tracker; MultiProcessor calls these, subclasses
 * override what they need.
 */
public class Tracker<T> {

    /** A new item came into view under this id (followed by onUpdate). */
    public void onNewItem(int id, T item) {
    }

    /** The item is in the latest frame. */
    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    /** The item is not in the latest frame, but may come back. */
    public void onMissing(Detector.Detections<T> detections) {
    }

    /** The item is gone; the tracker is not used again. */
    public void onDone() {
    }
}
