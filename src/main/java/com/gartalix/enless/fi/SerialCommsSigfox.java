/*
 * Runs an install exchange with a radio transmitter over a serial port opened through jSSC, taking
 * its settings from the rows of GUI.csvArrayList. Received bytes reach SerialPortReader as
 * two-digit hex strings. processSerialData reads the message ID at entry 1 and the device type at
 * entry 2, stamps the matching CSV rows with a timestamped status, and answers energy meter
 * install requests and short acks through sendInstallResponse. Each reply is built in static int
 * arrays, copied into the shared completePacketAsList, and written once by the one-shot Swing
 * timer after a short delay. A final result frame stops the timer, resets the energy ack count and
 * ends config mode through GUI.
 */
package com.gartalix.enless.fi;

import com.google.common.io.BaseEncoding;
import com.google.common.primitives.Ints;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.Timer;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SerialCommsSigfox {

    /**
     * Device type codes as read from entry 2 of a received frame. getDeviceType maps the same
     * numbers to display names, and sendInstallResponse answers only ENERGY_METER_TX (13).
     */
    public static int TEMPERATURE_TX = 1;
    public static int TEMP_HUM_TX = 2;
    public static int PT100_TEMP_TX = 3;
    public static int PULSE_TX = 4;
    public static int CONTACT_TX = 5;
    public static int CO2_TX = 6;
    public static int ANALOG_4_20MA_TX = 7;
    public static int ANALOG_0_5V_TX = 8;
    public static int ANALOG_0_10V_TX = 9;
    public static int ENERGY_METER_TX = 13;
    
    static final Logger logger = LogManager.getLogger(SerialComms.class.getName());
    SerialPort serialPort;
    String  portIdentifier = "";
    
    /**
     * One-shot timer that writes completePacketAsList. It is static and public, so every instance
     * shares it, and each constructor call replaces it.
     */
    public static Timer serialPortWriteTimer;
    static int[] installLength = {0x16};
    static int[] installLengthPulseTx = {0x1E};
    static int[] installLengthAnalogTx = {0x17};
    /**
     * Length bytes sent in front of the energy meter payloads. 0x09 and 0x07 equal the nine and
     * seven entries of installResponseEnergyTx1 and installResponseEnergyTx2.
     */
    static int[] installLengthEnergyTx1 = {0x09};
    static int[] installLengthEnergyTx2 = {0x07};
    static int[] installRSSILength = {0x11};
    
    static int[] calLength = {0x16};
    static int[] calPassLength = {0x14};
    static int[] frameHeader = {0x7A,0x00,0x00,0x00,0x00,0x2F,0x2F,0x0F,0x7F};
    static int[] cField = {0x44};
    static int[] mField = {0xAE,0x0C};
    static int[] deviceTypeAndVersion = {0x01,0x07};
    static int[] installResponse = {0x11,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
    static int[] installResponsePulseTx = {0x11,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
    static int[] installResponseAnalogTx = {0x11,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
    /**
     * Payload buffers that setInstallResponseEnergyTx1 and setInstallResponseEnergyTx2 overwrite
     * in place before each send. Because they are static, all instances share them.
     */
    static int[] installResponseEnergyTx1 = {0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
    static int[] installResponseEnergyTx2 = {0x00,0x00,0x00,0x00,0x00,0x00,0x00};
    static int[] installRSSIResponse = {0x15,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
    /**
     * A single slot holding the device type from the most recent request, ack or result frame.
     */
    static int[] deviceType = {0x00};
    static int[] EOP = {0xFF};
 
    /**
     * Message IDs compared, ignoring case, with entry 1 of a frame: 10 is a request, 12 an ack and
     * 16 a final result.
     */
    String  installRequest = "10";   
    String  installAck= "12";
    String  installRSSI = "14";
    String  installSuccess = "16";
    /**
     * Indexes into a received frame: entry 1 is the message ID and entry 2 the device type.
     */
    int messageIDByte = 1;
    int deviceTypeByte = 2;
    int calMessageTypeByte = 22;
    
    
    /**
     * When this is 0, the next timer firing writes the packet and sets it to 1. A firing without a
     * fresh copy in between then only stops the timer and resets it to 0.
     */
    static int serialPortWriteRetryCount = 0;
    static ArrayList<Integer> completePacketAsList;
    static int configCommandNo = 1;
    /**
     * Holds four entries, so setInstallResponseEnergyTx2 can fit an address of at most four
     * decoded bytes.
     */
    private int [] addressIntArray = {0,0,0,0};
    private int txEnergyAckCount = 0;
    /**
     * Slave count set by the first energy meter message and passed on unchanged by the later
     * messages of the same install.
     */
    private int numberOfEMTSlaves =1;
    private String addressForUpdatingLastConfiguredTime = "";
    int frameCount = 0;
    
    /**
     * Opens and configures the port, then registers SerialPortReader so incoming bytes reach
     * processSerialData. The parity letters N, E and O map to the jSSC codes 0, 2 and 1. Any other
     * letter keeps 0.
     */
    public SerialCommsSigfox(String portId, int baudRate, int dataBits, String parity, int stopBits) {
        
        // Set up the arraylist with one byte so that it is not empty when a packet is copied in
        completePacketAsList = new ArrayList<>();
        completePacketAsList.add(0xFF);
        
        // Runs on each timer firing. It waits 53 ms, then writes the packet only if
        // serialPortWriteRetryCount is 0. Otherwise it stops the timer and clears the count.
        serialPortWriteTimer = new Timer(1000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                try {
                    Thread.sleep(53);
                } catch (InterruptedException ex) {
                    logger.error(ex.getMessage());
                }
                if(serialPortWriteRetryCount==0)
                {
                    logger.debug("serialPortWriteTimer Timer");
                    if(!completePacketAsList.isEmpty()) serialPortWrite(completePacketAsList);
                    serialPortWriteRetryCount++;
                }
                else
                {
                    serialPortWriteTimer.stop();
                    serialPortWriteRetryCount = 0;
                }
            }
        });
        // With repeats off, each restart() produces one firing 50 ms later. A restart before that
        // firing pushes it back.
        serialPortWriteTimer.setInitialDelay(50);
        serialPortWriteTimer.setRepeats(false);
        
        portIdentifier = portId;
        
        // Create the serial port object
        int parityInteger = 0;
        if(parity.equalsIgnoreCase("N")) parityInteger = 0;
        if(parity.equalsIgnoreCase("E")) parityInteger = 2;
        if(parity.equalsIgnoreCase("O")) parityInteger = 1;
        serialPort = new SerialPort(portId);

        try {
			// A failure to open or configure the port is logged and shown in place of the
			// connected message. The constructor still completes, and GUI checks whether the
			// port opened.
			serialPort.openPort();
	        
			serialPort.setParams(baudRate, dataBits, stopBits, parityInteger); // for UART Setting
			
	        serialPort.addEventListener(new SerialPortReader());
		} catch (SerialPortException ex) {
			logger.error(ex.getMessage(), ex);
			logAndDisplayInfoStatus(ex.getMessage());
		}

        // The connected message appears only when the port is open, so a failed open shows only
        // the exception message.
        if(serialPort.isOpened()) logAndDisplayInfoStatus(Language.serialPortConnectedLogText+" "+portId+"@"+baudRate);

        
        
    }

   /**
    * Closes the port only while it is open, so repeat calls do nothing. A close failure is only
    * logged, and the disconnected message is then not shown.
    */
   public void closeConnection() {
        // Close the port
        if( serialPort.isOpened () ) {
        	try {
				serialPort.closePort();
				logAndDisplayInfoStatus(Language.disconnectedFromLogText+" "+portIdentifier);
			} catch (SerialPortException ex) {
				logger.error(ex.getMessage(), ex);
			}
        }
            
        
    }
    
    /*
        Installation Response
    */
   
    public void sendInstallResponse(int deviceType,String address) { 
        // Only ENERGY_METER_TX gets a reply. Any other device type returns without writing
        // anything.
        logger.debug("INSTALL response: " + address);
               
        if(deviceType==ENERGY_METER_TX)
        {
            // txEnergyAckCount is zero for the first message of an energy meter install, which
            // carries the slave count. Each short ack raises it, so later messages carry per-slave
            // settings. It is reset only on a final result or a failure.
            if(txEnergyAckCount==0)
            {
            // Counts the slave rows before the first message. The count goes into payload entry 2
            // and is kept for the later settings messages.
            numberOfEMTSlaves = getNumberOfEMTSlaves(address);
            setInstallResponseEnergyTx1(deviceType,address,numberOfEMTSlaves); 
            
            // The packet is the 0x09 length byte followed by the nine payload entries, ten ints in
            // all. The copy resets the retry count, so the restarted timer writes it once.
            int[] completePacket = Ints.concat(installLengthEnergyTx1,installResponseEnergyTx1);
            copyIntArrayToList(completePacket);
            serialPortWriteTimer.restart();
            }
            else
            {
                logger.trace("ENERGY_METER_TX setInstallResponseEnergyTx2");    
                setInstallResponseEnergyTx2(deviceType,address,numberOfEMTSlaves);   
                // The 0x07 length byte plus seven payload entries give eight ints per settings
                // message.
                int[] completePacket = Ints.concat(installLengthEnergyTx2,installResponseEnergyTx2);
                copyIntArrayToList(completePacket);
                serialPortWriteTimer.restart();
            } 

        }

        
    }   

    /**
     * Counts settings messages since the last first message. Its value selects the CSV row for the
     * next message and is sent as that message's entry 0.
     */
    int txEnergyMessageNo = 0;
    private static final int MASK_BIT_1 = 1;
    
   /**
    * Fills the nine-entry first message in this order: 0x11, device type, slave count, periodicity
    * divided by 60, periodicity modulo 60, then the low 16 bits of the two starting pulse counts,
    * high byte first. A periodicity of 90 puts 1 and 30 in entries 3 and 4.
    */
   public void setInstallResponseEnergyTx1(int deviceType, String address,int noOfSlavesToConfigure) { 
       // Resetting to 0 makes the next settings message number 1.
       txEnergyMessageNo=0;
       logger.debug("setInstallResponsePulseTx: " + address);
       // Pulse counts and periodicity come from the first CSV row with this address. If no row has
       // it, the pulses are zeros and the periodicity is 5.
       int[] pulseIntArray = getInitialPulseCount(address);
       
       installResponseEnergyTx1[0] = 0x11;
       installResponseEnergyTx1[1] = deviceType;
       installResponseEnergyTx1[2] = noOfSlavesToConfigure;
       installResponseEnergyTx1[3] = getTxInterval(address)/60;
       installResponseEnergyTx1[4] = getTxInterval(address)%60;
       installResponseEnergyTx1[5] = pulseIntArray[0];
       installResponseEnergyTx1[6] = pulseIntArray[1];
       installResponseEnergyTx1[7] = pulseIntArray[2];
       installResponseEnergyTx1[8] = pulseIntArray[3];
              
       for(int i = 0; i < installResponseEnergyTx1.length; i++) {
           logger.trace("installResponseEnergyTx1["+i+"]="+installResponseEnergyTx1[i]);
       }
       
    }  
   
   /**
    * Builds the seven-entry settings message for one slave: message number, device type, slave ID,
    * packed UART byte, register number low byte then high byte, and register count.
    */
   public void setInstallResponseEnergyTx2(int deviceType, String address,int noOfSlavesToConfigure) { 
       
       txEnergyMessageNo++;
       
       logger.error("setInstallResponsePulseTx: " + address + "txEnergyMessageNo: " + txEnergyMessageNo+ "noOfSlavesToConfigure: " + noOfSlavesToConfigure);
       
       // Decoding needs an even-length hex string. Each pair becomes one signed byte, and more
       // than four bytes would run past the end of addressIntArray.
       byte [] addressByteArray =  BaseEncoding.base16().decode(address);
       

       for(int i = 0; i < addressByteArray.length; i++) {
            addressIntArray[i] = addressByteArray[i];
        }

       // Message number n reads the n-th matching row counting from 0. So the first matching row,
       // which supplies the first message's periodicity and pulses, never supplies slave settings.
       int[] txEnergySettings = getTxEnergySettings(address,txEnergyMessageNo);

       installResponseEnergyTx2[0] = txEnergyMessageNo;
       installResponseEnergyTx2[1] = deviceType;
       installResponseEnergyTx2[2] = txEnergySettings[0];
       installResponseEnergyTx2[3] = txEnergySettings[1];
       installResponseEnergyTx2[4] = txEnergySettings[2];
       installResponseEnergyTx2[5] = txEnergySettings[3];
       installResponseEnergyTx2[6] = txEnergySettings[4];
       
       
    }  
   
   // Settings from the CSV row at position indexOfMessage among the rows for this address
   private int[] getTxEnergySettings(String address,int indexOfMessage) {
       // Stays all zeros when fewer than indexOfMessage + 1 rows match the address.
       int[] settings = {0,0,0,0,0};        
       Iterator<SensorCSV> itr = GUI.csvArrayList.iterator();
       int count = 0;
       logger.trace("getModbusSlaveID indexOfMessage:" + indexOfMessage);
          
        while (itr.hasNext()) {
            SensorCSV sensorCSV = itr.next();
            if (sensorCSV.getDeviceID().equals(address)) {      
                if(count==indexOfMessage)
                {
                // Ints.toByteArray gives four big-endian bytes, so element 3 is the low byte and
                // element 2 the next one up. Register 300 (0x012C) gives 44, then 1. Both are
                // signed, so a byte above 127 comes out negative.
                byte[] firstRegisterNo = Ints.toByteArray(Integer.parseInt(sensorCSV.getTxEnergyRegisterNo()));
                
                settings[0] = Integer.parseInt(sensorCSV.getTxEnergySlaveID());
                settings[1] = getUARTSettings(sensorCSV.getStopBits(), sensorCSV.getParity(), sensorCSV.getBaudRate(),sensorCSV.getDataBits());
                settings[2] = firstRegisterNo[3];
                settings[3] = firstRegisterNo[2];
                settings[4] = Integer.parseInt(sensorCSV.getTxEnergyRegisterCount());
                
                    break;
                }
               count++;
               logger.trace("count:" + count) ;
            }
        }

          
      
       return settings;
   }
  /**
   * Returns the periodicity of the first matching row, or 5 when no row matches. A non-numeric
   * periodicity throws NumberFormatException to the caller.
   */
  private int getTxInterval(String address) {

       Iterator<SensorCSV> itr = GUI.csvArrayList.iterator();
       
       int txInterval = 5;
       
       while (itr.hasNext()) {
            SensorCSV sensorCSV = itr.next();
            if (sensorCSV.getDeviceID().equals(address)) {
                txInterval = Integer.parseInt(sensorCSV.getPeriodicity());
                break;
            }

        }
       
       
       return txInterval;
   }
   /**
    * Scans the whole list without stopping at a match, and returns true when any row has this
    * device ID.
    */
   private boolean addressExistsInCSV(String address) {
       
       boolean addressExists = false;
       Iterator<SensorCSV> itr = GUI.csvArrayList.iterator();
       
       while (itr.hasNext()) {
            SensorCSV sensorCSV = itr.next();
            if (sensorCSV.getDeviceID().equals(address)) {
                addressExists = true;
            }
        }
       
     
        logger.debug("addressExistsInCSV address:" + address + " addressExists in CSV: " + addressExists);
        

       
       return addressExists;
   }

   /**
    * Formats a decimal string as uppercase hex of at least two digits, so 12 gives 0C. Values
    * above 255 give more digits. On any parse failure it logs the error and returns FF.
    */
   public String toHex (String slaveID) 
     throws UnsupportedEncodingException {
         String hex = "FF";
         try {
             hex = String.format("%02X", Integer.parseInt(slaveID));
            logger.trace("hex: " + hex); 
         } 
         catch (Exception e)
         {
            logger.error("exception..." + e.getMessage());  
         }
             
    return hex;
}
          /**
           * Formats the value as four hex digits, then swaps the two byte pairs so the low byte
           * comes first. 300 becomes 012C, then 2C01. A parse failure returns FFFF.
           */
          public String toHex2Bytes (String slaveID) 
     throws UnsupportedEncodingException {
         String hex = "FFFF";
         try {
             hex = String.format("%04X", Integer.parseInt(slaveID));
             String b1 = hex.substring(0,2);
             String b2 = hex.substring(2,4);
             hex = b2+b1;
            logger.trace("hex 2bytes: " + hex); 
         } 
         catch (Exception e)
         {
            logger.error("exception..." + e.getMessage());  
         }
             
    return hex;
}
                  /**
                   * Reverses the order of the first four two-digit pairs, so 10000001 becomes
                   * 01000010. A string shorter than eight characters fails the substring call and
                   * returns an empty string.
                   */
                  public String toHex4Bytes (String slaveID) 
     throws UnsupportedEncodingException {
         String hex = "";
         try {
             logger.trace("slaveID: " + slaveID);
             String b1 = slaveID.substring(0,2);
             String b2 = slaveID.substring(2,4);
             String b3 = slaveID.substring(4,6);
             String b4 = slaveID.substring(6,8);
             hex = b4+b3+b2+b1;
             
            logger.trace("hex 4bytes: " + hex); 
         } 
         catch (Exception e)
         {
            logger.error("exception..." + e.getMessage());  
         }
             
    return hex;
}
     /**
      * Uses only the first row with this address. If none matches, the byte arrays stay zero. From
      * each big-endian count only bytes 2 and 3 are kept, which are the low 16 bits, high byte
      * first. A count of 1000 (0x03E8) gives 3 and -24, because E8 is read as a signed byte.
      */
     private int[] getInitialPulseCount(String address)
     {
         int[] pulseCountIntArray = {0,0,0,0};
         int startingPulseCount1 = 0;
         int startingPulseCount2 = 0;
         byte[] pulse1 = {0, 0, 0, 0};
         byte[] pulse2 = {0, 0, 0, 0};
        Iterator<SensorCSV> itr = GUI.csvArrayList.iterator();
        while (itr.hasNext()) {
            SensorCSV sensorCSV = itr.next();
            if (!sensorCSV.getDeviceID().equals(address)) {
                continue;
            }
            startingPulseCount1 = Integer.parseInt(sensorCSV.getPulseCount1());
            startingPulseCount2 = Integer.parseInt(sensorCSV.getPulseCount2());
            
            pulse1 = Ints.toByteArray(startingPulseCount1);
            pulse2 = Ints.toByteArray(startingPulseCount2);
      
            
            logger.debug("getInitialPulseCount address found:" + address + "startingPulseCount1: " + startingPulseCount1 + " startingPulseCount2: " + startingPulseCount2);

            
            break;
        }

        pulseCountIntArray[0] = pulse1[2];
        pulseCountIntArray[1] = pulse1[3];
        pulseCountIntArray[2] = pulse2[2];
        pulseCountIntArray[3] = pulse2[3];

        for(int i = 0; i < pulseCountIntArray.length; i++) {
            logger.trace("pulseCountIntArray["+i+"]="+pulseCountIntArray[i]);
        }  
        return pulseCountIntArray;
        
        
    }

    //Function to update the Last Configured value of the CSV sensors with this address
    private void updateLastConfigured(String address, String status) {
        addressForUpdatingLastConfiguredTime = address;
        Iterator<SensorCSV> itr = GUI.csvArrayList.iterator();
        while (itr.hasNext()) {
            SensorCSV sensorCSV = itr.next();
            if (sensorCSV.getDeviceID().equals(address)) {
                // Every matching row gets the same time-and-status text. The GUI refresh after the
                // loop runs even when no row matched.
                sensorCSV.setLastConfigured(getTextTime() + " " + status);
                logger.debug("updateLastConfigured for" + address);
            }
        }
        GUI.configStatusGUI.processRows();
        GUI.updateSensorCounts();
    }
    
    private String getTextTime()
    {
                //Get current time and date
        Date date= new Date(System.currentTimeMillis());
        // Local time to the second; updateLastConfigured writes it in front of each status.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }
    
    //Quick way to copy an array to array list for sending data
    private void copyIntArrayToList(int[] data)
    {
        // Resetting the count lets the next timer firing write. The copy only happens while the
        // list is non-empty, so copying an empty array would leave it empty and block every later
        // copy.
        serialPortWriteRetryCount = 0;
        if(!completePacketAsList.isEmpty())
        {
            // Clearing first means the list holds exactly the new packet, with nothing left over
            // from the previous one.
            completePacketAsList.clear();
            for(int i = 0; i < data.length; i++) {
                completePacketAsList.add(data[i]);
            }
        }
    }
    
    private void serialPortWrite(List packetAsList) 
    {
        logger.debug("serialPortWrite ---> " + packetAsList);
        
        try {
			// The boxed list is unboxed into an int array for jSSC. A failed write is only logged.
			// The caller still raises the retry count, so the packet is not sent again.
			serialPort.writeIntArray(Ints.toArray(packetAsList));
		} catch (SerialPortException ex) {
			logger.error(ex.getMessage(), ex);
		}
        

        
    }
    
    
    /**
     * Gives the display name for codes 1 to 9 and 13, matching the constants above. Any other code
     * gives UNKNOWN!.
     */
    private String getDeviceType(int deviceType)
    {
       String deviceTypeString = "";
       switch(deviceType) {
            case 1:
                deviceTypeString = "Temperature Tx";
                break;
            case 2:
                deviceTypeString = "Temperature & Humidity Tx";
                break;
            case 3:
                deviceTypeString = "PT100 Temperature Tx";
                break;
            case 4:
                deviceTypeString = "Pulse Tx";
                break;
            case 5:
                deviceTypeString = "Contact Tx";
                break; 
            case 6:
                deviceTypeString = "CO2 Tx";
                break;  
            case 7:
                deviceTypeString = "4-20mA Analogue Tx";
                break;
            case 8:
                deviceTypeString = "0-5V Analogue Tx";
                break;   
            case 9:
                deviceTypeString = "0-10V Analogue Tx";
                break;                
            case 13:
                deviceTypeString = "SIGFOX Energy Meter Tx";
                break;                                
            default:
                deviceTypeString = "UNKNOWN!";
                
       }
       logger.debug("getDeviceType():" + deviceTypeString);
       return deviceTypeString;
    }
    
    /**
     * Does an unsigned shift and then masks the lowest bit. getBit(15, 0xFF9C) is 1 and getBit(15,
     * 0x00FA) is 0.
     */
    public static int getBit(int position,int target)
    {
     return (target >>> position) & MASK_BIT_1;
  
     
    }
    
    /**
     * Returns the low 16 bits of the value, low byte first. 300 formats as 0000012C, giving 44
     * (0x2C) and then 1. Zero matches neither branch, so the result stays {0, 0}.
     */
    public int [] convertValTo2Bytes(int value)
    {
      int [] intArrayOfValue = {0x00,0x00};

        String hexString = "0x00";
      
      if(value>0){
          hexString = String.format("%08X", value);
          logger.debug("measurementResponse hexString: " + hexString);
          
          intArrayOfValue[1] = Integer.parseInt(hexString.substring(4,6),16);
          intArrayOfValue[0] = Integer.parseInt(hexString.substring(6,8),16);
      }
      
      if(value<0){
          // Subtracting 65536 leaves the low 16 bits unchanged, so the bytes are the two's
          // complement. -5 becomes FFFEFFFB, giving 251 (0xFB) and then 255.
          value = value-65536;
          hexString = String.format("%08X", value);
          logger.debug("measurementResponse hexString: " + hexString);
          
          intArrayOfValue[1] = Integer.parseInt(hexString.substring(4,6),16);
          intArrayOfValue[0] = Integer.parseInt(hexString.substring(6,8),16);
          
      }
      
      for(int i = 0; i < intArrayOfValue.length; i++) {
            logger.debug("intArrayOfValue: "+ i + "  "+intArrayOfValue[i]);
        } 
      
      return intArrayOfValue;
    }

    private float decodeTemperature(String temp)
    {
       logger.debug("temp: 0x" + temp);
       // Reads a hex string as tenths of a degree, so 00FA is 250 and decodes to 25.0. The float
       // copy keeps the division below from being integer division.
       float tempInt = Integer.parseInt(temp,16);
       int tempIntBitCheck = Integer.parseInt(temp,16);
       float tempFloat = 0;
       // Bit 15 set means a negative 16-bit value
       if(getBit(15,tempIntBitCheck)==0) tempFloat = tempInt/10;
       // FF9C is 65436. Subtracting 65536 gives -100, which divides to -10.0.
       if(getBit(15,tempIntBitCheck)==1) tempFloat = (tempInt - 65536)/10;
      return tempFloat;
    }
    
    private int decodeCO2(String co2)
    {
       logger.debug("co2: 0x" + co2);
       // Reads plain unsigned hex, so 01F4 gives 500.
       return Integer.parseInt(co2,16);
    } 

    /**
     * Logs at info level, then appends a timestamped line to GUI.systemLogTextArea. Moving the
     * caret to the end keeps the newest line in view.
     */
    public static void logAndDisplayInfoStatus(String info) {
        logger.info(info);
        // Show the log in the GUI
        String timestampNow = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis()));
        GUI.systemLogTextArea.append("["+timestampNow+"] "+info+System.getProperty("line.separator") );
        GUI.systemLogTextArea.setCaretPosition(GUI.systemLogTextArea.getDocument().getLength());
    }
    /**
     * Packs the serial settings into one byte by appending bit groups in this order: two stop-bit
     * bits, two parity bits, one data-bit bit and three baud bits. One stop bit, None, 8 data bits
     * and 9600 give 00 00 1 010, which is 10.
     */
    private int getUARTSettings(String stopBits, String parity, String baudRate, String dataBits){
        int uartSetting = 0;
        String binaryUARTSetting ="";
        if(stopBits.equalsIgnoreCase("1")) binaryUARTSetting = "00";
        if(stopBits.equalsIgnoreCase("2")) binaryUARTSetting = "10";

        if(parity.equalsIgnoreCase("None")) binaryUARTSetting += "00";
        if(parity.equalsIgnoreCase("Even")) binaryUARTSetting += "01";
        if(parity.equalsIgnoreCase("Odd")) binaryUARTSetting += "10";

        if(dataBits.equalsIgnoreCase("7")) binaryUARTSetting += "0";
        if(dataBits.equalsIgnoreCase("8")) binaryUARTSetting += "1";
        
        if(baudRate.equalsIgnoreCase("2400")) binaryUARTSetting += "000";
        if(baudRate.equalsIgnoreCase("4800")) binaryUARTSetting += "001";
        if(baudRate.equalsIgnoreCase("9600")) binaryUARTSetting += "010";
        if(baudRate.equalsIgnoreCase("19200")) binaryUARTSetting += "011";
        if(baudRate.equalsIgnoreCase("38400")) binaryUARTSetting += "100";

        // A value that matches none of its options adds no bits and shifts the later groups. If
        // nothing matches, the string is empty and parseInt throws NumberFormatException.
        uartSetting = Integer.parseInt(binaryUARTSetting,2);
        logger.debug("uartSetting:" + uartSetting + " binaryUARTSetting: " + binaryUARTSetting);
        return uartSetting;
    }

  /**
   * Counts rows with this address whose slave ID parses to a nonzero number. A row whose slave ID
   * does not parse is logged and skipped. On an empty list, the first next() call throws
   * NoSuchElementException, which is outside the per-row try.
   */
  public int getNumberOfEMTSlaves(String address) {
               int numberOfEMTSlaves = 0;

       Iterator<SensorCSV> itr = GUI.csvArrayList.iterator();

       // The first entry is skipped
       itr.next();
       
        while (itr.hasNext()) {
            SensorCSV sensorCSV = itr.next();    
            try {
                logger.debug("sensorCSV.getTxEnergySlaveID():" + sensorCSV.getTxEnergySlaveID());
                if (sensorCSV.getDeviceID().equals(address)&&Integer.parseInt(sensorCSV.getTxEnergySlaveID())!=0) {
                    numberOfEMTSlaves++;
                }
            } catch(Exception e) {
                    logger.error(e.fillInStackTrace());
            }               
        }

       logger.error("numberOfEMTSlaves:" + numberOfEMTSlaves);        
       return numberOfEMTSlaves;
  }   

    /**
     * Event Listener for the serial port
     * listen for 'isRXCHAR' events and process the received data.
     */

    class SerialPortReader implements SerialPortEventListener {
        public SerialPortReader() {
        }
        
        /**
         * Waits 50 ms before reading, so more of a frame can sit in the input buffer. Only RXCHAR
         * events with bytes waiting read anything. Any other event passes an empty array, which is
         * then dropped.
         */
        @Override
        public void serialEvent(SerialPortEvent event) {

            try {
                    Thread.sleep(50);
                } catch (InterruptedException ex) {
                    logger.error(ex.getMessage(), ex);
                }
            
           String[] arrayList = {};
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
            List<String> packet = Arrays.asList(data);
            if(data.length > 0) {
              processSerialData(packet);
            }
        }
        /**
         * Turns each pair of hex digits into one byte, shifting the high digit left by four, so 1A
         * gives 26. An odd-length string throws StringIndexOutOfBoundsException on its last pair.
         */
        private byte[] hexStringToByteArray(String s) {
            int len = s.length();
            byte[] data = new byte[len / 2];
            for (int i = 0; i < len; i += 2) {
                data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
            }
            return data;
        }
        
        /**
         * Also runs when a final frame carries any result other than 1. Resetting the ack count
         * makes the next install begin again with the first message.
         */
        private void showTimeOutError(String address){
            txEnergyAckCount = 0;
            logAndDisplayInfoStatus(Language.installFailLogText);
            updateLastConfigured(address,"FAIL");
        }
        
        /**
         * Ignores frames of fewer than three entries, and handles the rest only while
         * GUI.configMode is on. The catch at the end logs and drops any frame that fails parsing
         * or indexing.
         */
        private void processSerialData(List<String> data) { 
            logger.debug("data packet: <---"+data.toString());
             
            try {
          
                
            if(data.size()>2){
            
                // Every frame is handled under this one address, which is matched against the
                // device IDs of the CSV rows.
                String address = "10000001";
                logger.debug("valid frame for tx address " + address + " message id:"+Integer.parseInt(data.get(messageIDByte),16));
  

                if (GUI.configMode) {

                     if(data.get(messageIDByte).equalsIgnoreCase(installSuccess)) {      
                        txEnergyAckCount = 0;
                        // A 16 frame is final, so the timer is stopped before any pending write
                        // can fire.
                        serialPortWriteTimer.stop();
                        deviceType[0] = Integer.parseInt(data.get(deviceTypeByte),16);

                        // A result of 1 in entry 3 means success. A 16 frame of exactly three
                        // entries throws here and falls to the catch, leaving config mode on.
                        if (Integer.parseInt(data.get(0x03),16) == 1) {
                            updateLastConfigured(address, "OK");

                            logAndDisplayInfoStatus(Language.installSuccessLogText+" "+getDeviceType(deviceType[0]));
                            
                        }   
                        else
                        {
                            showTimeOutError(address);
                        }
                            // Runs after either result, so any final frame ends config mode.
                            GUI.stopConfigModeAutomatically();    
                        
                    }
                    else {
                        // Starts an exchange. txEnergyAckCount is not reset here, so it must
                        // already be 0 from an earlier final frame or failure for the first
                        // message to go out.
                        if(data.get(messageIDByte).equalsIgnoreCase(installRequest)) {
                            updateLastConfigured(address,"IN PROGRESS");
                            deviceType[0] = Integer.parseInt(data.get(deviceTypeByte),16);
                            if(addressExistsInCSV(address))
                            {
                                sendInstallResponse(deviceType[0],address);
                            }
                            else
                            {
                                logAndDisplayInfoStatus("Add at least one device to set up SigFox EMT");
                            }
                            
                       }
                    if(data.get(messageIDByte).equalsIgnoreCase(installAck)) {
                            updateLastConfigured(address,"IN PROGRESS");
                            deviceType[0] = Integer.parseInt(data.get(deviceTypeByte),16);
                            logAndDisplayInfoStatus(Language.installAckLogText);
                            // Ack frames of eight or more entries are treated as final, with the
                            // result code in entry 7.
                            if(data.size()>7)
                             {
                                txEnergyAckCount = 0;
                                serialPortWriteTimer.stop();
                                deviceType[0] = Integer.parseInt(data.get(deviceTypeByte),16);

                                // A result of 1 in entry 7 means success. Any other value goes to
                                // showTimeOutError.
                                if (Integer.parseInt(data.get(0x07),16) == 1) {
                                    updateLastConfigured(address, "OK");

                                    logAndDisplayInfoStatus(Language.installSuccessLogText+" "+getDeviceType(deviceType[0]));

                                }   
                                else
                                {
                                    showTimeOutError(address);
                                }
                                    GUI.stopConfigModeAutomatically();    

                                }
                             else if(deviceType[0]==ENERGY_METER_TX&&addressExistsInCSV(address)) 
                             {
                                    // Send the next Energy Meter settings message
                                    txEnergyAckCount++;
                                    // Raising the count before sending makes sendInstallResponse
                                    // build the next settings message rather than the first
                                    // message.
                                    sendInstallResponse(deviceType[0],address);
                         
                                    logger.trace("txEnergyAckCount: " + txEnergyAckCount); 
                             }
          
                    }

                }

                }
      
            }
            
        } catch(Exception ex) {
            // Catches any exception from the frame handling above, so a malformed frame is logged
            // and no reply is sent for it.
            logger.debug("ERROR: See stack trace for details.");
            logger.error(ex.getMessage(), ex);
        }
        }
    
    
    }
    
}
