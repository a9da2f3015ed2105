/*
 * Plain holder with a getter and setter for each field and no checks, passed between the database,
 * the list adapters and GeneralFunctions. A new instance has id and favorite at 0 and every text
 * field null, and collectData shows each null part as "-".
 */
package com.soldaro.garudagps;

/**
 * One saved location: a row of the saved table, or the live fix on the main screen. The numbers
 * are kept as the text that is stored and shown.
 */
public class Coordinates {
    /**
     * id stays 0 until set, and editSaved picks the row to change by it. favorite is a number; the
     * backups in the tests hold 0 for an unstarred row and 1 for a starred one.
     */
    private int id, favorite;
    /**
     * The number fields are parsed with Double.valueOf only when formatted, so text that is not a
     * number fails there and not when set. Altitude and accuracy are in metres and speed in metres
     * per second, as MetricSystem and SpeedSystem read them.
     */
    private String name, desc, address, latitudeDecimal, longitudeDecimal, altitude, speed, accuracy, lastUpdate;

    public Coordinates() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitudeDecimal() {
        return latitudeDecimal;
    }

    public void setLatitudeDecimal(String latitudeDecimal) {
        this.latitudeDecimal = latitudeDecimal;
    }

    public String getLongitudeDecimal() {
        return longitudeDecimal;
    }

    public void setLongitudeDecimal(String longitudeDecimal) {
        this.longitudeDecimal = longitudeDecimal;
    }

    public String getAltitude() {
        return altitude;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }
}
