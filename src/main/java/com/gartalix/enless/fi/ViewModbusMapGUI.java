/*
 * A window that reads two register tables from a Modbus slave through the serial connection held
 * by Login.gui.sc and shows every register as a table row with a decoded description. The
 * constructor reads a three-register header once, fills the header labels and styles both tables.
 * It then starts Swing timers that call scanTable1 and scanTable2 every minute. Each scan reads
 * fixed-size blocks, joins them and passes them to processTable1Data or processTable2Data, which
 * rebuild the table and the device list beside it. Clicking a list entry scrolls its table, Export
 * CSV writes the tables to files, and both close paths stop the timers, close the serial port and
 * clear windowOpen.
 */
package com.gartalix.enless.fi;

import com.google.common.primitives.Ints;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Frame holding both register tables. The two table models and the windowOpen flag are public, so
 * code outside this class can read them.
 */
public class ViewModbusMapGUI extends javax.swing.JFrame {

    /**
     * Used for debug, trace and error messages; the trace messages log clicked list indexes and
     * failed row inserts.
     */
    static final Logger logger = LogManager.getLogger(ViewModbusMapGUI.class.getName());

    /**
     * Set in the constructor to mainTable's model once initComponents has built it, so it is null
     * before that point. The scan methods clear and refill it, and exportToCSV reads it.
     */
    public DefaultTableModel mainTableModel;
    /**
     * Model of the table 2 grid, set in the constructor. It stays empty when the header reports no
     * table 2 devices, because its timer is then never started.
     */
    public DefaultTableModel txEnergyTableModel;
    /**
     * Static, so it is shared by every instance. The constructor sets it to true; the
     * window-closing listener and the config button set it back to false.
     */
    public static boolean windowOpen = false;

    /**
     * Header register 0. It is only shown in a label; the number of rows table 1 gets comes from
     * the fixed block sizes in scanTable1.
     */
    private int numberOfDevicesInTable1 = 0;
    /**
     * Header register 1. The constructor starts the table 2 timer only when this value is above
     * zero, and it is read just once.
     */
    private int numberOfDevicesInTable2 = 0;

    /**
     * Index of the last table1List entry clicked, as returned by locationToIndex.
     */
    private int indexOftable1ListClick = 0;
    /**
     * Twice the index of the last table2List entry clicked (see table2ListMouseReleased).
     */
    private int indexOftable2ListClick = 0;

    /**
     * Fires scanTable1 on the event dispatch thread. Both close paths stop it.
     */
    private javax.swing.Timer table1ScanTimer;
    /**
     * Fires scanTable2. It is built in every case but started only when table 2 reports devices.
     */
    private javax.swing.Timer table2ScanTimer;

