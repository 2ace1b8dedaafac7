package com.veldedor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

/**
 * Seven values of a week, day 1 to day 7: the server sends one object of these as the dates and
 * one as the order totals of the same days. A week built on the device also carries its date
 * range, the start at index 0 and the end at index 1.
 */
public class WeeklyDates {

    /**
     * The seven values are kept as the strings the server sends. Whether they hold dates or order
     * totals depends on which object of the response they were read into.
     */
    @SerializedName("date1")
    @Expose
    private String date1Value;

    @SerializedName("date2")
    @Expose
    private String date2Value;

    @SerializedName("date3")
    @Expose
    private String date3Value;

    @SerializedName("date4")
    @Expose
    private String date4Value;

    @SerializedName("date5")
    @Expose
    private String date5Value;

    @SerializedName("date6")
    @Expose
    private String date6Value;

    @SerializedName("date7")
    @Expose
    private String date7Value;

    /**
     * Not part of the JSON.
     */
    private transient ArrayList<Date> dateRange;

    public String getDate1Value() {
        return date1Value;
    }

    public String getDate2Value() {
        return date2Value;
    }

    public String getDate3Value() {
        return date3Value;
    }

    public String getDate4Value() {
        return date4Value;
    }

    public String getDate5Value() {
        return date5Value;
    }

    public String getDate6Value() {
        return date6Value;
    }

    public String getDate7Value() {
        return date7Value;
    }

    /**
     * Null for a week read from the server, because Gson skips transient fields and only
     * setDateRange fills this one.
     */
    public ArrayList<Date> getDateRange() {
        return dateRange;
    }

    /**
     * Keeps the list it is given, so later changes the caller makes to that list show up here.
     */
    public void setDateRange(ArrayList<Date> dateRange) {
        this.dateRange = dateRange;
    }
}
