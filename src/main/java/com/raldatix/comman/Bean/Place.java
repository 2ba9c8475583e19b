/*
 * Value holder for one place: latitude, longitude and formatted address. They are set only in the
 * constructor and have no setters. toString prints all three, for example Place{lat=1.5,
 * longe=2.0, formattendAddress='X'}.
 */
package com.raldatix.comman.Bean;

/**
 * A place from the geocoding answer.
 */
public class Place {

    private double lat;
    private double longe;
    private String formattendAddress;

    public Place(double lat, double longe, String formattendAddress) {
        this.lat = lat;
        this.longe = longe;
        this.formattendAddress = formattendAddress;
    }

    public double getLat() {
        return lat;
    }

    public double getLonge() {
        return longe;
    }

    public String getFormattendAddress() {
        return formattendAddress;
    }

    @Override
    public String toString() {
        return "Place{lat=" + lat + ", longe=" + longe + ", formattendAddress='" + formattendAddress + "'}";
    }
}
