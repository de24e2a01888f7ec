package com.evrevo.backup;

/**
 * One row of the contacts Data table, with the columns ContactDataHelper reads as strings.
 */
class ContactDataItem {
    public String data1;
    public String data2;
    public String data3;
    public String data4;
    public String data5;
    public String data6;
    public String data7;
    public String data8;
    public String data9;
    public String data10;
    public String data15;
    public String isPrimary;
    public String isSuperPrimary;
}
