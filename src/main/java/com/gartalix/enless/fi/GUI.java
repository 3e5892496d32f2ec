/*
 * Builds and runs the main Swing window. It shows one panel per sensor type for the chosen product
 * type, opens and closes a serial connection on the selected port, imports and exports sensor
 * settings as CSV, and turns a configuration mode on and off. The constructor must run before
 * anything else: it sets productType before initComponents builds the panels, and it creates the
 * shared lists, child windows and static components that the static helpers use. Imported rows go
 * into the static csvArrayList, which export writes back out and checkForModbusReceiver scans for
 * receiver settings. After each import, updateSensorCounts calls getConfiguredCount on every
 * sensor panel, and status messages go through logAndDisplayInfoStatus to both the logger and the
 * on-screen system log.
 */
package com.gartalix.enless.fi;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.awt.Color;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import jssc.SerialPortList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Main window of the field installation tool.
 *
 * This program allows the installer to configure sensors that can be
 * used in Field Installations
 */
public class GUI extends javax.swing.JFrame {

    final static Logger logger = LogManager.getLogger(GUI.class.getName());
    //Variable Declaration
    SerialComms sc;
    /**
     * Stays null until a connect on the "SIGFOX" path. The disconnect branch calls closeConnection
     * on it, and that branch only runs after a connect has succeeded and changed the button label.
     */
    SerialCommsSigfox scSigfox;
    /**
     * Raw list that holds one entry per index, in pairs: the type code, then its SensorType panel.
     * updateSensorCounts reads only the odd indices, so every code must be followed by its panel.
     * initComponents fills it once, in the order the panels appear on screen.
     */
    private static ArrayList sensorTypeArrayList;
    /**
     * Public and static, so any class can read GUI.csvArrayList. It holds one SensorCSV per data
     * row of the last imported file, is cleared by each import before parsing, and is written out
     * as it stands by export.
     */
    public static List<SensorCSV> csvArrayList;
    public static int clickCount = 1;
    static int[] deviceTypeFromCombobox = new int[] {0};
    public static ViewNetworkGUI viewNetworkGUI;
    public static ConfigStatusGUI configStatusGUI;
    /**
     * Set to the absolute path of each imported file. The import chooser is built from its
     * starting empty value in the constructor.
     */
    String lastOpenedPath = "";
    public static JFileChooser openFile;
    public FileFilter filterCSV;
    public FileFilter filterHEX;
    /**
     * True while configuration mode is on. It is always changed together with startConfigButton's
     * text, and the click handlers test that text, not this flag, to decide which way to toggle.
     */
    public static boolean configMode = false;
    /**
     * Button labels for every confirmation dialog here. showOptionDialog returns the index of the
     * chosen label, so index 0 must stay the affirmative one for the YES_OPTION (0) checks to mean
     * "Yes". The constructor replaces both labels in place for French.
     */
    public static Object[] options = {"Yes", "No"};
    /**
     * Starts as "WMBUS", but the constructor overwrites it before initComponents runs.
     * initComponents chooses which sensor panels to build from it, and the constructor hides two
     * buttons when it equals "SIGFOX", ignoring case.
     */
    public static String productType = "WMBUS";
    /**
     * Raw list rebuilt by parseCSVFileAsList. For 16- and 17-column files it gets two entries per
     * imported row, so entry 2n is the device ID of row n and entry 2n+1 that row's Last
     * Configured value.
     */
    public static ArrayList configuredSensorTracker;
    public static CSVDataLogger dataLogging; // CSV data logger, closed when the application exits
    
