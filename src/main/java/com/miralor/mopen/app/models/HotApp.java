/*
 * Plain bean describing one promoted app: its name, description, rating, package name, offer name
 * and id, its icon, impression and tracking links, and price and ecpm as doubles. Field names are
 * snake_case, and each accessor keeps that spelling after the get or set prefix (getApp_name,
 * setApp_name). There is no logic beyond storing and returning values.
 */
package com.miralor.mopen.app.models;

public class HotApp {

    private String app_desc;
    private String app_name;
    /**
     * An int, so a fractional rating cannot be held here.
     */
    private int app_rate;
    /**
     * Kept as a double, like price, so decimal amounts are stored as binary floating point.
     */
    private double ecpm;
    private String icon_link;
    /**
     * A plain int with default 0, so an unset id cannot be told apart from an id of 0.
     */
    private int id;
    private String impression_link;
    private String offer_name;
    private String package_name;
    private double price;
    private String tracking_link;

    public String getApp_desc() {
        return app_desc;
    }

    public void setApp_desc(String app_desc) {
        this.app_desc = app_desc;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public int getApp_rate() {
        return app_rate;
    }

    public void setApp_rate(int app_rate) {
        this.app_rate = app_rate;
    }

    public double getEcpm() {
        return ecpm;
    }

    public void setEcpm(double ecpm) {
        this.ecpm = ecpm;
    }

    public String getIcon_link() {
        return icon_link;
    }

    public void setIcon_link(String icon_link) {
        this.icon_link = icon_link;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImpression_link() {
        return impression_link;
    }

    public void setImpression_link(String impression_link) {
        this.impression_link = impression_link;
    }

    public String getOffer_name() {
        return offer_name;
    }

    public void setOffer_name(String offer_name) {
        this.offer_name = offer_name;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getTracking_link() {
        return tracking_link;
    }

    public void setTracking_link(String tracking_link) {
        this.tracking_link = tracking_link;
    }
}
