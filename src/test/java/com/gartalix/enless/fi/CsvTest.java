/*
 * Drives the running program through Harness: before each test it starts the main window and
 * imports src/test/resources/sensors.csv through the Import button and file chooser, and
 * afterwards it disposes every window. The tests check the card counts, the export and re-import
 * round trip, edits in the settings windows, and the colours and saved order of the configuration
 * status table. State is shared through statics such as GUI.csvArrayList and Login.gui, and the
 * assertions depend on the fixture's fifteen rows, starting with a TX TEMP device and including an
 * eleven-row TX ENERGY device and an RX MODBUS device.
 */
package com.gartalix.enless.fi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import au.com.bytecode.opencsv.CSVReader;

public class CsvTest {

    @Before
    public void setUp() throws Exception {
        Harness.start();
        Harness.importCsv(Harness.resource("sensors.csv"));
    }

    @After
    public void tearDown() throws Exception {
        Harness.stop();
    }

    /**
     * Finds any card, then compares the label at child index 0 of each of its siblings with the
     * name; runs on the Swing thread and fails when no card matches.
     */
    static SensorType panel(final String sensorName) throws Exception {
        return Harness.onEdt(() -> {
            for (java.awt.Component c : Harness.find(Login.gui.getContentPane(), SensorType.class, null).getParent().getComponents()) {
                if (((JLabel) ((SensorType) c).getComponent(0)).getText().equals(sensorName)) {
                    return (SensorType) c;
                }
            }
            throw new AssertionError(sensorName);
        });
    }

    /**
     * Children 4 and 5 are the count labels, so the English texts read like "Configured: 0
     * Unconfigured: 1".
     */
    static String counts(final SensorType panel) throws Exception {
        return Harness.onEdt(() -> ((JLabel) panel.getComponent(4)).getText() + " " + ((JLabel) panel.getComponent(5)).getText());
    }