    /**
     * Order matters here. The options labels, productType and the three lists must all be set
     * before initComponents, which reads productType and adds panels to sensorTypeArrayList.
     */
    public GUI(String lang, String prodType) {
        // Created first, because the close handler registered below calls closePrintWriter on it
        // before exiting.
        dataLogging = new CSVDataLogger();

        productType = prodType;
        //Check Language
        if (Language.languageSet.equals("french")) {
            // The static labels are changed in place, so the French text stays for the rest of the
            // run. The close, start, stop, view-network and replace-file dialogs all show it.
            GUI.options[0] = "Oui";
            GUI.options[1] = "Non";
            logger.debug("frenchy");
        }

        // Each construction replaces the three shared lists with new empty ones, dropping any
        // earlier contents. sensorTypeArrayList has to exist before initComponents adds pairs to
        // it.
        csvArrayList = new ArrayList<SensorCSV>();
        sensorTypeArrayList = new ArrayList();
        configuredSensorTracker = new ArrayList();

        initComponents();
        // Branding flag read from Login. When it is false, the logo button stays in the layout but
        // is hidden.
        if (Login.brandedEnlessVersion == false) {
            logo.setVisible(false);
        }
        
        filterCSV = new FileNameExtensionFilter("CSV File", "csv");
        filterHEX = new FileNameExtensionFilter("HEX File", "hex");
        // The chooser is created once and kept in the static openFile. Later imports reuse the
        // same instance, so it opens in the folder last browsed. Its first folder comes from
        // lastOpenedPath, which is still empty here.
        File userDir = new File(lastOpenedPath);
        openFile = new JFileChooser(userDir);
        openFile.addChoosableFileFilter(filterCSV);
        //We only want users to choose from CSV files.
        openFile.setFileFilter(filterCSV);

        //Main Panel GUI Text
        viewNetworkButton.setText("<html><center>" + Language.viewNetworkButtonText + "</center></html>");
        // These Language texts replace the English labels set in initComponents. connectButton's
        // label later decides the connect or disconnect branch, so it must start as
        // Language.connectButtonText.
        connectButton.setText(Language.connectButtonText);
        modbusMapButton.setText(Language.modbusMapButtonText);
        startConfigButton.setText(Language.startConfigButtonText);
        // Configuration can't start until a port is open. connectButtonActionPerformed enables
        // this button after a successful connect and disables it again on disconnect.
        startConfigButton.setEnabled(false);
        importCSVButton.setText(Language.importCSVButtonText);
        exportCSVButton.setText(Language.exportCSVButtonText);
        setTitle(Language.GUIFrameTitle);
        clearSystemLogButton.setText(Language.clearSystemLog);
        configStatus.setText("<html><center>" + Language.configStatusUI + "</center></html>");
        // The titled borders are rebuilt with Language text, replacing the English titles from
        // initComponents. The panel is then revalidated and repainted so the new titles show.
        configSummaryPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, Language.configSummaryPanelText, javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Calibri", 1, 14)));
        systemLogScrollPane.setBorder(javax.swing.BorderFactory.createTitledBorder(null, Language.systemLogText, javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Calibri", 0, 14)));
        configSummaryPanel.revalidate();
        configSummaryPanel.repaint();
        getContentPane().setBackground(Color.white);
        // Fills the port list after initComponents has registered the combo box listener. Adding
        // the first item to the emptied model selects it, which fires a SELECTED event and sets
        // commPortSelected to that first entry without the user choosing.
        enumerateSerialPorts();
        // Both child windows are built once here and reused by the view-network and config-status
        // buttons. They are public static, so constructing another GUI would replace them.
        viewNetworkGUI = new ViewNetworkGUI();
        configStatusGUI = new ConfigStatusGUI();

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // initComponents sets DO_NOTHING_ON_CLOSE, so this dialog is the only way the
                // window closes. The reply is an index into options: 0 ("Yes"/"Oui") equals
                // YES_OPTION, closes the data logger and exits. A reply of 1, or -1 when the
                // dialog itself is closed, leaves the window open.
                int reply = JOptionPane.showOptionDialog(Login.gui, Language.confirmCloseApp, "?", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
                if (reply == JOptionPane.YES_OPTION) {
                    dataLogging.closePrintWriter();
                    System.exit(0);
                }
            }
        });

        // Uses the productType field, ignoring case. Hiding the map button keeps
        // modbusMapButtonActionPerformed, which calls methods on sc, out of reach on this path.
        if (productType.equalsIgnoreCase("SIGFOX")) {
            viewNetworkButton.setVisible(false);
            modbusMapButton.setVisible(false);
        }

    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        connectButton = new javax.swing.JButton();
        commPortComboBox = new javax.swing.JComboBox();
        systemLogScrollPane = new javax.swing.JScrollPane();
        systemLogTextArea = new javax.swing.JTextArea();
        viewNetworkButton = new javax.swing.JButton();
        exportCSVButton = new javax.swing.JButton();
        importCSVButton = new javax.swing.JButton();
        configSummaryScrollPane = new javax.swing.JScrollPane();
        configSummaryScrollPane.getVerticalScrollBar().setUnitIncrement(168);
        configSummaryPanel = new javax.swing.JPanel();
        startConfigButton = new javax.swing.JButton();
        configStatus = new javax.swing.JButton();
        clearSystemLogButton = new javax.swing.JButton();
        logo = new javax.swing.JButton();
        modbusMapButton = new javax.swing.JButton();

        // Closing from the title bar does nothing by itself; the WindowAdapter added in the
        // constructor asks for confirmation and then exits.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Enless Field Installation v2.0");
        setBackground(new java.awt.Color(255, 255, 255));

        connectButton.setBackground(new java.awt.Color(255, 255, 255));
        connectButton.setFont(new java.awt.Font("Calibri", 0, 16)); // NOI18N
        connectButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/gartalix/enless/fi/images/connect.png"))); // NOI18N
        connectButton.setText("Connect");
        connectButton.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
        connectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                connectButtonActionPerformed(evt);
            }
        });

        commPortComboBox.setFont(new java.awt.Font("Calibri", 0, 18)); // NOI18N
        // These four entries are removed when the constructor calls enumerateSerialPorts. The
        // model is set before the item listener is added, so they never set commPortSelected.
        commPortComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        // Registered before the constructor calls enumerateSerialPorts, so the selection events
        // fired by that refill already reach commPortComboBoxItemStateChanged.
        commPortComboBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                commPortComboBoxItemStateChanged(evt);
            }
        });

        systemLogScrollPane.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "System Log", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Calibri", 0, 14))); // NOI18N
        systemLogScrollPane.setFont(new java.awt.Font("Calibri", 0, 14)); // NOI18N
        systemLogScrollPane.setOpaque(false);

        // The user can't type in the log. Only logAndDisplayInfoStatus appends to it, and the
        // clear button empties it.
        systemLogTextArea.setEditable(false);
        systemLogTextArea.setColumns(20);
        systemLogTextArea.setFont(new java.awt.Font("Courier", 0, 12));
        systemLogTextArea.setRows(5);
        systemLogScrollPane.setViewportView(systemLogTextArea);

        viewNetworkButton.setBackground(new java.awt.Color(255, 255, 255));
        viewNetworkButton.setFont(new java.awt.Font("Calibri", 0, 16)); // NOI18N
        viewNetworkButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/gartalix/enless/fi/images/transmit_blue.png"))); // NOI18N
        viewNetworkButton.setText("View Network");
        viewNetworkButton.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
        viewNetworkButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        viewNetworkButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        viewNetworkButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                viewNetworkButtonActionPerformed(evt);
            }
        });

        exportCSVButton.setBackground(new java.awt.Color(255, 255, 255));
        exportCSVButton.setFont(new java.awt.Font("Calibri", 0, 14)); // NOI18N
        exportCSVButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/gartalix/enless/fi/images/excel_exports.png"))); // NOI18N
        exportCSVButton.setText("Export CSV");
        exportCSVButton.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
        exportCSVButton.setPreferredSize(new java.awt.Dimension(133, 44));
        exportCSVButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exportCSVButtonActionPerformed(evt);
            }
        });

        importCSVButton.setBackground(new java.awt.Color(255, 255, 255));
        importCSVButton.setFont(new java.awt.Font("Calibri", 0, 14)); // NOI18N
        importCSVButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/gartalix/enless/fi/images/excel_imports.png"))); // NOI18N
        importCSVButton.setText("Import CSV");
        importCSVButton.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
        importCSVButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                importCSVButtonActionPerformed(evt);
            }
        });

        configSummaryScrollPane.setBorder(null);
        configSummaryScrollPane.setDoubleBuffered(true);
        configSummaryScrollPane.setPreferredSize(new java.awt.Dimension(1019, 378));

        configSummaryPanel.setBackground(new java.awt.Color(255, 255, 255));
        configSummaryPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Configuration Summary", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Calibri", 1, 14))); // NOI18N
        configSummaryPanel.setToolTipText("");
        configSummaryPanel.setAutoscrolls(true);
        // Zero rows lets the grid grow as many rows as needed, six columns wide. The eleven WMBUS
        // panels fill one row of six and a second of five; the single "SIGFOX" panel takes the
        // first cell.
        configSummaryPanel.setLayout(new java.awt.GridLayout(0, 6));

        // Compared, ignoring case, with the productType field set by the constructor just before.
        // A value matching neither "WMBUS" nor "SIGFOX" builds no panels and leaves
        // sensorTypeArrayList empty.
        if (productType.equalsIgnoreCase("WMBUS")) {
            
            // Each sensor type is stored as a pair: type code, then its SensorType panel
            SensorType tempSensor = new SensorType("Tx Temperature", "TX TEMP", SerialComms.TEMPERATURE_TX);
            // The SensorType constructor takes a display name, a short name and the type code. The
            // product lines under the panel are filled after it is created, and a panel uses up to
            // three of them.
            tempSensor.productNameLine1.setText("TX TEMP AMB 700-001/700-021");
            tempSensor.productNameLine2.setText("TX TEMP INS 800-001/800-021");
            configSummaryPanel.add(tempSensor);
            sensorTypeArrayList.add(SerialComms.TEMPERATURE_TX);
            sensorTypeArrayList.add(tempSensor);

            // The French and English branches differ only in the panel's display name. The short
            // name, type code and product lines are the same in both.
            if (Language.languageSet.equals("french")) {
                SensorType tempAndHumSensor = new SensorType("Tx Temp & Humidit\u00e9", "TX TEMP HUM", SerialComms.TEMP_HUM_TX);
                configSummaryPanel.add(tempAndHumSensor);
                sensorTypeArrayList.add(SerialComms.TEMP_HUM_TX);
                sensorTypeArrayList.add(tempAndHumSensor);
                tempAndHumSensor.productNameLine1.setText("TX TEMP/HUM AMB 700-002/700-022");
                tempAndHumSensor.productNameLine2.setText("TX TEMP/HUM 800-005");
            } else {
                SensorType tempAndHumSensor = new SensorType("Tx Temp & Humidity", "TX TEMP HUM", SerialComms.TEMP_HUM_TX);
                configSummaryPanel.add(tempAndHumSensor);
                sensorTypeArrayList.add(SerialComms.TEMP_HUM_TX);
                sensorTypeArrayList.add(tempAndHumSensor);
                tempAndHumSensor.productNameLine1.setText("TX TEMP/HUM AMB 700-002/700-022");
                tempAndHumSensor.productNameLine2.setText("TX TEMP/HUM 800-005");
            }

            SensorType pt100Sensor = new SensorType("Tx PT100 Temperature", "TX TEMP PT100", SerialComms.PT100_TEMP_TX);
            configSummaryPanel.add(pt100Sensor);
            sensorTypeArrayList.add(SerialComms.PT100_TEMP_TX);
            sensorTypeArrayList.add(pt100Sensor);
            pt100Sensor.productNameLine1.setText("TX TEMP CONT 800-002/800-022");
            pt100Sensor.productNameLine2.setText("TX TEMP IMM 800-003/400-012");
            pt100Sensor.productNameLine3.setText("TX TEMP PT100 800-004");

            SensorType pulseSensor = new SensorType("Tx Pulse", "TX PULSE", SerialComms.PULSE_TX);
            configSummaryPanel.add(pulseSensor);
            sensorTypeArrayList.add(SerialComms.PULSE_TX);
            sensorTypeArrayList.add(pulseSensor);
            pulseSensor.productNameLine1.setText("TX PULSE 800-009/400-005");
            pulseSensor.productNameLine2.setText("TX PULSE ATEX 800-010/400-006");
            pulseSensor.productNameLine3.setText("TX PULSE LED 800-014");

            if (Language.languageSet.equals("french")) {
                SensorType energyMeterSensor = new SensorType("Tx ENERGY+PULSE", "TX ENERGY", SerialComms.ENERGY_METER_TX);
                configSummaryPanel.add(energyMeterSensor);
                sensorTypeArrayList.add(SerialComms.ENERGY_METER_TX);
                sensorTypeArrayList.add(energyMeterSensor);
                energyMeterSensor.productNameLine1.setText("TX ENERGY+PULSE 800-012");
                energyMeterSensor.productNameLine2.setText("TX ENERGY+PULSE 800-013");
            } else {
                SensorType energyMeterSensor = new SensorType("Tx Energy Meter", "TX ENERGY", SerialComms.ENERGY_METER_TX);
                configSummaryPanel.add(energyMeterSensor);
                sensorTypeArrayList.add(SerialComms.ENERGY_METER_TX);
                sensorTypeArrayList.add(energyMeterSensor);
                energyMeterSensor.productNameLine1.setText("TX ENERGY+PULSE 800-012");
                energyMeterSensor.productNameLine2.setText("TX ENERGY+PULSE 800-013");
            }

            if (Language.languageSet.equals("french")) {
                SensorType receiver = new SensorType("Rx Modbus", "RX MODBUS", SerialComms.RECEIVER);
                configSummaryPanel.add(receiver);
                sensorTypeArrayList.add(SerialComms.RECEIVER);
                sensorTypeArrayList.add(receiver);
                receiver.productNameLine1.setText("RX MODBUS RS232 900-002/500-002");
                receiver.productNameLine2.setText("RX MODBUS RS485 900-002/900-022");
            } else {
                SensorType receiver = new SensorType("Receiver", "RX MODBUS", SerialComms.RECEIVER);
                configSummaryPanel.add(receiver);
                sensorTypeArrayList.add(SerialComms.RECEIVER);
                sensorTypeArrayList.add(receiver);
                receiver.productNameLine1.setText("RX MODBUS RS232 900-002/500-002");
                receiver.productNameLine2.setText("RX MODBUS RS485 900-002/900-022");
            }

            SensorType contactSensor = new SensorType("Tx Contact", "TX CONTACT", SerialComms.CONTACT_TX);
            configSummaryPanel.add(contactSensor);
            sensorTypeArrayList.add(SerialComms.CONTACT_TX);
            sensorTypeArrayList.add(contactSensor);
            contactSensor.productNameLine1.setText("TX CONTACT 800-020");
            contactSensor.productNameLine2.setText("TX CONTACT 400-011");

            if (Language.languageSet.equals("french")) {
                SensorType co2Sensor = new SensorType("Tx CO2/Temp & Humidit\u00e9", "TX CO2", SerialComms.CO2_TX);
                configSummaryPanel.add(co2Sensor);
                sensorTypeArrayList.add(SerialComms.CO2_TX);
                sensorTypeArrayList.add(co2Sensor);
                co2Sensor.productNameLine1.setText("TX CO2/TEMP/HUM AMB 700-003");
                co2Sensor.productNameLine2.setText("TX CO2/TEMP/HUM AMB 700-023");
            } else {
                SensorType co2Sensor = new SensorType("Tx CO2/Temp & Humidity", "TX CO2", SerialComms.CO2_TX);
                configSummaryPanel.add(co2Sensor);
                sensorTypeArrayList.add(SerialComms.CO2_TX);
                sensorTypeArrayList.add(co2Sensor);
                co2Sensor.productNameLine1.setText("TX CO2/TEMP/HUM AMB 700-003");
                co2Sensor.productNameLine2.setText("TX CO2/TEMP/HUM AMB 700-023");
            }

            SensorType analog420Sensor = new SensorType("Tx 4-20mA Analogue", "TX 4-20A", SerialComms.ANALOG_4_20MA_TX);
            configSummaryPanel.add(analog420Sensor);
            sensorTypeArrayList.add(SerialComms.ANALOG_4_20MA_TX);
            sensorTypeArrayList.add(analog420Sensor);
            analog420Sensor.productNameLine1.setText("TX 4-20 mA 800-006");
            analog420Sensor.productNameLine2.setText("TX 4-20 mA 400-008");

            SensorType analog05VSensor = new SensorType("Tx 0-5V Analogue", "TX 0-5V", SerialComms.ANALOG_0_5V_TX);
            configSummaryPanel.add(analog05VSensor);
            sensorTypeArrayList.add(SerialComms.ANALOG_0_5V_TX);
            sensorTypeArrayList.add(analog05VSensor);
            analog05VSensor.productNameLine1.setText("TX 0-5V 800-007");
            analog05VSensor.productNameLine2.setText("TX 0-5V 400-009");

            SensorType analog010VSensor = new SensorType("Tx 0-10V Analogue", "TX 0-10V", SerialComms.ANALOG_0_10V_TX);
            configSummaryPanel.add(analog010VSensor);
            sensorTypeArrayList.add(SerialComms.ANALOG_0_10V_TX);
            sensorTypeArrayList.add(analog010VSensor);
            analog010VSensor.productNameLine1.setText("TX 0-10V 800-008");
            analog010VSensor.productNameLine2.setText("TX 0-10V 400-010");
        }
        // Written as a separate if, not else-if, but productType can't equal both "WMBUS" and
        // "SIGFOX", so at most one block of panels is built.
        if (productType.equalsIgnoreCase("SIGFOX")) {
            if (Language.languageSet.equals("french")) {
                SensorType energyMeterSensor = new SensorType("Tx ENERGY+PULSE", "TX ENERGY", SerialComms.ENERGY_METER_TX);
                configSummaryPanel.add(energyMeterSensor);
                sensorTypeArrayList.add(SerialComms.ENERGY_METER_TX);
                sensorTypeArrayList.add(energyMeterSensor);
                energyMeterSensor.productNameLine1.setForeground(Color.white);
                energyMeterSensor.productNameLine1.setText(".");
                energyMeterSensor.productNameLine2.setText("Tx ENERGY+PULSE 300-013");
            } else {
                SensorType energyMeterSensor = new SensorType("Tx Energy Meter", "TX ENERGY", SerialComms.ENERGY_METER_TX);
                configSummaryPanel.add(energyMeterSensor);
                sensorTypeArrayList.add(SerialComms.ENERGY_METER_TX);
                sensorTypeArrayList.add(energyMeterSensor);
                energyMeterSensor.productNameLine1.setForeground(Color.white);
                energyMeterSensor.productNameLine1.setText(".");
                energyMeterSensor.productNameLine2.setText("Tx ENERGY+PULSE 300-013");
            }
        }
        // The filled panel becomes the scroll pane's view only now, after every sensor panel has
        // been added.
        configSummaryScrollPane.setViewportView(configSummaryPanel);

        startConfigButton.setBackground(new java.awt.Color(255, 255, 255));
        startConfigButton.setFont(new java.awt.Font("Calibri", 0, 16)); // NOI18N
        startConfigButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/gartalix/enless/fi/images/cog_go.png"))); // NOI18N
        startConfigButton.setText("Start Config");
        startConfigButton.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
        startConfigButton.setPreferredSize(new java.awt.Dimension(133, 44));
        startConfigButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                startConfigButtonActionPerformed(evt);
            }
        });

        configStatus.setBackground(new java.awt.Color(255, 255, 255));
        configStatus.setFont(new java.awt.Font("Calibri", 0, 16)); // NOI18N
        configStatus.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/gartalix/enless/fi/images/table_edit.png"))); // NOI18N
        configStatus.setText("Config Status");
        configStatus.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
        configStatus.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        configStatus.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        configStatus.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                configStatusActionPerformed(evt);
            }
        });

        clearSystemLogButton.setBackground(new java.awt.Color(255, 255, 255));
        clearSystemLogButton.setFont(new java.awt.Font("Calibri", 0, 14)); // NOI18N
        clearSystemLogButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/gartalix/enless/fi/images/table_delete.png"))); // NOI18N
        clearSystemLogButton.setText("Clear System Log");
        clearSystemLogButton.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
        clearSystemLogButton.setPreferredSize(new java.awt.Dimension(133, 44));
        clearSystemLogButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearSystemLogButtonActionPerformed(evt);
            }
        });

        logo.setBackground(new java.awt.Color(255, 255, 255));
        logo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/gartalix/enless/fi/images/enless-logo.png"))); // NOI18N
        // A borderless, unfocusable button used only to show an image. No action listener is
        // attached to it.
        logo.setBorder(null);
        logo.setBorderPainted(false);
        logo.setContentAreaFilled(false);
        logo.setDefaultCapable(false);
        logo.setFocusPainted(false);
        logo.setFocusable(false);
        logo.setRequestFocusEnabled(false);
        logo.setVerifyInputWhenFocusTarget(false);

        modbusMapButton.setBackground(new java.awt.Color(255, 255, 255));
        modbusMapButton.setFont(new java.awt.Font("Calibri", 0, 16)); // NOI18N
        modbusMapButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/gartalix/enless/fi/images/Table_Multiple.png"))); // NOI18N
        modbusMapButton.setText("Modbus Map");
        modbusMapButton.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
        modbusMapButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        modbusMapButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        modbusMapButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                modbusMapButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the top row holds the logo and three buttons, then a stretching gap that
        // pushes the port combo and connect button (stacked, 310 wide) to the right edge. Below
        // it, the summary and the log span the full width, with import, export, clear log and
        // start config in one row between them.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(systemLogScrollPane)
                    .addComponent(configSummaryScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(logo)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(viewNetworkButton, javax.swing.GroupLayout.PREFERRED_SIZE, 123, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(configStatus, javax.swing.GroupLayout.PREFERRED_SIZE, 124, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(modbusMapButton, javax.swing.GroupLayout.PREFERRED_SIZE, 124, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(connectButton, javax.swing.GroupLayout.PREFERRED_SIZE, 310, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(commPortComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, 310, javax.swing.GroupLayout.PREFERRED_SIZE)))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(importCSVButton, javax.swing.GroupLayout.PREFERRED_SIZE, 258, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(exportCSVButton, javax.swing.GroupLayout.PREFERRED_SIZE, 280, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, Short.MAX_VALUE)
                                .addComponent(clearSystemLogButton, javax.swing.GroupLayout.PREFERRED_SIZE, 208, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(startConfigButton, javax.swing.GroupLayout.PREFERRED_SIZE, 274, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap())))
        );
        // Vertically, the top row is 99 high and the summary pane 409. The system log starts at
        // 173 and takes all extra height when the window grows.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(viewNetworkButton, javax.swing.GroupLayout.PREFERRED_SIZE, 99, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(configStatus, javax.swing.GroupLayout.PREFERRED_SIZE, 99, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(commPortComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(connectButton, javax.swing.GroupLayout.PREFERRED_SIZE, 52, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(logo, javax.swing.GroupLayout.PREFERRED_SIZE, 99, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(modbusMapButton, javax.swing.GroupLayout.PREFERRED_SIZE, 99, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(configSummaryScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 409, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(importCSVButton, javax.swing.GroupLayout.PREFERRED_SIZE, 45, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(exportCSVButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(clearSystemLogButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(startConfigButton, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(systemLogScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 173, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Sizes the frame from the preferred sizes above. This happens before the constructor
        // replaces the English labels with Language text.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Toggles between connecting and disconnecting by the button's own label. The test for
     * "Connect" is case-sensitive, so Language.connectButtonText must contain it and
     * Language.disconnectButtonText must not; otherwise every click takes the connect branch.
     */
    private void connectButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_connectButtonActionPerformed
        if (connectButton.getText().contains("Connect")) {
            // These checks read Login.productType, not the productType field set in the
            // constructor. sc is created only on the WMBUS path, and scSigfox only on the SIGFOX
            // path.
            // A port that could not be opened leaves the program disconnected; the reason is
            // already in the system log.
            if (Login.productType.contains("WMBUS")) {
                sc = new SerialComms(commPortSelected, 19200, 8, "N", 1);
                // The early return skips the label change below. The button keeps its connect text
                // and the combo box stays enabled, so the user can pick another port and try
                // again.
                if (!sc.serialPort.isOpened()) {
                    return;
                }
            }
            if (Login.productType.contains("SIGFOX")) {
                scSigfox = new SerialCommsSigfox(commPortSelected, 19200, 8, "N", 1);
                if (!scSigfox.serialPort.isOpened()) {
                    return;
                }
            }
            // Reached only after every port this product type needs has opened. Disabling the
            // combo box stops commPortSelected from changing while connected.
            connectButton.setText(Language.disconnectButtonText);
            startConfigButton.setEnabled(true);
            commPortComboBox.setEnabled(false);
        } else {
            // Closes only the connection objects that match Login.productType. The UI then returns
            // to the disconnected state with configuration start disabled.
            if (Login.productType.contains("WMBUS")) {
                sc.closeConnection();
            }
            if (Login.productType.contains("SIGFOX")) {
                scSigfox.closeConnection();
            }
            connectButton.setText(Language.connectButtonText);
            commPortComboBox.setEnabled(true);
            startConfigButton.setEnabled(false);
        }
    }//GEN-LAST:event_connectButtonActionPerformed
    /**
     * Name of the port to open. It stays empty until the combo box fires its first SELECTED event,
     * which the constructor's port enumeration triggers.
     */
    String commPortSelected = "";
    private void commPortComboBoxItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_commPortComboBoxItemStateChanged
        // Only SELECTED events act. The DESELECTED event that JComboBox fires for the previous
        // item on every change is ignored.
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            Object item = evt.getItem();
            // Both the English and the French refresh labels are recognised, whatever language is
            // active. Refreshing refills the list instead of storing the label as a port name.
            if (item.equals("Refresh List") || item.equals("Actualiser la liste")) {
                logger.debug("Selected: " + item);
                enumerateSerialPorts();
            } else {
                // Any other entry is stored as text, including the no-ports message when no port
                // was found. The connect branch then passes that text as the port name.
                commPortSelected = item.toString();
                logger.debug("commPortSelected: " + commPortSelected);
            }
        }
    }//GEN-LAST:event_commPortComboBoxItemStateChanged

    /**
     * If configuration mode is on, shown by the stop label on startConfigButton, the user must
     * first confirm stopping it. Declining leaves the mode on and the network window hidden.
     * Confirming runs the same steps as stopConfigModeAutomatically and then shows the window.
     */
    private void viewNetworkButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_viewNetworkButtonActionPerformed
        if (startConfigButton.getText().equals(Language.stopConfigButtonText)) {
            int reply = JOptionPane.showOptionDialog(Login.gui, Language.confirmConfigStop, "?", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
            if (reply == JOptionPane.YES_OPTION) {
                startConfigButton.setText(Language.startConfigButtonText);
                configMode = false;
                logAndDisplayInfoStatus(Language.configStopped);
                viewNetworkGUI.setVisible(true);
            }
        } else {
            viewNetworkGUI.setVisible(true);
        }

    }//GEN-LAST:event_viewNetworkButtonActionPerformed

    /**
     * Walks sensorTypeArrayList two entries at a time: i is raised once in the body and once by
     * the loop, so only the odd indices, the SensorType panels, are read. With the 22 WMBUS
     * entries, i takes 0, 2, ..., 20 and reads indices 1, 3, ..., 21. With the two "SIGFOX"
     * entries, only index 1 is read.
     */
    public static void updateSensorCounts() {        
        for (int i=0; i<sensorTypeArrayList.size(); i++) {
            SensorType sensorType = (SensorType) sensorTypeArrayList.get(i+1);
            sensorType.getConfiguredCount();
            i++;
        }

    }  
    
    /**
     * Uses the shared openFile chooser. An IOException from parsing is shown in a dialog instead
     * of being thrown on.
     */
    private void importCSVButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_importCSVButtonActionPerformed
        int result = openFile.showOpenDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            String fileName = openFile.getSelectedFile().getAbsolutePath();
            lastOpenedPath = fileName;
            try {
                // The list is cleared before parsing. If an IOException occurs partway through, it
                // keeps only the rows added before the failure, and the user is told.
                csvArrayList.clear();
                parseCSVFileAsList(fileName);
            } catch (IOException ex) {
                logger.error(ex);
                JOptionPane.showMessageDialog(this, ex.getMessage(), "!", JOptionPane.ERROR_MESSAGE);
            }
        } else if (result == JFileChooser.CANCEL_OPTION) {
            logger.debug("importCSV Cancel button press");
        }
        
        // Runs for every chooser outcome, including cancel and a failed parse, so the panels are
        // updated from whatever csvArrayList and configuredSensorTracker hold at that point.
        updateSensorCounts();
        
    }//GEN-LAST:event_importCSVButtonActionPerformed

    /**
     * Reads the first line as the header and uses only its length. Every later line becomes one
     * SensorCSV added to csvArrayList. Each data row needs at least 16 fields, or 17 when the
     * header has 17. A shorter row throws ArrayIndexOutOfBoundsException, which is not an
     * IOException, so the caller's catch does not handle it.
     */
    private void parseCSVFileAsList(String fileName) throws IOException {
        // The tracker is cleared here, while the caller clears csvArrayList, so after an import
        // both describe only the new file.
        configuredSensorTracker.clear();
        CSVReader reader = new CSVReader(new FileReader(fileName), ',');
        int columnCount = 0;
        // For an empty file, readNext returns null and columnCount stays 0. readAll then finds no
        // rows, so both lists stay empty.
        String[] header = reader.readNext();
        if (header != null) {
            columnCount = header.length;
            logger.debug("columnCount:" + columnCount);
        }
        // readAll loads every remaining line before any SensorCSV is built.
        List<String[]> records = reader.readAll();
        // Closed once every row is read, so a row that fails below does not leave the file open.
        reader.close();
        Iterator<String[]> iterator = records.iterator();
        //Index 0 = Device, 1 = Type, 2 = Periodicity
        while (iterator.hasNext()) {
            String[] record = iterator.next();
            SensorCSV sensorCSV = new SensorCSV();
            // Fields are read by position, so the columns must be in the order toStringArray
            // writes them: device ID at index 0 through the receiver's first TX ENERGY register at
            // 15.
            sensorCSV.setDeviceID(record[0]);
            configuredSensorTracker.add(record[0]);
            sensorCSV.setDeviceType(record[1]);
            sensorCSV.setPeriodicity(record[2]);
            sensorCSV.setRetryCount(record[3]);
            sensorCSV.setPulseCount1(record[4]);
            sensorCSV.setPulseCount2(record[5]);
            sensorCSV.setTxEnergySlaveID(record[6]);
            sensorCSV.setBaudRate(record[7]);
            sensorCSV.setParity(record[8]);
            sensorCSV.setStopBits(record[9]);
            sensorCSV.setDataBits(record[10]);
            sensorCSV.setTxEnergyRegisterNo(record[11]);
            sensorCSV.setTxEnergyRegisterCount(record[12]);
            sensorCSV.setRxModbusID(record[13]);
            sensorCSV.setRxModbusFirstRegister(record[14]);
            sensorCSV.setRxModbusFirstTxEnergyRegister(record[15]);
            // The column count comes from the header alone and applies to every row. For any count
            // other than 16 or 17, neither branch runs: Last Configured is not set, and the
            // tracker gets only the device ID for that row. Example: device A in a 16-column file
            // gives the tracker A followed by "".
            if (columnCount == 16) {               
                //a 16 column file has no Last Configured column, so leave it empty
                sensorCSV.setLastConfigured("");    
                configuredSensorTracker.add("");
            }
            if (columnCount == 17) {
                sensorCSV.setLastConfigured(record[16]);
                // The tracker gets two entries per row: the device ID, then its Last Configured
                // value, which a 16-column file leaves empty.
                configuredSensorTracker.add(record[16]);
            }
            
            // Rows are appended in file order, so export writes them back in the same order.
            csvArrayList.add(sensorCSV);
        }
        logger.debug("csvArrayList:" + csvArrayList + "csvArrayList.size(): " + csvArrayList.size());
        logger.debug("configuredSensorTracker:" + configuredSensorTracker);
    }

    /**
     * Writes a header plus one row per SensorCSV through a FileWriter, which replaces any file
     * already at that name; closing the CSVWriter flushes and closes the file. The header always
     * has 17 columns, so a file exported here takes the 17-column branch of parseCSVFileAsList
     * when imported again.
     */
    private void writeCSVData(List<SensorCSV> csvString, String fileName) throws IOException {
        StringWriter writer = new StringWriter();
        CSVWriter csvWriter = new CSVWriter(new FileWriter(fileName));
        List<String[]> data = toStringArray(csvString);
        csvWriter.writeAll(data);
        csvWriter.close();
        logger.debug("writeCSVData:" + writer);
    }

    /**
     * Builds the rows in memory: one header of 17 column names, then 17 values per sensor in the
     * index order parseCSVFileAsList reads them. The parameter holds SensorCSV objects, and an
     * empty list yields just the header.
     */
    private List<String[]> toStringArray(List<SensorCSV> csvString) {
        List<String[]> records = new ArrayList<String[]>();
        records.add(new String[]{"Device ID", "Device Type", "Periodicity", "Retry Count", "TX PULSE: Initial count 1/TX ANALOG: Wake Time", "TX PULSE: Initial count 2", "TX ENERGY: Slave ID", "Baud Rate", "Parity", "Stop Bits", "Data Bits", "TX ENERGY: Register Nbr", "TX ENERGY : Register Cnt", "RX MODBUS ID", "RX MODBUS: First register", "RX MODBUS: First TX ENERGY Register", "Last Configured"});
        Iterator<SensorCSV> it = csvString.iterator();
        while (it.hasNext()) {
            SensorCSV sensorCSV = it.next();
            // Index 16 is Last Configured, which is empty for rows imported from a 16-column file.
            records.add(new String[]{sensorCSV.getDeviceID(), sensorCSV.getDeviceType(), sensorCSV.getPeriodicity(), sensorCSV.getRetryCount(), sensorCSV.getPulseCount1(), sensorCSV.getPulseCount2(), sensorCSV.getTxEnergySlaveID(), sensorCSV.getBaudRate(),
                sensorCSV.getParity(), sensorCSV.getStopBits(), sensorCSV.getDataBits(), sensorCSV.getTxEnergyRegisterNo(), sensorCSV.getTxEnergyRegisterCount(), sensorCSV.getRxModbusID(), sensorCSV.getRxModbusFirstRegister(), sensorCSV.getRxModbusFirstTxEnergyRegister(), sensorCSV.getLastConfigured()});
        }
        return records;
    }


    private void exportCSVButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exportCSVButtonActionPerformed
        // A new chooser subclass is made for each export, so it can ask before replacing a file.
        // Because it is local, it does not keep the last folder between exports the way the import
        // chooser does.
        JFileChooser saveFile = new JFileChooser() {
            @Override
            public void approveSelection() {
                // The existence check uses the name the file is written under, with the .csv
                // suffix that is added below when the typed name has none.
                File f = getSelectedFile().getPath().contains(".csv") ? getSelectedFile() : new File(getSelectedFile().getPath() + ".csv");
                // The question is asked only for a save dialog whose target already exists. Since
                // options has two labels, the reply is 0 for the first, 1 for the second, or -1
                // when the dialog is closed.
                if (f.exists() && getDialogType() == SAVE_DIALOG) {
                    int result = JOptionPane.showOptionDialog(Login.gui, Language.replaceFile, Language.replaceFileHeader, JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
                    switch (result) {
                        case JOptionPane.YES_OPTION:
                            super.approveSelection();
                            return;
                        // Returning without calling super.approveSelection keeps the chooser open,
                        // so the user can type another name.
                        case JOptionPane.NO_OPTION:
                            return;
                        case JOptionPane.CLOSED_OPTION:
                            return;
                        case JOptionPane.CANCEL_OPTION:
                            cancelSelection();
                            return;
                    }
                }
                // A file that doesn't exist yet is accepted without asking.
                super.approveSelection();
            }
        };

        // The result is APPROVE_OPTION only after approveSelection above has accepted the name.
        // The path is then completed again the same way, so the file written is the one that was
        // checked.
        int result = saveFile.showSaveDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            String fileName = saveFile.getSelectedFile().getAbsolutePath();
            // A case-sensitive test for ".csv" anywhere in the path. "report" becomes
            // "report.csv", "data.csv.old" is kept as typed, and "DATA.CSV" becomes
            // "DATA.CSV.csv".
            if (fileName.contains(".csv")) {
                logger.debug("file name has .csv");
            } else {
                fileName = fileName + ".csv";
            }
            try {
                // Writes csvArrayList as it stands. With nothing imported, the file gets only the
                // header row.
                writeCSVData(csvArrayList, fileName);
            } catch (IOException ex) {
                logger.error(ex);
                JOptionPane.showMessageDialog(this, ex.getMessage(), "!", JOptionPane.ERROR_MESSAGE);
            }
        } else if (result == JFileChooser.CANCEL_OPTION) {
            logger.debug("Export CSV Cancel Button Pressed");
        }
    }//GEN-LAST:event_exportCSVButtonActionPerformed

    /**
     * Toggles by comparing the button text with Language.startConfigButtonText. Both directions
     * need the first option in the confirmation dialog; any other reply leaves configMode and the
     * label unchanged. The print at the end shows the state after the click either way.
     */
    private void startConfigButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_startConfigButtonActionPerformed
        if (startConfigButton.getText().equals(Language.startConfigButtonText)) {
            int reply = JOptionPane.showOptionDialog(Login.gui, Language.confirmConfigStart, "?", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
            if (reply == JOptionPane.YES_OPTION) {
                startConfigButton.setText(Language.stopConfigButtonText);
                // The flag and the label change together, because the other handlers read the
                // label to learn whether configuration is running.
                configMode = true;
                logAndDisplayInfoStatus(Language.configStarted);
            }
        } else {
            int reply = JOptionPane.showOptionDialog(Login.gui, Language.confirmConfigStop, "?", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
            if (reply == JOptionPane.YES_OPTION) {
                stopConfigModeAutomatically();
            }
        }
        System.out.println("configMode: " + configMode);
    }//GEN-LAST:event_startConfigButtonActionPerformed

    /**
     * Public and static, so it can be called without a GUI reference. It uses the static
     * startConfigButton and systemLogTextArea, so a GUI must have been constructed first. It asks
     * for no confirmation.
     */
    public static void stopConfigModeAutomatically() {
        startConfigButton.setText(Language.startConfigButtonText);
        configMode = false;
        logAndDisplayInfoStatus(Language.configStopped);
    }

    /**
     * Reuses the single ConfigStatusGUI built in the constructor on every click.
     */
    private void configStatusActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_configStatusActionPerformed
        configStatusGUI.processRows();
        configStatusGUI.setVisible(true);
    }//GEN-LAST:event_configStatusActionPerformed

    private void clearSystemLogButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_clearSystemLogButtonActionPerformed
        //Clear out text in System Log Text Area                
        systemLogTextArea.setText("");
        // Makes the caret jump to the bottom of the pane when new lines are added
        systemLogTextArea.setCaretPosition(systemLogTextArea.getDocument().getLength());

    }//GEN-LAST:event_clearSystemLogButtonActionPerformed

    /**
     * ViewModbusMapGUI.windowOpen blocks a second map window, so a click while one is open does
     * nothing. Otherwise, both a connected port and a receiver row in the imported CSV are needed,
     * and each missing condition gets its own warning.
     */
    private void modbusMapButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_modbusMapButtonActionPerformed
        if (!ViewModbusMapGUI.windowOpen) {

            // Same label test as connectButtonActionPerformed: the label contains "Connect" only
            // while no port is open.
            if (connectButton.getText().contains("Connect")) {
                JOptionPane.showMessageDialog(Login.gui, Language.connectModbusReceiver, "!", JOptionPane.WARNING_MESSAGE);
            } else {
                if (checkForModbusReceiver()) {

                    //close sc and reopen it with the receiver params, open view map gui
                    sc.closeConnection();
                    // The settings come from the static fields that checkForModbusReceiver has
                    // just filled. This relies on sc having been created by the "WMBUS" connect
                    // branch.
                    sc.openModbusSerialPort(baudRateRxReceiver, databitsRxReceiver, stopbitsRxReceiver, parityRxReceiver);
                    // Slave ID and the two starting registers go to a new map window, built again
                    // on each click that passes the checks.
                    ViewModbusMapGUI viewModbus = new ViewModbusMapGUI(modbusSlaveID, table1StartingRegister, table2StartingRegister);
                    viewModbus.setVisible(true);

                } else {
                    JOptionPane.showMessageDialog(Login.gui, Language.addModbusReceiver, "!", JOptionPane.WARNING_MESSAGE);
                }

            }
        }
    }//GEN-LAST:event_modbusMapButtonActionPerformed


    //Modbus receiver settings, taken from the imported CSV
    public static int modbusSlaveID = 0;
    /**
     * checkForModbusReceiver overwrites these from the CSV columns RX MODBUS ID, first register
     * and first TX ENERGY register, and from the row's serial settings. Being static, they keep
     * their last values until the next check.
     */
    public static int table1StartingRegister = 0;
    public static int table2StartingRegister = 0;
    public static int noOfRegistersToRead = 0;
    public static int baudRateRxReceiver = 0;
    public static int databitsRxReceiver = 0;
    public static int stopbitsRxReceiver = 0;
    /**
     * Parity is copied as text exactly as it appears in the CSV, without checking. The integer
     * fields above keep 0 until a receiver row has been read.
     */
    public static String parityRxReceiver = "";

    /**
     * Scans every imported row and returns true if at least one receiver row parsed fully. An
     * empty csvArrayList returns false and leaves the static fields untouched. Example: a row
     * typed "RX MODBUS" with ID "1", first register "100", first TX ENERGY register "200", baud
     * "19200", data bits "8", stop bits "1" and parity "N" sets modbusSlaveID 1,
     * table1StartingRegister 100 and table2StartingRegister 200, and the method returns true.
     */
    private boolean checkForModbusReceiver() {
        boolean modbusRxCheck = false;
        Iterator<SensorCSV> it = csvArrayList.iterator();
        while (it.hasNext()) {
            SensorCSV sensorCSV = it.next();
            //config receiver (modbus)
            if (sensorCSV.getDeviceType().contains("RX")) {
                // The matching is by substring, so any device type containing "RX" counts as a
                // receiver. When several rows match, the last one's settings are kept. These
                // fields must hold decimal integers; a row where one does not is not taken as a
                // receiver.
                try {
                    // Fields are assigned one by one. If a later field fails to parse, the fields
                    // before it keep the values just read from this row, while modbusRxCheck keeps
                    // its earlier value. Integer.parseInt accepts only an optional sign and
                    // digits, so an empty cell or one with spaces throws.
                    modbusSlaveID = Integer.parseInt(sensorCSV.getRxModbusID());
                    table1StartingRegister = Integer.parseInt(sensorCSV.getRxModbusFirstRegister());
                    table2StartingRegister = Integer.parseInt(sensorCSV.getRxModbusFirstTxEnergyRegister());
                    baudRateRxReceiver = Integer.parseInt(sensorCSV.getBaudRate());
                    databitsRxReceiver = Integer.parseInt(sensorCSV.getDataBits());
                    stopbitsRxReceiver = Integer.parseInt(sensorCSV.getStopBits());
                    parityRxReceiver = sensorCSV.getParity();
                    modbusRxCheck = true;
                } catch (NumberFormatException ex) {
                    logger.error(ex);
                }
            }
        }
        logger.debug("checkForModbusReceiver(): " + modbusRxCheck);
        return modbusRxCheck;
    }

    private void enumerateSerialPorts()  {
        logger.trace("enumerateSerialPorts start");
        // The combo box is emptied and rebuilt on every call, and adding the first item selects
        // it, which fires an event handled by commPortComboBoxItemStateChanged.
        String[] portNames = SerialPortList.getPortNames();
        logger.debug("portNames:" + portNames + " length:" + portNames.length);
        commPortComboBox.removeAllItems();
        for (String portName : portNames) {
            logger.debug("SERIAL PORT:" + portName);
            commPortComboBox.addItem(portName);
        }
        // When no ports are found, a message takes the first place, so the refresh entry is never
        // first and the refill never selects it by itself.
        if (portNames.length == 0) {
            if (Language.languageSet.equals("french")) {
                commPortComboBox.addItem("Aucun port de communication identifi\u00e9");
            } else {
                commPortComboBox.addItem("NO COMM PORTS FOUND");
            }
        }
        // The refresh entry is always added last. Its text must match one of the two labels tested
        // in commPortComboBoxItemStateChanged.
        if (Language.languageSet.equals("french")) {
            commPortComboBox.addItem("Actualiser la liste");
        } else {
            commPortComboBox.addItem("Refresh List");
        }
        logger.trace("enumerateSerialPorts end");
    }

    /**
     * Static, so any class can report status through the main window; it writes to the static
     * systemLogTextArea, so a GUI must exist. Each line has the form "[dd-MMM-yyyy HH:mm:ss]
     * message", with a 24-hour clock and the month abbreviation of the default locale, followed by
     * the platform line separator.
     */
    public static void logAndDisplayInfoStatus(String info) {
        logger.info(info);
        String timestampNow = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis()));
        systemLogTextArea.append("[" + timestampNow + "] " + info + System.getProperty("line.separator"));
        // Keep the caret at the bottom so the newest line stays visible
        systemLogTextArea.setCaretPosition(systemLogTextArea.getDocument().getLength());
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton clearSystemLogButton;
    /**
     * Public static so static code and other classes can reach it. Each GUI construction assigns a
     * new component here.
     */
    public static javax.swing.JComboBox commPortComboBox;
    private javax.swing.JButton configStatus;
    private javax.swing.JPanel configSummaryPanel;
    private javax.swing.JScrollPane configSummaryScrollPane;
    private javax.swing.JButton connectButton;
    private javax.swing.JButton exportCSVButton;
    private javax.swing.JButton importCSVButton;
    private javax.swing.JButton logo;
    private javax.swing.JButton modbusMapButton;
    /**
     * Public static so stopConfigModeAutomatically can change its label. Its text is what the
     * start, stop and view-network handlers test to tell whether configuration mode is on.
     */
    public static javax.swing.JButton startConfigButton;
    private javax.swing.JScrollPane systemLogScrollPane;
    /**
     * Public static so logAndDisplayInfoStatus can append to it without a GUI reference.
     */
    public static javax.swing.JTextArea systemLogTextArea;
    private javax.swing.JButton viewNetworkButton;
    // End of variables declaration//GEN-END:variables
}
