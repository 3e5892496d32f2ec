/*
 * Drives the Modbus map window against a simulated RTU slave on the far end of a serial port pair,
 * then checks how the window decodes, lists and exports the slave's holding registers. setUp
 * starts the application and imports sensors.csv before each test. startReceiver must run before
 * Harness.connect so the slave is already listening when the map reads. The slave field is shared
 * with tearDown, which shuts the slave down only if a test created one.
 */
package com.gartalix.enless.fi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.intelligt.modbus.jlibmodbus.data.DataHolder;
import com.intelligt.modbus.jlibmodbus.data.ModbusHoldingRegisters;
import com.intelligt.modbus.jlibmodbus.serial.SerialParameters;
import com.intelligt.modbus.jlibmodbus.serial.SerialPort.BaudRate;
import com.intelligt.modbus.jlibmodbus.serial.SerialPort.Parity;
import com.intelligt.modbus.jlibmodbus.slave.ModbusSlave;
import com.intelligt.modbus.jlibmodbus.slave.ModbusSlaveFactory;

public class ModbusMapTest {

    static final String PORT = "/dev/ttyS94";
    /**
     * Two-ended port: the application opens PORT while the simulated slave is bound to deviceEnd.
     */
    Harness.PortPair port;
    ModbusSlave slave;

    @Before
    public void setUp() throws Exception {
        port = new Harness.PortPair(PORT, false);
        Harness.start();
        Harness.importCsv(Harness.resource("sensors.csv"));
    }

    @After
    public void tearDown() throws Exception {
        Harness.stop();
        // Stays null when a test never calls startReceiver, as in
        // warnsWithoutConnectionOrReceiverRow.
        if (slave != null) {
            slave.shutdown();
        }
        port.close();
    }

    /** The receiver of the CSV's RX MODBUS row: ID 1, 19200 8N1, tables at 31000 and 32000. */
    private void startReceiver() throws Exception {
        // 65536 registers cover the whole 16-bit address space, so addresses such as 31000 and
        // 32000 index the array directly.
        ModbusHoldingRegisters registers = new ModbusHoldingRegisters(65536);
        // 31000 holds 4, which the window shows as the device count, and the device records start
        // right after it at 31003.
        registers.setRange(31000, new int[]{4, 1, 1});
        // Temperatures below zero, a pulse counter over 16 bits, a CO2 sensor, a temperature humidity sensor.
        registers.setRange(31003, new int[]{0x0103, 12, 151, 0x0a0b, 0x0c0d, 65486, 1});
        // In this pulse record, 31019 and 31020 hold 1 and 34464, which read as one 32-bit count:
        // 1 * 65536 + 34464 = 100000, the 000186a0 asserted below.
        registers.setRange(31014, new int[]{0x0402, 12, 151, 0x1122, 0x3344, 1, 34464, 0, 2000, 0x0121});
        registers.setRange(31025, new int[]{0x2401, 12, 151, 0x5566, 0x7788, 1000, 65236, 515, 1});
        registers.setRange(31036, new int[]{0x0201, 12, 151, 0x99aa, 0xbbcc, 250, 400, 1});
        // In the 32000 table, the eighth register, 32007, holds 14, which the energy table shows
        // in row 7 as "Register 5 = 000E".
        registers.setRange(32000, new int[]{0x0101, 12, 151, 10, 11, 12, 13, 14});
        DataHolder holder = new DataHolder();
        holder.setHoldingRegisters(registers);
        SerialParameters sp = new SerialParameters(port.deviceEnd, BaudRate.BAUD_RATE_19200, 8, 1, Parity.NONE);
        slave = ModbusSlaveFactory.createModbusSlaveRTU(sp);
        slave.setServerAddress(1);
        slave.setDataHolder(holder);
        slave.listen();
    }

    private static String detail(List<String> details, int register) {
        // Main table rows start at register 31003, so 31008 maps to index 5.
        return details.get(register - 31003);
    }

