package com.fentevo.bharatcourier.GpsTracker;

/**
 * The delivery list keeps a field of this type for the device's location; nothing in the app
 * reads a location from it yet, so it holds no members.
 */
public class GPSTracker {
}
