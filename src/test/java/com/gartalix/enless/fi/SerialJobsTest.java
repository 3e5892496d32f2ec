/*
 * Exercises the serial link by playing the radio receiver on the far end of a port pair. Each test
 * sends frames built by Harness.frame and expects exact byte replies, then checks the CSV rows,
 * the live tables, the log or the exported files. setUp imports sensors.csv and connects before
 * each test, so the application side is already open when a test begins. Install tests enter
 * configuration mode first, while the reading tests run without it. State is shared through the
 * static fields of GUI and the SensorCSV list, which some tests change in place.
 */
package com.gartalix.enless.fi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SerialJobsTest {

    static final String PORT = "/dev/ttyS92";
    /**
     * The ID in the byte order used on the wire, reversed from its CSV form 0A0B0C0D; toHex4Bytes
     * below shows the same reversal.
     */
    static final String TEMP_ID = "0D 0C 0B 0A";
    Harness.PortPair port;

    @Before
    public void setUp() throws Exception {
        port = new Harness.PortPair(PORT);
        Harness.start();
        Harness.importCsv(Harness.resource("sensors.csv"));
        Harness.connect(PORT);
    }

    @After
    public void tearDown() throws Exception {
        Harness.stop();
        port.close();
    }

    /**
     * Returns the status of the first row with this ID, or null when no row has it.
     */
    static String lastConfigured(String id) {
        for (SensorCSV s : GUI.csvArrayList) {
            if (s.getDeviceID().equals(id)) {
                return s.getLastConfigured();
            }
        }
        return null;
    }

    @Test
    public void connectsAndDisconnects() throws Exception {
        // The connection log line carries both the port name and the 19200 speed.
        assertTrue(Harness.log().contains("Serial Port Connected: " + PORT + "@19200"));
        assertTrue(GUI.startConfigButton.isEnabled());
        // While connected, the port picker is locked and configuration can start; disconnecting
        // swaps both back.
        assertFalse(GUI.commPortComboBox.isEnabled());
        Harness.click(Harness.button(Language.disconnectButtonText));
        assertTrue(Harness.log().contains("Disconnected from " + PORT));
        assertFalse(GUI.startConfigButton.isEnabled());
        assertTrue(GUI.commPortComboBox.isEnabled());
    }

    @Test
    public void startsAndStopsConfigurationMode() throws Exception {
        Harness.startConfiguration();
        assertTrue(Harness.log().contains(Language.configStarted));
        assertEquals(Language.stopConfigButtonText, GUI.startConfigButton.getText());

        // View Network while configuring asks to stop first.
        Harness.clickLater(Harness.button(Language.viewNetworkButtonText));
        assertEquals(Language.confirmConfigStop, Harness.answer("Yes"));
        // Answering Yes stops configuration and then shows View Network, and both finish after the
        // dialog closes, so the test waits for them.
        Harness.waitFor(() -> !GUI.configMode && GUI.viewNetworkGUI.isShowing(), 5000);
        assertTrue(Harness.log().contains(Language.configStopped));
        assertEquals(Language.startConfigButtonText, GUI.startConfigButton.getText());
    }

    @Test
    public void installsListedTransmitter() throws Exception {
        Harness.startConfiguration();
        // Each transmitter request must be answered with one exact frame, and the second
        // Harness.frame argument steps through 10, 12, 14 and 16.
        port.send(Harness.frame(TEMP_ID, "10", "01", "00 01"));
        port.expect("16 7A 00 00 00 00 2F 2F 0F 7F 11 01 01 0A 0B 0C 0D 0A 01 00 00 00 00");
        // After the first answer, the row is marked IN PROGRESS.
        assertTrue(lastConfigured("0A0B0C0D").endsWith("IN PROGRESS"));
        port.send(Harness.frame(TEMP_ID, "12", "01", "00 01"));
        port.expect("11 7A 00 00 00 00 2F 2F 0F 7F 15 01 00 0A 0B 0C 0D B4");
        port.send(Harness.frame(TEMP_ID, "14", "01", "00 01"));
        port.expect("11 7A 00 00 00 00 2F 2F 0F 7F 15 01 01 0A 0B 0C 0D B4");
        port.send(Harness.frame(TEMP_ID, "16", "01", "00 01"));
        // The last step ends the exchange: the row becomes OK and the resend timer stops.
        Harness.waitFor(() -> lastConfigured("0A0B0C0D").endsWith(" OK"), 5000);
        assertFalse(SerialComms.serialPortWriteTimer.isRunning());
        String log = Harness.log();
        assertTrue(log.contains("INSTALL REQUEST for TX TEMP 0A0B0C0D RSSI:-90.0dBm"));
        assertTrue(log.contains("INSTALL ACK: 0A0B0C0D RSSI:-90.0dBm"));
        assertTrue(log.contains("INSTALL RSSI: 0A0B0C0D"));
        assertTrue(log.contains("INSTALL SUCCESS for TX TEMP 0A0B0C0D"));
        // The panel counts now show this transmitter as configured.
        assertEquals("Configured: 1 Unconfigured: 0", CsvTest.counts(CsvTest.panel("Tx Temperature")));
    }

    @Test
    public void resendsFiveTimesThenFails() throws Exception {
        Harness.startConfiguration();
        port.send(Harness.frame(TEMP_ID, "10", "01", "00 01"));
        // The first answer in the compact hex form that port.read returns: 23 bytes, or 46
        // characters.
        String response = "167A000000002F2F0F7F1101010A0B0C0D0A0100000000";
        // The 9000 ms wait leaves time for every resend before the row turns to FAIL.
        Harness.waitFor(() -> lastConfigured("0A0B0C0D").endsWith("FAIL"), 9000);
        String sent = port.read();
        // Counts copies by removing them: five copies shorten the text by 5 * 46 = 230 characters,
        // and 230 / 46 = 5.
        assertEquals(5, (sent.length() - sent.replace(response, "").length()) / response.length());
        assertTrue(Harness.log().contains(Language.installFailLogText));
    }

    @Test
    public void installFrameLayoutsForPulseAndAnalog() throws Exception {
        Harness.startConfiguration();
        // Pulse and analog types, chosen by the third frame argument, get longer install answers
        // than the temperature type.
        port.send(Harness.frame("44 33 22 11", "10", "04", "00 01"));
        port.expect("1E 7A 00 00 00 00 2F 2F 0F 7F 11 04 01 11 22 33 44 05 00 00 00 00 00 00 00 03 E8 00 00 07 D0");
        port.send(Harness.frame("88 77 66 55", "10", "25", "00 01"));
        port.expect("17 7A 00 00 00 00 2F 2F 0F 7F 11 25 01 55 66 77 88 0F 00 00 00 00 00 1E");
    }

    @Test
    public void answersUnlistedTransmitterWithRssi() throws Exception {
        Harness.startConfiguration();
        // An ID missing from the CSV still gets a short answer, shaped like the last step of a
        // listed install.
        port.send(Harness.frame("99 99 99 99", "10", "01", "00 01"));
        port.expect("11 7A 00 00 00 00 2F 2F 0F 7F 15 01 01 99 99 99 99 B4");
    }

    @Test
    public void installsEnergyMeterSlaveBySlave() throws Exception {
        Harness.startConfiguration();
        String id = "01 00 00 20";
        // An energy meter installs slave by slave: each repeated 12 request gets the next slave's
        // frame, and the request after the last slave gets the short closing answer.
        port.send(Harness.frame(id, "10", "05", "00 01"));
        port.expect("20 7A 00 00 00 00 2F 2F 0F 7F 11 05 03 20 00 00 01 00 05 00 21 43 65 87 00 00 00 00 00 00 00 00 01");
        port.send(Harness.frame(id, "12", "05", "00 01"));
        port.expect("1C 7A 00 00 00 00 2F 2F 0F 7F 11 05 03 20 00 00 01 01 05 00 21 43 65 87 01 0A 9C 41 05");
        port.send(Harness.frame(id, "12", "05", "00 01"));
        port.expect("1C 7A 00 00 00 00 2F 2F 0F 7F 11 05 03 20 00 00 01 02 05 00 21 43 65 87 02 1A 9C 4B 03");
        port.send(Harness.frame(id, "12", "05", "00 01"));
        port.expect("11 7A 00 00 00 00 2F 2F 0F 7F 15 05 01 20 00 00 01 B4");
    }

    @Test
    public void installsModbusReceiverWithEveryTransmitter() throws Exception {
        Harness.startConfiguration();
        // A receiver request is answered with one long frame that carries the CSV's transmitter
        // IDs in their byte-reversed form.
        port.send(Harness.frame("21 43 65 87", "10", "07", "00 01"));
        port.expect("68 39 FF AE 0C FF FF FF FF 0C AE 7A 01 00 00 00 2F 2F 0F 7F 11 07 0B 01 18 79 00 7D"
                + " 0D 0C 0B 0A FF 44 33 22 11 FF 88 77 66 55 FF 01 00 00 20 FF 01 00 00 20 01 01 00 00 20 02 FF 16");
        // The log shows the receiver ID in CSV order: the wire bytes 21 43 65 87 read back as
        // 87654321.
        assertTrue(Harness.log().contains("INSTALL REQUEST for Receiver 87654321"));
    }

    @Test
    public void receiverFrameRules() throws Exception {
        // The receiver is the last row of sensors.csv, and the inserts below go to index 0 so that
        // it stays last.
        SensorCSV rx = GUI.csvArrayList.get(GUI.csvArrayList.size() - 1);
        // The receiver row's serial settings feed the frame built by getTxAddressesForModbusRx, so
        // each settings combination shows up as a different byte pattern.
        rx.setStopBits("2");
        rx.setParity("Odd");
        rx.setDataBits("7");
        rx.setBaudRate("38400");
        String frame = hex(Login.gui.sc.getTxAddressesForModbusRx());
        assertTrue(frame, frame.contains("0F7F1107A401"));
        rx.setStopBits("1");
        rx.setParity("Even");
        rx.setDataBits("8");
        rx.setBaudRate("4800");
        assertTrue(hex(Login.gui.sc.getTxAddressesForModbusRx()).contains("0F7F110719"));

        // 32 transmitters fit, with the length byte BB; a 33rd is refused.
        for (int i = 0; i < 26; i++) {
            SensorCSV s = new SensorCSV();
            // Gives the IDs 30000000 to 30000025, eight characters long like the CSV IDs.
            s.setDeviceID(String.format("300000%02d", i));
            s.setDeviceType("TX TEMP");
            s.setTxEnergySlaveID("NA");
            GUI.csvArrayList.add(0, s);
        }
        String full = hex(Login.gui.sc.getTxAddressesForModbusRx());
        // The frame is 190 bytes long, and each byte takes two hex characters.
        assertEquals(190 * 2, full.length());
        assertTrue(full.startsWith("68BB"));
        // Inserting the same object again still counts as one more transmitter, making 33, so the
        // builder returns the single value 0 and logs the limit.
        GUI.csvArrayList.add(0, GUI.csvArrayList.get(0));
        assertArrayEquals(new int[]{0}, Login.gui.sc.getTxAddressesForModbusRx());
        assertTrue(Harness.log().contains(Language.maxSensorsAllowed));
    }

    /**
     * Masks each value to its low byte before formatting, so 256 comes out as 00 and -1 as FF.
     */
    static String hex(int[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    @Test
    public void hexHelpersAndTwoByteValues() throws Exception {
        SerialComms sc = Login.gui.sc;
        // Converts decimal to hex, so 17 becomes 11; NA maps to FF in one byte and to FFFF in two.
        assertEquals("11", sc.toHex("17"));
        assertEquals("FF", sc.toHex("NA"));
        // 40001 is 0x9C41, and the two bytes come low first, giving 419C.
        assertEquals("419C", sc.toHex2Bytes("40001"));
        assertEquals("FFFF", sc.toHex2Bytes("NA"));
        assertEquals("0D0C0B0A", sc.toHex4Bytes("0A0B0C0D"));
        // An ID shorter than eight characters yields an empty string.
        assertEquals("", sc.toHex4Bytes("0A0B"));
        // Low byte first: 300 = 1 * 256 + 44, and -5 comes out as its two's complement 0xFFFB,
        // split into 251 and 255.
        assertArrayEquals(new int[]{44, 1}, sc.convertValTo2Bytes(300));
        assertArrayEquals(new int[]{251, 255}, sc.convertValTo2Bytes(-5));
        assertArrayEquals(new int[]{0, 0}, sc.convertValTo2Bytes(0));
    }

    private void sendReadings() throws Exception {
        // Eight readings sent outside configuration mode: six for the main table and two
        // energy-meter frames for the energy table.
        port.send(Harness.frame(TEMP_ID, "01", "01", "00 FA 00 01"));
        port.send(Harness.frame(TEMP_ID, "01", "02", "00 9C FF 03 02 01"));
        port.send(Harness.frame("44 33 22 11", "01", "04", "00 E8 03 00 00 D0 07 00 00 21 01"));
        port.send(Harness.frame("44 33 22 11", "01", "24", "00 E8 03 FA 00 03 02 00 00 05 01"));
        port.send(Harness.frame("88 77 66 55", "01", "25", "00 B0 04 00"));
        port.send(Harness.frame("88 77 66 55", "01", "26", "00 F4 01 01"));
        port.send(Harness.frame("01 00 00 20", "06", "05", "00 01 00 00 00 02 00 00 00 01"));
        port.send(Harness.frame("01 00 00 20", "07", "05", "00 00 01 00 0A 00 0B 00 0C 00 0D 00 0E 01"));
    }

    @Test
    public void showsAndLogsLiveReadings() throws Exception {
        sendReadings();
        // Reaching both counts shows that every frame has been processed.
        Harness.waitFor(() -> GUI.viewNetworkGUI.mainTableModel.getRowCount() == 6 && GUI.viewNetworkGUI.txEnergyTableModel.getRowCount() == 2, 5000);
        Harness.onEdt(() -> {
            assertEquals(Arrays.asList("TX TEMP", "TX TEMP HUM", "TX PULSE", "TX CO2", "TX 4-20mA", "TX 0-5V"), Harness.column(GUI.viewNetworkGUI.mainTableModel, 0));
            assertEquals(Arrays.asList("25.0\u00b0C", "-10.0\u00b0C", "[0001] 1000", "1000ppm", "12.00mA", "5.00V"), Harness.column(GUI.viewNetworkGUI.mainTableModel, 4));
            assertEquals(Arrays.asList(" ", "51.5%RH", "[0010] 2000", "25.0\u00b0C 51.5%RH", " ", " "), Harness.column(GUI.viewNetworkGUI.mainTableModel, 6));
            // Column 8 shows LOW for the 4-20mA transmitter and OK for the others.
            assertEquals(Arrays.asList("OK", "OK", "OK", "OK", "LOW", "OK"), Harness.column(GUI.viewNetworkGUI.mainTableModel, 8));
            // Going by the export header, column 2 is Pulse Count 1, column 4 the EM slave ID and
            // column 9 Register 5. The first energy frame fills only the pulse count, and the
            // second fills only the slave and the registers.
            assertEquals(Arrays.asList("1", ""), Harness.column(GUI.viewNetworkGUI.txEnergyTableModel, 2));
            assertEquals(Arrays.asList("", "1"), Harness.column(GUI.viewNetworkGUI.txEnergyTableModel, 4));
            assertEquals(Arrays.asList("", "14"), Harness.column(GUI.viewNetworkGUI.txEnergyTableModel, 9));
            return null;
        });
        File newest = null;
        // The data log for this run is taken to be the most recently modified file in datalogs.
        for (File f : new File("datalogs").listFiles()) {
            if (newest == null || f.lastModified() > newest.lastModified()) {
                newest = f;
            }
        }
        String dataLog = new String(Files.readAllBytes(newest.toPath()), StandardCharsets.UTF_8);
        assertTrue(dataLog.contains(",TX TEMP HUM,0A0B0C0D,"));
        assertTrue(dataLog.contains(",-10.0,51.5,-90,0,0,OK"));
        assertTrue(dataLog.contains(",TX 0-5V,55667788,"));
    }

    @Test
    public void dropsMalformedFrames() throws Exception {
        // Four malformed frames come before a good one: a truncated frame, one with its last byte
        // changed, one with a byte cut out, and one with an unhandled second argument.
        port.send("68 17 44");
        port.send(Harness.frame(TEMP_ID, "01", "01", "00 FA 00 01").replace("B4 16", "B4 17"));
        port.send(Harness.frame(TEMP_ID, "01", "01", "00 FA").replace(" 01 07 ", " 01 "));
        port.send(Harness.frame(TEMP_ID, "09", "01", "00 FA 00 01"));
        port.send(Harness.frame(TEMP_ID, "01", "01", "00 FA 00 01"));
        // The wait returns on the first row, and the sleep gives a late row from any bad frame
        // time to appear before the exact count is checked.
        Harness.waitFor(() -> GUI.viewNetworkGUI.mainTableModel.getRowCount() >= 1, 5000);
        Thread.sleep(300);
        assertEquals(1, GUI.viewNetworkGUI.mainTableModel.getRowCount());
    }

    @Test
    public void searchesClearsAndExportsReadings() throws Exception {
        sendReadings();
        Harness.click(Harness.button(Language.viewNetworkButtonText));
        Harness.waitFor(() -> GUI.viewNetworkGUI.mainTableModel.getRowCount() == 6, 5000);
        final JTable table = Harness.onEdt(() -> Harness.find(GUI.viewNetworkGUI.getContentPane(), JTable.class, null));
        final JTextField search = Harness.onEdt(() -> Harness.find(GUI.viewNetworkGUI.getContentPane(), JTextField.class, null));
        Harness.onEdt(() -> {
            search.setText("0A0B0C0D");
            // setText fires no key event, so a KEY_RELEASED event is dispatched by hand to run the
            // search.
            search.dispatchEvent(new java.awt.event.KeyEvent(search, java.awt.event.KeyEvent.KEY_RELEASED, 0, 0, java.awt.event.KeyEvent.VK_D, 'D'));
            return null;
        });
        // Two rows match 0A0B0C0D: its TX TEMP reading and its TX TEMP HUM reading.
        Harness.waitFor(() -> Harness.onEdt(() -> table.getRowCount() == 2), 5000);

        File out = new File(Files.createTempDirectory("net").toFile(), "readings");
        final AbstractButton export = Harness.onEdt(() -> Harness.find(GUI.viewNetworkGUI.getContentPane(), AbstractButton.class, Language.ViewNetworkExportCSVButtonText));
        File main = new File(out.getPath() + ".csv");
        File energy = new File(out.getPath() + "-TxEnergy.csv");
        // The main file exists already: typed without its suffix, the name still asks first.
        Files.write(main.toPath(), new byte[0]);
        Harness.clickLater(export);
        Harness.choose(out);
        assertEquals(Language.replaceFile, Harness.answer("Yes"));
        // The main file already exists and is empty, so a positive length shows it was rewritten.
        Harness.waitFor(() -> main.length() > 0 && energy.exists(), 5000);
        // Seven lines, a header plus all six readings, even though the table view shows only two
        // rows after the search.
        assertEquals(7, Files.readAllLines(main.toPath(), StandardCharsets.UTF_8).size());
        assertEquals("Time,Device ID,Pulse Count 1,Pulse Count 2,EM Slave ID,Register 1,Register 2,Register 3,Register 4,Register 5,RSSI (dBm)", Files.readAllLines(energy.toPath()).get(0));
        // A missing folder is reported, once for each file.
        Harness.clickLater(export);
        // A path inside a missing folder: each of the two files raises its own error dialog naming
        // that folder.
        Harness.choose(new File(out.getParent(), "missing/readings"));
        assertTrue(Harness.answer("OK").contains("missing"));
        assertTrue(Harness.answer("OK").contains("missing"));

        // Clear empties both table models.
        Harness.click(Harness.button(Language.clearButtonText));
        assertEquals(0, GUI.viewNetworkGUI.mainTableModel.getRowCount());
        assertEquals(0, GUI.viewNetworkGUI.txEnergyTableModel.getRowCount());
    }

    @Test
    public void upgradesReceiverFirmware() throws Exception {
        // A one-line Intel HEX file holding only the end-of-file record.
        File hex = File.createTempFile("firmware", ".hex");
        Files.write(hex.toPath(), ":00000001FF\n".getBytes(StandardCharsets.UTF_8));
        // An unprompted version reply from the receiver opens a Yes/No dialog quoting the version,
        // and answering Yes leads to the file chooser.
        port.send("55 52 58 44 20 56 31 2E 30 30 AA");
        assertTrue(Harness.answer("Yes").contains("VERSION:RXD V1.00"));
        Harness.choose(hex);
        port.expect("617361736173617361736173617361736173617361736173");
        // The file's line is sent as its ASCII bytes followed by a newline byte.
        port.expect("3A30303030303030314646 0A");
        // Pauses so that the next version reply arrives after the upload has been written.
        Thread.sleep(300);
        // The new version reply closes the upgrade with an OK dialog and a log line.
        port.send("55 52 58 44 20 56 31 2E 30 31 AA");
        assertEquals("FIRMWARE VERSION:RXD V1.01", Harness.answer("OK"));
        Harness.waitFor(() -> Harness.log().contains(Language.firmwareUpgradeText5), 5000);
    }

    @Test
    public void configuresTheRadioModule() throws Exception {
        Harness.stop();
        // Restarting with the configure-module flag makes connecting start a command exchange with
        // the radio module, where each 3E sent back lets the tool send its next command.
        Harness.start("english", "WMBUS", "configure-module");
        Harness.connect(PORT);
        port.expect("00");
        port.send("3E");
        port.expect("30");
        port.send("52 43 31 31 38 30");
        port.expect("58 00");
        port.send("3E");
        port.expect("4D");
        port.send("3E");
        port.expect("00 01 01 05 02 03 03 00 04 00 05 01 0A 00 10 7C 12 01 36 04 3B 44 FF");
        port.send("3E");
        port.expect("58");
        Harness.waitFor(() -> Harness.log().contains("869Mhz RECEIVER RADIOCRAFTS MODULE CONFIGURED!"), 5000);
        // The flag is cleared once the module is configured.
        assertFalse(SerialComms.configureRCModule);
    }
}
