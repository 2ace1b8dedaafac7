package com.veldedor.data.repository;

import android.graphics.Bitmap;

/**
 * In-memory values shared by the screens for as long as the process lives: the currency shown
 * with prices, the vehicle pin for the map and the request count. clear drops them all.
 */
public class AppRepository {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static AppRepository instance = new AppRepository();

    /**
     * Empty rather than null, both at start and after clear, so prefixing it to an amount adds
     * nothing.
     */
    private String currency = "";
    private String vehiclePin;
    private Bitmap vehiclePinBitmap;
    private int requestCount;

    private AppRepository() {
    }

    public static AppRepository getInstance() {
        return instance;
    }

    /**
     * Puts every field back to its starting value; the cached pin bitmap is dropped, not recycled.
     */
    public void clear() {
        currency = "";
        vehiclePin = null;
        vehiclePinBitmap = null;
        requestCount = 0;
    }

    /**
     * Prefixed to amounts as is; empty until an order or invoice has set it.
     */
    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * URL of the selected vehicle's map pin image.
     */
    public String getVehiclePin() {
        return vehiclePin;
    }

    public void setVehiclePin(String vehiclePin) {
        this.vehiclePin = vehiclePin;
    }

    public Bitmap getVehiclePinBitmap() {
        return vehiclePinBitmap;
    }

    public void setVehiclePinBitmap(Bitmap vehiclePinBitmap) {
        this.vehiclePinBitmap = vehiclePinBitmap;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }
}
