/*
 * Defines the OrmLite row for table Bins: a required RFID string with integer material and binSize
 * values, optional account, date and serial number, coordinates, and two boolean flags.
 */
package com.ixdarix.binscanner.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "Bins")
public class Bin {
    /**
     * These strings are the flag columns' names, so queries can filter on uploaded or exported by
     * the same names the annotations use.
     */
    public static final String UPLOADED = "uploaded";
    public static final String EXPORTED = "exported";
    @DatabaseField(canBeNull = false)
    public String rfid;
    @DatabaseField(canBeNull = false)
    public int material;
    /**
     * OrmLite fills id on insert, so a new object keeps Java's default 0 until it is created.
     */
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField(canBeNull = false)
    public int binSize;
    @DatabaseField
    public String account;
    @DatabaseField(dataType = DataType.DATE)
    public Date date;
    @DatabaseField
    public String serialNumber;
    @DatabaseField(columnName = Bin.UPLOADED)
    public boolean uploaded;
    @DatabaseField(columnName = Bin.EXPORTED)
    public boolean exported;
    @DatabaseField
    public double latitude;
    @DatabaseField
    public double longitude;
}
