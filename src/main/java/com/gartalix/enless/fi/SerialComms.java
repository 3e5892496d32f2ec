/*
 * Runs install and monitoring traffic for a wireless sensor receiver on one serial port.
 * SerialPortReader reads each burst of bytes as hex strings. processSerialData then steps a
 * radio-module setup handshake, handles firmware-version frames, answers install frames from
 * GUI.csvArrayList rows while GUI.configMode is set, or decodes sensor readings into the GUI
 * tables and data log. Install and RSSI replies are copied into the shared completePacketAsList
 * and resent by serialPortWriteTimer once a second, up to five times, until an install success
 * stops it or a failure is reported. The same device can instead be reopened as a Modbus RTU
 * master to read holding registers.
 */
package com.gartalix.enless.fi;

import com.google.common.base.Charsets;
import com.google.common.io.BaseEncoding;
import com.google.common.io.Files;
import com.google.common.primitives.Ints;
import com.intelligt.modbus.jlibmodbus.Modbus;
import com.intelligt.modbus.jlibmodbus.master.ModbusMaster;
import com.intelligt.modbus.jlibmodbus.master.ModbusMasterFactory;
import com.intelligt.modbus.jlibmodbus.exception.ModbusIOException;
import com.intelligt.modbus.jlibmodbus.exception.ModbusNumberException;
import com.intelligt.modbus.jlibmodbus.exception.ModbusProtocolException;
import com.intelligt.modbus.jlibmodbus.serial.SerialParameters;
import com.intelligt.modbus.jlibmodbus.serial.SerialPort.BaudRate;
import com.intelligt.modbus.jlibmodbus.serial.SerialPort.Parity;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SerialComms {

    /**
     * Device type codes, compared with the element at deviceTypeByte of a received frame and used
     * by sendInstallResponse to pick a payload. getDeviceType turns the same numbers into display
     * labels and also labels 6, which has no constant here. They are static but not final, so
     * changing one at runtime changes what every instance matches.
     */
    public static int TEMPERATURE_TX = 1;
    public static int TEMP_HUM_TX = 2;
    public static int PT100_TEMP_TX = 3;
    public static int PULSE_TX = 4;
    public static int ENERGY_METER_TX = 5;
    public static int RECEIVER = 7; 
    public static int CONTACT_TX = 35;
    public static int CO2_TX = 36;
    public static int ANALOG_4_20MA_TX = 37;
    public static int ANALOG_0_5V_TX = 38;
    public static int ANALOG_0_10V_TX = 39;


    final static Logger logger = LogManager.getLogger(SerialComms.class.getName());
    /**
     * Port opened by the constructor. The timer's resends, the module handshake and the firmware
     * upload all write through it, while SerialPortReader reads from it on the jSSC event thread.
     */
    SerialPort serialPort;

    /**
     * Device name kept from the constructor so closeConnection can report it and
     * openModbusSerialPort can reopen the same device for Modbus.
     */
    String portIdentifier = "";

    /**
     * Static, so each new SerialComms replaces the timer that the send methods restart. Every tick
     * resends completePacketAsList, and restart() in a send method makes the first write come one
     * second after the packet is queued.
     */
    public static Timer serialPortWriteTimer;

    /**
     * Each length byte equals the number of bytes that follow it: the 9-byte frameHeader
     * plus the payload. For example 0x16 = 22 = 9 + 13 bytes of installResponse, 0x1E = 30 = 9 +
     * 21 for the pulse payload, and 0x11 = 17 = 9 + 8 for the RSSI payload. A payload that changes
     * size needs its length byte changed too.
     */
    static int[] installLength = {0x16};         // Frame Length
    /**
     * 0x17 = 23 = 9 header bytes + the 14 entries of installResponseAnalogTx.
     */
    static int[] installLengthPulseTx = {0x1E};         // Frame Length
    static int[] installLengthAnalogTx = {0x17};         // Frame Length
    /**
     * 0x20 = 32 = 9 + the 23 entries of installResponseEnergyTx1. The follow-up frame uses 0x1C =
     * 28 = 9 + the 19 entries of installResponseEnergyTx2.
     */
    static int[] installLengthEnergyTx1 = {0x20};         // Frame Length
    static int[] installLengthEnergyTx2 = {0x1C};         // Frame Length
    static int[] installRSSILength = {0x11};         // RSSI Frame Length
    static int[] calLength = {0x16};         // Cal Frame Length
    static int[] calPassLength = {0x14};         // Cal Pass Frame Length
    /**
     * Nine fixed values placed between the length byte and the payload of the install and RSSI
     * replies; the receiver packet does not use them. The length bytes above count these nine.
     */
    static int[] frameHeader = {0x7A, 0x00, 0x00, 0x00, 0x00, 0x2F, 0x2F, 0x0F, 0x7F};
    static int[] cField = {0x44};
    static int[] mField = {0xAE, 0x0C};
    static int[] deviceTypeAndVersion = {0x01, 0x07};

    /**
     * Payload for temperature, humidity, PT100, contact and CO2 transmitters. setInstallResponse
     * overwrites all 13 entries before each send, so the array holds whatever the last install put
     * in it.
     */
    static int[] installResponse = {0x11, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00}; // MType, DeviceType, Packet No, Device ID, TX Interval, Retry Count, UART Settings, Modbus Slave ID, Modbus Register
    static int[] installResponsePulseTx = {0x11, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    static int[] installResponseAnalogTx = {0x11, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    /**
     * Zero-filled here; setInstallResponseEnergyTx1 sets all 23 entries, 0 to 22, before the first
     * energy meter frame.
     */
    static int[] installResponseEnergyTx1 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * setInstallResponseEnergyTx2 sets all 19 entries for each follow-up frame.
     */
    static int[] installResponseEnergyTx2 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * RSSI reply payload, rebuilt by sendRSSIResponse: message type, device type, frameCount, the
     * four address bytes and the raw RSSI byte.
     */
    static int[] installRSSIResponse = {0x15, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    static int[] calibrationStart = {0x0B};
    static int[] calibrate = {0x0C};
    static int[] calibrationStatus = {0x0F};
    static int[] calibrationSuccessful = {0x01};
    static int[] calibrationFailed = {0x00};
    static int[] hiCalPointMtype = {0x01};
    static int[] loCalPointMtype = {0x02};
    static int[] hiTempTestPointMtype = {0x03};
    static int[] loTempTestPointMtype = {0x04};

    /**
     * One-element holder for the device type of the frame being handled, written by each install
     * and reading branch before use. It is static, so all instances share it, and the method
     * parameters named deviceType hide it inside the builder methods.
     */
    static int[] deviceType = {0};
    static int[] EOP = {0xFF};//End of Packet CI frame
    
    /**
     * Message IDs as two-digit hex text, matched case-insensitively against element messageIDByte
     * of a received frame: request, acknowledgement, RSSI and success, in the order an install
     * exchange runs.
     */
    String installRequest = "10";
    String installAck = "12";
    String installRSSI = "14";
    String installSuccess = "16";

    String hiCalPointMtypeString = "01";
    String loCalPointMtypeString = "02";
    String hiTempTestPointMtypeString = "03";
    String loTempTestPointMtypeString = "04";

    /**
     * Positions in the received hex-string list: element 20 carries the message ID and element 21
     * the device type.
     */
    int messageIDByte = 20;
    int deviceTypeByte = 21;
    int calMessageTypeByte = 22;

    /**
     * Ticks of serialPortWriteTimer since the current packet was queued. copyIntArrayToList sets
     * it back to 0, so each new packet gets the full five writes before the timeout branch runs.
     */
    static int serialPortWriteRetryCount = 0;

    /**
     * Packet the timer resends. The constructor seeds it with one element because
     * copyIntArrayToList refills it only when it is non-empty. Each queued packet has at least one
     * element, so it stays non-empty after that.
     */
    static ArrayList<Integer> completePacketAsList;

    /**
     * When true at construction, the constructor writes the first handshake byte and
     * processSerialData routes all incoming data to the module handshake instead of frame parsing.
     * The last handshake step sets it back to false.
     */
    static boolean configureRCModule = false;

    /**
     * Handshake step, 1 to 5. processSerialData advances it as each expected reply arrives and
     * sets it back to 1 when the handshake ends.
     */
    static int configCommandNo = 1;
    static int calibrationCommandNo = 1;
    /**
     * Scratch buffer for the decoded transmitter address, shared by all reply builders. It has
     * four slots, so an address must decode to at most four bytes. Values above 0x7F land here
     * negative because Java bytes are signed, e.g. 0xA0 becomes -96.
     */
    private int[] addressIntArray = {0, 0, 0, 0};

    /**
     * Read by the timer's timeout branch: when calibrationJustCompleted is true and
     * calibrationInProgress is false, the failure message and FAIL status are skipped.
     */
    private boolean calibrationInProgress = false;
    private boolean calibrationJustCompleted = false;
    /**
     * Lets the install success branch run its status updates once per exchange. Each install RSSI
     * frame sets it and the first success frame clears it, so repeated success frames change
     * nothing.
     */
    private boolean doOnce = true;
    /**
     * Acknowledgements counted from an energy meter during one install; 0 selects the first frame
     * in sendInstallResponse. Install success and timeout set it back to 0.
     */
    private int txEnergyAckCount = 0;
    /**
     * Number of frames the energy meter gets, taken from getNumberOfEMTSlaves when the first frame
     * goes out. When txEnergyAckCount reaches it, the RSSI reply follows.
     */
    private int numberOfEMTSlaves = 1;
    /**
     * Address last passed to updateLastConfigured; the timer uses it to mark that sensor FAIL
     * after the fifth unanswered write.
     */
    private String addressForUpdatingLastConfiguredTime = "";

    /**
     * Gate for the firmware-upgrade prompt. It is cleared when the prompt opens and set again by
     * fwUpgradeTimer five seconds after an upgrade result is shown, so a burst of version frames
     * raises one prompt.
     */
    private boolean fwVersionMessageRcvd = true;
    /**
     * Set once a firmware file has been chosen and sending begins. While true, the next version
     * frame mentioning RXD or RPT is treated as the upgrade result, and that frame clears it.
     */
    private boolean fwUpgradeConfirmed = false;



    /**
     * Creates the resend timer before opening the port, so replies queued by the first listener
     * events find a timer to restart. Parity letters map to jSSC codes: N to 0, O to 1 and E to 2.
     * Any other letter falls back to 0.
     */
    public SerialComms(String portId, int baudRate, int bits, String parity, int stopBits) {

        fwVersionMessageRcvd = true;
        completePacketAsList = new ArrayList<>();
        completePacketAsList.add(0xFF);


        // Each tick writes the queued packet and counts the attempt. Trace for a fresh packet: the
        // ticks at about 1 to 5 s after queuing write it with counts 0 to 4, and the count reaches
        // 5. The tick near 6 s then takes the else branch, reports the failure and stops the
        // timer.
        serialPortWriteTimer = new Timer(1000, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                try {

                    // Pauses 53 ms before each write. The tick runs on the Swing event thread, so
                    // the interface is blocked for that time.
                    Thread.sleep(53);
                } catch (InterruptedException ex) {
                    SerialComms.logger.error(ex.getMessage());
                }

                if (serialPortWriteRetryCount < 5) {
                    logger.debug("serialPortWriteTimer Timer");

                    if (!completePacketAsList.isEmpty()) {
                        serialPortWrite(completePacketAsList);
                    }

                    serialPortWriteRetryCount++;
                } else {

                    if (calibrationJustCompleted && !calibrationInProgress) {
                        logger.debug("No error to display!");
                    } else {
                        // Reports the failure against the last address given to
                        // updateLastConfigured and resets frameCount and txEnergyAckCount, so the
                        // next install starts from zero.
                        showTimeOutError(addressForUpdatingLastConfiguredTime);
                    }

                    serialPortWriteTimer.stop();
                    serialPortWriteRetryCount = 0;
                }

            }
        });

        // The first tick comes one second after start or restart, the same as the period.
        serialPortWriteTimer.setInitialDelay(1000);
        serialPortWriteTimer.setRepeats(true);

        

        portIdentifier = portId;
        int parityInteger = 0;
        if (parity.equalsIgnoreCase("N")) {
            parityInteger = 0;
        }
        if (parity.equalsIgnoreCase("E")) {
            parityInteger = 2;
        }
        if (parity.equalsIgnoreCase("O")) {
            parityInteger = 1;
        }

        // Open, parameter and listener errors are logged and shown in place of the connected
        // message. The object is still built, and GUI checks whether the port opened.
        serialPort = new SerialPort(portId);
        try {
            serialPort.openPort();
            serialPort.setParams(baudRate, bits, stopBits, parityInteger);
            serialPort.addEventListener(new SerialPortReader());
            // The listener is added before this first handshake byte is written, so the module's
            // reply reaches processSerialData.
            if (configureRCModule) {
                configureRadioCraftsModule();
            }
        } catch (SerialPortException ex) {
            logger.error(ex.getMessage(), ex);
            logAndDisplayInfoStatus(ex.getMessage());
        }
        // Reached after a failed open too; the connected message appears only if the port is
        // actually open.
        if (serialPort.isOpened()) {
            logAndDisplayInfoStatus(Language.serialPortConnectedLogText + " " + portId + "@" + baudRate);
        }
    }

    /**
     * Closes the port only if it is open, so repeat calls and calls after a failed open do
     * nothing. openModbusSerialPort and the Modbus read error path both call it.
     */
    public void closeConnection() {

        if (serialPort.isOpened()) {
            try {
                serialPort.closePort();
                logAndDisplayInfoStatus(Language.disconnectedFromLogText + " " + portIdentifier);

            } catch (SerialPortException ex) {
                logger.error(ex.getMessage(), ex);
            }
        }

    }

    /**
     * Expects openModbusSerialPort to have run, because modbusMaster is assigned only there. A
     * disconnect error is only logged, and the final connection state is logged either way.
     */
    public void closeModbusSerialPort() {
        if (modbusMaster.isConnected()) {
            try {
                logger.debug("disconnecting modbus connection...");
                modbusMaster.disconnect();
            } catch (ModbusIOException ex) {
                logger.error(ex.getMessage(), ex);
            }
        }
        logger.debug("modbusMaster.isConnected():" + modbusMaster.isConnected());
    }
    ModbusMaster modbusMaster;
    SerialParameters sp;

    /**
     * Hands the device from jSSC to jlibmodbus: the jSSC port is closed first so the Modbus master
     * can open the same device name. Baud rates other than the six listed fall back to 19200, e.g.
     * 2400 gives 19200. Parity text other than None, Even or Odd gives NONE. A failed connect is
     * only logged, which leaves modbusMaster created but unconnected.
     */
    public void openModbusSerialPort(int baudRateRxReceiver, int databitsRxReceiver, int stopbitsRxReceiver, String parityRxReceiver) {
        Modbus.setLogLevel(Modbus.LogLevel.LEVEL_DEBUG);
        logger.debug("baudRateRxReceiver:" + baudRateRxReceiver + " databitsRxReceiver:" + databitsRxReceiver + " stopbitsRxReceiver:" + stopbitsRxReceiver + " parityRxReceiver:" + parityRxReceiver);

        try {
            closeConnection();

            sp = new SerialParameters();
            sp.setDevice(portIdentifier);

            com.intelligt.modbus.jlibmodbus.serial.SerialPort.BaudRate baudrateModbus = BaudRate.BAUD_RATE_19200;

            if (baudRateRxReceiver == 4800) {
                baudrateModbus = BaudRate.BAUD_RATE_4800;
            }
            if (baudRateRxReceiver == 9600) {
                baudrateModbus = BaudRate.BAUD_RATE_9600;
            }
            if (baudRateRxReceiver == 19200) {
                baudrateModbus = BaudRate.BAUD_RATE_19200;
            }
            if (baudRateRxReceiver == 38400) {
                baudrateModbus = BaudRate.BAUD_RATE_38400;
            }
            if (baudRateRxReceiver == 57600) {
                baudrateModbus = BaudRate.BAUD_RATE_57600;
            }
            if (baudRateRxReceiver == 115200) {
                baudrateModbus = BaudRate.BAUD_RATE_115200;
            }

            Parity parityModbus = Parity.NONE;
            if (parityRxReceiver.equalsIgnoreCase("None")) {
                parityModbus = Parity.NONE;
            }
            if (parityRxReceiver.equalsIgnoreCase("Even")) {
                parityModbus = Parity.EVEN;
            }
            if (parityRxReceiver.equalsIgnoreCase("Odd")) {
                parityModbus = Parity.ODD;
            }

            sp.setBaudRate(baudrateModbus);
            sp.setDataBits(databitsRxReceiver);
            sp.setParity(parityModbus);
            sp.setStopBits(stopbitsRxReceiver);

            modbusMaster = ModbusMasterFactory.createModbusMasterRTU(sp);
            try {
                modbusMaster.connect();
            } catch (ModbusIOException ex) {
                logger.error(ex.getMessage(), ex);
            }
        } catch (com.intelligt.modbus.jlibmodbus.serial.SerialPortException ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    /**
     * Reads quantity registers from the given slave, starting at offset. Protocol and number
     * errors are logged and give null. An I/O error shows a dialog, closes both the Modbus and
     * jSSC sides and returns {0, 0, 0} whatever was asked for, e.g. a request for 10 registers
     * still yields three zeros.
     */
    public int[] readHoldingRegisters(int slaveId, int offset, int quantity) {
        logger.debug("slaveId:" + slaveId + " offset:" + offset + " quantity:" + quantity);
        int[] registerValues = null;
        try {
            registerValues = modbusMaster.readHoldingRegisters(slaveId, offset, quantity);
        } catch (ModbusProtocolException ex) {
            logger.error(ex.getMessage(), ex);
        } catch (ModbusNumberException ex) {
            logger.error(ex.getMessage(), ex);
        } catch (ModbusIOException ex) {
            logger.error(ex.getMessage(), ex);
            JOptionPane.showMessageDialog(Login.gui, Language.noResponseFromModbusRxText, "!", JOptionPane.ERROR_MESSAGE);
            closeModbusSerialPort();
            closeConnection();
            return new int[]{0, 0, 0};
        }
        return registerValues;
    }

    /**
     * Timeout path for an install: resets frameCount and txEnergyAckCount, logs the failure text,
     * and stamps the address FAIL in the CSV rows and the status table.
     */
    private void showTimeOutError(String address) {
        frameCount = 0;
        txEnergyAckCount = 0;

        logAndDisplayInfoStatus(Language.installFailLogText);
        updateLastConfigured(address, "FAIL");
    }

    /**
     * Chooses the payload by device type, fills it from the CSV rows for the address and queues
     * the whole frame for the timer; nothing is written here. A type in no group, such as 6,
     * queues nothing and leaves the timer as it is. A temperature frame is 1 length byte + 9
     * header values + 13 payload values = 23 values.
     */
    public void sendInstallResponse(int deviceType, String address) {
        logger.debug("INSTALL response: " + address);

        //send install response using data from CSV
        if (deviceType == TEMPERATURE_TX || deviceType == TEMP_HUM_TX || deviceType == PT100_TEMP_TX || deviceType == CONTACT_TX || deviceType == CO2_TX) {
            setInstallResponse(deviceType, address);
            int[] completePacket = Ints.concat(installLength, frameHeader, installResponse);
            copyIntArrayToList(completePacket);
            serialPortWriteTimer.restart();
        }

        if (deviceType == PULSE_TX) {
            setInstallResponsePulseTx(deviceType, address);
            int[] completePacket = Ints.concat(installLengthPulseTx, frameHeader, installResponsePulseTx);
            copyIntArrayToList(completePacket);
            serialPortWriteTimer.restart();
        }

        if (deviceType == ANALOG_4_20MA_TX || deviceType == ANALOG_0_5V_TX || deviceType == ANALOG_0_10V_TX) {
            setInstallResponseAnalogTx(deviceType, address);
            int[] completePacket = Ints.concat(installLengthAnalogTx, frameHeader, installResponseAnalogTx);
            copyIntArrayToList(completePacket);
            serialPortWriteTimer.restart();
        }

        // Energy meter installs span several frames. With txEnergyAckCount at 0, the first frame is
        // sent and the slave count recomputed. Each later call, made after an acknowledgement has
        // raised txEnergyAckCount, sends the next settings frame.
        if (deviceType == ENERGY_METER_TX) {

            if (txEnergyAckCount == 0) {
                // Counted again at each install, so CSV edits made between installs take effect.
                // The first frame carries this number in its third payload value.
                numberOfEMTSlaves = getNumberOfEMTSlaves(address);

                setInstallResponseEnergyTx1(deviceType, address, numberOfEMTSlaves);
                int[] completePacket = Ints.concat(installLengthEnergyTx1, frameHeader, installResponseEnergyTx1);
                copyIntArrayToList(completePacket);
                serialPortWriteTimer.restart();
            } else {
                logger.trace("ENERGY_METER_TX setInstallResponseEnergyTx2");
                setInstallResponseEnergyTx2(deviceType, address, numberOfEMTSlaves);
                int[] completePacket2 = Ints.concat(installLengthEnergyTx2, frameHeader, installResponseEnergyTx2);
                copyIntArrayToList(completePacket2);
                serialPortWriteTimer.restart();
            }
        }

        // The receiver packet is complete on its own, with its own leading byte and length, so no
        // length byte or frameHeader is added.
        if (deviceType == RECEIVER) {
            int[] completePacket = getTxAddressesForModbusRx();
            copyIntArrayToList(completePacket);
            serialPortWriteTimer.restart();
        }

    }
    
    /**
     * Message number in energy meter frames: 0 in the first frame, then 1, 2 and so on in the
     * follow-ups. It also selects which CSV row for the address supplies a follow-up's Modbus
     * settings.
     */
    int txEnergyMessageNo = 0;

    /**
     * Fills the first energy meter frame. It holds the device type, the count from
     * getNumberOfEMTSlaves, the address, the interval and retry count, and the receiver address
     * reversed. Then come the two starting pulse counts, most significant byte first, and slave
     * address 1. Example: a receiver ID of 01020304 decodes to {1, 2, 3, 4} and is written 4, 3,
     * 2, 1.
     */
    public void setInstallResponseEnergyTx1(int deviceType, String address, int noOfSlavesToConfigure) {
        txEnergyMessageNo = 0;
        logger.debug("setInstallResponsePulseTx: " + address);

        int[] pulseIntArray = getInitialPulseCount(address);

//        convert address to byte array
        byte[] addressByteArray = BaseEncoding.base16().decode(address);

//        convert byte array to int
        for (int i = 0; i < addressByteArray.length; i++) {
            addressIntArray[i] = addressByteArray[i];
        }

        installResponseEnergyTx1[0] = 0x11; //MType
        installResponseEnergyTx1[1] = deviceType;
        installResponseEnergyTx1[2] = noOfSlavesToConfigure;
        installResponseEnergyTx1[3] = addressIntArray[0];
        installResponseEnergyTx1[4] = addressIntArray[1];
        installResponseEnergyTx1[5] = addressIntArray[2];
        installResponseEnergyTx1[6] = addressIntArray[3];
        installResponseEnergyTx1[7] = txEnergyMessageNo;
        installResponseEnergyTx1[8] = getTxInterval(address);
        installResponseEnergyTx1[9] = getRetryCount(address);

        // Indexes 0 to 3 are read below, so the receiver ID must decode to at least four bytes.
        byte[] receiverAddress = getReceiverAddressFromCSVArrayList();
        installResponseEnergyTx1[10] = receiverAddress[3]; //Receiver address
        installResponseEnergyTx1[11] = receiverAddress[2];
        installResponseEnergyTx1[12] = receiverAddress[1];
        installResponseEnergyTx1[13] = receiverAddress[0];
          
        //First pulse count from CSV
        installResponseEnergyTx1[14] = pulseIntArray[0];
        installResponseEnergyTx1[15] = pulseIntArray[1];
        installResponseEnergyTx1[16] = pulseIntArray[2];
        installResponseEnergyTx1[17] = pulseIntArray[3];
        //Second pulse count from CSV
        installResponseEnergyTx1[18] = pulseIntArray[4];
        installResponseEnergyTx1[19] = pulseIntArray[5];
        installResponseEnergyTx1[20] = pulseIntArray[6];
        installResponseEnergyTx1[21] = pulseIntArray[7];
        installResponseEnergyTx1[22] = 1; //Slave Address

        for (int i = 0; i < installResponseEnergyTx1.length; i++) {
            logger.trace("installResponseEnergyTx1[" + i + "]=" + installResponseEnergyTx1[i]);
        }

    }
    
      /**
       * Fills each follow-up energy meter frame. The message number is raised first, so the first
       * call sends 1 and reads the second CSV row for this address. After the same header fields
       * as the first frame come the slave ID, the UART byte, the register number high and low, and
       * the register count from getTxEnergySettings.
       */
      public void setInstallResponseEnergyTx2(int deviceType, String address, int noOfSlavesToConfigure) {
        txEnergyMessageNo++;
        logger.debug("setInstallResponsePulseTx: " + address + "txEnergyMessageNo: " + txEnergyMessageNo);
        //        convert address to byte array
        byte[] addressByteArray = BaseEncoding.base16().decode(address);

//        convert byte array to int
        for (int i = 0; i < addressByteArray.length; i++) {
            addressIntArray[i] = addressByteArray[i];
        }
        
        int[] txEnergySettings = getTxEnergySettings(address, txEnergyMessageNo);
        byte[] receiverAddress = getReceiverAddressFromCSVArrayList();

        installResponseEnergyTx2[0] = 0x11; //MType
        installResponseEnergyTx2[1] = deviceType;
        installResponseEnergyTx2[2] = noOfSlavesToConfigure;
        installResponseEnergyTx2[3] = addressIntArray[0];
        installResponseEnergyTx2[4] = addressIntArray[1];
        installResponseEnergyTx2[5] = addressIntArray[2];
        installResponseEnergyTx2[6] = addressIntArray[3];
        installResponseEnergyTx2[7] = txEnergyMessageNo;
        installResponseEnergyTx2[8] = getTxInterval(address);
        installResponseEnergyTx2[9] = getRetryCount(address);
        
        installResponseEnergyTx2[10] = receiverAddress[3];
        installResponseEnergyTx2[11] = receiverAddress[2];
        installResponseEnergyTx2[12] = receiverAddress[1];
        installResponseEnergyTx2[13] = receiverAddress[0];

        installResponseEnergyTx2[14] = txEnergySettings[0]; //ID
        installResponseEnergyTx2[15] = txEnergySettings[1]; //UART Settings
        installResponseEnergyTx2[16] = txEnergySettings[2]; //Register Location
        installResponseEnergyTx2[17] = txEnergySettings[3]; //Register Location
        installResponseEnergyTx2[18] = txEnergySettings[4]; //Register Count

    }

    /**
     * Returns Modbus settings from the indexOfMessage-th CSV row, counting from 0, whose device ID
     * equals address, e.g. index 1 gives the second matching row. With no such row all five values
     * stay 0. Numeric columns must parse as integers, or NumberFormatException reaches the caller.
     */
    private int[] getTxEnergySettings(String address, int indexOfMessage){
        int[] settings = {0, 0, 0, 0, 0};
        
        Iterator<SensorCSV> it = GUI.csvArrayList.iterator();
        SensorCSV sensorCSV;
        int count = 0;
        logger.trace("getModbusSlaveID indexOfMessage:" + indexOfMessage);
        while (it.hasNext()) {
            sensorCSV = it.next();
            if (sensorCSV.getDeviceID().equals(address)) {
                if (count == indexOfMessage){
                    // Ints.toByteArray is big-endian, so elements 2 and 3 are the high and low
                    // byte of the low 16 bits: 300 = 0x012C gives 1 and 44. Larger values lose
                    // their upper bytes, and bytes above 0x7F are stored negative, e.g. 200 as
                    // -56.
                    byte[] firstRegisterNo = Ints.toByteArray(Integer.parseInt(sensorCSV.getTxEnergyRegisterNo()));

                    settings[0] = Integer.parseInt(sensorCSV.getTxEnergySlaveID()); //ID
                    settings[1] = getUARTSettings(sensorCSV.getStopBits(), sensorCSV.getParity(), sensorCSV.getBaudRate(), sensorCSV.getDataBits());
                    settings[2] = firstRegisterNo[2];
                    settings[3] = firstRegisterNo[3];
                    settings[4] = Integer.parseInt(sensorCSV.getTxEnergyRegisterCount());

                    break;
                } else {
                    count++;
                    logger.trace("count:"+count);
                }
            }
        }
        return settings;
    }

    /**
     * Fills the pulse transmitter payload with the 13-value layout of installResponse, packet
     * number 1 and zeroed Modbus fields. The two starting pulse counts from getInitialPulseCount
     * follow, four bytes each, most significant first.
     */
    public void setInstallResponsePulseTx(int deviceType, String address) {
        logger.debug("setInstallResponsePulseTx: " + address);

        int[] pulseIntArray = getInitialPulseCount(address);

//        convert address to byte array
        byte[] addressByteArray = BaseEncoding.base16().decode(address);

//        convert byte array to int
        for (int i = 0; i < addressByteArray.length; i++) {
            addressIntArray[i] = addressByteArray[i];
        }

        installResponsePulseTx[0] = 0x11; //MType
        installResponsePulseTx[1] = deviceType;
        installResponsePulseTx[2] = 1; //Packet No
        installResponsePulseTx[3] = addressIntArray[0];
        installResponsePulseTx[4] = addressIntArray[1];
        installResponsePulseTx[5] = addressIntArray[2];
        installResponsePulseTx[6] = addressIntArray[3];
        installResponsePulseTx[7] = getTxInterval(address);
        installResponsePulseTx[8] = getRetryCount(address);
        installResponsePulseTx[9] = 0x00; //UART Settings
        installResponsePulseTx[10] = 0x00; //Modbus Slave ID
        installResponsePulseTx[11] = 0x00; //Modbus Holding Register High Byte
        installResponsePulseTx[12] = 0x00; //Modbus Holding Register Low Byte
        //First pulse count from CSV
        installResponsePulseTx[13] = pulseIntArray[0];
        installResponsePulseTx[14] = pulseIntArray[1];
        installResponsePulseTx[15] = pulseIntArray[2];
        installResponsePulseTx[16] = pulseIntArray[3];
        //Second pulse count from CSV
        installResponsePulseTx[17] = pulseIntArray[4];
        installResponsePulseTx[18] = pulseIntArray[5];
        installResponsePulseTx[19] = pulseIntArray[6];
        installResponsePulseTx[20] = pulseIntArray[7];

    }

    /**
     * Fills the analog transmitter payload: the 13-value common layout plus one wake-period value.
     * That value comes from the pulse count 1 column of the first matching CSV row and is 0 when
     * the address has no row. A non-numeric column throws NumberFormatException out of this
     * method.
     */
    public void setInstallResponseAnalogTx(int deviceType, String address) {
        logger.debug("setInstallResponseAnalogTx: " + address);

        int wakeTime = 0;

        Iterator<SensorCSV> it = GUI.csvArrayList.iterator();
        SensorCSV sensorCSV;
        while (it.hasNext()) {
            sensorCSV = it.next();
            if (sensorCSV.getDeviceID().equals(address)) {
                wakeTime = Integer.parseInt(sensorCSV.getPulseCount1());
                logger.debug("get Wake Period address found:" + address + "wakeTime: " + wakeTime);
                break;
            }
        }

//        convert address to byte array
        byte[] addressByteArray = BaseEncoding.base16().decode(address);

//        convert byte array to int
        for (int i = 0; i < addressByteArray.length; i++) {
            addressIntArray[i] = addressByteArray[i];
        }

        installResponseAnalogTx[0] = 0x11; //MType
        installResponseAnalogTx[1] = deviceType;
        installResponseAnalogTx[2] = 1; //Packet No
        installResponseAnalogTx[3] = addressIntArray[0];
        installResponseAnalogTx[4] = addressIntArray[1];
        installResponseAnalogTx[5] = addressIntArray[2];
        installResponseAnalogTx[6] = addressIntArray[3];
        installResponseAnalogTx[7] = getTxInterval(address);
        installResponseAnalogTx[8] = getRetryCount(address);
        installResponseAnalogTx[9] = 0x00; //UART Settings
        installResponseAnalogTx[10] = 0x00; //Modbus Slave ID
        installResponseAnalogTx[11] = 0x00; //Modbus Holding Register High Byte
        installResponseAnalogTx[12] = 0x00; //Modbus Holding Register Low Byte
        //Wake period from CSV
        installResponseAnalogTx[13] = wakeTime;

    }

    /**
     * Fills the 13-value common payload: message type, device type, packet number 1, the address
     * bytes, interval and retry count from the CSV, and zeros for the Modbus fields. The address
     * bytes go out in string order. processSerialData builds that string from frame elements 8, 7,
     * 6, 5, so the reply carries them in the reverse of the order they arrived.
     */
    public void setInstallResponse(int deviceType, String address) {
        logger.debug("setInstallResponse: " + address);

//        convert address to byte array
        byte[] addressByteArray = BaseEncoding.base16().decode(address);

//        convert byte array to int
        for (int i = 0; i < addressByteArray.length; i++) {
            addressIntArray[i] = addressByteArray[i];
        }

        installResponse[0] = 0x11;
        installResponse[1] = deviceType;
        installResponse[2] = 1;
        installResponse[3] = addressIntArray[0];
        installResponse[4] = addressIntArray[1];
        installResponse[5] = addressIntArray[2];
        installResponse[6] = addressIntArray[3];
        installResponse[7] = getTxInterval(address);
        installResponse[8] = getRetryCount(address);
        installResponse[9] = 0x00; //UART Settings
        installResponse[10] = 0x00; //Modbus Slave ID
        installResponse[11] = 0x00; //Modbus Holding Register High Byte
        installResponse[12] = 0x00; //Modbus Holding Register Low Byte

    }

    /**
     * Returns the periodicity of the first CSV row matching address, or 5 when none matches. Later
     * rows for the same address are ignored, and the text must be a decimal integer.
     */
    private int getTxInterval(String address) {
        int txInterval = 0x05;
        Iterator<SensorCSV> it = GUI.csvArrayList.iterator();
        SensorCSV sensorCSV;
        while (it.hasNext()) {
            sensorCSV = it.next();
            if (sensorCSV.getDeviceID().equals(address)) {
                txInterval = Integer.parseInt(sensorCSV.getPeriodicity());
                break;
            }
        }

        return txInterval;
    }

    /**
     * Same lookup as getTxInterval, for the retry column, defaulting to 0.
     */
    private int getRetryCount(String address) {
        int retryCount = 0x00;
        Iterator<SensorCSV> it = GUI.csvArrayList.iterator();
        SensorCSV sensorCSV;
        while (it.hasNext()) {
            sensorCSV = it.next();
            if (sensorCSV.getDeviceID().equals(address)) {
                retryCount = Integer.parseInt(sensorCSV.getRetryCount());
                break;
            }
        }

        return retryCount;
    }

    /**
     * Checks every row without stopping early and returns true if any device ID equals address in
     * a case-sensitive comparison.
     */
    private boolean addressExistsInCSV(String address) {
        boolean addressExists = false;
        Iterator<SensorCSV> it = GUI.csvArrayList.iterator();
        SensorCSV sensorCSV;
        while (it.hasNext()) {
            sensorCSV = it.next();
            if (sensorCSV.getDeviceID().equals(address)) {
                addressExists = true;
            }
        }
        logger.debug("addressExistsInCSV address:" + address + " addressExists in CSV: " + addressExists);
        return addressExists;
    }

    /**
     * Builds the receiver's install packet as hex text and then decodes it, in one pass over the
     * CSV rows. An RX MODBUS row supplies the Modbus ID, two register numbers and the UART byte;
     * the last such row wins. TX ENERGY rows with slave ID 0 are skipped, other TX ENERGY rows add
     * the reversed address plus their slave ID, and every other row adds the reversed address plus
     * FF. Without an RX MODBUS row the settings strings stay empty and the packet is six bytes
     * shorter.
     */
    public int[] getTxAddressesForModbusRx() {
        String txAddresses = "";
        String modbusRxID = "";
        String modbusTable1 = "";
        String modbusTable2 = "";
        String modbusUARTSettings = "";
        int totalNumberOfSensors = 0;
        Iterator<SensorCSV> it = GUI.csvArrayList.iterator();
        SensorCSV sensorCSV;
        while (it.hasNext()) {
            sensorCSV = it.next();
            if (sensorCSV.getDeviceType().equalsIgnoreCase("RX MODBUS")) {
                try {
                    modbusRxID = toHex(sensorCSV.getRxModbusID());
                    modbusTable1 = toHex2Bytes(sensorCSV.getRxModbusFirstRegister());
                    modbusTable2 = toHex2Bytes(sensorCSV.getRxModbusFirstTxEnergyRegister());
                    modbusUARTSettings = toHex(getUARTSettings(sensorCSV.getStopBits(), sensorCSV.getParity(), sensorCSV.getBaudRate(), sensorCSV.getDataBits())+"");
                } catch (UnsupportedEncodingException ex) {
                    logger.error(ex);
                }
                logger.trace("skipped RX MODBUS");
            } else if (sensorCSV.getDeviceType().equalsIgnoreCase("TX ENERGY") && sensorCSV.getTxEnergySlaveID().equalsIgnoreCase("0")) {
                logger.trace("skipped TX ENERGY where Slave ID = 0");

            } else if (sensorCSV.getDeviceType().equalsIgnoreCase("TX ENERGY")) {
                try {
                    // Five bytes per sensor, e.g. ID 01A2B3C4 with slave ID 3 adds C4B3A20103.
                    txAddresses = txAddresses + toHex4Bytes(sensorCSV.getDeviceID())+toHex(sensorCSV.getTxEnergySlaveID()); //appended modbus slave ID byte
                } catch (UnsupportedEncodingException ex) {
                    logger.error(ex);
                }
                totalNumberOfSensors++;
            } else {
                try {
                    // An ID shorter than eight characters makes toHex4Bytes return empty text, so
                    // this row adds only FF.
                    txAddresses = txAddresses + toHex4Bytes(sensorCSV.getDeviceID())+"FF"; //appended FF in place of a modbus slave ID
                } catch (UnsupportedEncodingException ex) {
                    logger.error(ex.getMessage());
                }
                totalNumberOfSensors++;
            }
            
        }
        
        
        logger.trace("totalNoOfSensors: "+totalNumberOfSensors);
        // Size example: the fixed 20-byte prefix, 6 bytes of receiver settings, 5 bytes per sensor
        // and the 2-byte trailer give 33 bytes for one sensor and 188 bytes for 32 sensors.
        if (totalNumberOfSensors <= 32) {
            // Guava's base16 decoder accepts upper-case digits, so the fixed prefix is upper-cased
            // before joining. The settings parts come from %X formatting, which is already
            // upper-case.
            txAddresses = "ffae0cffffffff0cae7a010000002f2f0f7f1107".toUpperCase()+modbusUARTSettings+modbusRxID +modbusTable1+modbusTable2 + txAddresses + "FF16";
            logger.trace("txAddresses: " + txAddresses + " txAdd.length: " + txAddresses.length());

        } else {
            logAndDisplayInfoStatus(Language.maxSensorsAllowed);
            // More than 32 sensors returns a single 0, which sendInstallResponse still queues and
            // the timer then resends.
            return new int[]{0};
        }
        

        // The length byte counts the assembled bytes minus one. toHex formats the decimal text as
        // two hex digits, so 32 becomes 20 and 187 becomes BB, both of which fit one byte.
        int packetLength = (txAddresses.length() / 2) - 1;
        String completePacket = "";
        try {
            // The leading 68 and the length byte itself are outside the count, so one sensor gives
            // 33 counted bytes and 35 in all.
            completePacket = "68" + toHex("" + packetLength) + txAddresses;
        } catch (UnsupportedEncodingException ex) {
            logger.error(ex.getMessage());
        }
        

        logger.trace("completePacket: " + completePacket);
                

        // Text of odd length, such as a three-digit toHex result, makes this decode throw
        // IllegalArgumentException out of the method.
        byte[] txAddressByteArray = BaseEncoding.base16().decode(completePacket);

        int[] txAddressByteArrayInt = new int[txAddressByteArray.length];

        //        convert byte array to int
        for (int i = 0; i < txAddressByteArray.length; i++) {
            // Bytes above 0x7F become negative ints, e.g. 0xFF as -1.
            txAddressByteArrayInt[i] = txAddressByteArray[i];
            logger.debug(txAddressByteArray[i]);
        }
       
        return txAddressByteArrayInt;
    }

    /**
     * Formats a decimal string as at least two upper-case hex digits: 32 gives 20 and 187 gives
     * BB. Text that is not an integer gives FF and is logged. Values above 255 give more digits,
     * e.g. 300 gives 12C. The declared exception cannot come out, because the body catches
     * everything.
     */
    public String toHex(String slaveID) throws UnsupportedEncodingException {
        String hex = "FF";
        try {
            hex = String.format("%02X", Integer.parseInt(slaveID));
            logger.trace("hex: " + hex);

        } catch (Exception e) {
            logger.error("exception..." + e.getMessage());
        }
        return hex;
    }

    /**
     * Formats a decimal string as four hex digits and swaps the two bytes so the least significant
     * comes first: 300 = 012C gives 2C01. Text that is not an integer gives FFFF.
     */
    public String toHex2Bytes(String slaveID) throws UnsupportedEncodingException {
        String hex = "FFFF";
        try {
            hex = String.format("%04X", Integer.parseInt(slaveID));

            String b1 = hex.substring(0, 2);
            String b2 = hex.substring(2, 4);
            hex = b2 + b1;

            logger.trace("hex 2bytes: " + hex);

        } catch (Exception e) {
            logger.error("exception..." + e.getMessage());
        }
        return hex;
    }

    /**
     * Reverses the byte order of an eight-digit hex ID: 01A2B3C4 gives C4B3A201. Characters past
     * the eighth are ignored. An ID shorter than eight characters throws inside the try, and the
     * method returns empty text.
     */
    public String toHex4Bytes(String slaveID) throws UnsupportedEncodingException {
        String hex = "";
        try {
            logger.trace("slaveID: "+slaveID);
            
            String b1 = slaveID.substring(0, 2);
            String b2 = slaveID.substring(2, 4);
            String b3 = slaveID.substring(4, 6);
            String b4 = slaveID.substring(6, 8);

            hex = b4 + b3 + b2 + b1;

            logger.trace("hex 4bytes: " + hex);


        } catch (Exception e) {
            logger.error("exception..." + e.getMessage());
        }
        return hex;
    }

    /**
     * Returns the two starting pulse counts of the first matching CSV row as eight bytes, each
     * count most significant first. For example 1000 gives 0, 0, 3, -24, since 0xE8 is a negative
     * byte. An address with no row gives eight zeros, and a non-numeric count throws
     * NumberFormatException.
     */
    private int[] getInitialPulseCount(String address) {
        int[] pulseCountIntArray = {0, 0, 0, 0, 0, 0, 0, 0};
        int startingPulseCount1 = 0;
        int startingPulseCount2 = 0;
        byte[] pulse1 = {0, 0, 0, 0};
        byte[] pulse2 = {0, 0, 0, 0};

        Iterator<SensorCSV> it = GUI.csvArrayList.iterator();
        SensorCSV sensorCSV;
        while (it.hasNext()) {
            sensorCSV = it.next();
            if (sensorCSV.getDeviceID().equals(address)) {
                startingPulseCount1 = Integer.parseInt(sensorCSV.getPulseCount1());
                startingPulseCount2 = Integer.parseInt(sensorCSV.getPulseCount2());
                pulse1 = Ints.toByteArray(startingPulseCount1);
                pulse2 = Ints.toByteArray(startingPulseCount2);
                logger.debug("getInitialPulseCount address found:" + address + "startingPulseCount1: " + startingPulseCount1 + " startingPulseCount2: " + startingPulseCount2);
                break;
            }
        }

        pulseCountIntArray[0] = pulse1[0];
        pulseCountIntArray[1] = pulse1[1];
        pulseCountIntArray[2] = pulse1[2];
        pulseCountIntArray[3] = pulse1[3];
        pulseCountIntArray[4] = pulse2[0];
        pulseCountIntArray[5] = pulse2[1];
        pulseCountIntArray[6] = pulse2[2];
        pulseCountIntArray[7] = pulse2[3];

        for (int i = 0; i < pulseCountIntArray.length; i++) {
            logger.trace("pulseCountIntArray[" + i + "]=" + pulseCountIntArray[i]);
        }

        return pulseCountIntArray;
    }

    /**
     * Stamps every matching CSV row with the current time and status, not just the first, then
     * redraws the status table and counts. It also records address for the timer, so a later FAIL
     * lands on the sensor most recently updated here.
     */
    private void updateLastConfigured(String address, String status) {

        addressForUpdatingLastConfiguredTime = address;
        Iterator<SensorCSV> it = GUI.csvArrayList.iterator();
        SensorCSV sensorCSV;
        while (it.hasNext()) {
            sensorCSV = it.next();
            if (sensorCSV.getDeviceID().equals(address)) {
                sensorCSV.setLastConfigured(getTextTime() + " " + status);
                logger.debug("updateLastConfigured for" + address);
            }
        }
        GUI.configStatusGUI.processRows();
        GUI.updateSensorCounts();
    }

    /**
     * Local time as yyyy-MM-dd HH:mm:ss, with a new formatter on each call.
     */
    private String getTextTime() {
        java.util.Date date = new java.util.Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }
    /**
     * Packet number in RSSI replies, raised after each one is built. Install handling sets it to 1
     * before the first RSSI reply of an exchange, and success or timeout sets it to 0.
     */
    int frameCount = 0;

    /**
     * Builds and queues the RSSI reply. rssi is the raw byte from the received frame, echoed back
     * unchanged rather than as the dBm figure. Example: with frameCount at 1 the first reply
     * carries packet number 1 and the next carries 2.
     */
    public void sendRSSIResponse(int deviceType, String address, int rssi) {

        logger.debug("RSSI response: " + address + "rssiInt: " + rssi);

//        convert address to byte array
        byte[] addressByteArray = BaseEncoding.base16().decode(address);

//        convert byte array to int
        for (int i = 0; i < addressByteArray.length; i++) {
            addressIntArray[i] = addressByteArray[i];
        }

        installRSSIResponse[0] = 0x15;
        installRSSIResponse[1] = deviceType;
        installRSSIResponse[2] = frameCount;
        installRSSIResponse[3] = addressIntArray[0];
        installRSSIResponse[4] = addressIntArray[1];
        installRSSIResponse[5] = addressIntArray[2];
        installRSSIResponse[6] = addressIntArray[3];
        installRSSIResponse[7] = rssi;

        frameCount++;
        int[] completePacket = Ints.concat(installRSSILength, frameHeader, installRSSIResponse);
        copyIntArrayToList(completePacket);
        serialPortWriteTimer.restart();
    }

    /**
     * Replaces the queued packet and resets the retry count, so the timer starts a fresh run of
     * five writes. It synchronizes on this instance with serialPortWrite, because the serial event
     * thread fills the list while the Swing timer reads it.
     */
    private synchronized void copyIntArrayToList(int[] data) {
        serialPortWriteRetryCount = 0;
        if (!completePacketAsList.isEmpty()) {
            completePacketAsList.clear();
            for (int i = 0; i < data.length; i++) {
                logger.debug("data[i]:" + data[i]);
                completePacketAsList.add(data[i]);
            }
        }
    }

    /**
     * Writes the list in one call, and Ints.toArray needs every element to be a non-null Integer.
     * A write error is logged, and the timer still counts the attempt.
     */
    private synchronized void serialPortWrite(List packetAsList) {

        logger.debug("------- SERIAL PORT WRITE START -------");
        logger.debug("serialPortWrite ---> " + packetAsList);
        logger.debug("------- SERIAL PORT WRITE END -------");

        try {
            serialPort.writeIntArray(Ints.toArray(packetAsList));
        } catch (SerialPortException ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    /**
     * Maps a device type code to its display label; codes not listed give UNKNOWN!.
     */
    public String getDeviceType(int deviceType) {
        
        String deviceTypeString;

        switch (deviceType) {
            case 1:
                deviceTypeString = "TX TEMP";
                break;
            case 2:
                deviceTypeString = "TX TEMP HUM";
                break;
            case 3:
                deviceTypeString = "TX TEMP PT100";
                break;
            case 4:
                deviceTypeString = "TX PULSE";
                break;
            case 5:
                deviceTypeString = "TX ENERGY";
                break;
            case 6:
                deviceTypeString = "Not Used";
                break;
            case 7:
                deviceTypeString = "Receiver";
                break;
            case 35:
                deviceTypeString = "TX CONTACT";
                break;
            case 36:
                deviceTypeString = "TX CO2";
                break;
            case 37:
                deviceTypeString = "TX 4-20mA";
                break;
            case 38:
                deviceTypeString = "TX 0-5V";
                break;
            case 39:
                deviceTypeString = "TX 0-10V";
                break;
            default:
                deviceTypeString = "UNKNOWN!";
                break;
        }
        logger.debug("getDeviceType():"+deviceTypeString);
        return deviceTypeString;
    }

    /**
     * Shifts without sign extension and masks bit 0, e.g. bit 15 of 0xFF38 gives 1 and bit 0 of
     * 0x21 gives 1.
     */
    public static int getBit(int position, int target) {
        return (target >>> position) & MASK_BIT_1;
    }
    private static final int MASK_BIT_1 = 0x01;

    /**
     * Converts the hex RSSI byte to dBm as minus half its value: A0 = 160 gives -80.0.
     */
    private float getRSSI(String data) {
        float rssiData = Integer.parseInt(data, 16);
        return -(rssiData / 2);
    }

    /**
     * Writes one 0x00 to start the module handshake; processSerialData then waits for the prompt
     * that step 1 needs.
     */
    private void configureRadioCraftsModule() {
        try {
            serialPort.writeInt(0x00);
        } catch (SerialPortException ex) {
            logger.error(ex.getMessage(), ex);
        }
        logger.debug("configureRadioCraftsModule ---> 0x00");
    }

    /**
     * Splits the low 16 bits of value into {low byte, high byte}: 300 = 0x012C gives {44, 1}. For
     * a negative value, subtracting 0x10000 leaves the low 16 bits unchanged, so -5 gives {251,
     * 255} from FFFEFFFB. Zero matches neither branch and returns {0, 0}.
     */
    public int[] convertValTo2Bytes(int value) {
        int[] intArrayOfValue = {0, 0};
        if (value > 0) {
            String hexString = String.format("%08X", value);
            logger.debug("measurementResponse hexString: " + hexString);
            intArrayOfValue[1] = Integer.parseInt(hexString.substring(4, 6), 16);
            intArrayOfValue[0] = Integer.parseInt(hexString.substring(6, 8), 16);
        }

        if (value < 0) {
            value -= 0x10000;
            String hexString = String.format("%08X", value);
            logger.debug("measurementResponse hexString: " + hexString);
            intArrayOfValue[1] = Integer.parseInt(hexString.substring(4, 6), 16);
            intArrayOfValue[0] = Integer.parseInt(hexString.substring(6, 8), 16);
        }

        for (int i = 0; i < intArrayOfValue.length; i++) {
            logger.debug("intArrayOfValue: " + i + "  " + intArrayOfValue[i]);
        }

        return intArrayOfValue;
    }

    /**
     * Reads four hex digits as a signed 16-bit value in tenths: 00FA = 250 gives 25.0. FF38 has
     * bit 15 set, so (65336 - 65536) / 10 gives -20.0. Callers pass the high byte first, which is
     * why they join two low-byte-first frame elements in reverse.
     */
    private float decodeTemperature(String temp) {
        logger.debug("temp: 0x" + temp);
        float tempInt = Integer.parseInt(temp, 16);
        int tempIntBitCheck = Integer.parseInt(temp, 16);
        float tempFloat = 0.0f;

        if (SerialComms.getBit(15, tempIntBitCheck) == 0) {
            tempFloat = tempInt / 10;
        } else {
            tempFloat = (tempInt - (float) 0x10000) / 10;
        }
        return tempFloat;

    }

    /**
     * Plain unsigned parse of the joined hex digits, e.g. 0190 gives 400.
     */
    private int decodeCO2(String co2) {
        logger.debug("co2: 0x" + co2);
        return Integer.parseInt(co2, 16);
    }

    /**
     * Logs at info and appends a timestamped line to the system log area, then moves the caret to
     * the end so the newest line stays in view. The serial event thread, the constructor and the
     * timer all call it.
     */
    public static void logAndDisplayInfoStatus(String info) {

        logger.info(info);
        String timestampNow = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").format(new java.util.Date(System.currentTimeMillis()));
        GUI.systemLogTextArea.append("[" + timestampNow + "] " + info + System.getProperty("line.separator"));
        GUI.systemLogTextArea.setCaretPosition(GUI.systemLogTextArea.getDocument().getLength());

    }

    /**
     * Packs serial settings into one value as bit fields: stop bits (2), parity (2), data bits (1)
     * and baud (3). Example: 1 stop bit, Even, 8 data bits and 9600 give 00 01 1 010 = 00011010 =
     * 26. An unlisted value adds no bits and shifts the rest. If nothing matches, the empty string
     * makes parseInt throw NumberFormatException.
     */
    private int getUARTSettings(String stopBits, String parity, String baudRate, String dataBits) {
        int uartSetting = 0;
        String binaryUARTSetting = "";
        
        if (stopBits.equalsIgnoreCase("1")) {
            binaryUARTSetting = "00";
        }
        if (stopBits.equalsIgnoreCase("2")) {
            binaryUARTSetting = "10";
        }

        if (parity.equalsIgnoreCase("None")) {
            binaryUARTSetting = binaryUARTSetting + "00";
        }
        if (parity.equalsIgnoreCase("Even")) {
            binaryUARTSetting = binaryUARTSetting + "01";
        }
        if (parity.equalsIgnoreCase("Odd")) {
            binaryUARTSetting = binaryUARTSetting + "10";
        }
        
        if (dataBits.equalsIgnoreCase("7")) {
            binaryUARTSetting = binaryUARTSetting + "0";
        }
        if (dataBits.equalsIgnoreCase("8")) {
            binaryUARTSetting = binaryUARTSetting + "1";
        }
        
        if (baudRate.equalsIgnoreCase("2400")) {
            binaryUARTSetting = binaryUARTSetting + "000";
        }
        if (baudRate.equalsIgnoreCase("4800")) {
            binaryUARTSetting = binaryUARTSetting + "001";
        }
        if (baudRate.equalsIgnoreCase("9600")) {
            binaryUARTSetting = binaryUARTSetting + "010";
        }
        if (baudRate.equalsIgnoreCase("19200")) {
            binaryUARTSetting = binaryUARTSetting + "011";
        }
        if (baudRate.equalsIgnoreCase("38400")) {
            binaryUARTSetting = binaryUARTSetting + "100";
        }
        
        uartSetting = Integer.parseInt(binaryUARTSetting, 2);

        logger.debug("uartSetting:"+uartSetting +" binaryUARTSetting: "+binaryUARTSetting);
        
        return uartSetting;
    }

    /**
     * Returns the decoded ID of the last row whose type is exactly RX MODBUS, compared
     * case-sensitively, or four zeros when there is none.
     */
    private byte[] getReceiverAddressFromCSVArrayList() {
        byte[] receiverAddress = {0, 0, 0, 0};
        Iterator<SensorCSV> it = GUI.csvArrayList.iterator();
        SensorCSV sensorCSV;
        while (it.hasNext()) {
            sensorCSV = it.next();
            if (sensorCSV.getDeviceType().equals("RX MODBUS")) {
                receiverAddress = BaseEncoding.base16().decode(sensorCSV.getDeviceID());
            }
        }
        return receiverAddress;
    }

    /**
     * Blocks the calling thread. An interrupt is logged and the rest of the pause is skipped.
     */
    private void sleep(long milliSeconds) {
        try {
            Thread.sleep(milliSeconds);
        } catch (InterruptedException ex) {
            logger.error(ex.getStackTrace());
        }
    }

    /**
     * Counts the CSV rows after the first whose device ID equals address and whose slave ID parses
     * to a non-zero number, then adds one for the first frame. Example: rows with slave IDs 0, 1
     * and 2 count 2 and return 3, so the RSSI reply is queued at the third acknowledgement. Rows
     * whose slave ID fails to parse are skipped, and an empty list makes the first next() throw.
     */
    public int getNumberOfEMTSlaves(String address) {
        int numberOfEMTSlaves = 0;
        Iterator<SensorCSV> it = GUI.csvArrayList.iterator();
        SensorCSV sensorCSV;
        // the first entry is skipped
        it.next();
        while (it.hasNext()) {
            sensorCSV = it.next();
            try {
                logger.debug("sensorCSV.getTxEnergySlaveID():" + sensorCSV.getTxEnergySlaveID());
                if (sensorCSV.getDeviceID().equals(address) && Integer.parseInt(sensorCSV.getTxEnergySlaveID()) != 0) {
                    numberOfEMTSlaves++;
                }
            } catch (Exception e) {
                logger.error(e.fillInStackTrace());
            }
        }
        logger.error("numberOfEMTSlaves:" + numberOfEMTSlaves);
        return numberOfEMTSlaves + 1;
    }

    /**
     * Listener that jSSC calls on its event thread for port events. Each call reads what is
     * buffered and hands it to processSerialData as one packet; bytes are not joined across calls.
     */
    class SerialPortReader implements SerialPortEventListener {

        /**
         * One-shot timer that reopens the firmware prompt gate five seconds after an upgrade
         * result is shown.
         */
        Timer fwUpgradeTimer;

        public SerialPortReader() {

            fwUpgradeTimer = new Timer(5000, new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {

                    fwVersionMessageRcvd = true;
                    logger.debug("fwVersionMessageRcvd = true");

                }
            });

            fwUpgradeTimer.setInitialDelay(5000);
            fwUpgradeTimer.setRepeats(false);

        }

        @Override
        public void serialEvent(SerialPortEvent event) {

            try {

                // Gives more of a frame time to arrive before the read, since each read is parsed
                // as one packet.
                Thread.sleep(50);

            } catch (InterruptedException ex) {
                logger.error(ex.getMessage(), ex);
            }

            // Stays empty for events other than received characters, or when nothing is waiting,
            // and empty input is then ignored.
            String[] arrayList = new String[0];

            if (event.isRXCHAR() && event.getEventValue() > 0) {
                try {
                    arrayList = serialPort.readHexStringArray();
                } catch (SerialPortException ex) {
                    logger.error(ex.getMessage(), ex);
                }
            }
            addSerialDataToArrayList(arrayList);
        }

        private void addSerialDataToArrayList(String[] data) {
            // Arrays.asList gives a fixed-size view of the array; processSerialData only reads it.
            List<String> packet = Arrays.asList(data);

            if (data.length > 0) {
                processSerialData(packet);
            }

        }

        /**
         * Turns pairs of hex digits into bytes. An odd-length string makes the last charAt(i + 1)
         * throw.
         */
        private byte[] hexStringToByteArray(String s) {
            int len = s.length();
            byte[] data = new byte[len / 2];
            for (int i = 0; i < len; i += 2) {
                data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                        + Character.digit(s.charAt(i + 1), 16));
            }
            return data;
        }

        /**
         * Module variant found in the handshake replies: 1 or 2 from the two model strings checked
         * below, 0 when neither matched. It is reset to 0 when the handshake ends.
         */
        int RCModuleType = 0;

        /**
         * Routes each packet. While configureRCModule is set it goes to the module handshake;
         * otherwise it goes to firmware-version and sensor-frame handling, which needs more than
         * ten elements.
         */
        private void processSerialData(List<String> data) {

            logger.debug("data packet: <---" + data.toString());

            if (configureRCModule) {

                StringBuilder dataAsASCII = new StringBuilder();

                for (String data1 : data) {
                    dataAsASCII.append(data1);
                }

                // Joins the hex elements and decodes them as text in the platform's default
                // charset, so replies can be matched as strings.
                String ascii = new String(hexStringToByteArray(dataAsASCII.toString()));
                logger.debug("ascii:" + ascii);

                // Step 1 needs a reply that is exactly the prompt. Every step clears ascii once it
                // has run, so one reply cannot also satisfy a later step's test in the same call,
                // and each reply advances at most one step.
                if (ascii.equalsIgnoreCase(">") && configCommandNo == 1) {
                    try {
                        serialPort.writeInt(0x30);
                    } catch (SerialPortException ex) {
                        logger.error(ex.getMessage(), ex);
                    }
                    logger.debug("configureRadioCraftsModule ---> 0x30");
                    configCommandNo = 2;
                    ascii = "";
                }

                // Both model strings contain RC1, so either one also satisfies the step 2 test
                // below in the same call.
                if (ascii.contains("RC118")) {
                    RCModuleType = 1;
                }

                if (ascii.contains("RC17")) {
                    RCModuleType = 2;
                }

                // Step 2 waits for the module's identification text.
                if (ascii.contains("RC1") && configCommandNo == 2) {
                    int[] configBytesToSend = {0x58, 0};

                    try {
                        serialPort.writeIntArray(configBytesToSend);
                    } catch (SerialPortException ex) {
                        logger.error(ex.getMessage(), ex);
                    }
                    logger.debug("configureRadioCraftsModule ---> 0x58, 0x00");
                    configCommandNo = 3;
                    ascii = "";
                }

                // Step 3 accepts any reply containing the prompt, unlike steps 1, 4 and 5, which
                // need the prompt alone.
                if (ascii.contains(">") && configCommandNo == 3) {
                    try {
                        serialPort.writeInt(0x4d);
                    } catch (SerialPortException ex) {
                        logger.error(ex.getMessage(), ex);
                    }
                    logger.debug("configureRadioCraftsModule ---> 0x4D");
                    configCommandNo = 4;
                    ascii = "";
                }

                // Step 4 writes the settings table for the detected variant. With variant 0
                // nothing is written, but the step still advances.
                if (ascii.equalsIgnoreCase(">") && configCommandNo == 4) {

                    if (RCModuleType == 1) {
                        int[] configBytesToSend = {0x00, 0x01, 0x01, 0x05, 0x02, 0x03, 0x03, 0x00, 0x04, 0x00, 0x05, 0x01, 0x0a, 0x00, 0x10, 0x7c, 0x12, 0x01, 0x36, 0x04, 0x3b, 0x44, 0xff};

                        try {
                            serialPort.writeIntArray(configBytesToSend);
                        } catch (SerialPortException ex) {
                            logger.error(ex.getMessage(), ex);
                        }
                        logger.debug("configureRadioCraftsModule ---> 0x00, 0x01, 0x01, 0x05, 0x02, 0x03, 0x03, 0x00, 0x04, 0x00, 0x05, 0x01, 0x0a, 0x00, 0x10, 0x7c, 0x12, 0x01, 0x36, 0x04, 0x3b, 0x44, 0xff");
                    }
                    if (RCModuleType == 2) {
                        int[] configBytesToSend = {0x00, 0x03, 0x01, 0x05, 0x02, 0x01, 0x03, 0x11, 0x04, 0x00, 0x05, 0x01, 0x0a, 0x00, 0x10, 0x7c, 0x12, 0x01, 0x36, 0x04, 0x3b, 0x44, 0xff};

                        try {
                            serialPort.writeIntArray(configBytesToSend);
                        } catch (SerialPortException ex) {
                            logger.error(ex.getMessage(), ex);
                        }
                        logger.debug("configureRadioCraftsModule ---> 0x00, 0x03, 0x01, 0x05, 0x02, 0x01, 0x03, 0x11, 0x04, 0x00, 0x05, 0x01, 0x0a, 0x00, 0x10, 0x7c, 0x12, 0x01, 0x36, 0x04, 0x3b, 0x44, 0xff");
                    }

                    if (RCModuleType == 0) {
                        logger.debug("RadioCrafts Module not supported");
                    }

                    configCommandNo = 5;
                    ascii = "";
                }

                // Step 5 sends the closing byte, reports the variant and resets the handshake
                // state, so later packets go to frame parsing.
                if (ascii.equalsIgnoreCase(">") && configCommandNo == 5) {

                    try {
                        serialPort.writeInt(0x58);
                    } catch (SerialPortException ex) {
                        logger.error(ex.getMessage(), ex);
                    }
                    logger.debug("configureRadioCraftsModule ---> 0x58");
                    configCommandNo = 6;
                    ascii = "";

                    if (RCModuleType == 1) {
                        logAndDisplayInfoStatus("869Mhz RECEIVER RADIOCRAFTS MODULE CONFIGURED!");
                    }
                    if (RCModuleType == 2) {
                        logAndDisplayInfoStatus("169Mhz RECEIVER RADIOCRAFTS MODULE CONFIGURED!");
                    }
                    configureRCModule = false;
                    configCommandNo = 1;
                    RCModuleType = 0;

                }

            } else {
                // Shorter packets are dropped. Longer ones may still be too short for the indexes
                // read below, and the try block catches that.
                if (data.size() > 10) {

                    // Version frame: the elements between the first and the last are taken as
                    // character codes.
                    if (data.get(0).equalsIgnoreCase("55")) {

                        String firmwareVersion = "";
                        for (int i = 1; i < data.size() - 1; i++) {
                            char c = (char) Integer.parseInt(data.get(i), 16);
                            firmwareVersion = firmwareVersion + c;
                        }
                        logger.debug(firmwareVersion);

                        //only go in here when the upgrade was confirmed
                        if ((firmwareVersion.contains("RXD") || firmwareVersion.contains("RPT")) && fwUpgradeConfirmed) {

                            logAndDisplayInfoStatus(Language.firmwareUpgradeText5);
                            logAndDisplayInfoStatus("FIRMWARE VERSION:" + firmwareVersion);
                            JOptionPane.showMessageDialog(Login.gui, "FIRMWARE VERSION:" + firmwareVersion, Language.firmwareUpgradeText5, JOptionPane.INFORMATION_MESSAGE);

                            fwUpgradeTimer.restart();
                            fwUpgradeConfirmed = false;
                            
                        }

                        // Runs after the completion check in the same call. On a completion frame,
                        // fwVersionMessageRcvd is still false from the prompt that started the
                        // upgrade, so no new prompt opens until fwUpgradeTimer sets it again.
                        if ((firmwareVersion.contains("INVALID") || firmwareVersion.contains("RXD") || firmwareVersion.contains("RPT")) && fwVersionMessageRcvd) {
                            fwVersionMessageRcvd = false;
                            int reply = JOptionPane.showOptionDialog(Login.gui,
                                    "VERSION:" + firmwareVersion + System.lineSeparator()
                                    + Language.confirmFirmwareUpgrade + System.lineSeparator()
                                    + Language.confirmFirmwareUpgrade2, "?",
                                    JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
                                    null, GUI.options, GUI.options[0]);
                            
                            logAndDisplayInfoStatus("FIRMWARE VERSION:" + firmwareVersion);
                            
                            // showOptionDialog returns the index of the chosen option and
                            // YES_OPTION is 0, so picking the first entry of GUI.options starts
                            // the upgrade.
                            if (reply == JOptionPane.YES_OPTION) {
                                logAndDisplayInfoStatus(Language.confirmFirmwareUpgrade);

                                GUI.openFile.addChoosableFileFilter(Login.gui.filterHEX);
                                GUI.openFile.setFileFilter(Login.gui.filterHEX);
                                int result = GUI.openFile.showOpenDialog(Login.gui);
                                Login.gui.revalidate();

                                if (result == JFileChooser.APPROVE_OPTION) {

                                    String fileName = GUI.openFile.getSelectedFile().getAbsolutePath();
                                    Login.gui.lastOpenedPath = fileName;
                                    try {
                                        // Set before sending, so the version frame that follows is
                                        // handled as the result.
                                        fwUpgradeConfirmed = true;

                                        // clear pending input
                                        serialPort.purgePort(8);
                                        // handshake string sent before the firmware file
                                        serialPort.writeString("asasasasasasasasasasasas");
                                        
                                        
                                        logAndDisplayInfoStatus(Language.firmwareUpgradeText2 + fileName);
                                        // Holds the serial event thread for six seconds between
                                        // the handshake string and the file, and no received data
                                        // is processed during the pause.
                                        sleep(6000);
                                        File dbFile = new File(fileName);
                                        // The whole file is read as UTF-8 text and sent as one
                                        // string.
                                        String fileContents = Files.toString(dbFile, Charsets.UTF_8);
                                        logger.debug("FU fileContents:" + fileContents);

                                        logAndDisplayInfoStatus(Language.firmwareUpgradeText3);
                                        serialPort.writeString(fileContents);

                                    } catch (Exception ex) {
                                        logAndDisplayInfoStatus("FIRMWARE UPGRADE FAILED!");
                                        logger.error("FIRMWARE UPGRADE FAILED: "+ ex.getMessage());
                                        
                                    }
                                    // Logged after a completed send and after a failure alike.
                                    logAndDisplayInfoStatus(Language.firmwareUpgradeText4);
                                } else if (result == JFileChooser.CANCEL_OPTION) {
                                    logger.debug("Firmware Upgrade Cancel button press");
                                    logAndDisplayInfoStatus(Language.firmwareUpgradeText7);

                                }
                            } else {
                                logAndDisplayInfoStatus(Language.firmwareUpgradeText7);

                            }

                        }
                    }

                    try {
                        // Accepted frames start with 68, have 44 or 20 as the third element and
                        // end with 16. The address is elements 8 down to 5, e.g. C4 B3 A2 01 at
                        // positions 5 to 8 gives 01A2B3C4.
                        if ((data.get(0).equalsIgnoreCase("68") && data.get(2).equalsIgnoreCase("44")) || (data.get(0).equalsIgnoreCase("68") && data.get(2).equalsIgnoreCase("20"))) {
                            if (data.get(data.size() - 1).equalsIgnoreCase("16")) {
                                String address = data.get(8) + data.get(7) + data.get(6) + data.get(5);

                                logger.debug("valid frame for tx address " + address + " message id:" + Integer.parseInt(data.get(messageIDByte), 16));

                                // The element before the trailing 16 is the RSSI byte. It is kept
                                // as dBm for display and as the raw value for echoing in replies.
                                float rssi = getRSSI(data.get(data.size() - 2));

                                int rssiInt = Integer.parseInt(data.get(data.size() - 2), 16);

                                // GUI.configMode selects install handling; otherwise the frame is
                                // read as a measurement.
                                if (GUI.configMode) {

                            //Install Request
                                    if (data.get(messageIDByte).equalsIgnoreCase(installRequest)) {
                                        updateLastConfigured(address, "IN PROGRESS");
                                        deviceType[0] = Integer.parseInt(data.get(deviceTypeByte), 16);

                                        if (deviceType[0] == RECEIVER) {
                                            logAndDisplayInfoStatus(Language.installRequestLogText + " " + getDeviceType(deviceType[0]) + " " + address);

                                        } else {
                                            logAndDisplayInfoStatus(Language.installRequestLogText + " " + getDeviceType(deviceType[0]) + " " + address + " RSSI:" + String.format("%.01f", rssi) + "dBm");
                                        }

                                        if (addressExistsInCSV(address)) {
                                            sendInstallResponse(deviceType[0], address);
                                        } else {
                                            frameCount = 1;
                                            sendRSSIResponse(deviceType[0], address, rssiInt);
                                        }
                                    }
                            //Install Ack
                                    if (data.get(messageIDByte).equalsIgnoreCase(installAck)) {
                                        deviceType[0] = Integer.parseInt(data.get(deviceTypeByte), 16);
                                        logAndDisplayInfoStatus(Language.installAckLogText + " " + address + " RSSI:" + String.format("%.01f", rssi) + "dBm");

                                        // Each energy meter acknowledgement queues the next
                                        // settings frame. When txEnergyAckCount reaches
                                        // numberOfEMTSlaves, an RSSI frame is queued right after
                                        // it, and the timer then resends that RSSI frame.
                                        if (deviceType[0] == ENERGY_METER_TX && addressExistsInCSV(address)) {
                                            txEnergyAckCount++;

                                            sendInstallResponse(deviceType[0], address);
                                            logger.trace("txEnergyAckCount: "+txEnergyAckCount);
                                            if (txEnergyAckCount == numberOfEMTSlaves) {
                                                frameCount = 1;
                                                sendRSSIResponse(deviceType[0], address, rssiInt);
                                            }
                                        } else {
                                            sendRSSIResponse(deviceType[0], address, rssiInt);
                                        }
                                    }

                            //Install RSSI
                                    if (data.get(messageIDByte).equalsIgnoreCase(installRSSI)) {
                                        // Arms the success branch for this exchange.
                                        doOnce = true;

                                        deviceType[0] = Integer.parseInt(data.get(deviceTypeByte), 16);

                                        if (deviceType[0] == RECEIVER) {
                                            logAndDisplayInfoStatus(Language.installRssiLogText + " " + address);
                                        } else {
                                            logAndDisplayInfoStatus(Language.installRssiLogText + " " + address + " RSSI:" + String.format("%.01f", rssi) + "dBm");
                                        }
                                        sendRSSIResponse(deviceType[0], address, rssiInt);
                                    }

                            //Install Success
                                    if (data.get(messageIDByte).equalsIgnoreCase(installSuccess)) {
                                        // Stopping the timer ends the resends of the last reply,
                                        // and the counters are cleared for the next install.
                                        frameCount = 0;
                                        txEnergyAckCount = 0;
                                        serialPortWriteTimer.stop();
                                        deviceType[0] = Integer.parseInt(data.get(deviceTypeByte), 16);

                                        if (doOnce) {
                                            updateLastConfigured(address, "OK");
                                            // configuredSensorTracker is a flat list of address
                                            // and status pairs. A new address adds both, and a
                                            // known one has the element after it replaced.
                                            if (!GUI.configuredSensorTracker.contains(address)) {
                                                GUI.configuredSensorTracker.add(address);
                                                GUI.configuredSensorTracker.add(getTextTime() + " " + "OK");
                                            } else {
                                                GUI.configuredSensorTracker.set(GUI.configuredSensorTracker.indexOf(address) + 1, getTextTime() + " " + "OK");

                                            }

                                            // Pauses 4 s and then 6 s on the serial event thread
                                            // before the receiver's messages, and other received
                                            // data waits meanwhile.
                                            if (deviceType[0] == RECEIVER) {
                                                sleep(4000);
                                                logAndDisplayInfoStatus(Language.installAckLogText + " " + getDeviceType(deviceType[0]) + " " + address);
                                                sleep(6000);
                                                logAndDisplayInfoStatus(Language.installSuccessLogText + " " + getDeviceType(deviceType[0]) + " " + address);
                                            } else {
                                                logAndDisplayInfoStatus(Language.installSuccessLogText + " " + getDeviceType(deviceType[0]) + " " + address + " RSSI:" + String.format("%.01f", rssi) + "dBm");
                                            }

                                            doOnce = false;
                                        }

                                    }

                                } else {
                                    String repeatedMessage = "";

                                    // Element 14 equal to 01 marks a repeated message, shown as
                                    // (r) before the RSSI.
                                    if (data.get(14).equalsIgnoreCase("01")) {
                                        repeatedMessage = "(r) ";
                                    } else {
                                        repeatedMessage = "";
                                    }

                                    // Only message IDs below 8 or above 34 are readings. IDs 8 to
                                    // 34 are skipped, which covers the install IDs 0x10 to 0x16
                                    // (16 to 22).
                                    if (Integer.parseInt(data.get(messageIDByte), 16) < 8 || Integer.parseInt(data.get(messageIDByte), 16) > 34) {
                                        deviceType[0] = Integer.parseInt(data.get(deviceTypeByte), 16);
                                        String batteryLevel = "";

                                        logger.debug("batteryLevel: 0x" + batteryLevel);

                                        
                                        // The element third from the end is the battery flag: 1
                                        // shows OK and anything else LOW.
                                        if (Integer.parseInt(data.get(data.size() - 3), 16) == 1) {
                                            batteryLevel = "OK";
                                        } else {
                                            batteryLevel = "LOW";
                                        }

                                        if (deviceType[0] == TEMPERATURE_TX || deviceType[0] == TEMP_HUM_TX || deviceType[0] == PT100_TEMP_TX) {
                                            try {
                                                // Temperature is in elements 23 and 24, low byte
                                                // first, so they are joined high byte first.
                                                float tempFloat = decodeTemperature(data.get(24) + data.get(23));

                                                if (deviceType[0] == TEMPERATURE_TX || deviceType[0] == PT100_TEMP_TX) {
                                                    GUI.viewNetworkGUI.addRow(getDeviceType(deviceType[0]), address, tempFloat + "\u00b0C", " ", repeatedMessage + rssi + "", batteryLevel);
                                                    GUI.dataLogging.CSVDataLoggerWrite(data.toString(), getDeviceType(deviceType[0]), address, "time", tempFloat + "", "0", rssi + "", "0", "0", batteryLevel + repeatedMessage);
                                                    logger.info(" | " + getDeviceType(deviceType[0]) + " | " + address + " | " + tempFloat + "\u00b0C | " + " | " + repeatedMessage + rssi + "dBm | " + batteryLevel + " | " + data.toString());
                                                }
                                                if (deviceType[0] == TEMP_HUM_TX) {
                                                    String humidity = data.get(26) + data.get(25);
                                                    logger.debug("humidity: 0x" + humidity);
                                                    // Humidity in tenths, unsigned: 0258 = 600 gives
                                                    // 60.0 %RH.
                                                    float humInt = Integer.parseInt(humidity, 16);
                                                    float humFloat = humInt / 10;

                                                    GUI.viewNetworkGUI.addRow(getDeviceType(deviceType[0]), address, tempFloat + "\u00b0C", humFloat + "%RH", repeatedMessage + rssi + "", batteryLevel);
                                                    GUI.dataLogging.CSVDataLoggerWrite(data.toString(), getDeviceType(deviceType[0]), address, "time", tempFloat + "", humFloat + "", rssi + "", "0", "0", batteryLevel + repeatedMessage);
                                                    logger.info(" | " + getDeviceType(deviceType[0]) + " | " + address + " | " + tempFloat + "\u00b0C | " + humFloat + "%RH | " + repeatedMessage + rssi + "dBm | " + batteryLevel + " | " + data.toString());
                                                }
                                            } catch (Exception ex) {
                                                logger.debug("ERROR: See stack trace for details.");
                                                logger.error(ex.getMessage(), ex);
                                            }
                                        }

                                        //pulse counts for PULSE TX and CONTACT TX
                                        if (deviceType[0] == PULSE_TX || deviceType[0] == CONTACT_TX) {
                                            try {
                                                // Two 32-bit counts, each stored low byte first in
                                                // the frame. A count of 80000000 hex or more
                                                // overflows Integer.parseInt, and the catch below
                                                // drops the reading.
                                                String pulseCount1 = data.get(26) + data.get(25) + data.get(24) + data.get(23);

                                                logger.debug("pulseCount1: 0x" + pulseCount1);
                                                int pc1 = Integer.parseInt(pulseCount1, 16);
                                                String pulseCount2 = data.get(30) + data.get(29) + data.get(28) + data.get(27);

                                                logger.debug("pulseCount2: 0x" + pulseCount2);
                                                int pc2 = Integer.parseInt(pulseCount2, 16);

                                                // Status byte: bits 3 to 0 are shown for channel 1
                                                // and bits 7 to 4 for channel 2, most significant
                                                // first, e.g. 0x21 gives [0001] and [0010].
                                                int pulseStatus = Integer.parseInt(data.get(31), 16);

                                                int b0 = getBit(0, pulseStatus);
                                                int b1 = getBit(1, pulseStatus);
                                                int b2 = getBit(2, pulseStatus);
                                                int b3 = getBit(3, pulseStatus);
                                                String pulseStatus1 = b3 + "" + b2 + "" + b1 + "" + b0;

                                                int b4 = getBit(4, pulseStatus);
                                                int b5 = getBit(5, pulseStatus);
                                                int b6 = getBit(6, pulseStatus);
                                                int b7 = getBit(7, pulseStatus);
                                                String pulseStatus2 = b7 + "" + b6 + "" + b5 + "" + b4;

                                                
                                                GUI.viewNetworkGUI.addRow(getDeviceType(deviceType[0]), address, "[" + pulseStatus1 + "] " + pc1 + "", "[" + pulseStatus2 + "] " + pc2 + "", repeatedMessage + rssi + "", batteryLevel);
                                                GUI.dataLogging.CSVDataLoggerWrite(data.toString(), getDeviceType(deviceType[0]), address, "time", pc1 + "", pc2 + "", rssi + "", "0", "0", batteryLevel + repeatedMessage);
                                                logger.info(" | " + getDeviceType(deviceType[0]) + " | " + address + " | [" + pulseStatus1 + "] " + pc1 + " | [" + pulseStatus2 + "] " + pc2 + " | " + repeatedMessage + rssi + "dBm | " + batteryLevel + " | " + data.toString());

                                            } catch (Exception ex) {
                                                logger.debug("ERROR: See stack trace for details.");
                                                logger.error(ex.getMessage(), ex);
                                            }
                                        }

                                        if (deviceType[0] == CO2_TX) {

                                            try {
                                                // CO2 frame layout: CO2 in elements 23-24,
                                                // temperature in 25-26, humidity in 27-28, last
                                                // calibration value in 29-30 and calibration count
                                                // in 31. Each pair is low byte first, and the
                                                // calibration values are only logged.
                                                int co2 = decodeCO2(data.get(24) + data.get(23));

                                                float tempFloat = decodeTemperature(data.get(26) + data.get(25));
                                                String humidity = data.get(28) + data.get(27);
                                                
                                                float humInt = Integer.parseInt(humidity, 16);
                                                float humFloat = humInt / 10;
                                                String co2CalVal = data.get(30) + data.get(29);
                                                logger.debug("CO2 Cal Value: 0x" + co2CalVal);
                                                int co2LastCal = Integer.parseInt(co2CalVal, 16);
                                                String co2Count = data.get(31);
                                                logger.debug("CO2 Cal Value: 0x" + co2Count);
                                                int co2CalCounter = Integer.parseInt(co2Count, 16);
                                                
                                                GUI.viewNetworkGUI.addRow(getDeviceType(deviceType[0]), address, co2 + "ppm", tempFloat + "\u00b0C " + humFloat + "%RH", repeatedMessage + rssi + "", batteryLevel);
                                                GUI.dataLogging.CSVDataLoggerWrite(data.toString(), getDeviceType(deviceType[0]), address, "time", co2 + "", tempFloat + "", rssi + "", humFloat + "", "0", batteryLevel + repeatedMessage);
                                                logger.info(" | " + getDeviceType(deviceType[0]) + " | " + address + " | " + co2 + "ppm | " + tempFloat + "\u00b0C  " + humFloat + "%RH | Last Cal:" + co2LastCal + "ppm | Cal Count:" + co2CalCounter + " | " + repeatedMessage + rssi + "dBm | " + batteryLevel + " | " + data.toString());
                                            } catch (Exception ex) {
                                                logger.debug("ERROR: See stack trace for details.");
                                                logger.error(ex.getMessage(), ex);
                                            }
                                        }

                                        if (deviceType[0] == ANALOG_4_20MA_TX) {
                                            try {
                                                // decodeTemperature yields tenths, and the extra /10
                                                // gives hundredths: 04B0 = 1200 gives 12.00 mA.
                                                float tempFloat = decodeTemperature(data.get(24) + data.get(23)) / 10;
                                                GUI.viewNetworkGUI.addRow(getDeviceType(deviceType[0]), address, String.format("%.02f", tempFloat) + "mA", " ", repeatedMessage + rssi + "", batteryLevel);
                                                GUI.dataLogging.CSVDataLoggerWrite(data.toString(), getDeviceType(deviceType[0]), address, "time", tempFloat + "", "0", rssi + "", "0", "0", batteryLevel + repeatedMessage);
                                                logger.info(" | " + getDeviceType(deviceType[0]) + " | " + address + " | " + String.format("%.02f", tempFloat) + "mA" + " | " + " | " + repeatedMessage + rssi + "dBm | " + batteryLevel + " | " + data.toString());
                                            } catch (Exception ex) {
                                                logger.debug("ERROR: See stack trace for details.");
                                                logger.error(ex.getMessage(), ex);
                                            }
                                        }
                                        if (deviceType[0] == ANALOG_0_5V_TX || deviceType[0] == ANALOG_0_10V_TX) {
                                            try {
                                                // Same scaling as the current input, shown in volts:
                                                // 01F4 = 500 gives 5.00 V.
                                                float tempFloat = decodeTemperature(data.get(24) + data.get(23)) / 10;
                                                GUI.viewNetworkGUI.addRow(getDeviceType(deviceType[0]), address, String.format("%.02f", tempFloat) + "V", " ", repeatedMessage + rssi + "", batteryLevel);
                                                GUI.dataLogging.CSVDataLoggerWrite(data.toString(), getDeviceType(deviceType[0]), address, "time", tempFloat + "", "0", rssi + "", "0", "0", batteryLevel + repeatedMessage);
                                                logger.info(" | " + getDeviceType(deviceType[0]) + " | " + address + " | " + String.format("%.02f", tempFloat) + "V" + " | " + " | " + repeatedMessage + rssi + "dBm | " + batteryLevel + " | " + data.toString());
                                            } catch (Exception ex) {
                                                logger.debug("ERROR: See stack trace for details.");
                                                logger.error(ex.getMessage(), ex);
                                            }
                                        }

                                        if (deviceType[0] == ENERGY_METER_TX) {

                                            try {
                                                // Message ID 6 carries two pulse counts in the same
                                                // layout as the pulse transmitter.
                                                if (Integer.parseInt(data.get(messageIDByte), 16) == 0x06) {
                                                    String pulseCount1 = data.get(26) + data.get(25) + data.get(24) + data.get(23);
                                                    logger.debug("pulseCount1: 0x" + pulseCount1);
                                                    int pc1 = Integer.parseInt(pulseCount1, 16);

                                                    String pulseCount2 = data.get(30) + data.get(29) + data.get(28) + data.get(27);
                                                    logger.debug("pulseCount2: 0x" + pulseCount2);
                                                    int pc2 = Integer.parseInt(pulseCount2, 16);

                                            
                                                    GUI.viewNetworkGUI.addTxEnergyRow(address, pc1 + "", pc2 + "", "", "", "", "", "", "", repeatedMessage + rssi + "");

                                                    logger.info(" | " + getDeviceType(deviceType[0]) + " | " + address + " | " + pc1 + " | " + pc2 + " | " + repeatedMessage + rssi + "dBm | " + batteryLevel + " | " + data.toString());

                                                }
                                                
                                                // Message ID 7 carries a slave ID at element 24 and
                                                // five registers in elements 25 to 34. Unlike the
                                                // other fields, each register pair is high byte
                                                // first: 01 2C gives 300.
                                                if (Integer.parseInt(data.get(messageIDByte), 16) == 0x07) {
                                                    
                                                    
                                                    String slaveID = data.get(24);
                                                    logger.debug("slaveID: 0x" + slaveID);
                                                    int slaveIDInt = Integer.parseInt(slaveID, 16);

                                                    String reg1 = data.get(25) + data.get(26);
                                                    logger.debug("reg1: 0x" + reg1);
                                                    int reg1Int = Integer.parseInt(reg1, 16);
                                            
                                                    String reg2 = data.get(27) + data.get(28);
                                                    logger.debug("reg2: 0x" + reg2);
                                                    int reg2Int = Integer.parseInt(reg2, 16);
                                            

                                                    String reg3 = data.get(29)+data.get(30);
                                                    logger.debug("reg3: 0x" + reg3);
                                                    int reg3Int = Integer.parseInt(reg3, 16);
                                            
                                                    String reg4 = data.get(31)+data.get(32);
                                                    logger.debug("reg4: 0x" + reg4);
                                                    int reg4Int = Integer.parseInt(reg4, 16);
                                            
                                                    String reg5 = data.get(33) + data.get(34);
                                                    logger.debug("reg5: 0x" + reg5);
                                                    int reg5Int = Integer.parseInt(reg5, 16);
                                                
                                            
                                                    GUI.viewNetworkGUI.addTxEnergyRow(address, "", "", slaveIDInt + "", reg1Int + "", reg2Int + "", reg3Int + "", reg4Int + "", reg5Int + "", repeatedMessage + rssi + "");

                                                    logger.info(" | " + getDeviceType(deviceType[0]) + " | " + address + " | " + slaveIDInt + " | " + reg1Int + " | " + reg2Int + " | " + reg3Int + " | " + reg4Int + " | " + reg5Int  + " | " + repeatedMessage + rssi + "dBm | " + batteryLevel + " | " + data.toString());

                                                }
                                                
                                            } catch (Exception ex) {
                                                logger.debug("ERROR: See stack trace for details.");
                                                logger.error(ex.getMessage(), ex);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    } catch (Exception ex) {
                        // Any exception while handling one frame, such as an index past the end of
                        // a short packet or bad hex, is logged here and the frame is dropped.
                        logger.debug("ERROR: See stack trace for details.");
                        logger.error(ex.getMessage(), ex);
                    }

                }
            }
        }
    }

}