    /**
     * Creates new form ViewModbusMapGUI
     */
    public ViewModbusMapGUI(int modbusSlaveID, int table1StartingRegister, int table2StartingRegister) {

        // Marked open before the serial reads and UI setup below. It is cleared only by the two
        // close handlers.
        windowOpen = true;

        final int table1StartingRegisterFinal = table1StartingRegister + 3;

        //read header of modbus data - go to modbus table map to see register addresses
        // The three header registers are, in order, the table 1 device count, the table 2 device
        // count and the count shown as EMTs with slaves.
        int[] modbusHeader = Login.gui.sc.readHoldingRegisters(modbusSlaveID, table1StartingRegister, 3);

        // Only the first two header values are kept in fields; the third is used once, for its
        // label.
        numberOfDevicesInTable1 = modbusHeader[0];
        numberOfDevicesInTable2 = modbusHeader[1];

        // Must run before any component field is touched below, because initComponents is what
        // creates them.
        initComponents();

        // The post-increments tag each label with its own register. A header at 31000 labels the
        // three counts [31000], [31001] and [31002], and leaves the parameter at 31003.
        noOfDevicesLabel.setText(Language.noOfDevicesLabelText + numberOfDevicesInTable1 + " [" + table1StartingRegister++ + "]");
        noOfSlavesLabel.setText(Language.noOfSlavesLabelText + numberOfDevicesInTable2 + " [" + table1StartingRegister++ + "]");
        noOfEMTsLabel.setText(Language.noOfEMTsLabelText + modbusHeader[2] + " [" + table1StartingRegister++ + "]");
        // Replaces the plain titled borders set in initComponents with bold Calibri 14, and gives
        // the header panel its localized title.
        modbusHeaderPanel.setBorder(BorderFactory.createTitledBorder(null, Language.modbusPanelHeaderText, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Calibri", Font.BOLD, 14)));
        table1Panel.setBorder(BorderFactory.createTitledBorder(null, "Table 1", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Calibri", Font.BOLD, 14)));
        table2Panel.setBorder(BorderFactory.createTitledBorder(null, "Table 2", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Calibri", Font.BOLD, 14)));
        // The logo button stays laid out but hidden in the unbranded build.
        if (!Login.brandedEnlessVersion) {
            logo.setVisible(false);
        }
        configButton.setText(Language.configButtonText);
        // The HTML wrapper centers the button text and lets it wrap onto more than one line.
        exportCSVButton.setText("<html><center>" + Language.ViewNetworkExportCSVButtonText + "</center></html>");
        setTitle(Language.modbusMapButtonText);

        //white the whole background of the modbus map GUI panel
        getContentPane().setBackground(Color.white);
        // Whitens the empty viewport area below the last row, which the table's own background
        // does not cover.
        mainScrollPane.getViewport().setBackground(Color.white);
        txEnergyScrollPane.getViewport().setBackground(Color.white);

        //set all connection tables to have a white background
        mainTable.setBackground(Color.white);
        txEnergyTable.setBackground(Color.white);

        // The cast holds because initComponents installs an anonymous DefaultTableModel subclass.
        mainTableModel = (DefaultTableModel) mainTable.getModel();
        //change the main table to center align its data
        mainTable.setDefaultRenderer(String.class, new MyCellRenderer());
        // getDefaultRenderer(String.class) returns the MyCellRenderer just installed, and it is a
        // JLabel because it extends DefaultTableCellRenderer. The model declares every column as
        // String, so this one centered renderer draws all four columns, including the Integer
        // register and decimal cells.
        JLabel mainTableRenderer = (JLabel) mainTable.getDefaultRenderer(String.class);
        mainTableRenderer.setHorizontalAlignment(JLabel.CENTER);
        // The header's shared default renderer is cast to JLabel to center the header titles. The
        // cast throws ClassCastException if the look and feel supplies a renderer that is not a
        // JLabel.
        TableCellRenderer rendererFromHeader = mainTable.getTableHeader().getDefaultRenderer();
        JLabel headerLabel = (JLabel) rendererFromHeader;
        headerLabel.setHorizontalAlignment(JLabel.CENTER);

        // Same setup as mainTable: a centered striped renderer for every column and centered
        // header titles.
        txEnergyTableModel = (DefaultTableModel) txEnergyTable.getModel();
        //change the tx energy table to center align its data
        txEnergyTable.setDefaultRenderer(String.class, new MyCellRenderer());
        JLabel txEnergyTableRenderer = (JLabel) txEnergyTable.getDefaultRenderer(String.class);
        txEnergyTableRenderer.setHorizontalAlignment(JLabel.CENTER);
        TableCellRenderer txEnergyRendererFromHeader = txEnergyTable.getTableHeader().getDefaultRenderer();
        JLabel txEnergyHeaderLabel = (JLabel) txEnergyRendererFromHeader;
        txEnergyHeaderLabel.setHorizontalAlignment(JLabel.CENTER);

        //resize headers and set language strings
        mainTable.getTableHeader().setPreferredSize(new Dimension(10000, 25));
        // Both headers get a fixed height of 25 pixels.
        txEnergyTable.getTableHeader().setPreferredSize(new Dimension(10000, 25));

        // Only the exact value "french" gives French headers; any other value gets English.
        // exportToCSV makes the same check for its header line, so the two must change together.
        if (Language.languageSet.equals("french")) {
            mainTable.getColumnModel().getColumn(0).setHeaderValue("<html><center>Registre</center></html>");
            mainTable.getColumnModel().getColumn(1).setHeaderValue("<html><center>Hexadécimal</center></html>");
            mainTable.getColumnModel().getColumn(2).setHeaderValue("<html><center>Décimal</center></html>");
            mainTable.getColumnModel().getColumn(3).setHeaderValue("<html><center>Détails</center></html>");
            txEnergyTable.getColumnModel().getColumn(0).setHeaderValue("<html><center>Registre</center></html>");
            txEnergyTable.getColumnModel().getColumn(1).setHeaderValue("<html><center>Hexadécimal</center></html>");
            txEnergyTable.getColumnModel().getColumn(2).setHeaderValue("<html><center>Décimal</center></html>");
            txEnergyTable.getColumnModel().getColumn(3).setHeaderValue("<html><center>Détails</center></html>");
        } else {
            // The HTML wrapper centers each header title inside its column.
            mainTable.getColumnModel().getColumn(0).setHeaderValue("<html><center>Register</center></html>");
            mainTable.getColumnModel().getColumn(1).setHeaderValue("<html><center>Hexadecimal</center></html>");
            mainTable.getColumnModel().getColumn(2).setHeaderValue("<html><center>Decimal</center></html>");
            mainTable.getColumnModel().getColumn(3).setHeaderValue("<html><center>Details</center></html>");
            txEnergyTable.getColumnModel().getColumn(0).setHeaderValue("<html><center>Register</center></html>");
            txEnergyTable.getColumnModel().getColumn(1).setHeaderValue("<html><center>Hexadecimal</center></html>");
            txEnergyTable.getColumnModel().getColumn(2).setHeaderValue("<html><center>Decimal</center></html>");
            txEnergyTable.getColumnModel().getColumn(3).setHeaderValue("<html><center>Details</center></html>");
        }

        //set initial sizes of columns in main tables
        mainTable.getColumnModel().getColumn(0).setPreferredWidth(100);
        mainTable.getColumnModel().getColumn(1).setPreferredWidth(100);
        mainTable.getColumnModel().getColumn(2).setPreferredWidth(100);
        // The Details column takes the width that is left: pane width minus the three 100-pixel
        // columns and 20 more. A 900-pixel pane gives 900 - 320 = 580. pack() has already run in
        // initComponents, so the pane has a real width here. A negative result is raised to the
        // column's minimum width.
        mainTable.getColumnModel().getColumn(3).setPreferredWidth(mainScrollPane.getWidth() - 100 - 100 - 100 - 20);
        txEnergyTable.getColumnModel().getColumn(0).setPreferredWidth(100);
        txEnergyTable.getColumnModel().getColumn(1).setPreferredWidth(100);
        txEnergyTable.getColumnModel().getColumn(2).setPreferredWidth(100);
        // Same width rule for the table 2 grid, using its own scroll pane's width.
        txEnergyTable.getColumnModel().getColumn(3).setPreferredWidth(txEnergyScrollPane.getWidth() - 100 - 100 - 100 - 20);

        //do when window is closing
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent e) {
                // Stopping both timers comes before the port is closed, so no scan reads after
                // that. stop() on a timer that never started does nothing. The config button
                // repeats these steps, so keep the two in step. Swing runs this listener before
                // the DISPOSE_ON_CLOSE default close operation.
                table1ScanTimer.stop();
                table2ScanTimer.stop();
                Login.gui.sc.closeModbusSerialPort();
                windowOpen = false;
                dispose();
            }
        });

        //when window is resized, the main table size is resized to match default. columns can be dragged after resize.
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent evt) {
                logger.debug("window resized");
                // Only the Details width is reset on each resize, using the same formula as at
                // construction. The first three columns keep any width the user dragged them to,
                // and revalidate applies the new preferred width.
                mainTable.getColumnModel().getColumn(3).setPreferredWidth(mainScrollPane.getWidth() - 100 - 100 - 100 - 20);
                txEnergyTable.getColumnModel().getColumn(3).setPreferredWidth(txEnergyScrollPane.getWidth() - 100 - 100 - 100 - 20);
                revalidate();
            }
        });

        ///////////////////////////////////////////////////////Scan Modbus Table Timer Action
        table1ScanTimer = new javax.swing.Timer(60000, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {

                // javax.swing.Timer runs this on the event dispatch thread, so the window does not
                // repaint while the serial reads run. Each scan uses the register just after the
                // header, not the header register itself.
                scanTable1(modbusSlaveID, table1StartingRegisterFinal);

            }
        });

        // The first table 1 scan comes one second after construction and the next ones every 60
        // seconds. Table 2's first scan comes at five seconds, so the two first scans start four
        // seconds apart.
        table1ScanTimer.setInitialDelay(1000);
        table1ScanTimer.setRepeats(true);
        table1ScanTimer.start();