    @Test
    public void readsDecodesExportsAndReleasesTheMap() throws Exception {
        startReceiver();
        Harness.connect(PORT);
        Harness.click(Harness.button(Language.modbusMapButtonText));
        // Finds the map by scanning the open windows on the event thread, because the click opens
        // the window without returning a reference to it.
        final ViewModbusMapGUI map = Harness.onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof ViewModbusMapGUI && w.isShowing()) {
                    return (ViewModbusMapGUI) w;
                }
            }
            throw new AssertionError("no map");
        });
        assertTrue(Harness.onEdt(() -> Harness.find(map.getContentPane(), JLabel.class, null).getText()).contains(Language.noOfDevicesLabelText + "4 [31000]"));
        // Both row counts must be reached before the columns are checked, which shows that every
        // read has finished.
        Harness.waitFor(() -> map.mainTableModel.getRowCount() == 352 && map.txEnergyTableModel.getRowCount() == 465, 10000);
        Harness.onEdt(() -> {
            List<String> details = Harness.column(map.mainTableModel, 3);
            assertEquals("Type 1, FW 3 - TX TEMP", detail(details, 31003));
            // 65486 is a negative 16-bit reading: 65486 - 65536 = -50, and dividing by 10 gives
            // -5.0.
            assertEquals("Data Temp = (65486-65536) / 10 = -5.0\u00b0C", detail(details, 31008));
            assertEquals("Data Pulse Ch1 = 000186a0 hex = 100000 decimal", detail(details, 31020));
            assertEquals("Data Battery = OK  |  Pulse Ch1 = [0001] Ch2 = [0010]", detail(details, 31023));
            assertEquals("Data CO2 = 1000ppm", detail(details, 31030));
            assertEquals("Data Temp = (65236-65536) / 10 = -30.0\u00b0C", detail(details, 31031));
            assertEquals("Data Temp = 250 / 10 = 25.0\u00b0C", detail(details, 31041));
            assertEquals("Register 5 = 000E", map.txEnergyTableModel.getValueAt(7, 3));
            JList<?> devices = Harness.find(map.getContentPane(), JList.class, null);
            // The first list entry joins the ID words 0x0a0b and 0x0c0d, stored at 31006 and
            // 31007, with the device type.
            assertEquals("0a0b0c0d - TX TEMP", devices.getModel().getElementAt(0));
            assertEquals(4, devices.getModel().getSize());
            return null;
        });

        File out = new File(Files.createTempDirectory("map").toFile(), "map.csv");
        // map.csv exists already: typed without its suffix, the name still asks first.
        Files.write(out.toPath(), new byte[0]);
        Harness.clickLater(Harness.onEdt(() -> Harness.find(map.getContentPane(), AbstractButton.class, Language.ViewNetworkExportCSVButtonText)));
        // The chooser is given "map" without .csv, and the export adds .csv to the main file and
        // -TxEnergy.csv to the second file.
        Harness.choose(new File(out.getParent(), "map"));
        assertEquals(Language.replaceFile, Harness.answer("Yes"));
        File energy = new File(out.getParent(), "map-TxEnergy.csv");
        // The test waits for the second file to appear as its sign that the export has run.
        Harness.waitFor(() -> energy.exists(), 5000);
        // 353 lines: one header plus the 352 rows of the main table.
        assertEquals(353, Files.readAllLines(out.toPath(), StandardCharsets.UTF_8).size());
        // 0103 hex is 259 decimal, and every field is quoted.
        assertEquals("\"31003\",\"0103\",\"259\",\"Type 1, FW 3 - TX TEMP\"", Files.readAllLines(out.toPath(), StandardCharsets.UTF_8).get(1));

        // Leaving through the config button must both clear windowOpen and drop the Modbus master
        // connection.
        Harness.click(Harness.onEdt(() -> Harness.find(map.getContentPane(), AbstractButton.class, Language.configButtonText)));
        assertFalse(ViewModbusMapGUI.windowOpen);
        assertFalse(Login.gui.sc.modbusMaster.isConnected());
    }

    @Test
    public void warnsWithoutConnectionOrReceiverRow() throws Exception {
        // clickLater lets this thread go on and answer the modal warning that appears when no
        // connection is open.
        Harness.clickLater(Harness.button(Language.modbusMapButtonText));
        assertEquals(Language.connectModbusReceiver, Harness.answer("OK"));

        Harness.connect(PORT);
        // Removes the last CSV row, the RX MODBUS receiver, so the second attempt warns that a
        // receiver must be added instead.
        GUI.csvArrayList.remove(GUI.csvArrayList.size() - 1);
        Harness.clickLater(Harness.button(Language.modbusMapButtonText));
        assertEquals(Language.addModbusReceiver, Harness.answer("OK"));
        assertFalse(ViewModbusMapGUI.windowOpen);
    }
}
