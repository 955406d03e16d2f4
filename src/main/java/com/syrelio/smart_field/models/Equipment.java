/*
 * Serializable value holder for one piece of equipment, linked to a task and a site by numeric ids
 * and carrying its identity, vendor, type and installation details. Every field has a plain getter
 * and setter with no checks, so any value, including null strings and zero ids, is stored as
 * given.
 */
package com.syrelio.smart_field.models;

import java.io.Serializable;

/**
 * Equipment installed at a task site, one row of EquipmentTable.
 */
public class Equipment implements Serializable {

    /**
     * The three ids are longs that default to 0 until set; nothing here treats 0 as invalid.
     */
    private long equipId;
    private long taskId;
    private long siteId;
    /**
     * The barcode is kept as text, so leading zeros and letters survive.
     */
    private String barcodeId;
    private String model;
    private String equipName;
    private String vendorName;
    /**
     * Stored as a number, so leading zeros and signs such as + cannot be kept.
     */
    private long vendorPhNo;
    private String type;
    private String sku;
    private double frequency;
    private String make;
    /**
     * Both times are plain longs; no unit or range is enforced here.
     */
    private long timeStamp;
    private long installedDate;
    private String remark;
    /**
     * Free text rather than a number, so units can be written inside the value.
     */
    private String capacity;

    /**
     * Leaves every field at its default; objects are filled in through the setters.
     */
    public Equipment() {
    }

    public long getEquipId() {
        return equipId;
    }

    public void setEquipId(long equipId) {
        this.equipId = equipId;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getSiteId() {
        return siteId;
    }

    public void setSiteId(long siteId) {
        this.siteId = siteId;
    }

    public String getBarcodeId() {
        return barcodeId;
    }

    public void setBarcodeId(String barcodeId) {
        this.barcodeId = barcodeId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getEquipName() {
        return equipName;
    }

    public void setEquipName(String equipName) {
        this.equipName = equipName;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public long getVendorPhNo() {
        return vendorPhNo;
    }

    public void setVendorPhNo(long vendorPhNo) {
        this.vendorPhNo = vendorPhNo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public double getFrequency() {
        return frequency;
    }

    public void setFrequency(double frequency) {
        // Any double is accepted, including negative values and NaN.
        this.frequency = frequency;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getInstalledDate() {
        return installedDate;
    }

    public void setInstalledDate(long installedDate) {
        this.installedDate = installedDate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }
}
