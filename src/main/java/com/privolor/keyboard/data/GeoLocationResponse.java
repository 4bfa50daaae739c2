package com.privolor.keyboard.data;

/** Answer of the geo-location service (Gson model). */
public class GeoLocationResponse {
    public String status;
    public String country;
    public String countryCode;
}