        ///////////////////////////////////////////////////////Scan Tx Energy Table Timer Action
        table2ScanTimer = new javax.swing.Timer(60000, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {

                // The table 2 start register is used as given, with no header offset, and captured
                // directly because it is never reassigned.
                scanTable2(modbusSlaveID, table2StartingRegister);

            }
        });

        table2ScanTimer.setInitialDelay(5000);
        table2ScanTimer.setRepeats(true);
        // The table 2 device count is read only at construction. If it is zero, table 2 stays
        // empty until the window is reopened, and Export writes only the table 1 file.
        if (numberOfDevicesInTable2 > 0) {
            table2ScanTimer.start();
        }

    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        logo = new javax.swing.JButton();
        configButton = new javax.swing.JButton();
        table1Panel = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        table1List = new javax.swing.JList<String>();
        mainScrollPane = new javax.swing.JScrollPane();
        mainTable = new javax.swing.JTable();
        modbusHeaderPanel = new javax.swing.JPanel();
        noOfDevicesLabel = new javax.swing.JLabel();
        noOfEMTsLabel = new javax.swing.JLabel();
        noOfSlavesLabel = new javax.swing.JLabel();
        exportCSVButton = new javax.swing.JButton();
        table2Panel = new javax.swing.JPanel();
        jScrollPane3 = new javax.swing.JScrollPane();
        table2List = new javax.swing.JList<String>();
        txEnergyScrollPane = new javax.swing.JScrollPane();
        txEnergyTable = new javax.swing.JTable();

        // The windowClosing listener added in the constructor does the timer and port cleanup;
        // this setting only disposes the frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Modbus Map");
        setBackground(new java.awt.Color(255, 255, 255));

        logo.setBackground(new java.awt.Color(255, 255, 255));
        // getResource returns null when the image is not on the classpath, and ImageIcon then
        // throws NullPointerException, so these icon paths must match the packaged resources.
        logo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/gartalix/enless/fi/images/enless-logo.png"))); // NOI18N
        logo.setBorder(null);
        logo.setBorderPainted(false);
        logo.setContentAreaFilled(false);
        logo.setDefaultCapable(false);
        logo.setFocusPainted(false);
        logo.setFocusable(false);
        logo.setRequestFocusEnabled(false);
        logo.setVerifyInputWhenFocusTarget(false);

        configButton.setBackground(new java.awt.Color(255, 255, 255));
        configButton.setFont(new java.awt.Font("Calibri", 0, 16)); // NOI18N
        configButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/gartalix/enless/fi/images/cog.png"))); // NOI18N
        // Placeholder text; the constructor replaces it with the localized string.
        configButton.setText("Configuration");
        configButton.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
        configButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        configButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        // Despite its label, this button closes the map window through
        // configButtonActionPerformed.
        configButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                configButtonActionPerformed(evt);
            }
        });

        table1Panel.setBackground(new java.awt.Color(255, 255, 255));
        table1Panel.setBorder(javax.swing.BorderFactory.createTitledBorder("Table 1"));

        table1List.setFont(new java.awt.Font("Calibri", 0, 16));
        // Must stay a DefaultListModel, because processTable1Data casts the model to add and
        // remove entries.
        table1List.setModel(new javax.swing.DefaultListModel<String>());
        // Single selection only. The listener below reacts to each mouse release, so clicking the
        // same entry again scrolls again.
        table1List.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        table1List.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                table1ListMouseReleased(evt);
            }
        });
        jScrollPane1.setViewportView(table1List);

        mainTable.setFont(new java.awt.Font("Calibri", 0, 16));
        mainTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Register", "Hexadecimal", "Decimal", "Details"
            }
        ) {
            // Every column is declared String so that the String renderer set in the constructor
            // draws all of them, including cells that hold Integer objects.
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
            };
            // No cell can be edited; the grid only shows register data.
            boolean[] canEdit = new boolean [] {
                false, false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        // With auto-resize off, columns keep their preferred widths and the table scrolls sideways
        // instead of squeezing columns into the viewport.
        mainTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        mainTable.setRowHeight(24);
        // Row selection is turned off, so MyCellRenderer's stripes are never replaced by selection
        // colors on clicks.
        mainTable.setRowSelectionAllowed(false);
        mainScrollPane.setViewportView(mainTable);

        javax.swing.GroupLayout table1PanelLayout = new javax.swing.GroupLayout(table1Panel);
        table1Panel.setLayout(table1PanelLayout);
        table1PanelLayout.setHorizontalGroup(
            table1PanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(table1PanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 238, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(mainScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 900, Short.MAX_VALUE)
                .addContainerGap())
        );
        table1PanelLayout.setVerticalGroup(
            table1PanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, table1PanelLayout.createSequentialGroup()
                .addGap(9, 9, 9)
                .addGroup(table1PanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 294, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(mainScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 294, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        modbusHeaderPanel.setBackground(new java.awt.Color(255, 255, 255));
        modbusHeaderPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Modbus Header"));

        noOfDevicesLabel.setFont(new java.awt.Font("Calibri", 0, 16));
        // Sample text for the form editor; the constructor overwrites all three labels with live
        // header values.
        noOfDevicesLabel.setText("Number of Devices: 32 [31000]");

        noOfEMTsLabel.setFont(new java.awt.Font("Calibri", 0, 16));
        noOfEMTsLabel.setText("Number of EMTs that have slaves: 1 [31002]");

        noOfSlavesLabel.setFont(new java.awt.Font("Calibri", 0, 16));
        noOfSlavesLabel.setText("Number of Slaves: 1 [31001]");

        javax.swing.GroupLayout modbusHeaderPanelLayout = new javax.swing.GroupLayout(modbusHeaderPanel);
        modbusHeaderPanel.setLayout(modbusHeaderPanelLayout);
        modbusHeaderPanelLayout.setHorizontalGroup(
            modbusHeaderPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(modbusHeaderPanelLayout.createSequentialGroup()
                .addGap(14, 14, 14)
                .addComponent(noOfDevicesLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(noOfSlavesLabel)
                .addGap(208, 208, 208)
                .addComponent(noOfEMTsLabel)
                .addGap(14, 14, 14))
        );
        modbusHeaderPanelLayout.setVerticalGroup(
            modbusHeaderPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, modbusHeaderPanelLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(modbusHeaderPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(noOfDevicesLabel)
                    .addComponent(noOfSlavesLabel)
                    .addComponent(noOfEMTsLabel))
                .addContainerGap())
        );

        exportCSVButton.setBackground(new java.awt.Color(255, 255, 255));
        exportCSVButton.setFont(new java.awt.Font("Calibri", 0, 16)); // NOI18N
        exportCSVButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/gartalix/enless/fi/images/excel_exports.png"))); // NOI18N
        exportCSVButton.setText("Export CSV");
        exportCSVButton.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
        exportCSVButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        exportCSVButton.setPreferredSize(new java.awt.Dimension(72, 59));
        exportCSVButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        exportCSVButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exportCSVButtonActionPerformed(evt);
            }
        });

        table2Panel.setBackground(new java.awt.Color(255, 255, 255));
        table2Panel.setBorder(javax.swing.BorderFactory.createTitledBorder("Table 2"));

        table2List.setFont(new java.awt.Font("Calibri", 0, 16));
        // Must stay a DefaultListModel, because processTable2Data casts the model to add and
        // remove entries.
        table2List.setModel(new javax.swing.DefaultListModel<String>());
        table2List.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        table2List.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                table2ListMouseReleased(evt);
            }
        });
        jScrollPane3.setViewportView(table2List);

        txEnergyTable.setFont(new java.awt.Font("Calibri", 0, 16));
        // Same read-only, all-String model as mainTable, so the shared renderer and exportToCSV
        // treat both grids alike.
        txEnergyTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Register", "Hexadecimal", "Decimal", "Details"
            }
        ) {
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
            };
            boolean[] canEdit = new boolean [] {
                false, false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        txEnergyTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        txEnergyTable.setRowHeight(24);
        txEnergyTable.setRowSelectionAllowed(false);
        txEnergyScrollPane.setViewportView(txEnergyTable);

        javax.swing.GroupLayout table2PanelLayout = new javax.swing.GroupLayout(table2Panel);
        table2Panel.setLayout(table2PanelLayout);
        table2PanelLayout.setHorizontalGroup(
            table2PanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(table2PanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane3, javax.swing.GroupLayout.PREFERRED_SIZE, 238, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(txEnergyScrollPane)
                .addContainerGap())
        );
        table2PanelLayout.setVerticalGroup(
            table2PanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, table2PanelLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(table2PanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane3, javax.swing.GroupLayout.PREFERRED_SIZE, 216, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(txEnergyScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 216, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(table1Panel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(logo)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(configButton, javax.swing.GroupLayout.PREFERRED_SIZE, 124, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(exportCSVButton, javax.swing.GroupLayout.PREFERRED_SIZE, 118, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(modbusHeaderPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(table2Panel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(logo, javax.swing.GroupLayout.PREFERRED_SIZE, 99, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(configButton, javax.swing.GroupLayout.PREFERRED_SIZE, 99, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(exportCSVButton, javax.swing.GroupLayout.PREFERRED_SIZE, 98, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(modbusHeaderPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(table1Panel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(table2Panel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // pack() sizes every component from its preferred size. The constructor reads the scroll
        // pane widths after this call to set the Details column.
        pack();
    }// </editor-fold>                        

    /**
     * Reads 362 consecutive registers in four requests of 110, 110, 110 and 22. Each request stays
     * below the Modbus limit of 125 holding registers per read. Ints.concat joins the blocks in
     * order, so element i holds register start + i. processTable1Data walks this in 11-register
     * groups: 32 full groups, then 10 registers that run through cases 0 to 9 only.
     */
    private void scanTable1(int modbusSlaveID, int table1StartingRegister) {

        int[] modbus1t1 = Login.gui.sc.readHoldingRegisters(modbusSlaveID, table1StartingRegister, 110);
        int[] modbus2t1 = Login.gui.sc.readHoldingRegisters(modbusSlaveID, table1StartingRegister + 110, 110);
        int[] modbus3t1 = Login.gui.sc.readHoldingRegisters(modbusSlaveID, table1StartingRegister + 220, 110);
        int[] modbus4t1 = Login.gui.sc.readHoldingRegisters(modbusSlaveID, table1StartingRegister + 330, 22);

        int[] modbusTable1Data = Ints.concat(new int[][]{modbus1t1, modbus2t1, modbus3t1, modbus4t1});

        processTable1Data(modbusTable1Data, table1StartingRegister);
    }

    /**
     * Reads 465 consecutive registers in blocks of 110, 110, 110, 110 and 25. That is exactly 31
     * groups of the 15 registers processTable2Data expects.
     */
    private void scanTable2(int modbusSlaveID, int table2StartingRegister) {

        int[] modbus1t2 = Login.gui.sc.readHoldingRegisters(modbusSlaveID, table2StartingRegister, 110);
        int[] modbus2t2 = Login.gui.sc.readHoldingRegisters(modbusSlaveID, table2StartingRegister + 110, 110);
        int[] modbus3t2 = Login.gui.sc.readHoldingRegisters(modbusSlaveID, table2StartingRegister + 220, 110);
        int[] modbus4t2 = Login.gui.sc.readHoldingRegisters(modbusSlaveID, table2StartingRegister + 330, 110);
        int[] modbus5t2 = Login.gui.sc.readHoldingRegisters(modbusSlaveID, table2StartingRegister + 440, 25);

        int[] modbusTable2Data = Ints.concat(new int[][]{modbus1t2, modbus2t2, modbus3t2, modbus4t2, modbus5t2});

        processTable2Data(modbusTable2Data, table2StartingRegister);
    }

    /**
     * Rebuilds table 2 from one scan. Each 15-register group gives 15 rows: a header register with
     * the message number and slave id, a timer, an RSSI value, five raw registers and seven unused
     * ones. Each slave id other than 0 also adds one list entry.
     */
    private void processTable2Data(int[] dataStream, int table2StartingRegister) {

        // Clearing first makes every scan replace the previous contents instead of adding to them.
        // List entries are added directly during the loop, while rows are queued to the event
        // thread and appear only after this method returns.
        txEnergyTableModel.setRowCount(0);
        ((DefaultListModel) table2List.getModel()).removeAllElements();

        //these are used to interpret different components of each node's data
        int detailsCounter = 0;
        // Decoded in case 0 and used only in that row's description.
        int messageNo = 0;

        // Holds the list label for the current group. It is filled in case 0 and cleared in case
        // 14.
        StringBuilder deviceList2ID = new StringBuilder();

        //each device in the dataStream occupies 15 registers in the dataStream
        for (int i = 0; i < dataStream.length; i++) {

            // Cells in column order: register number (Integer), four-digit uppercase hex, decimal
            // (Integer) and details. It is final so the Runnable below can capture it.
            final Vector row = new Vector();
            row.add(table2StartingRegister + i);
            // Pads to at least four hex digits: 10 becomes "000A" and 4660 becomes "1234".
            row.add(String.format("%04X", dataStream[i]));
            row.add(dataStream[i]);

            switch (detailsCounter) {
                case 0:

                    //format in hex
                    String hexValue = String.format("%04x", dataStream[i]);

                    // The high byte is the message number and the low byte the slave id: 0x0305
                    // gives "0305", message 3, slave 5. This assumes a 16-bit value. A larger one
                    // formats to more than four digits, and the split no longer falls on the byte
                    // boundary.
                    messageNo = Integer.parseInt(hexValue.substring(0, 2), 16);
                    int modbusSlaveIdentifier = Integer.parseInt(hexValue.substring(2, hexValue.length()), 16);

                    // The builder is empty here because it is new or was cleared in case 14. Slave
                    // id 0 marks an empty slot and gets no list entry, but its 15 rows are still
                    // added to the table.
                    deviceList2ID.append("Modbus Slave ");
                    deviceList2ID.append(modbusSlaveIdentifier);
                    //when all the data has been concatenated into the Device ID stringbuilder, add it to the list of devices
                    if (!deviceList2ID.toString().contains("Modbus Slave 0")) { //dont write empty devices IDs to the list
                        ((DefaultListModel) table2List.getModel()).addElement(deviceList2ID.toString());
                    }

                    row.add("Message Number (Higher Byte) " + messageNo + " |  Modbus Slave ID (Lower Byte) " + modbusSlaveIdentifier);
                    detailsCounter++;
                    break;
                case 1:
                    // The timer is counted in five-minute units: 12 is shown as "Timer = 12 x 5 =
                    // 60min".
                    row.add("Timer = " + dataStream[i] + " x 5 = " + (dataStream[i] * 5) + "min");
                    detailsCounter++;
                    break;
                case 2:
                    // Integer division halves the value, and the minus sign is added as text: 150
                    // and 151 both show -75dBm.
                    row.add("RSSI = " + dataStream[i] + " / 2 = -" + dataStream[i] / 2 + "dBm");
                    detailsCounter++;
                    break;
                case 3:
                    // Registers 1 to 5 are shown only as raw four-digit hex, with no decoding.
                    row.add("Register 1 = " + String.format("%04X", dataStream[i]));
                    detailsCounter++;
                    break;
                case 4:
                    row.add("Register 2 = " + String.format("%04X", dataStream[i]));
                    detailsCounter++;
                    break;
                case 5:
                    row.add("Register 3 = " + String.format("%04X", dataStream[i]));
                    detailsCounter++;
                    break;
                case 6:
                    row.add("Register 4 = " + String.format("%04X", dataStream[i]));
                    detailsCounter++;
                    break;
                case 7:
                    row.add("Register 5 = " + String.format("%04X", dataStream[i]));
                    detailsCounter++;
                    break;
                case 8:
                    // Cases 8 to 14 are the group's seven unused registers; each still gets a row
                    // so that the register numbers stay continuous.
                    row.add("No data");
                    detailsCounter++;
                    break;
                case 9:
                    row.add("No data");
                    detailsCounter++;
                    break;
                case 10:
                    row.add("No data");
                    detailsCounter++;
                    break;
                case 11:
                    row.add("No data");
                    detailsCounter++;
                    break;
                case 12:
                    row.add("No data");
                    detailsCounter++;
                    break;
                case 13:
                    row.add("No data");
                    detailsCounter++;
                    break;
                case 14:
                    row.add("No data");
                    // The end of a 15-register group: the next register starts a new group at case
                    // 0 with an empty label.
                    detailsCounter = 0; //reset counter for next row in data stream
                    deviceList2ID.setLength(0);
                    break;
                default:
                    row.add("-");
            }

            // invokeLater queues the add after the current event. Since queued runnables run in
            // order, the rows keep register order. A failing add is only logged at trace level,
            // and that row is skipped.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    try {
                        txEnergyTableModel.addRow(row);
                    } catch (Exception e) {
                        logger.trace("processTable2Data.txEnergyTableModel.addRow(row) exception...");
                    }
                }
            });
        };
    }

    /**
     * Rebuilds table 1 from one scan in 11-register groups. Offsets 0 to 4 hold the type and
     * firmware, timer, RSSI and a two-register address. Offsets 5 to 9 are decoded by the device
     * type read at offset 0, and offset 10 is unused. A device whose address is not all zeros also
     * gets a list entry.
     */
    private void processTable1Data(int[] dataStream, int table1StartingRegister) {

        mainTableModel.setRowCount(0);
        ((DefaultListModel) table1List.getModel()).removeAllElements();

        //these are used to interpret different components of each node's data
        int detailsCounter = 0;
        // Set in case 0 and read by cases 5 to 9 of the same group to choose how each value is
        // decoded. It is not reset at case 10; the next case 0 overwrites it.
        int deviceTypeByte = 0;

        // Joins the hex of two consecutive registers into one 32-bit pulse count: offsets 5 and 6
        // for channel 1, and 7 and 8 for channel 2. It is cleared after each pair.
        StringBuilder pulseCount = new StringBuilder();
        // Builds "<type text>:<8 hex address digits>" across cases 0, 3 and 4, which is the format
        // getFormattedDeviceID splits.
        StringBuilder deviceListID = new StringBuilder();

        //each device in the dataStream occupies 11 registers in the dataStream
        for (int i = 0; i < dataStream.length; i++) {

            final Vector row = new Vector();
            row.add(table1StartingRegister + i);
            row.add(String.format("%04X", dataStream[i]));
            row.add(dataStream[i]);

            switch (detailsCounter) {
                case 0:

                    //format in hex
                    String hexValue = String.format("%04x", dataStream[i]);

                    // The high byte is the device type and the low byte the firmware: 0x0A03 gives
                    // type 10, FW 3. The same 16-bit assumption applies as in table 2's header
                    // register.
                    deviceTypeByte = Integer.parseInt(hexValue.substring(0, 2), 16);
                    int fwTypeByte = Integer.parseInt(hexValue.substring(2, hexValue.length()), 16);

                    deviceListID.append(Login.gui.sc.getDeviceType(deviceTypeByte));
                    row.add("Type " + deviceTypeByte + ", FW " + fwTypeByte + " - " + Login.gui.sc.getDeviceType(deviceTypeByte));
                    detailsCounter++;
                    break;
                case 1:
                    row.add("Timer = " + dataStream[i] + " x 5 = " + (dataStream[i] * 5) + "min");
                    detailsCounter++;
                    break;
                case 2:
                    row.add("RSSI = " + dataStream[i] + " / 2 = -" + dataStream[i] / 2 + "dBm");
                    detailsCounter++;
                    break;
                case 3:
                    // Cases 3 and 4 together give an eight-digit lowercase address: 0x12AB then
                    // 0x34CD give "12ab34cd".
                    deviceListID.append(":").append(String.format("%04x", dataStream[i]));
                    row.add("Address = " + String.format("%04x", dataStream[i]));
                    detailsCounter++;
                    break;
                case 4:
                    // The test happens once the low address word is added. An address of 00000000
                    // marks an empty slot: it gets no list entry, but its rows still appear. So
                    // list positions can differ from group positions in the table.
                    deviceListID.append(String.format("%04x", dataStream[i]));
                    //when all the data has been concatenated into the Device ID stringbuilder, add it to the list of devices
                    if (!deviceListID.toString().contains("00000000")) { //dont write empty devices IDs to the list
                        ((DefaultListModel) table1List.getModel()).addElement(getFormattedDeviceID(deviceListID.toString()));
                    }
                    row.add("Address = " + String.format("%04x", dataStream[i]));
                    detailsCounter++;
                    break;
                case 5:
                    //temperature sensor temeperature data
                    //pulse sensor - counter 1 data
                    if (deviceTypeByte == SerialComms.TEMPERATURE_TX
                            || deviceTypeByte == SerialComms.TEMP_HUM_TX
                            || deviceTypeByte == SerialComms.PT100_TEMP_TX) {
                        // Tenths of a degree with bit 15 as the sign, as in the live view:
                        // 215 gives 21.5, and 65486 gives (65486 - 65536) / 10 = -5.0.
                        if (SerialComms.getBit(15, dataStream[i]) == 1) { //this equates to a negative temperature
                            row.add("Data Temp = (" + dataStream[i] + "-65536) / 10 = " + (dataStream[i] - 65536) / 10.0 + "\u00b0C");
                        } else {
                            row.add("Data Temp = " + dataStream[i] + " / 10 = " + (dataStream[i]) / 10.0 + "\u00b0C");
                        }
                    } //pulse sensor - counter 1 data
                    else if (deviceTypeByte == SerialComms.PULSE_TX || deviceTypeByte == SerialComms.CONTACT_TX) {

                        pulseCount.append(String.format("%04x", dataStream[i]));
                        // Only the high word of the channel 1 counter is shown here, in decimal.
                        // The combined value is shown on the next row.
                        row.add("Data Pulse Ch1 = " + dataStream[i]);
                    } //CO2 data (Co2 sensor)
                    else if (deviceTypeByte == SerialComms.CO2_TX) {
                        // CO2 is shown as the raw register value in ppm, with no scaling.
                        row.add("Data CO2 = " + dataStream[i] + "ppm");
                    } //4-20mA sensor current
                    else if (deviceTypeByte == SerialComms.ANALOG_4_20MA_TX) {
                        // Hundredths of a milliamp: 1250 gives 12.5mA.
                        row.add("Data = " + dataStream[i] + " / 100 = " + ((double) dataStream[i] / 100) + "mA");
                    } //0-5V and 0-10V sensor voltage
                    else if (deviceTypeByte == SerialComms.ANALOG_0_5V_TX || deviceTypeByte == SerialComms.ANALOG_0_10V_TX) {
                        // Hundredths of a volt: 735 gives 7.35V.
                        row.add("Data = " + dataStream[i] + " / 100 = " + ((double) dataStream[i] / 100) + "V");
                    } else {
                        row.add("No data");
                    }
                    detailsCounter++;

                    break;
                case 6:

                    //temperature, PT100 and analog sensor battery data
                    //pulse sensor - counter 1 data
                    //temperature data (Co2 sensor)                 
                    if (deviceTypeByte == SerialComms.TEMPERATURE_TX
                            || deviceTypeByte == SerialComms.PT100_TEMP_TX
                            || deviceTypeByte == SerialComms.ANALOG_4_20MA_TX
                            || deviceTypeByte == SerialComms.ANALOG_0_5V_TX
                            || deviceTypeByte == SerialComms.ANALOG_0_10V_TX) {
                        // These device types report battery at offset 6. getBatteryStatus shows OK
                        // only for the exact value 1.
                        row.add("Data Battery = " + getBatteryStatus(dataStream[i]));
                        detailsCounter++;
                    } else if (deviceTypeByte == SerialComms.TEMP_HUM_TX) {
                        //humidity data from temperautre humidity sensor
                        row.add("Data Hum = " + dataStream[i] + " / 10 = " + (dataStream[i]) / 10.0 + "%");
                        // Humidity is in tenths of a percent: 455 gives 45.5%.
                        detailsCounter++;
                    } //pulse sensor - counter 1 data
                    else if (deviceTypeByte == SerialComms.PULSE_TX || deviceTypeByte == SerialComms.CONTACT_TX) {
                        pulseCount.append(String.format("%04x", dataStream[i]));
                        // The high and low words make one counter: "0001" plus "86a0" gives
                        // "000186a0", which is 100000. A high word of 0x8000 or more makes the
                        // eight digits exceed Integer.MAX_VALUE. parseInt then throws
                        // NumberFormatException, which leaves this method with the table only
                        // partly rebuilt.
                        int pulseProcessed = Integer.parseInt(pulseCount.toString(), 16);
                        row.add("Data Pulse Ch1 = " + pulseCount + " hex = " + pulseProcessed + " decimal");
                        pulseCount.setLength(0); //reset the pulseCount for the next reading
                        detailsCounter++;
                    } else if (deviceTypeByte == SerialComms.CO2_TX) {
                        //temperature data from Co2 sensor
                        if (SerialComms.getBit(15, dataStream[i]) == 1) { //this equates to a negative temperature
                            // The CO2 sensor's temperature sits at offset 6 and uses the same
                            // signed-tenths rule as offset 5: 65486 gives -5.0.
                            row.add("Data Temp = (" + dataStream[i] + "-65536) / 10 = " + (dataStream[i] - 65536) / 10.0 + "\u00b0C");
                        } else {
                            row.add("Data Temp = " + dataStream[i] + " / 10 = " + (dataStream[i]) / 10.0 + "\u00b0C");
                        }
                        detailsCounter++;
                    } else {
                        row.add("No data");
                        detailsCounter++;
                    }

                    break;
                case 7:

                    //temperature humidity sensor battery data
                    //pulse sensor - counter 2 data
                    //humidity data from Co2 sensor
                    if (deviceTypeByte == SerialComms.TEMP_HUM_TX) {
                        // The temperature and humidity sensor puts its battery one register later
                        // than the plain temperature sensor, because humidity takes offset 6.
                        row.add("Data Battery = " + getBatteryStatus(dataStream[i]));
                        detailsCounter++;
                    } else if (deviceTypeByte == SerialComms.PULSE_TX || deviceTypeByte == SerialComms.CONTACT_TX) {
                        pulseCount.append(String.format("%04x", dataStream[i]));
                        // The high word of the channel 2 counter, shown in decimal; the combined
                        // value follows on the next row.
                        row.add("Data Pulse Ch2 = " + dataStream[i]);
                        detailsCounter++;
                    } else if (deviceTypeByte == SerialComms.CO2_TX) {
                        //humidity data from Co2 sensor
                        row.add("Data Hum = " + dataStream[i] + " / 10 = " + (dataStream[i]) / 10.0 + "%");
                        detailsCounter++;
                    } else {
                        row.add("No data");
                        detailsCounter++;
                    }
                    break;
                case 8:
                    //pulse sensor - counter 2 data (continues into the battery and contact status of case 9)
                    //battery data from Co2 sensor

                    if (deviceTypeByte == SerialComms.PULSE_TX || deviceTypeByte == SerialComms.CONTACT_TX) {
                        // The pulse and contact branch has no break and no increment. Execution
                        // falls into case 9 on this same register, and case 9's increment moves
                        // the counter from 8 to 9, which keeps the 11-register grouping aligned.
                        // Adding an increment or a break here would shift every later offset in
                        // the group.
                        pulseCount.append(String.format("%04x", dataStream[i]));
                        int pulseProcessed = Integer.parseInt(pulseCount.toString(), 16);
                        row.add("Data Pulse Ch2 = " + pulseCount + " hex = " + pulseProcessed + " decimal");
                        pulseCount.setLength(0); //reset the pulseCount for the next reading 
                    } else if (deviceTypeByte == SerialComms.CO2_TX) {
                        // The CO2 sensor reports battery at offset 8. This branch and the one
                        // below end the case themselves with their own break.
                        row.add("Data Battery = " + getBatteryStatus(dataStream[i]));
                        detailsCounter++;
                        break;
                    } else {
                        row.add("No data");
                        detailsCounter++;
                        break;
                    }
                case 9:
                    //pulse sensor- battery and contact status data
                    if (deviceTypeByte == SerialComms.PULSE_TX || deviceTypeByte == SerialComms.CONTACT_TX) {
                        // The high byte is the battery flag and the low byte the line status of
                        // both channels. 0x0105 gives battery 1 (OK) and status 5, whose bits 3 to
                        // 0 are shown for channel 1 and bits 7 to 4 for channel 2.
                        String battPulseHex = String.format("%04x", dataStream[i]);
                        int battery = Integer.parseInt(battPulseHex.substring(0, 2), 16);
                        int pulseLineStatus = Integer.parseInt(battPulseHex.substring(2, battPulseHex.length()), 16);
                        row.add("Data Battery = " + getBatteryStatus(battery) + "  |  Pulse Ch1 = [" + getPulseLineStatus(pulseLineStatus, 1) + "] Ch2 = [" + getPulseLineStatus(pulseLineStatus, 2) + "]");
                        detailsCounter++;
                    } else {
                        row.add("No data");
                        detailsCounter++;
                    }
                    break;
                case 10:
                    row.add("No data");
                    // End of an 11-register group: the counter and address label reset, but
                    // deviceTypeByte keeps its value until the next case 0 replaces it.
                    detailsCounter = 0; //reset counter for next row in data stream
                    deviceListID.setLength(0);
                    break;
                default:
                    row.add("-");
            }

            // Same deferred add as in table 2: rows appear in order once this method returns, and
            // a failed add is logged and skipped.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    try {
                        mainTableModel.addRow(row);
                    } catch (Exception e) {
                        logger.trace("processTable1Data.mainTableModel.addRow(row) exception...");
                    }
                }
            });

        };
    }

    /**
     * Builds a four-character string from SerialComms.getBit. Channel 1 reads positions 3, 2, 1, 0
     * and any other channel reads 7, 6, 5, 4, so the highest position is always leftmost.
     */
    private String getPulseLineStatus(int pulseStatus, int channel) {

        String pulseStatusString = "";
        //get the status of Line 1 or 2
        if (channel == 1) {
            int b0 = SerialComms.getBit(0, pulseStatus);
            int b1 = SerialComms.getBit(1, pulseStatus);
            int b2 = SerialComms.getBit(2, pulseStatus);
            int b3 = SerialComms.getBit(3, pulseStatus);
            pulseStatusString = b3 + "" + b2 + "" + b1 + "" + b0;
        } else {
            int b4 = SerialComms.getBit(4, pulseStatus);
            int b5 = SerialComms.getBit(5, pulseStatus);
            int b6 = SerialComms.getBit(6, pulseStatus);
            int b7 = SerialComms.getBit(7, pulseStatus);
            pulseStatusString = b7 + "" + b6 + "" + b5 + "" + b4;
        }

        return pulseStatusString;
    }

    //////////////////////////////////////////////////////////////////////////////////////MISC METHODS//////////////////////////////////////////////////////////////////////    
    private String getFormattedDeviceID(String toFormat) {

        // Expects "<type text>:<address>" as built in processTable1Data and returns "<address> -
        // <type text>". When the type text contains UNKNOWN it returns the waiting-for-data text
        // instead. Input without a colon makes formatID[1] throw ArrayIndexOutOfBoundsException.
        String[] formatID = toFormat.split(":");

        if (toFormat.contains("UNKNOWN")) {//if contains UNKNOWN, then add Waiting for Data text instead of device type
            toFormat = formatID[1] + " - " + Language.waitingForData;
        } else {
            // With "T:12ab34cd" this returns "12ab34cd - T". A type text that itself contains a
            // colon would split early, and only the part after the first colon would be used as
            // the address.
            toFormat = formatID[1] + " - " + formatID[0];
        }

        return toFormat;
    }

    /**
     * Only the exact value 1 counts as OK; 0, 2 or any other value shows LOW. Case 9 passes just
     * the high byte, while the other callers pass the whole register.
     */
    private String getBatteryStatus(int battery) {
        String batteryStatus = "";
        if (battery == 1) {
            batteryStatus = "OK";
        } else {
            batteryStatus = "LOW";
        }
        return batteryStatus;
    }

    //////////////////////////////////////////////////////////////////////////////////////GUI Listener functions//////////////////////////////////////////////////////////
    //close the modbus map window
    private void configButtonActionPerformed(ActionEvent evt) {

        // The same shutdown as the window-closing listener: timers first, then the port, flag and
        // window.
        table1ScanTimer.stop();
        table2ScanTimer.stop();
        Login.gui.sc.closeModbusSerialPort();
        windowOpen = false;
        dispose();
    }

    private void table1ListMouseReleased(MouseEvent evt) {

        //clicking the table list
        indexOftable1ListClick = table1List.locationToIndex(evt.getPoint());
        // locationToIndex returns the entry nearest the click, or -1 when the list is empty.
        logger.trace("table1List index clicked:" + indexOftable1ListClick);

        //move to the associated row
        int moveToRow = 0;
        if (indexOftable1ListClick == 0) {
            moveToRow = 0;
        } else {
            // The scroll step is the viewport height minus one, not a row height. With a 265-pixel
            // viewport, entry 3 scrolls to 3 x 264 = 792. Entries for empty addresses are left out
            // of the list, so an entry index does not always match the device's group in the
            // table.
            moveToRow = indexOftable1ListClick * (mainScrollPane.getViewport().getHeight() - 1); //the minus # is the height of the row
        }

        //set the viewpoint of the table scroll pane
        mainScrollPane.getViewport().setViewPosition(new Point(0, moveToRow));

    }

    private void table2ListMouseReleased(MouseEvent evt) {

        //clicking the table list
        indexOftable2ListClick = table2List.locationToIndex(evt.getPoint()) * 2;
        // The index was doubled on the previous line, so the step used below is applied twice per
        // list entry.
        logger.trace("table2List index clicked:" + indexOftable2ListClick);

        //move to the associated row
        int moveToRow = 0;
        if (indexOftable2ListClick == 0) {
            moveToRow = 0;
        } else {
            // With a 190-pixel viewport, list entry 1 becomes index 2 and scrolls to 2 x (190 - 7)
            // = 366 pixels.
            moveToRow = indexOftable2ListClick * (txEnergyScrollPane.getViewport().getHeight() - 7); //the minus # is the height of the row
        }

        //set the viewpoint of the table scroll pane
        txEnergyScrollPane.getViewport().setViewPosition(new Point(0, moveToRow));

    }

    //export the modbus map CSV
    private void exportCSVButtonActionPerformed(ActionEvent evt) {

        //need to create a custom JFileChooser so when JOptionPane is called, the JFileChooser doesn't disappear
        JFileChooser saveFile = new JFileChooser() {
            // Overridden so that the overwrite question is asked while the chooser is still open,
            // and it stays open when the user does not confirm.
            @Override
            public void approveSelection() {
                //the file checked is the one written below, with .csv added when the name has none
                File f = getSelectedFile().getPath().contains(".csv") ? getSelectedFile() : new File(getSelectedFile().getPath() + ".csv");
                // The checked file gets the same .csv rule used later for the table 1 export:
                // "report" is checked as "report.csv", and only save dialogs ask. showOptionDialog
                // returns the index of the chosen entry in GUI.options. Index 0 overwrites, index
                // 2 cancels the whole chooser, and any other result, including closing the dialog,
                // leaves the chooser open.
                if (f.exists() && getDialogType() == SAVE_DIALOG) {
                    //if file exists, display a message showing they are about to overwrite the selected file
                    int result = JOptionPane.showOptionDialog(this, Language.replaceFile, Language.replaceFileHeader, JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, GUI.options, GUI.options[0]);
                    switch (result) {
                        case JOptionPane.YES_OPTION:
                            //if file is to be overwitten, calling super.approveSelection() will allow the program to continue and code to save to file will be called
                            super.approveSelection();
                            return;
                        case JOptionPane.CANCEL_OPTION:
                            //if save to file operation is to be canceled, code returns the program to JFileChooser
                            cancelSelection();
                            return;
                        default:
                            return;
                    }
                }
                //if the file doesnt already exist, calling super.approveSelection() will allow the program to continue and code to save to file will be called
                super.approveSelection();
            }
        };
        // Blocks until the chooser closes; approveSelection above decides whether it ends with
        // APPROVE_OPTION.
        int result = saveFile.showSaveDialog(this);

        if (result == JFileChooser.APPROVE_OPTION) {

            // Both names start from the same chosen path; the table 2 name gets its own suffix
            // below.
            String fileName = saveFile.getSelectedFile().getAbsolutePath();//get the file path including the name of the file
            String txEnergyfileName = saveFile.getSelectedFile().getAbsolutePath();

            //if user manually adds .csv themselves when saving a file. this code prevents 2 .csv from being added to the file name
            if (fileName.contains(".csv")) {
                logger.debug("file name has .csv");
            } else {
                fileName = fileName + ".csv";
            }

            // Table 1 is always written, even with no rows, in which case the file holds only the
            // header line. The boolean result is not checked, since exportToCSV already shows its
            // own error.
            exportToCSV(mainTableModel, fileName); //create the CSV for table 1

            // Table 2 goes to a second file only when it has rows, which needs its timer to have
            // run at least once.
            if (txEnergyTableModel.getRowCount() > 0) { //if there is any data in the txenergy logs, export this to a separate csv

                if (txEnergyfileName.contains(".csv")) {
                    logger.debug("file name has .csv");
                    //keep the table 2 export separate from the table 1 file
                    txEnergyfileName = txEnergyfileName.substring(0, txEnergyfileName.lastIndexOf(".csv")) + "-TxEnergy.csv";
                } else {
                    // Without ".csv", "report" becomes "report-TxEnergy.csv".
                    txEnergyfileName = txEnergyfileName + "-TxEnergy.csv";
                }
                exportToCSV(txEnergyTableModel, txEnergyfileName);

            }

        } else if (result == JFileChooser.CANCEL_OPTION) {
            logger.debug("Export CSV Cancel Button Pressed");
        }
    }

    /**
     * Writes one header line, then one line per row with its cells quoted (inner quotes doubled)
     * and separated by commas, so a comma in the details stays in its column. FileWriter uses the
     * platform default charset, which decides how the accented French headers are encoded. On
     * IOException the message is logged and shown, and false is returned.
     */
    public boolean exportToCSV(DefaultTableModel model, String pathToExportTo) {

        // Try-with-resources closes the writer even when a write throws. An existing file is
        // truncated, since FileWriter opens without append.
        try (FileWriter csv = new FileWriter(new File(pathToExportTo))) {

            if (Language.languageSet.equals("french")) {
                // DefaultTableModel does not override equals, so this compares object identity.
                // Both branches write the same header; the choice only matters if the two tables'
                // headers ever differ.
                if (model.equals(mainTableModel)) {
                    csv.write("Registre,Hexadécimal,Décimal,Détails"); // write headers
                } else {
                    csv.write("Registre,Hexadécimal,Décimal,Détails"); // write headers
                }
            } else {
                if (model.equals(mainTableModel)) {
                    csv.write("Register,Hexadecimal,Decimal,Details"); // write headers
                } else {
                    csv.write("Register,Hexadecimal,Decimal,Details"); // write headers
                }
            }
            // The platform separator is used, so Windows files get CRLF line ends and others get
            // LF. The header line itself is not quoted.
            csv.write(System.getProperty("line.separator"));

            for (int i = 0; i < model.getRowCount(); i++) {
                for (int j = 0; j < model.getColumnCount(); j++) {
                    // A cell Type 3, FW 1 is written as "Type 3, FW 1", and a double quote inside
                    // a cell becomes two. Integer cells are written through toString. A null cell
                    // would throw NullPointerException here; the process methods never add one.
                    csv.write((j > 0 ? "," : "") + "\"" + model.getValueAt(i, j).toString().replace("\"", "\"\"") + "\"");
                }
                csv.write(System.getProperty("line.separator"));
            }
            return true;
        } catch (IOException e) {
            logger.error(e.getMessage());
            JOptionPane.showMessageDialog(this, e.getMessage(), "!", JOptionPane.ERROR_MESSAGE);
            return false;
        }

    }

    //change the background colour of the rows in the mainTable JTable
    class MyCellRenderer extends DefaultTableCellRenderer {

        /**
         * Colour of the one-pixel grid line drawn around every cell.
         */
        Color lightGray = new Color(220, 220, 220);
        /**
         * Background of odd-numbered rows; even rows are white.
         */
        Color lightYellow = new Color(254, 254, 194);

        /**
         * Stripes by view row index, with row 0 white, row 1 light yellow and so on. The
         * background is set after the super call, so it replaces the selection colour super
         * applied. The matte border replaces super's focus border on every cell. setOpaque(true)
         * makes the background colour paint, and the method returns this shared instance for every
         * cell.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            setOpaque(true);
            if (row % 2 == 0) {
                JLabel cell = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                cell.setBackground(Color.white);
            } else {
                JLabel cell = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                cell.setBackground(lightYellow);
            }

            setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, lightGray));

            return this;
        }
    }


    // Variables declaration - do not modify                     
    private javax.swing.JButton configButton;
    private javax.swing.JButton exportCSVButton;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JButton logo;
    private javax.swing.JScrollPane mainScrollPane;
    private javax.swing.JTable mainTable;
    private javax.swing.JPanel modbusHeaderPanel;
    private javax.swing.JLabel noOfDevicesLabel;
    private javax.swing.JLabel noOfEMTsLabel;
    private javax.swing.JLabel noOfSlavesLabel;
    /**
     * Holds display strings only; the scroll position comes from the clicked index, not from the
     * text.
     */
    private javax.swing.JList<String> table1List;
    private javax.swing.JPanel table1Panel;
    /**
     * One entry per slave with an id other than 0, in the order processTable2Data finds them.
     */
    private javax.swing.JList<String> table2List;
    private javax.swing.JPanel table2Panel;
    private javax.swing.JScrollPane txEnergyScrollPane;
    private javax.swing.JTable txEnergyTable;
    // End of variables declaration                   
}
