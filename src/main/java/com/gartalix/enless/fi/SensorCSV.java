/*
 * Carries one row of the sensor table as seventeen String fields, so text such as "NA" or an empty
 * status passes through import and export without conversion. GUI.csvArrayList holds these rows in
 * list order. SensorType counts them by device type and status, and CsvTest rebuilds comma lines
 * from the getters in the field order below.
 */
package com.gartalix.enless.fi;

/**
 * One row of the sensor CSV, every column kept as text.
 */
public class SensorCSV {

    /**
     * Not unique per row: one device can span several rows, as the TX ENERGY device in the test
     * fixture spans eleven, and the counts treat such rows as one ID.
     */
    private String deviceID;
    private String deviceType;
    /**
     * Periodicity and retry count stay text like every other column; the tests see "5" and "0"
     * here for a newly added row.
     */
    private String periodicity;
    private String retryCount;
    private String pulseCount1;
    private String pulseCount2;
    /**
     * The Modbus settings from here to the register count are filled only on TX ENERGY register
     * rows; other rows, and the first row of each energy device, hold "NA".
     */
    private String txEnergySlaveID;
    private String baudRate;
    private String parity;
    private String stopBits;
    private String dataBits;
    private String txEnergyRegisterNo;
    private String txEnergyRegisterCount;
    /**
     * The three receiver columns are filled on RX MODBUS rows, where the receiver table's ID
     * column lands in rxModbusID, and hold "NA" elsewhere.
     */
    private String rxModbusID;
    private String rxModbusFirstRegister;
    private String rxModbusFirstTxEnergyRegister;
    /**
     * Install status, empty when there is none; getConfiguredCount calls contains("OK") on it, so
     * any row it reads needs non-null text here.
     */
    private String lastConfigured;

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getPeriodicity() {
        return periodicity;
    }

    public void setPeriodicity(String periodicity) {
        this.periodicity = periodicity;
    }

    public String getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(String retryCount) {
        this.retryCount = retryCount;
    }

    public String getPulseCount1() {
        return pulseCount1;
    }

    public void setPulseCount1(String pulseCount1) {
        this.pulseCount1 = pulseCount1;
    }

    public String getPulseCount2() {
        return pulseCount2;
    }

    public void setPulseCount2(String pulseCount2) {
        this.pulseCount2 = pulseCount2;
    }

    public String getTxEnergySlaveID() {
        return txEnergySlaveID;
    }

    public void setTxEnergySlaveID(String txEnergySlaveID) {
        this.txEnergySlaveID = txEnergySlaveID;
    }

    public String getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(String baudRate) {
        this.baudRate = baudRate;
    }

    public String getParity() {
        return parity;
    }

    public void setParity(String parity) {
        this.parity = parity;
    }

    public String getStopBits() {
        return stopBits;
    }

    public void setStopBits(String stopBits) {
        this.stopBits = stopBits;
    }

    public String getDataBits() {
        return dataBits;
    }

    public void setDataBits(String dataBits) {
        this.dataBits = dataBits;
    }

    public String getTxEnergyRegisterNo() {
        return txEnergyRegisterNo;
    }

    public void setTxEnergyRegisterNo(String txEnergyRegisterNo) {
        this.txEnergyRegisterNo = txEnergyRegisterNo;
    }

    public String getTxEnergyRegisterCount() {
        return txEnergyRegisterCount;
    }

    public void setTxEnergyRegisterCount(String txEnergyRegisterCount) {
        this.txEnergyRegisterCount = txEnergyRegisterCount;
    }

    public String getRxModbusID() {
        return rxModbusID;
    }

    public void setRxModbusID(String rxModbusID) {
        this.rxModbusID = rxModbusID;
    }

    public String getRxModbusFirstRegister() {
        return rxModbusFirstRegister;
    }

    public void setRxModbusFirstRegister(String rxModbusFirstRegister) {
        this.rxModbusFirstRegister = rxModbusFirstRegister;
    }

    public String getRxModbusFirstTxEnergyRegister() {
        return rxModbusFirstTxEnergyRegister;
    }

    public void setRxModbusFirstTxEnergyRegister(String rxModbusFirstTxEnergyRegister) {
        this.rxModbusFirstTxEnergyRegister = rxModbusFirstTxEnergyRegister;
    }

    public String getLastConfigured() {
        return lastConfigured;
    }

    public void setLastConfigured(String lastConfigured) {
        this.lastConfigured = lastConfigured;
    }
}