    /**
     * Rebuilds each list entry as an unquoted comma line in SensorCSV field order, so an empty
     * status ends the line with a comma.
     */
    static List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (SensorCSV s : GUI.csvArrayList) {
            rows.add(String.join(",", s.getDeviceID(), s.getDeviceType(), s.getPeriodicity(), s.getRetryCount(), s.getPulseCount1(), s.getPulseCount2(), s.getTxEnergySlaveID(),
                    s.getBaudRate(), s.getParity(), s.getStopBits(), s.getDataBits(), s.getTxEnergyRegisterNo(), s.getTxEnergyRegisterCount(), s.getRxModbusID(),
                    s.getRxModbusFirstRegister(), s.getRxModbusFirstTxEnergyRegister(), s.getLastConfigured()));
        }
        return rows;
    }

    @Test
    public void importsSixteenColumnsIntoListCountsAndStatus() throws Exception {
        // The first row has no status, and Tx Contact shows 0 and 0 because no row has that card's
        // type.
        assertEquals(15, GUI.csvArrayList.size());
        assertEquals("", GUI.csvArrayList.get(0).getLastConfigured());
        // A TX ENERGY device of 11 rows counts once.
        assertEquals("Configured: 0 Unconfigured: 1", counts(panel("Tx Energy Meter")));
        assertEquals("Configured: 0 Unconfigured: 0", counts(panel("Tx Contact")));
        // The status table is polled until it holds seven rows, in which the energy device's ID
        // appears three times.
        Harness.click(Harness.button(Language.configStatusUI));
        Harness.waitFor(() -> GUI.configStatusGUI.mainTableModel.getRowCount() == 7, 5000);
        assertEquals(Arrays.asList("0A0B0C0D", "11223344", "55667788", "20000001", "20000001", "20000001", "87654321"), Harness.column(GUI.configStatusGUI.mainTableModel, 1));
    }

    @Test
    public void exportsSeventeenColumnsThatImportUnchanged() throws Exception {
        // Marking row 0 OK before the snapshot lets the re-import check that the status column
        // survives.
        GUI.csvArrayList.get(0).setLastConfigured("2026-12-17 10:00:00 OK");
        List<String> before = rows();
        // createTempFile leaves an empty file in place, so saving over it brings the replace
        // question that the Yes answer closes.
        File out = File.createTempFile("export", ".csv");
        Harness.clickLater(Harness.button(Language.exportCSVButtonText));
        Harness.choose(out);
        Harness.answer("Yes");
        Harness.waitFor(() -> out.length() > 0, 5000);
        CSVReader reader = new CSVReader(new FileReader(out));
        String[] header = reader.readNext();
        reader.close();
        assertEquals(17, header.length);
        assertEquals("Last Configured", header[16]);

        // Importing the export must give back the same lines, and row 0's OK now counts the Tx
        // Temperature device as configured.
        Harness.importCsv(out);
        assertEquals(before, rows());
        assertEquals("Configured: 1 Unconfigured: 0", counts(panel("Tx Temperature")));

        // Typed without its suffix, the existing file still asks first; a missing folder is reported.
        Harness.clickLater(Harness.button(Language.exportCSVButtonText));
        // The path without .csv still reaches the existing file, so the replace question's message
        // comes back from answer.
        Harness.choose(new File(out.getPath().replace(".csv", "")));
        assertEquals(Language.replaceFile, Harness.answer("Yes"));
        // A file inside a folder that does not exist; the message shown must name that folder.
        File missing = new File(out.getPath().replace(".csv", "-missing"), "export");
        Harness.clickLater(Harness.button(Language.exportCSVButtonText));
        Harness.choose(missing);
        assertTrue(Harness.answer("OK").contains(missing.getParent()));
    }

    static List<String> energyRows() {
        List<String> energy = new ArrayList<>();
        for (String row : rows()) {
            if (row.contains("TX ENERGY")) {
                energy.add(row);
            }
        }
        return energy;
    }

    /**
     * Clicks the card's edit button and returns the first showing settings window, so earlier
     * settings windows must already be closed.
     */
    static StandardSettingsUI settings(String sensorName) throws Exception {
        Harness.click(Harness.find(panel(sensorName), AbstractButton.class, Language.editViewText));
        return Harness.onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof StandardSettingsUI && w.isShowing()) {
                    return (StandardSettingsUI) w;
                }
            }
            throw new AssertionError("no settings window");
        });
    }

    /**
     * Reads a private field by its declared name on the object's own class, so renaming a field in
     * StandardSettingsUI breaks these tests; the cast to T is unchecked.
     */
    static <T> T field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    @Test
    public void settingsWindowAddsEditsRemovesAndKeepsBadIdsOpen() throws Exception {
        final StandardSettingsUI ui = settings("Tx Temperature");
        final JTable table = field(ui, "mainTable");
        Harness.onEdt(() -> {
            // Column 1 of the main table holds the periodicity, and the added row takes the
            // defaults 5, 0, 0, 0 and NA.
            table.setValueAt("20", 0, 1);
            ((AbstractButton) field(ui, "addButton")).doClick();
            table.setValueAt("0A0B0C0E", 1, 0);
            return null;
        });
        Harness.click(field(ui, "okButton"));
        assertTrue(rows().contains("0A0B0C0D,TX TEMP,20,1,0,0,NA,NA,NA,NA,NA,NA,NA,NA,NA,NA,"));
        assertTrue(rows().contains("0A0B0C0E,TX TEMP,5,0,0,0,NA,NA,NA,NA,NA,NA,NA,NA,NA,NA,"));
        assertEquals("Configured: 0 Unconfigured: 2", counts(panel("Tx Temperature")));

        // An install leaves a status in the tracker; editing a device the tracker does not list keeps it.
        GUI.configuredSensorTracker.set(1, "2026-12-17 10:00:00 OK");
        // An ID that is not 8 characters keeps the window open behind its message.
        final StandardSettingsUI second = settings("Tx Temperature");
        final JTable secondTable = field(second, "mainTable");
        Harness.onEdt(() -> {
            secondTable.setValueAt("30", 1, 1);
            ((AbstractButton) field(second, "addButton")).doClick();
            // An ID of three characters, which OK rejects with the eight-character message.
            secondTable.setValueAt("123", 2, 0);
            return null;
        });
        Harness.clickLater(field(second, "okButton"));
        assertEquals(Language.idLimitedTo8DialogText, Harness.answer("OK"));
        assertTrue(second.isDisplayable());

        // Sorted by ID descending, the bad row is on top; removing it leaves the other two.
        Harness.onEdt(() -> {
            // Two toggles sort ascending then descending; "123" starts with 1, after the 0 of the
            // other IDs, so it moves to view row 0.
            secondTable.getRowSorter().toggleSortOrder(0);
            secondTable.getRowSorter().toggleSortOrder(0);
            secondTable.setRowSelectionInterval(0, 0);
            // The click is dispatched straight to the table so its mouse listeners see the
            // selection without a real mouse.
            secondTable.dispatchEvent(new java.awt.event.MouseEvent(secondTable, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
            ((AbstractButton) field(second, "removeButton")).doClick();
            assertEquals(Arrays.asList("0A0B0C0D", "0A0B0C0E"), Harness.column(secondTable.getModel(), 0));
            ((AbstractButton) field(second, "okButton")).doClick();
            return null;
        });
        assertTrue(!second.isDisplayable());
        // Row 0A0B0C0D keeps the status set in the tracker while the added device stays empty, so
        // the card shows one of each.
        assertTrue(rows().contains("0A0B0C0D,TX TEMP,20,1,0,0,NA,NA,NA,NA,NA,NA,NA,NA,NA,NA,2026-12-17 10:00:00 OK"));
        assertTrue(rows().contains("0A0B0C0E,TX TEMP,30,0,0,0,NA,NA,NA,NA,NA,NA,NA,NA,NA,NA,"));
        assertEquals("Configured: 1 Unconfigured: 1", counts(panel("Tx Temperature")));
    }

    @Test
    public void energySettingsFollowTheSortedRowAndEveryEdit() throws Exception {
        final StandardSettingsUI ui = settings("Tx Energy Meter");
        final JTable table = field(ui, "mainTable");
        final JTable modbus = field(ui, "txEnergyTable");
        final java.awt.event.MouseEvent release = new java.awt.event.MouseEvent(modbus, java.awt.event.MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false);
        Harness.onEdt(() -> {
            ((AbstractButton) field(ui, "addButton")).doClick();
            // Written to the model at index 1, the added row, since no sort is active yet.
            table.getModel().setValueAt("10000009", 1, 0);
            // The empty Modbus table shown after the add belongs to no device.
            modbus.dispatchEvent(release);
            modbus.setValueAt("7", 0, 0);
            // Sorted by ID, the added device comes first and 20000001 second.
            table.getRowSorter().toggleSortOrder(0);
            table.setRowSelectionInterval(1, 1);
            table.dispatchEvent(new java.awt.event.MouseEvent(table, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
            // The Modbus table now shows the selected device's register rows: slave 1 on the
            // first, 40011 in column 5 of the second.
            assertEquals("1", modbus.getValueAt(0, 0));
            assertEquals("40011", modbus.getValueAt(1, 5));
            // Two edits after one click, the second reached with the keyboard.
            modbus.dispatchEvent(release);
            modbus.setValueAt("3", 2, 0);
            modbus.setValueAt("4", 3, 0);
            ((AbstractButton) field(ui, "okButton")).doClick();
            return null;
        });
        List<String> energy = energyRows();
        // Two devices of eleven rows each; a device's first row holds NA Modbus columns and Modbus
        // table row k lands at index k + 1, so edits to rows 2 and 3 show at indexes 3 and 4.
        assertEquals(22, energy.size());
        assertEquals("20000001,TX ENERGY,5,0,0,0,1,9600,None,1,8,40001,5,NA,NA,NA,", energy.get(1));
        assertEquals("20000001,TX ENERGY,5,0,0,0,3,9600,None,2,8,3000,5,NA,NA,NA,", energy.get(3));
        assertEquals("20000001,TX ENERGY,5,0,0,0,4,9600,None,2,8,4000,5,NA,NA,NA,", energy.get(4));
        // Index 12 is the second row of the added device, carrying the defaults slave 0 and
        // register 1000.
        assertEquals("10000009,TX ENERGY,5,0,0,0,0,9600,None,2,8,1000,5,NA,NA,NA,", energy.get(12));
    }

    @Test
    public void energyAndReceiverSettingsKeepTheirRowGroups() throws Exception {
        final StandardSettingsUI ui = settings("Tx Energy Meter");
        final JTable table = field(ui, "mainTable");
        final JTable modbus = field(ui, "txEnergyTable");
        Harness.onEdt(() -> {
            table.setRowSelectionInterval(0, 0);
            table.dispatchEvent(new java.awt.event.MouseEvent(table, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
            assertEquals("1", modbus.getValueAt(0, 0));
            assertEquals("40011", modbus.getValueAt(1, 5));
            modbus.dispatchEvent(new java.awt.event.MouseEvent(modbus, java.awt.event.MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
            modbus.setValueAt("3", 2, 0);
            ((AbstractButton) field(ui, "okButton")).doClick();
            return null;
        });
        List<String> energy = energyRows();
        assertEquals(11, energy.size());
        // Editing one Modbus row keeps all eleven rows and the NA first row.
        assertEquals("20000001,TX ENERGY,5,0,0,0,NA,NA,NA,NA,NA,NA,NA,NA,NA,NA,", energy.get(0));
        assertEquals("20000001,TX ENERGY,5,0,0,0,3,9600,None,2,8,3000,5,NA,NA,NA,", energy.get(3));

        final StandardSettingsUI rx = settings("Receiver");
        final JTable receiver = field(rx, "receiverTable");
        Harness.onEdt(() -> {
            assertEquals("87654321", receiver.getValueAt(0, 0));
            // Column 1 of the receiver table feeds rxModbusID, the first of the three receiver
            // values in the line.
            receiver.setValueAt("2", 0, 1);
            ((AbstractButton) field(rx, "okButton")).doClick();
            return null;
        });
        assertTrue(rows().contains("87654321,RX MODBUS,NA,NA,NA,NA,NA,19200,None,1,8,NA,NA,2,31000,32000,"));
    }

    @Test
    public void configStatusColoursRowsAndSavesTheDraggedOrder() throws Exception {
        GUI.csvArrayList.get(0).setLastConfigured("2026-12-17 10:00:00 OK");
        GUI.csvArrayList.get(1).setLastConfigured("2026-12-17 10:00:00 FAIL");
        Harness.click(Harness.button(Language.configStatusUI));
        final JTable table = Harness.onEdt(() -> Harness.find(GUI.configStatusGUI.getContentPane(), JTable.class, null));
        Harness.waitFor(() -> GUI.configStatusGUI.mainTableModel.getRowCount() == 7, 5000);
        Harness.onEdt(() -> {
            // prepareRenderer gives the colour actually painted: green for the OK row, red for the
            // FAIL row.
            assertEquals(new Color(0, 255, 72), table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0).getBackground());
            assertEquals(new Color(255, 25, 25), table.prepareRenderer(table.getCellRenderer(1, 0), 1, 0).getBackground());
            return null;
        });

        final JToggleButton order = Harness.onEdt(() -> Harness.find(GUI.configStatusGUI.getContentPane(), JToggleButton.class, Language.editOrderButtonText));
        Harness.click(order);
        // The order view shows five rows, one per run of adjacent rows of the same device, against
        // seven in the status view.
        Harness.waitFor(() -> GUI.configStatusGUI.mainTableModel.getRowCount() == 5, 5000);
        // Drag the third device (55667788) above the first with the mouse.
        Point from = Harness.onEdt(() -> {
            // Screen point at the centre of row 2, column 1, the row of 55667788.
            Rectangle cell = table.getCellRect(2, 1, true);
            Point p = table.getLocationOnScreen();
            return new Point(p.x + cell.x + cell.width / 2, p.y + cell.y + cell.height / 2);
        });
        Point to = Harness.onEdt(() -> {
            Point p = table.getLocationOnScreen();
            return new Point(from.x, p.y + 3);
        });
        // Robot needs a real screen; holding the button while moving up in 5-pixel steps gives the
        // table a run of drag events before the release just inside its top edge.
        Robot robot = new Robot();
        robot.setAutoDelay(40);
        robot.mouseMove(from.x, from.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        for (int y = from.y; y >= to.y; y -= 5) {
            robot.mouseMove(from.x, y);
        }
        robot.mouseMove(to.x, to.y);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        Harness.waitFor(() -> Harness.onEdt(() -> "55667788".equals(GUI.configStatusGUI.mainTableModel.getValueAt(0, 1))), 5000);

        // Turning the order mode off writes the new order back into GUI.csvArrayList without
        // adding or losing rows.
        Harness.click(order);
        assertEquals("55667788", GUI.csvArrayList.get(0).getDeviceID());
        assertEquals("0A0B0C0D", GUI.csvArrayList.get(1).getDeviceID());
        assertEquals(15, GUI.csvArrayList.size());

        // A device whose entries are not adjacent shows on two rows; saving keeps each entry once.
        GUI.csvArrayList.add(GUI.csvArrayList.remove(4));
        Harness.click(order);
        Harness.waitFor(() -> GUI.configStatusGUI.mainTableModel.getRowCount() == 6, 5000);
        Harness.click(order);
        assertEquals(15, GUI.csvArrayList.size());
    }
}
