package com.elvirio.library.entity;

import android.os.Parcel;

/**
 * Where a user is. The field names are the JSON keys of the user and of the location upload. The
 * acquire time, user agent and ip are kept only when a BasicInfo is built from them.
 */
public class LocationInfo extends BaseInfo {

    private String stateName;
    private String cityName;
    private String countryName;
    private double longitude;
    private double latitude;
    private String acquireTime;
    private String userAgent;
    private String ip;

    public LocationInfo() {
    }

    public LocationInfo(String stateName, String cityName, String countryName, double longitude, double latitude) {
        this.stateName = stateName;
        this.cityName = cityName;
        this.countryName = countryName;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * The coordinates come first here so this form cannot be taken for the state, city, country
     * one above.
     */
    protected LocationInfo(double latitude, double longitude, String acquireTime, String userAgent, String ip) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.acquireTime = acquireTime;
        this.userAgent = userAgent;
        this.ip = ip;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public String toString() {
        return countryName + ", " + stateName + ", " + cityName + " (" + latitude + ", " + longitude + ")";
    }

    /**
     * Reads in the order writeToParcel writes, after the BaseInfo fields.
     */
    protected LocationInfo(Parcel in) {
        super(in);
        stateName = in.readString();
        cityName = in.readString();
        countryName = in.readString();
        longitude = in.readDouble();
        latitude = in.readDouble();
        acquireTime = in.readString();
        userAgent = in.readString();
        ip = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(stateName);
        dest.writeString(cityName);
        dest.writeString(countryName);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeString(acquireTime);
        dest.writeString(userAgent);
        dest.writeString(ip);
    }
}
