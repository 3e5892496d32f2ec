/*
 * Stand-in for the radio receiver device, run on the device end of stubs/receiver-port.sh:
 *   java -cp target/fi-3.2.jar stubs/Receiver.java radio [device end]
 *     writes each line of hex typed on standard input as one frame, and prints every chunk the
 *     program sends as a line of hex. The person or test typing the frames plays the transmitters.
 *   java -cp target/fi-3.2.jar stubs/Receiver.java modbus [device end] sensors.csv registers.txt
 *     a Modbus RTU slave with the ID and serial settings of the CSV's RX MODBUS row, serving the
 *     holding registers of a file of "address value" lines (decimal).
 */
import au.com.bytecode.opencsv.CSVReader;
import com.google.common.io.BaseEncoding;
import com.intelligt.modbus.jlibmodbus.data.DataHolder;
import com.intelligt.modbus.jlibmodbus.data.ModbusHoldingRegisters;
import com.intelligt.modbus.jlibmodbus.serial.SerialParameters;
import com.intelligt.modbus.jlibmodbus.serial.SerialPort.BaudRate;
import com.intelligt.modbus.jlibmodbus.serial.SerialPort.Parity;
import com.intelligt.modbus.jlibmodbus.slave.ModbusSlave;
import com.intelligt.modbus.jlibmodbus.slave.ModbusSlaveFactory;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;

import jssc.SerialPort;
import jssc.SerialPortException;

public class Receiver {

    public static void main(String[] args) throws Exception {
        String device = args.length > 1 ? args[1] : "/tmp/receiver";
        if (args.length > 0 && args[0].equals("modbus")) {
            modbus(device, args[2], args[3]);
        } else {
            radio(device);
        }
    }

    static void radio(String device) throws Exception {
        final SerialPort port = new SerialPort(device);
        port.openPort();
        port.setParams(19200, 8, 1, 0);
        port.addEventListener(event -> {
            try {
                String hex = port.readHexString(" ");
                if (hex != null) {
                    System.out.println(hex);
                }
            } catch (SerialPortException ex) {
                System.err.println(ex.getMessage());
            }
        }, SerialPort.MASK_RXCHAR);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String hex = line.replaceAll("\\s", "").toUpperCase();
            if (!hex.isEmpty()) {
                port.writeBytes(BaseEncoding.base16().decode(hex));
            }
        }
        port.closePort();
    }

    static void modbus(String device, String csvFile, String registerFile) throws Exception {
        String[] rx = null;
        CSVReader csv = new CSVReader(new FileReader(csvFile));
        for (String[] row : csv.readAll()) {
            if (row.length > 15 && row[1].equalsIgnoreCase("RX MODBUS")) {
                rx = row;
            }
        }
        csv.close();
        if (rx == null) {
            throw new IllegalArgumentException("no RX MODBUS row in " + csvFile);
        }
        SerialParameters sp = new SerialParameters();
        sp.setDevice(device);
        sp.setBaudRate(BaudRate.getBaudRate(Integer.parseInt(rx[7])));
        sp.setParity(rx[8].equalsIgnoreCase("Even") ? Parity.EVEN : rx[8].equalsIgnoreCase("Odd") ? Parity.ODD : Parity.NONE);
        sp.setStopBits(Integer.parseInt(rx[9]));
        sp.setDataBits(Integer.parseInt(rx[10]));

        ModbusHoldingRegisters registers = new ModbusHoldingRegisters(65536);
        for (String line : Files.readAllLines(Paths.get(registerFile))) {
            String[] pair = line.trim().split("\\s+");
            if (pair.length == 2) {
                registers.set(Integer.parseInt(pair[0]), Integer.parseInt(pair[1]));
            }
        }
        DataHolder dataHolder = new DataHolder();
        dataHolder.setHoldingRegisters(registers);
        ModbusSlave slave = ModbusSlaveFactory.createModbusSlaveRTU(sp);
        slave.setServerAddress(Integer.parseInt(rx[13]));
        slave.setDataHolder(dataHolder);
        slave.listen();
        System.out.println("Modbus slave " + rx[13] + " listening on " + device);
    }
}
