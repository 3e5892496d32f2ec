/*
 * Edits the configured devices of one sensor type and writes them back to the shared list
 * GUI.csvArrayList. On opening, the entries of that type are flattened into mainTableVector, five
 * values per device. For TX ENERGY they also go into txEnergyTableVector, seventy Modbus values
 * per device, shown ten rows at a time for the clicked main row; RX MODBUS instead fills the
 * receiver table. Clicking the main table picks which Modbus block is shown, and edits to that
 * table are copied back into its block. OK ends open edits, replaces every entry of this type in
 * the shared list with entries rebuilt from the tables, then restores the list order from when the
 * window opened. The frame closes, and two GUI update calls run, only if every checked device ID
 * has eight characters.
 */
package com.gartalix.enless.fi;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StandardSettingsUI extends javax.swing.JFrame {

    /**
     * Logs under GUI's class name rather than this class's, so output from this frame appears in
     * that logger's category.
     */
    static final Logger logger = LogManager.getLogger(GUI.class.getName());

    /**
     * Model behind the sortable main table. Code here reads and writes it by model index, and
     * model row i pairs with the i-th 70-entry block of txEnergyTableVector.
     */
    private DefaultTableModel mainTableModel;
    private DefaultTableModel txEnergyTableModel;
    private DefaultTableModel receiverTableModel;

    /**
     * Flat list of the main-table values as loaded, five entries per device in column order (ID,
     * Tx time, retry, pulse count 1, pulse count 2). processDataTable compares the edited rows
     * against it. The TX ENERGY add path appends a new device's five defaults, so that row matches
     * its new table row.
     */
    private Vector mainTableVector;
    /**
     * Flat store of Modbus settings for TX ENERGY devices: 70 entries per device, ten table rows
     * of seven values, with device n's block starting at 70 * n in main-model row order. The
     * Modbus table shows one block at a time. cellContentsUpdated copies edits back here and
     * processDataTable reads the blocks out again.
     */
    private Vector txEnergyTableVector;
    /**
     * Set in processDataTable to the main model's row vectors, one inner vector of five cells per
     * row, for comparison with mainTableVector.
     */
    private Vector mainTableVectorAfterChanges;
    /**
     * IDs of rows whose Tx time, retry or pulse counts differ from the loaded values. An ID is
     * added once for each differing column, so it can appear more than once.
     */
    private Vector mainTableIDsThatHaveChanges;

    /**
     * Entries per device in mainTableVector; dividing the vector size by it gives the main-table
     * row count.
     */
    private int numberOfColumns = 5;
    /**
     * Sensor type this frame edits, such as "TX ENERGY" or "RX MODBUS". It selects the tables
     * shown and which GUI.csvArrayList entries are read and replaced.
     */
    private String sensorTypeGlobal = "";
    /**
     * Main-table model row last clicked, or -1 while the Modbus table shows no device's block. It
     * picks which 70-entry block is shown and written back.
     */
    private int lastSelectedMainTableRow = -1;
    /**
     * While true, the Modbus-table listener does not copy the table into txEnergyTableVector. A
     * mouse click or release on that table sets it to false until the main table is clicked again.
     */
    private boolean cellUpdateAlreadyDoneOnce = true;
    private int windowHeight = 440;
    /**
     * Set to false by processDataTable when a device ID is not eight characters long.
     * okButtonActionPerformed then keeps the frame open and shows an error instead of disposing
     * it.
     */
    private boolean closeWindow = true;
    /**
     * Copy of GUI.csvArrayList taken when the frame opens. processDataTable appends the rebuilt
     * entries at the end of the list, and reorderDataTable walks this copy to put them back in
     * their earlier order.
     */
    private ArrayList<SensorCSV> maintainOrderCsvArrayList;

    /**
     * Builds the frame for one sensor type; fullSensorName only becomes the panel's border title.
     * Setup runs in a fixed order: components, then headers and hidden columns, then the extra
     * Modbus or receiver table, then the rows loaded from GUI.csvArrayList.
     */
    public StandardSettingsUI(String sensorType, String fullSensorName) {

        mainTableVector = new Vector();
        mainTableVectorAfterChanges = new Vector();
        txEnergyTableVector = new Vector();
        mainTableIDsThatHaveChanges = new Vector();
        // Stored before processCSVArrayList and the listeners run, since they branch on it.
        sensorTypeGlobal = sensorType;
        // Creates every component. All calls below act on those fields, so they cannot be moved
        // above this call.
        initComponents();

        setTitle(Language.settingsUIFrameTitle);
        okButton.setText(Language.okButtonText);

        // Overrides the size chosen by pack() in initComponents. The two wide types enlarge the
        // width to 1000 pixels below.
        setSize(450, windowHeight);
        sensorTypesPanel.setBorder(BorderFactory.createTitledBorder(null, fullSensorName, TitledBorder.CENTER, TitledBorder.DEFAULT_JUSTIFICATION, new Font("Calibri", Font.PLAIN, 18)));

        mainTable.setToolTipText(Language.txTimeRetryTableToolTipText);

        mainTableModel = (DefaultTableModel) mainTable.getModel();
        mainTable.setDefaultRenderer(String.class, new MyCellRenderer());
        txEnergyTable.setDefaultRenderer(String.class, new MyCellRenderer());
        receiverTable.setDefaultRenderer(String.class, new MyCellRenderer());

        // DefaultTableCellRenderer extends JLabel, so the MyCellRenderer just installed can be
        // cast and centered. Each table has its own instance, hence three casts.
        JLabel mainTableRenderer = (JLabel) mainTable.getDefaultRenderer(String.class);
        mainTableRenderer.setHorizontalAlignment(JLabel.CENTER);
        JLabel txEnergyTableRenderer = (JLabel) txEnergyTable.getDefaultRenderer(String.class);
        txEnergyTableRenderer.setHorizontalAlignment(JLabel.CENTER);
        JLabel receiverTableRenderer = (JLabel) receiverTable.getDefaultRenderer(String.class);
        receiverTableRenderer.setHorizontalAlignment(JLabel.CENTER);

        // Both extra panes start hidden. Below, the Modbus pane is shown only for TX ENERGY and
        // the receiver pane only for RX MODBUS.
        txEnergyScrollPane.setVisible(false);
        receiverScrollPane.setVisible(false);

        mainTable.getTableHeader().setPreferredSize(new Dimension(1000, 60));
        txEnergyTable.getTableHeader().setPreferredSize(new Dimension(1000, 60));
        receiverTable.getTableHeader().setPreferredSize(new Dimension(1000, 60));

        // Any languageSet other than "french" gets the English headers.
        if (Language.languageSet.equals("french")) {
            // Table headers
            mainTable.getColumnModel().getColumn(0).setHeaderValue("<html>Identifiant</html>");

            // Table 1 column headers in french
            if (sensorType.equals("TX ENERGY") && GUI.productType.equalsIgnoreCase("SIGFOX")) {
                // A Sigfox TX ENERGY sensor gets a Tx time header stating 1 to 1439 minutes; every
                // other case states 1 to 250.
                mainTable.getColumnModel().getColumn(1).setHeaderValue("<html>P\u00e9riodicit\u00e9 (de 1 \u00e0 1439 min)</html>");
            } else {
                mainTable.getColumnModel().getColumn(1).setHeaderValue("<html>P\u00e9riodicit\u00e9 (de 1 \u00e0 250 min)</html>");
            }
            mainTable.getColumnModel().getColumn(2).setHeaderValue("<html>Retransmission (0 ou 1)</html>");
            mainTable.getColumnModel().getColumn(3).setHeaderValue("<html>Valeur Entr\u00e9e 1</html>");
            mainTable.getColumnModel().getColumn(4).setHeaderValue("<html>Valeur Entr\u00e9e 2</html>");

            // Table 2 column headers in french
            txEnergyTable.getColumnModel().getColumn(0).setHeaderValue("<html>Num\u00e9ro de compteur</html>");
            txEnergyTable.getColumnModel().getColumn(1).setHeaderValue("<html>Vitesse de communication</html>");
            txEnergyTable.getColumnModel().getColumn(2).setHeaderValue("<html>Parit\u00e9</html>");
            txEnergyTable.getColumnModel().getColumn(3).setHeaderValue("<html>Bit de stop</html>");
            txEnergyTable.getColumnModel().getColumn(4).setHeaderValue("<html>Bit de donn\u00e9es</html>");
            txEnergyTable.getColumnModel().getColumn(5).setHeaderValue("<html>Premier registre</html>");
            txEnergyTable.getColumnModel().getColumn(6).setHeaderValue("<html>Nombre de registres</html>");

            // Table 3 column headers in french
            receiverTable.getColumnModel().getColumn(0).setHeaderValue("<html>RX Modbus Identifiant</html>");
            receiverTable.getColumnModel().getColumn(1).setHeaderValue("<html>Adresse Modbus</html>");
            receiverTable.getColumnModel().getColumn(2).setHeaderValue("<html>Vitesse de communication</html>");
            receiverTable.getColumnModel().getColumn(3).setHeaderValue("<html>Parit\u00e9</html>");
            receiverTable.getColumnModel().getColumn(4).setHeaderValue("<html>Bit de stop</html>");
            receiverTable.getColumnModel().getColumn(5).setHeaderValue("<html>Bit de donn\u00e9es</html>");
            receiverTable.getColumnModel().getColumn(6).setHeaderValue("<html>Table Modbus 1</html>");
            receiverTable.getColumnModel().getColumn(7).setHeaderValue("<html>Table Modbus 2</html>");
        } else {
            // Table headers
            mainTable.getColumnModel().getColumn(0).setHeaderValue("<html>Address</html>");

            // Table 1 column headers in english
            if (sensorType.equals("TX ENERGY") && GUI.productType.equalsIgnoreCase("SIGFOX")) {
                mainTable.getColumnModel().getColumn(1).setHeaderValue("<html>Tx Time (1 to 1439 min)</html>");
            } else {
                mainTable.getColumnModel().getColumn(1).setHeaderValue("<html>Tx Time (1 to 250 min)</html>");
            }
            mainTable.getColumnModel().getColumn(2).setHeaderValue("<html>Re-try (0 or 1)</html>");
            mainTable.getColumnModel().getColumn(3).setHeaderValue("<html>Pulse Count 1</html>");
            mainTable.getColumnModel().getColumn(4).setHeaderValue("<html>Pulse Count 2</html>");

            // Table 2 column headers in english
            txEnergyTable.getColumnModel().getColumn(0).setHeaderValue("<html>Modbus ID</html>");
            txEnergyTable.getColumnModel().getColumn(1).setHeaderValue("<html>Baud Rate</html>");
            txEnergyTable.getColumnModel().getColumn(2).setHeaderValue("<html>Parity</html>");
            txEnergyTable.getColumnModel().getColumn(3).setHeaderValue("<html>Stop Bits</html>");
            txEnergyTable.getColumnModel().getColumn(4).setHeaderValue("<html>Data Bits</html>");
            txEnergyTable.getColumnModel().getColumn(5).setHeaderValue("<html>First Register</html>");
            txEnergyTable.getColumnModel().getColumn(6).setHeaderValue("<html>No. of Registers</html>");

            // Table 3 column headers in english
            receiverTable.getColumnModel().getColumn(0).setHeaderValue("<html>Receiver ID</html>");
            receiverTable.getColumnModel().getColumn(1).setHeaderValue("<html>Modbus Address</html>");
            receiverTable.getColumnModel().getColumn(2).setHeaderValue("<html>Baud Rate</html>");
            receiverTable.getColumnModel().getColumn(3).setHeaderValue("<html>Parity</html>");
            receiverTable.getColumnModel().getColumn(4).setHeaderValue("<html>Stop Bits</html>");
            receiverTable.getColumnModel().getColumn(5).setHeaderValue("<html>Data Bits</html>");
            receiverTable.getColumnModel().getColumn(6).setHeaderValue("<html>Modbus Table 1</html>");
            receiverTable.getColumnModel().getColumn(7).setHeaderValue("<html>Modbus Table 2</html>");
        }

        // The warning below the tables is shown only for TX ENERGY. Its text comes from Language
        // and replaces the default set in initComponents.
        warningText.setVisible(false);
        warningTextScrollPane.setVisible(false);
        warningText.setText(Language.txEnergyTooltip);

        //hides particular columns
        if (sensorType.equals("TX TEMP") || sensorType.equals("TX TEMP HUM") || sensorType.equals("TX TEMP PT100") || sensorType.equals("TX CONTACT") || sensorType.equals("TX CO2")) {
            // Hiding only sets the column width to zero. The column stays in the model, so
            // processDataTable still reads and saves its values, which are "0" for new rows.
            hideColumn(3);
            hideColumn(4);
        }

        //hide TX Energy columns
        if (sensorType.equals("TX ENERGY") && GUI.productType.equalsIgnoreCase("SIGFOX")) {
            // Sigfox TX ENERGY hides the ID and retry columns. Rows added for Sigfox get the fixed
            // ID "10000001", and IDs are still checked for eight characters on OK.
            hideColumn(0);
            hideColumn(2);
        }

        // The analog TX types relabel column 3 as a wake time in seconds. Its value is still saved
        // through setPulseCount1 in processDataTable.
        if (sensorType.equals("TX 4-20A") || sensorType.equals("TX 0-5V") || sensorType.equals("TX 0-10V")) {

            if (Language.languageSet.equals("french")) {
                mainTable.getColumnModel().getColumn(3).setHeaderValue("<html>Temps de r\u00e9veil (secondes)</html>");
            } else {
                mainTable.getColumnModel().getColumn(3).setHeaderValue("<html>Wake Time (in seconds)</html>");
            }

            hideColumn(4);
        }

        if (sensorType.equals("TX ENERGY")) {
            setSize(1000, windowHeight);
            txEnergyScrollPane.setVisible(true);
            warningText.setVisible(true);
            warningTextScrollPane.setVisible(true);

            // index 1000 lies beyond the stored values, so the table starts with empty rows until a device is selected
            txEnergyTableModel = (DefaultTableModel) txEnergyTable.getModel();
            getTxEnergyTableValues(1000);

            // Added after the initial empty load above, so that load triggers no copy.
            txEnergyTableModel.addTableModelListener(new TableModelListener() {
                public void tableChanged(TableModelEvent evt) {
                    // The listener copies the Modbus table into the vector only after the user has
                    // clicked or released the mouse on that table, for every edit that follows.
                    // Clicking the main table first sets the flag back to true. That way the table
                    // events fired while another device's values are loaded do not overwrite the
                    // vector with the wrong block.
                    if (!cellUpdateAlreadyDoneOnce) {
                        cellContentsUpdated();
                    }
                }
            });
        }

        if (sensorType.equals("RX MODBUS")) {
            setSize(1000, windowHeight);
            // The main pane is hidden and only the receiver table is used. mainTableVector stays
            // empty for this type, so the main model ends with no rows.
            mainScrollPane.setVisible(false);
            txEnergyScrollPane.setVisible(false);
            receiverScrollPane.setVisible(true);

            receiverTableModel = (DefaultTableModel) receiverTable.getModel();
        }

        // Only the ID column of the main table gets the eight-character editor. Receiver IDs are
        // limited only by the length check in processDataTable.
        mainTable.getColumnModel().getColumn(0).setCellEditor(new StandardSettingsUI.LimitedEditor());

        maintainOrderCsvArrayList = new ArrayList<SensorCSV>();
        // The snapshot holds the same SensorCSV references as the shared list, in its current
        // order. reorderDataTable later uses it only through each entry's device ID.
        maintainOrderCsvArrayList.addAll(GUI.csvArrayList);

        // Fills the vectors, or the receiver table, before the row count below is derived from
        // mainTableVector.size().
        processCSVArrayList();
        mainTableModel.removeRow(0); //necessary to remove unwanted row of zeros
        //adjusts Main row count to display all devices configured: 
        // mainTableVector holds five entries per device, so 3 devices give 15 entries and 3 rows.
        int noOfRows = mainTableVector.size() / numberOfColumns;
        // setRowCount adds empty rows that the loop below fills. With no devices of this type, the
        // table is left with no rows.
        mainTableModel.setRowCount(noOfRows);

        //retrieves correct values for all devices configured
        for(int row = 0 ; row < noOfRows ; row++) {
            // The inner loop walks the whole flat vector and advances row itself after every five
            // values, so one pass fills all rows. The outer loop then ends because row has passed
            // noOfRows. With 10 entries, row 0 gets entries 0–4 and row 1 gets entries 5–9.
            for (int indexOfVector = 0; indexOfVector < mainTableVector.size(); indexOfVector++) {
                mainTableModel.setValueAt(mainTableVector.elementAt(indexOfVector), row, 0);
                indexOfVector++;
                mainTableModel.setValueAt(mainTableVector.elementAt(indexOfVector), row, 1);
                indexOfVector++;
                mainTableModel.setValueAt(mainTableVector.elementAt(indexOfVector), row, 2);
                indexOfVector++;
                mainTableModel.setValueAt(mainTableVector.elementAt(indexOfVector), row, 3);
                indexOfVector++;
                mainTableModel.setValueAt(mainTableVector.elementAt(indexOfVector), row, 4);
                row++;
            }
        }

        // deactivates add/remove buttons for sigfox
        if (mainTableModel.getRowCount() == 1 && GUI.productType.equalsIgnoreCase("SIGFOX")) {
            // With Sigfox and a single loaded row, neither adding nor removing is offered.
            addButton.setEnabled(false);
            removeButton.setEnabled(false);
        }

    }

    /**
     * Reads GUI.csvArrayList without changing it. Depending on the type, each matching entry
     * becomes main-table values, TX ENERGY Modbus values, or a receiver row.
     */
    private void processCSVArrayList() {

        Iterator<SensorCSV> it = GUI.csvArrayList.iterator();
        int count = 0;

        if (sensorTypeGlobal.equals("TX ENERGY")) {
            while (it.hasNext()) {
                SensorCSV sensorCSV = it.next();

                // Each TX ENERGY device is stored as 11 consecutive entries. The first carries the
                // main-table values and the next ten carry one Modbus row each; processDataTable
                // writes them back in this same layout.
                if (sensorCSV.getDeviceType().equals("TX ENERGY")) {
                    if (count == 0) { //some values of the line will be written to the mainTable vector
                        mainTableVector.add(sensorCSV.getDeviceID());
                        mainTableVector.add(sensorCSV.getPeriodicity());
                        mainTableVector.add(sensorCSV.getRetryCount());
                        mainTableVector.add(sensorCSV.getPulseCount1());
                        mainTableVector.add(sensorCSV.getPulseCount2());
                    } else { //the rest of the values will be written to the txEnergyTable vector
                        // Example: two devices give 22 entries. Ten values go to mainTableVector,
                        // and 20 rows of seven values, 140 in all, go here; the second device's
                        // block starts at 70.
                        txEnergyTableVector.add(sensorCSV.getTxEnergySlaveID());
                        txEnergyTableVector.add(sensorCSV.getBaudRate());
                        txEnergyTableVector.add(sensorCSV.getParity());
                        txEnergyTableVector.add(sensorCSV.getStopBits());
                        txEnergyTableVector.add(sensorCSV.getDataBits());
                        txEnergyTableVector.add(sensorCSV.getTxEnergyRegisterNo());
                        txEnergyTableVector.add(sensorCSV.getTxEnergyRegisterCount());
                    }
                    if(++count == 11) { //11 TX Energy entries will be added to the vector trackers, then "count" is reset to zero
                        count = 0;
                    }
                }
            }
        } else if (sensorTypeGlobal.equals("RX MODBUS")) {
            while (it.hasNext()) {
                SensorCSV sensorCSV = it.next();

                if (sensorCSV.getDeviceType().equals(sensorTypeGlobal)) { //will add a new row to the receiverTableModel

                    Vector receiverTableDefaults = new Vector(); //default row values, overwritten below
                    receiverTableDefaults.add("1000000" + GUI.clickCount);
                    receiverTableDefaults.add("1");
                    receiverTableDefaults.add("19200");
                    receiverTableDefaults.add("None");
                    receiverTableDefaults.add("2");
                    receiverTableDefaults.add("8");
                    receiverTableDefaults.add("31000");
                    receiverTableDefaults.add("32000");
                    // The row is added with defaults, and the entry's values are then written into
                    // row 0, the first receiver row.
                    receiverTableModel.addRow(receiverTableDefaults);

                    //table values must be retrieved
                    receiverTableModel.setValueAt(sensorCSV.getDeviceID(),0,0);
                    receiverTableModel.setValueAt(sensorCSV.getRxModbusID(),0,1);
                    receiverTableModel.setValueAt(sensorCSV.getBaudRate(),0,2);
                    receiverTableModel.setValueAt(sensorCSV.getParity(),0,3);
                    receiverTableModel.setValueAt(sensorCSV.getStopBits(),0,4);
                    receiverTableModel.setValueAt(sensorCSV.getDataBits(),0,5);
                    receiverTableModel.setValueAt(sensorCSV.getRxModbusFirstRegister(),0,6);
                    receiverTableModel.setValueAt(sensorCSV.getRxModbusFirstTxEnergyRegister(),0,7);
                }
            }

            if (receiverTableModel.getRowCount() > 0) { //deactivates "add" button if there is a receiver already saved
                addButton.setEnabled(false);
            }

        } else {
            // Other types have one entry per device, and all five of its values go straight to
            // mainTableVector.
            while (it.hasNext()) {
                SensorCSV sensorCSV = it.next();

                if (sensorCSV.getDeviceType().equals(sensorTypeGlobal)) {
                    mainTableVector.add(sensorCSV.getDeviceID());
                    mainTableVector.add(sensorCSV.getPeriodicity());
                    mainTableVector.add(sensorCSV.getRetryCount());
                    mainTableVector.add(sensorCSV.getPulseCount1());
                    mainTableVector.add(sensorCSV.getPulseCount2());
                }
            }
        }
        logger.debug("processCSVArrayList() mainTableVector:" + mainTableVector);
        logger.debug("txEnergyTableVector:" + txEnergyTableVector);
    }

    //retrieves TX Energy Table values from the vector
    private void getTxEnergyTableValues(int selectedIndexFromMainTable){
        // Empties the Modbus table before refilling it. Each removal fires a tableChanged event to
        // the listener.
        while (txEnergyTableModel.getRowCount() > 0) {
            txEnergyTableModel.removeRow(0);
        }
        // Ten rows are set whether or not the selected device has a block; rows without data keep
        // null cells.
        int noOfTxEnergyRows = 10;
        txEnergyTableModel.setRowCount(noOfTxEnergyRows);

        for(int row = 0 ; row < noOfTxEnergyRows ; row++) {

            //multiplies 70 by selectedIndexFromMainTable
            for (int indexOfTxEnergyVector = 70 * selectedIndexFromMainTable; indexOfTxEnergyVector < txEnergyTableVector.size(); indexOfTxEnergyVector++){
                // The inner loop starts at the block of the given main-model row and fills one
                // table row per seven values, advancing row itself. For row 2 it reads entries
                // 140–209 into rows 0–9. An index past the vector, like the 1000 used to clear the
                // table, skips the inner loop, and the outer loop only counts to ten, so the rows
                // stay empty.
                txEnergyTableModel.setValueAt(txEnergyTableVector.elementAt(indexOfTxEnergyVector), row, 0);
                indexOfTxEnergyVector++;
                txEnergyTableModel.setValueAt(txEnergyTableVector.elementAt(indexOfTxEnergyVector), row, 1);
                indexOfTxEnergyVector++;
                txEnergyTableModel.setValueAt(txEnergyTableVector.elementAt(indexOfTxEnergyVector), row, 2);
                indexOfTxEnergyVector++;
                txEnergyTableModel.setValueAt(txEnergyTableVector.elementAt(indexOfTxEnergyVector), row, 3);
                indexOfTxEnergyVector++;
                txEnergyTableModel.setValueAt(txEnergyTableVector.elementAt(indexOfTxEnergyVector), row, 4);
                indexOfTxEnergyVector++;
                txEnergyTableModel.setValueAt(txEnergyTableVector.elementAt(indexOfTxEnergyVector), row, 5);
                indexOfTxEnergyVector++;
                txEnergyTableModel.setValueAt(txEnergyTableVector.elementAt(indexOfTxEnergyVector), row, 6);

                row++;
                // Stops after ten rows so the next device's block is not read. The outer loop then
                // exits because row has passed ten.
                if(row == noOfTxEnergyRows) { break; }
            }
        }
    }

    /**
     * Hides a main-table column only by pinning its width to zero; the model column and its values
     * remain.
     */
    private void hideColumn(int column) {
        mainTable.getColumnModel().getColumn(column).setMinWidth(0);
        mainTable.getColumnModel().getColumn(column).setMaxWidth(0);
    }

    /**
     * Called from OK. Compares the edited main table with the values loaded on opening and,
     * outside Sigfox, clears the tracker status of changed devices. It then removes every
     * GUI.csvArrayList entry of this type and appends new entries built from the tables. The
     * rebuilt entries sit at the end of the list until reorderDataTable runs.
     */
    public void processDataTable() {

        // Emptied first so that IDs collected by an earlier OK, rejected for a bad ID, are not
        // counted again.
        mainTableIDsThatHaveChanges.clear();

        logger.debug("processDataTable mainTableVector: " + mainTableVector);

        //retrieves vector from the Main Table after changes are made
        mainTableVectorAfterChanges = mainTableModel.getDataVector();
        // getDataVector returns the model's own vector of row vectors, so this holds the live
        // table data.
        logger.debug("processDataTable mainTableVectorAfterChanges: " + mainTableVectorAfterChanges);

        logger.debug("processDataTable txEnergyTableVector: " + txEnergyTableVector);
        logger.debug("GUI.csvArrayList" + GUI.csvArrayList);

        //compares mainTableVectorAfterChanges with mainTableVector
        for(int i = 0; i < mainTableVectorAfterChanges.size(); i++) {
            // Each row is matched to its loaded device by searching the flat vector for the row's
            // ID. When the ID is found, j moves through the next four entries, so column c of the
            // row is compared with entry index-of-ID + c. Example: loaded ID "10000003" at index 5
            // has its Tx time at 6, retry at 7 and pulse counts at 8 and 9.
            for(int j = 0; j < mainTableVector.size(); j++) {
                if (((Vector)mainTableVectorAfterChanges.elementAt(i)).elementAt(0).equals(mainTableVector.elementAt(j))){
                    logger.debug("ID FOUND: " + mainTableVector.elementAt(j) + " at index:" + j);

                    String txTimeColumn = ((Vector)mainTableVectorAfterChanges.elementAt(i)).elementAt(1).toString();
                    String txTimeColumnToCompare;
                    j++;
                    // The Tx time is compared as text, so "05" and "5" count as different.
                    txTimeColumnToCompare = (String) mainTableVector.elementAt(j);
                    logger.debug("element: " + mainTableVector.elementAt(j) + " at index:" + j);

                    if (txTimeColumn.equals(txTimeColumnToCompare)) { //IDs can be the same but TX Times can be different
                        logger.debug("Column Tx Time: " + txTimeColumn + "==" + txTimeColumnToCompare);
                    } else {
                        logger.debug("Column Tx Time: " + txTimeColumn + "!=" + txTimeColumnToCompare);

                        mainTableIDsThatHaveChanges.add(((Vector) mainTableVectorAfterChanges.elementAt(i)).elementAt(0));
                    }

                    j++;
                    if (((Vector)mainTableVectorAfterChanges.elementAt(i)).elementAt(2).equals(mainTableVector.elementAt(j))){
                        logger.debug("Column Retry: " + ((Vector)mainTableVectorAfterChanges.elementAt(i)).elementAt(2) + "==" + mainTableVector.elementAt(j));
                    } else {
                        logger.debug("Column Retry: " + ((Vector)mainTableVectorAfterChanges.elementAt(i)).elementAt(2) + "!=" + mainTableVector.elementAt(j));

                        mainTableIDsThatHaveChanges.add(((Vector)mainTableVectorAfterChanges.elementAt(i)).elementAt(0));
                    }

                    j++;
                    if (((Vector)mainTableVectorAfterChanges.elementAt(i)).elementAt(3).equals(mainTableVector.elementAt(j))){
                        logger.debug("Column Pulse 1: " + ((Vector)mainTableVectorAfterChanges.elementAt(i)).elementAt(3) + "==" + mainTableVector.elementAt(j));
                    } else {
                        logger.debug("Column Pulse 1: " + ((Vector)mainTableVectorAfterChanges.elementAt(i)).elementAt(3) + "!=" + mainTableVector.elementAt(j));

                        mainTableIDsThatHaveChanges.add(((Vector)mainTableVectorAfterChanges.elementAt(i)).elementAt(0));
                    }

                    j++;
                    if (((Vector)mainTableVectorAfterChanges.elementAt(i)).elementAt(4).equals(mainTableVector.elementAt(j))){
                        logger.debug("Column Pulse 2: " + ((Vector)mainTableVectorAfterChanges.elementAt(i)).elementAt(4) + "==" + mainTableVector.elementAt(j));
                    } else {
                        logger.debug("Column Pulse 2: " + ((Vector)mainTableVectorAfterChanges.elementAt(i)).elementAt(4) + "!=" + mainTableVector.elementAt(j));

                        mainTableIDsThatHaveChanges.add(((Vector)mainTableVectorAfterChanges.elementAt(i)).elementAt(0));
                    }
                }
            }

            logger.debug("mainTableIDsThatHaveChanges " + mainTableIDsThatHaveChanges);
            //clears the last configured status of the changed devices (not for Sigfox)
            if (!GUI.productType.equalsIgnoreCase("SIGFOX")) {
                // The tracker is a flat list in which each device ID is followed by its
                // last-configured status. This block sits inside the row loop, so it runs after
                // each row is compared, over all IDs collected so far.
                for(int k = 0; k < mainTableIDsThatHaveChanges.size(); k++) {
                    try {
                        // The status sits right after the ID, hence the +1. An ID missing from the
                        // tracker has no status to clear.
                        int configuredSensorIndexOfID = GUI.configuredSensorTracker.indexOf(mainTableIDsThatHaveChanges.elementAt(k));
                        if (configuredSensorIndexOfID != -1) {
                            GUI.configuredSensorTracker.set(configuredSensorIndexOfID + 1, "");
                        }
                        logger.debug("GUI.configuredSensorTracker: " + GUI.configuredSensorTracker);
                    } catch (IndexOutOfBoundsException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        //now we want to rewrite entries in GUI.csvArrayList
        Iterator<SensorCSV> it = GUI.csvArrayList.iterator();

        //we want to delete the entries related only to sensorTypeGlobal
        while (it.hasNext()) {
            SensorCSV sensorCSV = it.next();

            logger.debug("sensorCSV.getDeviceType(): " + sensorCSV.getDeviceType().equals(sensorTypeGlobal));

            // Removal goes through the iterator. Removing from the list directly inside this loop
            // would throw ConcurrentModificationException.
            if (sensorCSV.getDeviceType().equals(sensorTypeGlobal)) {
                it.remove();
            }
        }
        logger.trace("maintainOrderCsvArrayList: " + maintainOrderCsvArrayList);

        logger.debug("removed GUI.csvArrayList: " + GUI.csvArrayList + "mainTableModel.getRowCount():" + mainTableModel.getRowCount());

        if (!sensorTypeGlobal.equals("RX MODBUS")) { //rows of the main table are added to GUI.csvArrayList
            for (int i = 0; i < mainTableModel.getRowCount(); i++) {
                SensorCSV sensorCSV = new SensorCSV();

                // Rows are read in model order, so row i pairs with the Modbus block at 70 * i.
                String deviceID = mainTableModel.getValueAt(i, 0).toString();
                // An ID that is not exactly eight characters stops the rebuild at that row. Rows
                // before it have already been added to the shared list, and the flag makes OK keep
                // the frame open.
                if (deviceID.length() != 8) {
                    closeWindow = false;
                    break;
                }
                String periodicity = mainTableModel.getValueAt(i, 1).toString();
                String retryCount = mainTableModel.getValueAt(i, 2).toString();
                String pulseCount1 = mainTableModel.getValueAt(i, 3).toString();
                String pulseCount2 = mainTableModel.getValueAt(i, 4).toString();

                sensorCSV.setDeviceID(deviceID);
                sensorCSV.setDeviceType(sensorTypeGlobal);
                sensorCSV.setPeriodicity(periodicity);
                sensorCSV.setRetryCount(retryCount);
                sensorCSV.setPulseCount1(pulseCount1);
                sensorCSV.setPulseCount2(pulseCount2);
                // The main entry carries "NA" in every Modbus and receiver field; for TX ENERGY,
                // the ten entries added below hold those values.
                sensorCSV.setTxEnergySlaveID("NA");
                sensorCSV.setBaudRate("NA");
                sensorCSV.setParity("NA");
                sensorCSV.setStopBits("NA");
                sensorCSV.setDataBits("NA");
                sensorCSV.setTxEnergyRegisterNo("NA");
                sensorCSV.setTxEnergyRegisterCount("NA");
                sensorCSV.setRxModbusID("NA");
                sensorCSV.setRxModbusFirstRegister("NA");
                sensorCSV.setRxModbusFirstTxEnergyRegister("NA");

                // indexOf gives -1 for an ID missing from the tracker, so after the +1, 0 means
                // not found. Otherwise the index points at the status that follows the ID.
                int indexOfDeviceIDinConfiguredSensorTracker = GUI.configuredSensorTracker.indexOf(deviceID)+1;
                String elementAtIndex ="";
                if (indexOfDeviceIDinConfiguredSensorTracker != 0) {
                    elementAtIndex = GUI.configuredSensorTracker.get(indexOfDeviceIDinConfiguredSensorTracker).toString();
                }
                // Only a status containing "OK" is kept. A status cleared above for a changed
                // device, or any other text, becomes an empty lastConfigured.
                if (elementAtIndex.contains("OK")) {
                    sensorCSV.setLastConfigured(elementAtIndex);
                } else {
                    sensorCSV.setLastConfigured("");
                }
                GUI.csvArrayList.add(sensorCSV);


                if (sensorTypeGlobal.equals("TX ENERGY")) {

                    for (int j=70*i; j<(70*i+70); j++) {

                        // Each pass sets seven fields and advances j six times, plus the loop's
                        // own step, so ten entries are written per device. For i = 1 they come
                        // from entries 70–139. Every row needs its block to exist, which the add
                        // and remove paths keep true by adding or removing 70 entries with each
                        // row.
                        SensorCSV sensorCSV2 = new SensorCSV();

                        sensorCSV2.setDeviceID(deviceID);
                        sensorCSV2.setDeviceType(sensorTypeGlobal);
                        sensorCSV2.setPeriodicity(periodicity);
                        sensorCSV2.setRetryCount(retryCount);
                        sensorCSV2.setPulseCount1(pulseCount1);
                        sensorCSV2.setPulseCount2(pulseCount2);
                        sensorCSV2.setTxEnergySlaveID(txEnergyTableVector.elementAt(j).toString());
                        j++;
                        sensorCSV2.setBaudRate(txEnergyTableVector.elementAt(j).toString());
                        j++;
                        sensorCSV2.setParity(txEnergyTableVector.elementAt(j).toString());
                        j++;
                        sensorCSV2.setStopBits(txEnergyTableVector.elementAt(j).toString());
                        j++;
                        sensorCSV2.setDataBits(txEnergyTableVector.elementAt(j).toString());
                        j++;
                        sensorCSV2.setTxEnergyRegisterNo(txEnergyTableVector.elementAt(j).toString());
                        j++;
                        sensorCSV2.setTxEnergyRegisterCount(txEnergyTableVector.elementAt(j).toString());
                        sensorCSV2.setRxModbusID("NA");
                        sensorCSV2.setRxModbusFirstRegister("NA");
                        sensorCSV2.setRxModbusFirstTxEnergyRegister("NA");

                        //Gets the last configured status from the tracker
                        int indexOfDeviceIDinConfiguredSensorTracker2 = GUI.configuredSensorTracker.indexOf(deviceID)+1;
                        String elementAtIndex2 ="";
                        if (indexOfDeviceIDinConfiguredSensorTracker2 != 0) {
                            elementAtIndex2 = GUI.configuredSensorTracker.get(indexOfDeviceIDinConfiguredSensorTracker2).toString();
                        }
                        if (elementAtIndex2.contains("OK")) {
                            sensorCSV2.setLastConfigured(elementAtIndex2);
                        } else {
                            sensorCSV2.setLastConfigured("");
                        }
                        GUI.csvArrayList.add(sensorCSV2);
                    }
                }
            }
        }
        else { //special list addition to GUI.csvArrayList for single line RX Table

            // Only row 0 of the receiver table is read and saved.
            if(receiverTableModel.getRowCount() > 0) {
                SensorCSV sensorCSV = new SensorCSV();

                // The receiver table has no row sorter, so its view row 0 is also model row 0.
                String deviceID = receiverTable.getValueAt(0, 0).toString();
                // There is no break here: the entry is still added with its wrong-length ID, and
                // only the flag keeps the frame from closing.
                if (deviceID.length() != 8) {
                    closeWindow = false;
                }
                String modbusID = receiverTable.getValueAt(0, 1).toString();
                String baudRate = receiverTable.getValueAt(0, 2).toString();
                String parity = receiverTable.getValueAt(0, 3).toString();
                String stopBits = receiverTable.getValueAt(0, 4).toString();
                String dataBits = receiverTable.getValueAt(0, 5).toString();
                String modbusFirstRegister = receiverTable.getValueAt(0, 6).toString();
                String modbusFirstTxEnergyRegister = receiverTable.getValueAt(0, 7).toString();

                sensorCSV.setDeviceID(deviceID);
                sensorCSV.setDeviceType(sensorTypeGlobal);
                sensorCSV.setPeriodicity("NA");
                sensorCSV.setRetryCount("NA");
                sensorCSV.setPulseCount1("NA");
                sensorCSV.setPulseCount2("NA");
                sensorCSV.setTxEnergySlaveID("NA");
                sensorCSV.setBaudRate(baudRate);
                sensorCSV.setParity(parity);
                sensorCSV.setStopBits(stopBits);
                sensorCSV.setDataBits(dataBits);
                sensorCSV.setTxEnergyRegisterNo("NA");
                sensorCSV.setTxEnergyRegisterCount("NA");
                sensorCSV.setRxModbusID(modbusID);
                sensorCSV.setRxModbusFirstRegister(modbusFirstRegister);
                sensorCSV.setRxModbusFirstTxEnergyRegister(modbusFirstTxEnergyRegister);

                int indexOfDeviceIDinConfiguredSensorTracker = GUI.configuredSensorTracker.indexOf(deviceID)+1;
                String elementAtIndex ="";
                if (indexOfDeviceIDinConfiguredSensorTracker != 0) {
                    elementAtIndex = GUI.configuredSensorTracker.get(indexOfDeviceIDinConfiguredSensorTracker).toString();
                }
                if (elementAtIndex.contains("OK")) {
                    sensorCSV.setLastConfigured(elementAtIndex);
                } else {
                    sensorCSV.setLastConfigured("");
                }
                GUI.csvArrayList.add(sensorCSV);
            }
        }

        logger.debug("added GUI.csvArrayList: " + GUI.csvArrayList);

    }

    /**
     * this method reorders the data table as per the original order
     */
    private void reorderDataTable(){

        // orderedCsvArrayList is a new Array List list to send to new GUI CSV
        ArrayList<SensorCSV> orderedCsvArrayList = new ArrayList<SensorCSV>();

        //iterate over the maintainOrderCsvArrayList objects to get the getDeviceID
        for(int i=0; i < maintainOrderCsvArrayList.size(); i++)  {
            // Walks the snapshot taken on opening. Snapshot entries whose device has since been
            // removed find no match and are skipped.
            String deviceIDfromMaintainOrderCsvArrayList = maintainOrderCsvArrayList.get(i).getDeviceID(); //most of the sensor objects have the same deviceID
            logger.trace("reorderDataTable() device ID:" + deviceIDfromMaintainOrderCsvArrayList);

            //if GUI.csvArrayList's object getDeviceID is equal to deviceIDfromMaintainOrderCsvArrayList add to the ordered list and remove from GUI.csvArrayList
            for(int j = 0; j < GUI.csvArrayList.size(); j++){
                // Only the first entry with a matching ID is moved for each snapshot entry. A TX
                // ENERGY device has 11 entries with the same ID in both lists, so its 11 snapshot
                // entries move its 11 current entries across one at a time, in their current
                // order.
                if (GUI.csvArrayList.get(j).getDeviceID().equals(deviceIDfromMaintainOrderCsvArrayList)) {
                    logger.trace("device ID in GUI.csvArrayList found at index:" + j +" " + GUI.csvArrayList.get(j).getDeviceID());
                    orderedCsvArrayList.add(GUI.csvArrayList.get(j));
                    // Removing the entry keeps it from being matched twice, and the break ends the
                    // search since the following indexes have shifted.
                    GUI.csvArrayList.remove(j);
                    break;
                }
            } //end j ArrayList
        }

        // add remaining csv objects of Sensors in GUI.csvArrayList to orderedCsvArrayList
        for(int k=0;k<GUI.csvArrayList.size() ;k++){
            // Entries with no counterpart in the snapshot keep their relative order at the end.
            // This includes devices added in this window and rows whose ID was edited. Example:
            // snapshot [A, B] and list [B, A2, C], where A2 is A rebuilt and C is new, give [A2,
            // B, C].
            orderedCsvArrayList.add(GUI.csvArrayList.get(k));
        }
        logger.trace("orderedCsvArrayList: " + orderedCsvArrayList);

        // The shared list object is refilled rather than replaced, so every holder of
        // GUI.csvArrayList sees the new order.
        GUI.csvArrayList.clear(); //removing all csv objects from GUI.csvArrayList
        GUI.csvArrayList.addAll(orderedCsvArrayList);// adding all from orderedCsvArrayList
        logger.trace("GUI.csvArrayList is back again: " + GUI.csvArrayList);
    }

    //Sets the renderer to color alternate rows
    class MyCellRenderer extends DefaultTableCellRenderer {

        /**
         * Colour of the one-pixel border drawn around every cell.
         */
        Color lightGray = new Color(220, 220, 220);
        /**
         * Background of odd rows.
         */
        Color lightYellow = new Color(254, 254, 194);

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Opaque so the background set below is painted.
            setOpaque(true);
            // Parity is taken on the view row, so the stripes stay in place when the main table is
            // sorted. The background is set for selected cells too, so a selection shows only
            // through the table's green selection foreground.
            if (row % 2 == 0) {
                //sets even rows to white
                JLabel cell = (JLabel) super.getTableCellRendererComponent(
                        table, value, isSelected, hasFocus, row, column);
                cell.setBackground(Color.white);
            } else {
                //sets odd rows to light yellow
                JLabel cell = (JLabel) super.getTableCellRendererComponent(
                        table, value, isSelected, hasFocus, row, column);
                cell.setBackground(lightYellow);
            }
            setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, lightGray));
            // Returns the renderer itself, which is also the label that super returned.
            return this;
        }
    }

    /** Initializes the frame components */
    private void initComponents() {
        sensorTypesPanel = new javax.swing.JPanel();
        mainScrollPane = new javax.swing.JScrollPane();
        mainTable = new javax.swing.JTable();
        addButton = new javax.swing.JButton();
        removeButton = new javax.swing.JButton();
        okButton = new javax.swing.JButton();
        txEnergyScrollPane = new javax.swing.JScrollPane();
        txEnergyTable = new javax.swing.JTable();
        receiverScrollPane = new javax.swing.JScrollPane();
        receiverTable = new javax.swing.JTable();
        warningTextScrollPane = new javax.swing.JScrollPane();
        warningText = new javax.swing.JTextArea();

        // Closing with the window button only disposes the frame. processDataTable does not run,
        // so GUI.csvArrayList keeps its earlier contents.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Sensor Settings");
        setBackground(new java.awt.Color(255, 255, 255));
        setResizable(false);

        sensorTypesPanel.setBackground(new java.awt.Color(255, 255, 255));
        sensorTypesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Sensor Type", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, new java.awt.Font("Calibri", 0, 18))); // NOI18N

        // Header clicks sort the main table, which is why its selected row is converted to a model
        // row wherever it is used.
        mainTable.setAutoCreateRowSorter(true);
        mainTable.setFont(new java.awt.Font("Calibri", 0, 16));
        // Starts with a single row of nulls, which the constructor removes before the devices are
        // loaded.
        mainTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {
                        {null, null, null, null, null}
                },
                new String [] {
                        "Address", "Tx Time", "Re-try", "Pulse Count 1", "Pulse Count 2"
                }
        ) {
            // Every column reports String, so the String renderer set in the constructor covers
            // all columns.
            Class[] types = new Class [] {
                    java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }
        });
        mainTable.setToolTipText("");
        mainTable.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        mainTable.setDoubleBuffered(true);
        mainTable.setIntercellSpacing(new java.awt.Dimension(0, 0));
        mainTable.setRowHeight(20);
        mainTable.setSelectionForeground(new java.awt.Color(0, 153, 0));
        // Single selection means one device, and so one Modbus block, is selected at a time.
        mainTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        mainTable.setShowGrid(true);
        mainTable.setShowHorizontalLines(false);
        mainTable.setShowVerticalLines(false);
        // Typing on a cell starts the editor and gives it focus, so keystrokes pass through the
        // 8-character document of LimitedEditor.
        mainTable.setSurrendersFocusOnKeystroke(true);
        mainTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                mainTableMouseClicked(evt);
            }
        });
        mainScrollPane.setViewportView(mainTable);

        addButton.setBackground(new java.awt.Color(255, 255, 255));
        addButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/gartalix/enless/fi/images/table_add.png"))); // NOI18N
        addButton.setBorderPainted(false);
        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });

        removeButton.setBackground(new java.awt.Color(255, 255, 255));
        removeButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/gartalix/enless/fi/images/table_delete.png"))); // NOI18N
        removeButton.setBorderPainted(false);
        // Disabled until a table row is clicked.
        removeButton.setEnabled(false);
        removeButton.setName(""); // NOI18N
        removeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });

        okButton.setBackground(new java.awt.Color(255, 255, 255));
        okButton.setFont(new java.awt.Font("Calibri", 0, 18));
        okButton.setText("OK");
        okButton.setToolTipText("");
        okButton.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
        okButton.setPreferredSize(new java.awt.Dimension(75, 44));
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        txEnergyTable.setFont(new java.awt.Font("Calibri", 0, 16));
        // No rows at first; the constructor loads ten empty rows for TX ENERGY.
        txEnergyTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{

                },
                new String[]{
                        "Modbus ID", "Baud Rate", "Parity", "Stop Bits", "Data Bits", "First Register", "No. of Registers"
                }
        ) {
            Class[] types = new Class[]{
                    java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
            };

            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }
        });
        txEnergyTable.setToolTipText("");
        txEnergyTable.setDoubleBuffered(true);
        txEnergyTable.setIntercellSpacing(new java.awt.Dimension(0, 0));
        txEnergyTable.setRowHeight(20);
        txEnergyTable.setSelectionForeground(new java.awt.Color(0, 153, 0));
        txEnergyTable.setShowGrid(true);
        txEnergyTable.setShowHorizontalLines(false);
        txEnergyTable.setShowVerticalLines(false);
        txEnergyTable.setSurrendersFocusOnKeystroke(true);
        // A release also enables copying, since AWT sends no click when the mouse moves between
        // press and release.
        txEnergyTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                txEnergyTableMouseReleased(evt);
            }

            public void mouseClicked(java.awt.event.MouseEvent evt) {
                txEnergyTableMouseClicked(evt);
            }
        });
        txEnergyScrollPane.setViewportView(txEnergyTable);

        receiverTable.setFont(new java.awt.Font("Calibri", 0, 16));
        // Starts empty. processCSVArrayList or the add button fill it for RX MODBUS.
        receiverTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] { },
                new String [] {
                        "Receiver ID", "Modbus Address", "Baud Rate", "Parity", "Stop Bits", "Data Bits", "Modbus Table 1", "Modbus Table 2"
                }
        ) {
            Class[] types = new Class [] {
                    java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }
        });
        receiverTable.setToolTipText("");
        receiverTable.setDoubleBuffered(true);
        receiverTable.setIntercellSpacing(new java.awt.Dimension(0, 0));
        receiverTable.setRowHeight(20);
        receiverTable.setSelectionForeground(new java.awt.Color(0, 153, 0));
        receiverTable.setShowGrid(true);
        receiverTable.setShowHorizontalLines(false);
        receiverTable.setShowVerticalLines(false);
        receiverTable.setSurrendersFocusOnKeystroke(true);
        receiverTable.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseReleased(java.awt.event.MouseEvent evt) {
                receiverTableMouseReleased(evt);
            }

            public void mouseClicked(java.awt.event.MouseEvent evt) {
                receiverTableMouseClicked(evt);
            }
        });
        receiverScrollPane.setViewportView(receiverTable);

        warningTextScrollPane.setBorder(null);
        warningTextScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        warningTextScrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        warningTextScrollPane.setEnabled(false);
        warningTextScrollPane.setPreferredSize(new java.awt.Dimension(500, 40));

        warningText.setEditable(false);
        warningText.setColumns(20);
        warningText.setFont(new java.awt.Font("Calibri", 1, 14)); // NOI18N
        warningText.setForeground(new java.awt.Color(255, 51, 51));
        warningText.setLineWrap(true);
        warningText.setRows(2);
        // The constructor replaces this text with Language.txEnergyTooltip.
        warningText.setText("Do not remove Modbus ID zero fields. To add a device, overwrite the zero with the correct Modbus ID");
        warningText.setWrapStyleWord(true);
        warningText.setAutoscrolls(false);
        warningText.setBorder(null);
        warningText.setDragEnabled(false);
        warningText.setPreferredSize(new java.awt.Dimension(525, 54));
        warningTextScrollPane.setViewportView(warningText);

        // The main pane is fixed at 414 pixels wide, while the Modbus and receiver panes may
        // stretch over the rest of the width.
        javax.swing.GroupLayout sensorTypesPanelLayout = new javax.swing.GroupLayout(sensorTypesPanel);
        sensorTypesPanel.setLayout(sensorTypesPanelLayout);
        sensorTypesPanelLayout.setHorizontalGroup(
                sensorTypesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(sensorTypesPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(sensorTypesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(sensorTypesPanelLayout.createSequentialGroup()
                                                .addComponent(mainScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 414, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addGap(0, 0, 0)
                                                .addComponent(txEnergyScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                                                .addGap(0, 0, 0)
                                                .addComponent(receiverScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                                        .addGroup(sensorTypesPanelLayout.createSequentialGroup()
                                                .addComponent(addButton)
                                                .addGap(3, 3, 3)
                                                .addComponent(removeButton)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 570, Short.MAX_VALUE)
                                                .addComponent(warningTextScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 455, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(okButton, javax.swing.GroupLayout.PREFERRED_SIZE, 85, javax.swing.GroupLayout.PREFERRED_SIZE))))
        );
        sensorTypesPanelLayout.setVerticalGroup(
                sensorTypesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, sensorTypesPanelLayout.createSequentialGroup()
                                .addGroup(sensorTypesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(mainScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 316, Short.MAX_VALUE)
                                        .addComponent(receiverScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                                        .addComponent(txEnergyScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(sensorTypesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                        .addComponent(okButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(addButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(removeButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(warningTextScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addGap(11, 11, 11))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(sensorTypesPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
        );

        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(sensorTypesPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
        );

        // pack() sizes the frame from the layout; the constructor then sets the size explicitly.
        pack();
    }

    private void mainTableMouseClicked(java.awt.event.MouseEvent evt) {
        txTimeRetryTableMouseEvent();
    }

    private void txTimeRetryTableMouseEvent(){

        // Set before the block is reloaded below, so the loading calls are not copied back into
        // any block.
        cellUpdateAlreadyDoneOnce = true;

        if ((mainTable.getSelectedRow() >= 0) && !GUI.productType.equalsIgnoreCase("SIGFOX")) { //product type is Sigfox - remove disabled
            removeButton.setEnabled(true);
        }
        // The table may be sorted by a header click, so the view row is turned into its model row.
        lastSelectedMainTableRow = mainTable.getSelectedRow() >= 0 ? mainTable.convertRowIndexToModel(mainTable.getSelectedRow()) : -1;
        logger.debug("click! lastSelectedMainTableRow: "+lastSelectedMainTableRow);

        // A negative row means nothing is selected. The Modbus table keeps what it shows, but
        // edits to it are not written back.
        if(sensorTypeGlobal.equals("TX ENERGY") && lastSelectedMainTableRow >= 0) {
            // Loads the selected device's ten Modbus rows. Edits flow back only after the user
            // clicks or releases on that table.
            getTxEnergyTableValues(lastSelectedMainTableRow);
        }
    }

    private void addButtonActionPerformed(java.awt.event.ActionEvent evt) {
        //TX ENERGY and RX MODBUS need their own tables besides the main table
        if(sensorTypeGlobal.equals("TX ENERGY")) {
            // TX ENERGY adds a device in three places that must stay aligned: a main-table row,
            // five entries in mainTableVector, and a 70-entry block at the end of
            // txEnergyTableVector. That block matches the new last model row.
            Vector mainTableDefaults = new Vector(); //default values of the new row
            if(GUI.productType.equalsIgnoreCase("SIGFOX")) {
                mainTableDefaults.add("10000001");
            }else {
                // The ID is "1000000" followed by the click counter. Counter 3 gives "10000003",
                // eight characters; counter 12 gives "100000012", nine characters, which the check
                // in processDataTable rejects until the ID is edited.
                mainTableDefaults.add("1000000" + GUI.clickCount);
            }
            mainTableDefaults.add("5");
            mainTableDefaults.add("0");
            mainTableDefaults.add("0");
            mainTableDefaults.add("0");
            mainTableModel.addRow(mainTableDefaults);

            if(GUI.productType.equalsIgnoreCase("SIGFOX")) {
                mainTableVector.add("10000001");
            }else {
                mainTableVector.add("1000000" + GUI.clickCount);
            }
            mainTableVector.add("5");
            mainTableVector.add("0");
            mainTableVector.add("0");
            mainTableVector.add("0");

            // Ten passes, i = 1 to 10, give ten Modbus rows with Modbus ID "0" and first registers
            // 1000, 2000, up to 10000. The warning text describes a zero ID as a slot to
            // overwrite.
            for(int i=1 ; i < 11 ; i++) { //populates the Modbus table and vector with default values
                Vector txEnergyTableDefaults = new Vector();
                txEnergyTableDefaults.add("0");
                txEnergyTableDefaults.add("9600");
                txEnergyTableDefaults.add("None");
                txEnergyTableDefaults.add("2");
                txEnergyTableDefaults.add("8");
                txEnergyTableDefaults.add(""+1000*i);
                txEnergyTableDefaults.add("5");
                txEnergyTableDefaults.add("NA");
                txEnergyTableDefaults.add("NA");
                txEnergyTableDefaults.add("NA");
                // These rows stay in the visible table only briefly, because the reload at the end
                // clears it.
                txEnergyTableModel.addRow(txEnergyTableDefaults);

                // The same seven values per row form the new device's block.
                txEnergyTableVector.add("0");
                txEnergyTableVector.add("9600");
                txEnergyTableVector.add("None");
                txEnergyTableVector.add("2");
                txEnergyTableVector.add("8");
                txEnergyTableVector.add("" + 1000 * i);
                txEnergyTableVector.add("5");
            }
            // This clears the Modbus table. The new device's block is shown only after its main
            // row is clicked; until then no block is written back.
            lastSelectedMainTableRow = -1;
            getTxEnergyTableValues(1000);
        } else if (sensorTypeGlobal.equals("RX MODBUS")) {

            //edits the table view
            Vector receiverTableDefaults = new Vector(); //default values of the new row
            // Same default row as in processCSVArrayList, with the click-counter ID.
            receiverTableDefaults.add("1000000" + GUI.clickCount);
            receiverTableDefaults.add("1");
            receiverTableDefaults.add("19200");
            receiverTableDefaults.add("None");
            receiverTableDefaults.add("2");
            receiverTableDefaults.add("8");
            receiverTableDefaults.add("31000");
            receiverTableDefaults.add("32000");
            receiverTableModel.addRow(receiverTableDefaults);

            //only one receiver can be added
            addButton.setEnabled(false);

        } else { //Must be a Main Table config then

            Vector mainTableDefaults = new Vector(); //default values of the new row
            // Other types add only the table row. Because mainTableVector is not extended,
            // processDataTable finds no loaded values for this ID and records no change for it.
            mainTableDefaults.add("1000000" + GUI.clickCount);
            mainTableDefaults.add("5");
            mainTableDefaults.add("0");
            mainTableDefaults.add("0");
            mainTableDefaults.add("0");
            mainTableModel.addRow(mainTableDefaults);

        }

        // The counter is shared through GUI and is raised after every add, so the next add builds
        // a different default ID.
        GUI.clickCount++;
        logger.debug("addButtonActionPerformed mainTableVector: " + mainTableVector);
        logger.debug("addButtonActionPerformed txEnergyTableVector: " + txEnergyTableVector);

        // deactivates add/remove buttons for sigfox
        if (GUI.productType.equalsIgnoreCase("SIGFOX")) {
            // With Sigfox both buttons turn off after an add; a removal re-enables add.
            addButton.setEnabled(false);
            removeButton.setEnabled(false);
        }
    }

    private void removeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (sensorTypeGlobal.equals("RX MODBUS")) {
            // The receiver table's first row is removed, without checking which row is selected.
            receiverTableModel.removeRow(0);
        } else { //if not RX Modbus, the selected row of the main table is removed
            // The remove button starts disabled, is enabled only by a click on a selected row, and
            // is disabled again after each removal, so a main-table row is selected here. Its view
            // row is turned into the model row, since the table may be sorted.
            int selectedRow = mainTable.convertRowIndexToModel(mainTable.getSelectedRow());
            // The ID is read before the row is removed, so the tracker can still be updated.
            String deviceID = mainTableModel.getValueAt(selectedRow,0).toString();
            //Removes ID from ConfiguredSensorTracker
            int indexOfDeviceIDinConfiguredSensorTracker = GUI.configuredSensorTracker.indexOf(deviceID);
            if(indexOfDeviceIDinConfiguredSensorTracker != -1) { //-1 means this can't find the ID in the ConfiguredSensorTracker
                // After the first removal the status shifts into the ID's index, so removing the
                // same index twice drops both.
                GUI.configuredSensorTracker.remove(indexOfDeviceIDinConfiguredSensorTracker); //removes ID from ConfiguredSensorTracker
                GUI.configuredSensorTracker.remove(indexOfDeviceIDinConfiguredSensorTracker); //removes lastConfigured status from ConfiguredSensorTracker
            }
            //Removes from table view
            mainTableModel.removeRow(selectedRow);

            if(sensorTypeGlobal.equals("TX ENERGY")) {
                //Removes the correspondent rows in the txEnergyTableVector
                if (!txEnergyTableVector.isEmpty()) {
                    // Each removal shifts the later entries down, so removing at the same index 70
                    // times deletes the whole block. Example: removing model row 1 drops entries
                    // 70–139, and the old row 2's block moves to 70, matching its new model row 1.
                    int startingIndex = 70 * selectedRow;
                    for (int i=0 ; i < 70 ; i++) {
                        // Guards each of the 70 removals against an empty vector.
                        if (!txEnergyTableVector.isEmpty()) {
                            txEnergyTableVector.remove(startingIndex);
                            logger.debug("remove:" + i + "startingIndex: " + startingIndex);
                        }
                    }
                    logger.debug("removeButtonActionPerformed txEnergyTableVector:" + txEnergyTableVector);
                }
                // The shown block is no longer tied to any row, so the table is cleared and edits
                // are not written back until a row is clicked.
                lastSelectedMainTableRow = -1;
                getTxEnergyTableValues(1000);
            }
        }

        // Disabled after every removal; a new click on a row enables it again.
        removeButton.setEnabled(false);
        addButton.setEnabled(true); //re-enables addButton after a removal
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        mainTable.editCellAt(-1, -1); //ends any pending cell edit so the typed values are committed
        txEnergyTable.editCellAt(-1, -1);
        receiverTable.editCellAt(-1, -1);

        closeWindow = true; //Set to true when the ok event is called. Will later be changed to false after passing through the loop if needed
        // processDataTable must run first: it appends the rebuilt entries, which reorderDataTable
        // then moves back into the earlier order. Both run even when an ID is rejected.
        processDataTable();
        reorderDataTable();

        if (!closeWindow) {
            // GUI.csvArrayList has already been rewritten from the tables at this point. The frame
            // stays open with its vectors intact, so a later OK rebuilds the entries again.
            JOptionPane.showMessageDialog(null, Language.idLimitedTo8DialogText, "!", JOptionPane.ERROR_MESSAGE);
        } else {
            // Cleared only once the entries are saved and the frame is about to close.
            txEnergyTableVector.clear();
            mainTableVector.clear();
            mainTableVectorAfterChanges.clear();
            dispose();

            //update the Configuration status GUI
            GUI.configStatusGUI.processRows();
            GUI.updateSensorCounts();
        }


    }

    private void txEnergyTableMouseClicked(java.awt.event.MouseEvent evt) {
        logger.debug("cellUpdateAlreadyDoneOnce = false");
        // A click here lets the next edits to this table be copied into the selected device's
        // block.
        cellUpdateAlreadyDoneOnce = false;
    }

    private void txEnergyTableMouseReleased(java.awt.event.MouseEvent evt) {
        cellUpdateAlreadyDoneOnce = false;
    }

    private void receiverTableMouseReleased(java.awt.event.MouseEvent evt) {

    }

    private void receiverTableMouseClicked(java.awt.event.MouseEvent evt) {
        // Enables removal once a receiver row is selected.
        if (receiverTable.getSelectedRow() >= 0) {
            removeButton.setEnabled(true);
        }
    }

    //this cell update function will update the values stored in the TX Energy Table buffer so no values are lost
    private void cellContentsUpdated(){
        logger.debug("cell update change!");
        // Nothing is copied when no device has Modbus values, the table shows no device's block
        // or it holds no rows.
        if(!txEnergyTableVector.isEmpty() && lastSelectedMainTableRow >= 0)  {
            // Guards the reads below, which need the shown rows to exist.
            if(txEnergyTableModel.getRowCount() > 0) {
                // This is the block of the selected main-model row; row 2 spans entries 140–209.
                // The Modbus table has no sorter, so table rows 0–9 map directly onto the block in
                // order.
                int startingIndex=70*lastSelectedMainTableRow;
                logger.debug("1 txEnergyTableVector:"+txEnergyTableVector);
                int row = 0;
                for (int i=startingIndex; i < (startingIndex+70); i++) //copies the 10 table rows (70 values) back into the vector
               {
                    // Each pass copies one table row's seven cells and advances i six times, plus
                    // the loop's step, so ten passes cover the 70 entries. setElementAt needs the
                    // block to already exist in the vector.
                    txEnergyTableVector.setElementAt(txEnergyTableModel.getValueAt(row,0), i);
                    i++;
                    txEnergyTableVector.setElementAt(txEnergyTableModel.getValueAt(row,1), i);
                    i++;
                    txEnergyTableVector.setElementAt(txEnergyTableModel.getValueAt(row,2), i);
                    i++;
                    txEnergyTableVector.setElementAt(txEnergyTableModel.getValueAt(row,3), i);
                    i++;
                    txEnergyTableVector.setElementAt(txEnergyTableModel.getValueAt(row,4), i);
                    i++;
                    txEnergyTableVector.setElementAt(txEnergyTableModel.getValueAt(row,5), i);
                    i++;
                    txEnergyTableVector.setElementAt(txEnergyTableModel.getValueAt(row,6), i);

                    row++;
                }
                logger.debug("2 txEnergyTableVector:"+txEnergyTableVector);
            }
        }
    }

    /**
     * Components created by initComponents.
     */
    private javax.swing.JButton addButton;
    private javax.swing.JScrollPane mainScrollPane;
    private javax.swing.JTable mainTable;
    private javax.swing.JButton okButton;
    private javax.swing.JScrollPane receiverScrollPane;
    private javax.swing.JTable receiverTable;
    private javax.swing.JButton removeButton;
    private javax.swing.JPanel sensorTypesPanel;
    private javax.swing.JScrollPane txEnergyScrollPane;
    private javax.swing.JTable txEnergyTable;
    private javax.swing.JTextArea warningText;
    private javax.swing.JScrollPane warningTextScrollPane;

    //Creates a 8 char limit for the device ID in the main table
    class LimitedEditor extends DefaultCellEditor {

        /**
         * Length the field would reach with the last attempted insertion, set even when that
         * insertion was rejected.
         */
        int idLength = 0;

        public LimitedEditor() {

            // A DefaultCellEditor built on a text field starts editing on a double click. The
            // document installed below limits what that field accepts.
            super(new JTextField());
            final JTextField tf = (JTextField) getComponent();
            tf.setDocument(new PlainDocument() {

                @Override
                public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException {

                    int len = getLength();
                    // An insertion that would take the text past eight characters is dropped
                    // entirely and beeps. Pasting ten characters into an empty cell therefore
                    // inserts nothing rather than the first eight. Deleting is not limited.
                    if (len + text.length() > 8) {
                        Toolkit.getDefaultToolkit().beep();
                    } else {
                        super.insertString(offs, text, attributes);
                    }
                    idLength = len + text.length();
                }
            });
        }
    }
}
