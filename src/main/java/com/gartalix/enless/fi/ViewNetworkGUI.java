/*
 * Shows readings received from devices in two sortable tables, a general one with nine columns and
 * a TX Energy one with eleven. Other code feeds it through addRow and addTxEnergyRow, which stamp
 * the current time, queue the insert on the event thread and drop the oldest row past a cap. The
 * constructor runs initComponents first, then reads the tables' models and sorters to set a shared
 * time comparator so both tables start newest-first, installs a striped renderer and sets French
 * or English headers from Language.languageSet. The search field filters only the main table with
 * a regular expression, the clear button empties both tables, and the export button writes the
 * main table to a CSV file, plus the TX Energy table to a second file with a -TxEnergy suffix when
 * it has rows.
 */
package com.gartalix.enless.fi;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Vector;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *
 * This is used to view all the information received from devices
 */
public class ViewNetworkGUI extends javax.swing.JFrame {
	
	
	/**
	 * Shared by all instances; it takes debug notes on export, trace notes when a row can't be
	 * inserted, and errors when a CSV write fails.
	 */
	static final Logger logger = LogManager.getLogger(ViewNetworkGUI.class.getName());
	
	
    /**
     * Assigned in the constructor from mainTable's model after initComponents, so it is null while
     * initComponents runs; addRow, the clear button and exportToCSV act on it, and exportToCSV
     * compares against it to pick the header.
     */
    public DefaultTableModel mainTableModel;

    /**
     * Row sorter of mainTable only; the constructor installs it and sets the Time comparator, and
     * applyFilter puts the search filter on it, so the TX Energy table is never filtered.
     */
    private TableRowSorter sorter;
    /**
     * Cap checked before each insert; the oldest row is removed only when the count already
     * exceeds 10000, so a table settles at 10001 rows.
     */
    private int maxNoOfRows = 10000;
    /**
     * Assigned in the constructor from txEnergyTable's model; filled by addTxEnergyRow, emptied by
     * the clear button and exported to the -TxEnergy file when it holds rows.
     */
    public DefaultTableModel txEnergyTableModel;
   

    /**
     * Every step after initComponents reads the tables, sorters and renderers it creates, so it
     * must run first; the model fields must be taken from the tables after its setModel calls, not
     * before.
     */
    public ViewNetworkGUI() {
        initComponents();


        // The logo button keeps its place in the layout and is only hidden when the branded flag
        // is false.
        if(Login.brandedEnlessVersion == false){
        	logo.setVisible(false);
        }
        
        
        configButton.setText(Language.configButtonText);
        // Wrapping the text in HTML with center lets a long translated label break over lines and
        // stay centered under the icon.
        clearButton.setText("<html><center>" + Language.clearButtonText + "</center></html>");
        exportCSVButton.setText("<html><center>" + Language.ViewNetworkExportCSVButtonText + "</center></html>");
        
        // The search field starts with a prompt text; a mouse release on it clears that text
        // before searching.
        filterTextfield.setText(Language.searchText);
        filterTextLabel.setText(Language.filterTextLabel);
        this.setTitle(Language.viewNetworkButtonText);

        // White goes on the content pane, both viewports and both tables so no gray shows below
        // rows that don't fill the view.
        this.getContentPane().setBackground(Color.white);
        mainScrollPane.getViewport().setBackground(Color.white);
        txEnergyScrollPane.getViewport().setBackground(Color.white);
        mainTable.setBackground(Color.white);
        txEnergyTable.setBackground(Color.white);

        // Read back from the table because initComponents replaced the model passed to the JTable
        // constructor with the anonymous read-only one.
        mainTableModel = (DefaultTableModel) mainTable.getModel();

        // Replaces the sorter that setAutoCreateRowSorter made in initComponents, so the field and
        // the table share one sorter that applyFilter can reach.
        sorter = new TableRowSorter<DefaultTableModel>(mainTableModel);
        mainTable.setRowSorter(sorter);
        // The Time columns are sorted by the time their day-first text stands for.
        Comparator<String> byTime = Comparator.comparing(time -> new SimpleDateFormat("dd-MMM-yy HH:mm:ss").parse(time, new ParsePosition(0)));
        // Column 1 holds the timestamp text made in addRow; its pattern must stay the same as the
        // one here, or parse finds no date and the ordering breaks. Plain string order would
        // compare the day number first and mix months.
        sorter.setComparator(1, byTime);
        // The first toggle sorts column 1 (Time) ascending.
        mainTable.getRowSorter().toggleSortOrder(1);

        //second toggle makes the sort descending
        mainTable.getRowSorter().toggleSortOrder(1);

        // Every column class is String, so this one renderer draws every cell; prepareRenderer
        // from initComponents then widens columns and may tint the row on top of its stripes.
        mainTable.setDefaultRenderer(String.class, new MyCellRenderer());
        // getDefaultRenderer returns the MyCellRenderer just set, a JLabel through
        // DefaultTableCellRenderer, so the cast holds and centering covers all cells.
        JLabel mainTableRenderer = (JLabel) mainTable.getDefaultRenderer(String.class);
        mainTableRenderer.setHorizontalAlignment(JLabel.CENTER);

        // The header renderer is cast to JLabel to center titles; the cast works only while the
        // look and feel supplies a JLabel-based header renderer.
        TableCellRenderer rendererFromHeader = mainTable.getTableHeader().getDefaultRenderer();
        JLabel headerLabel = (JLabel) rendererFromHeader;
        headerLabel.setHorizontalAlignment(JLabel.CENTER);

        //set properties for tx energy table
        this.txEnergyTableModel = (DefaultTableModel) this.txEnergyTable.getModel();

        ((TableRowSorter) txEnergyTable.getRowSorter()).setComparator(0, byTime);
        // The sorter here is the one setAutoCreateRowSorter built when initComponents set the
        // model, so the TableRowSorter cast holds; the comparator is set before toggling so the
        // first sort already orders column 0 by time.
        txEnergyTable.getRowSorter().toggleSortOrder(0);

        //second toggle makes the sort descending
        txEnergyTable.getRowSorter().toggleSortOrder(0);

        // Same striping and centering as the main table; the TX Energy tint reads the RSSI from
        // column 10 instead of 7.
        txEnergyTable.setDefaultRenderer(String.class, new MyCellRenderer());
        JLabel txEnergyTableRenderer = (JLabel) txEnergyTable.getDefaultRenderer(String.class);
        txEnergyTableRenderer.setHorizontalAlignment(JLabel.CENTER);

        TableCellRenderer txEnergyRendererFromHeader = txEnergyTable.getTableHeader().getDefaultRenderer();
        JLabel txEnergyHeaderLabel = (JLabel) txEnergyRendererFromHeader;
        txEnergyHeaderLabel.setHorizontalAlignment(JLabel.CENTER);

        // A 50-pixel header height leaves room for the HTML-wrapped titles set below to break onto
        // a second line.
        mainTable.getTableHeader().setPreferredSize(new Dimension(10000,50));
        txEnergyTable.getTableHeader().setPreferredSize(new Dimension(10000,50));
        
        // Any languageSet value other than french gets English titles. Titles follow the model's
        // column order, and exportToCSV and the add methods use the same order, so a column change
        // must be made in all of them.
        if(Language.languageSet.equals("french")) {
        	

        	mainTable.getColumnModel().getColumn(0).setHeaderValue("<html><center>Référence</center></html>");
        	mainTable.getColumnModel().getColumn(1).setHeaderValue("<html><center>Date et heure</center></html>");
        	mainTable.getColumnModel().getColumn(2).setHeaderValue("<html><center>Identifiant</center></html>");
        	mainTable.getColumnModel().getColumn(3).setHeaderValue("<html><center>Type de valeur 1</center></html>");
        	mainTable.getColumnModel().getColumn(4).setHeaderValue("<html><center>Valeur 1</center></html>");
        	mainTable.getColumnModel().getColumn(5).setHeaderValue("<html><center>Type de valeur 2</center></html>");
        	mainTable.getColumnModel().getColumn(6).setHeaderValue("<html><center>Valeur 2</center></html>");
        	mainTable.getColumnModel().getColumn(7).setHeaderValue("<html><center>Signal RSSI (dBm)</center></html>");
        	mainTable.getColumnModel().getColumn(8).setHeaderValue("<html><center>Niveau de batterie</center></html>");
        	
        	txEnergyTable.getColumnModel().getColumn(0).setHeaderValue("<html><center>Date et heure</center></html>");
        	txEnergyTable.getColumnModel().getColumn(1).setHeaderValue("<html><center>Identifiant</center></html>");
        	txEnergyTable.getColumnModel().getColumn(2).setHeaderValue("<html><center>Impulsion entrée 1</center></html>");
        	txEnergyTable.getColumnModel().getColumn(3).setHeaderValue("<html><center>Impulsion entrée 2</center></html>");
        	txEnergyTable.getColumnModel().getColumn(4).setHeaderValue("<html><center>Tx Energy compteur numéro</center></html>");
        	txEnergyTable.getColumnModel().getColumn(5).setHeaderValue("<html><center>Registre 1</center></html>");
        	txEnergyTable.getColumnModel().getColumn(6).setHeaderValue("<html><center>Registre 2</center></html>");
        	txEnergyTable.getColumnModel().getColumn(7).setHeaderValue("<html><center>Registre 3</center></html>");
        	txEnergyTable.getColumnModel().getColumn(8).setHeaderValue("<html><center>Registre 4</center></html>");
        	txEnergyTable.getColumnModel().getColumn(9).setHeaderValue("<html><center>Registre 5</center></html>");
        	txEnergyTable.getColumnModel().getColumn(10).setHeaderValue("<html><center>Signal RSSI (dBm)</center></html>");
        	
        }else { 
        	mainTable.getColumnModel().getColumn(0).setHeaderValue("<html><center>Device Type</center></html>");
        	mainTable.getColumnModel().getColumn(1).setHeaderValue("<html><center>Time</center></html>");
        	mainTable.getColumnModel().getColumn(2).setHeaderValue("<html><center>Device ID</center></html>");
        	mainTable.getColumnModel().getColumn(3).setHeaderValue("<html><center>Data 1 ID</center></html>");
        	mainTable.getColumnModel().getColumn(4).setHeaderValue("<html><center>Data 1</center></html>");
        	mainTable.getColumnModel().getColumn(5).setHeaderValue("<html><center>Data 2 ID</center></html>");
        	mainTable.getColumnModel().getColumn(6).setHeaderValue("<html><center>Data 2</center></html>");
        	mainTable.getColumnModel().getColumn(7).setHeaderValue("<html><center>RSSI (dBm)</center></html>");
        	mainTable.getColumnModel().getColumn(8).setHeaderValue("<html><center>Battery</center></html>");
        	
        	txEnergyTable.getColumnModel().getColumn(0).setHeaderValue("<html><center>Time</center></html>");
        	txEnergyTable.getColumnModel().getColumn(1).setHeaderValue("<html><center>Device ID</center></html>");
        	txEnergyTable.getColumnModel().getColumn(2).setHeaderValue("<html><center>Pulse Count 1</center></html>");
        	txEnergyTable.getColumnModel().getColumn(3).setHeaderValue("<html><center>Pulse Count 2</center></html>");
        	txEnergyTable.getColumnModel().getColumn(4).setHeaderValue("<html><center>EM Slave ID</center></html>");
        	txEnergyTable.getColumnModel().getColumn(5).setHeaderValue("<html><center>Register 1</center></html>");
        	txEnergyTable.getColumnModel().getColumn(6).setHeaderValue("<html><center>Register 2</center></html>");
        	txEnergyTable.getColumnModel().getColumn(7).setHeaderValue("<html><center>Register 3</center></html>");
        	txEnergyTable.getColumnModel().getColumn(8).setHeaderValue("<html><center>Register 4</center></html>");
        	txEnergyTable.getColumnModel().getColumn(9).setHeaderValue("<html><center>Register 5</center></html>");
        	txEnergyTable.getColumnModel().getColumn(10).setHeaderValue("<html><center>RSSI (dBm)</center></html>");
        	

        } 

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
                      
    private void initComponents() {

        logo = new javax.swing.JButton();
        configButton = new javax.swing.JButton();
        mainScrollPane = new javax.swing.JScrollPane();
        // The model field is still null here, so JTable builds a default model that setModel below
        // replaces. prepareRenderer runs for each drawn cell, after MyCellRenderer has set its
        // stripe colour.
        mainTable = new javax.swing.JTable(mainTableModel){

            public Component prepareRenderer(TableCellRenderer renderer,
                                             int row, int column) {
                Component component = super.prepareRenderer(renderer, row, column);
                // Columns grow to fit their widest drawn cell and never shrink: a cell 80 pixels
                // wide gives 100, plus an intercell spacing of 1 gives 101, so a column at 75
                // becomes 101 while one at 120 stays.
                int rendererWidth = component.getPreferredSize().width + 20;
                TableColumn tableColumn = getColumnModel().getColumn(column);
                tableColumn.setPreferredWidth(
                        Math.max(rendererWidth + getIntercellSpacing().width,
                                tableColumn.getPreferredWidth()));
                // row is a view index; after sorting or filtering it must be converted, or the
                // tint would follow the RSSI of a different model row.
                int modelRow = convertRowIndexToModel(row);
                String rssi = (String)getModel().getValueAt(modelRow, 7);
                // Rows whose RSSI text in model column 7 contains a lowercase r get a light green
                // background over the stripe; other rows keep MyCellRenderer's colour.
                if (rssi.contains("r")) {
                    component.setBackground(new Color(180,255,134));
                }
                return component;
            }

        };
        // With auto resize off, the widths from prepareRenderer are used as they are and the
        // scroll pane scrolls sideways when they exceed the view.
        mainTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        txEnergyScrollPane = new javax.swing.JScrollPane();
        // Same sizing and tint as mainTable, with 25 pixels of padding and the RSSI read from
        // model column 10.
        txEnergyTable = new javax.swing.JTable(txEnergyTableModel){
            public Component prepareRenderer(TableCellRenderer renderer,
                                             int row, int column) {
                Component component = super.prepareRenderer(renderer, row, column);
                int rendererWidth = component.getPreferredSize().width + 25;
                TableColumn tableColumn = getColumnModel().getColumn(column);
                tableColumn.setPreferredWidth(
                        Math.max(rendererWidth + getIntercellSpacing().width,
                                tableColumn.getPreferredWidth()));
                int modelRow = convertRowIndexToModel(row);
                String rssi = (String)getModel().getValueAt(modelRow, 10);
                if (rssi.contains("r")) {
                    component.setBackground(new Color(180,255,134));
                }
                return component;
            }
        };
        txEnergyTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        filterTextfield = new javax.swing.JTextField();
        clearButton = new javax.swing.JButton();
        filterTextLabel = new javax.swing.JLabel();
        exportCSVButton = new javax.swing.JButton();

        // The title and button texts set in this method are defaults; the constructor overwrites
        // them with Language text after it returns.
        setTitle("View Network");
        setBackground(new java.awt.Color(255, 255, 255));

        logo.setBackground(new java.awt.Color(255, 255, 255));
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
        configButton.setText("Configuration");
        configButton.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
        configButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        configButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        // Each listener only forwards to a private handler below, which runs on the event thread.
        configButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                configButtonActionPerformed(evt);
            }
        });

        // With this flag on, the setModel call below also creates a TableRowSorter for the new
        // model; the constructor then replaces it with the sorter field.
        mainTable.setAutoCreateRowSorter(true);
        mainTable.setFont(new java.awt.Font("Calibri", 0, 16)); // NOI18N
        mainTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {

                },
                new String [] {
                        "Device Type", "Time", "Device ID", "Data 1 ID","Data 1","Data 2 ID", "Data 2","RSSI (dBm)", "Battery"
                }
        ) {
            // All nine columns report String, so the String default renderer applies everywhere
            // and the sorter uses the constructor's comparator for Time and text order for the
            // rest.
            Class[] types = new Class [] {
                    java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class , java.lang.String.class, java.lang.String.class, java.lang.String.class
            };
            // No cell can be edited, so the table only shows what addRow puts in.
            boolean[] canEdit = new boolean [] {
                    false, false, false, false, false, false, false,  false, false
            };

            // columnIndex must lie in 0 to 8; each array has one entry per column name.
            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        mainTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        mainTable.setOpaque(false);
        mainTable.setRowHeight(24);
        // Row selection is off, so clicks don't highlight rows and the stripes and tint stay
        // visible.
        mainTable.setRowSelectionAllowed(false);
        mainTable.setSelectionForeground(new java.awt.Color(0, 0, 0));
        mainTable.getTableHeader().setReorderingAllowed(false);
        mainScrollPane.setViewportView(mainTable);

        // The border title is fixed text and is not changed by the language setting.
        txEnergyScrollPane.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "TX Energy", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Calibri", 0, 14))); // NOI18N

        txEnergyTable.setAutoCreateRowSorter(true);
        txEnergyTable.setFont(new java.awt.Font("Calibri", 0, 16)); // NOI18N
        // Eleven columns, in the order addTxEnergyRow fills them.
        txEnergyTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {

                },
                new String [] {
                        "Time", "Device ID", "Pulse Count 1", "Pulse Count 2", "EM Slave ID","Register 1","Register 2","Register 3","Register 4","Register 5","RSSI (dBm)"
                }
        ) {
            // This model overrides only getColumnClass, so editability comes from
            // DefaultTableModel, which reports every cell as editable.
            Class[] types = new Class [] {
                    java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class , java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }
        });
        txEnergyTable.setAutoResizeMode(txEnergyTable.AUTO_RESIZE_OFF);
        txEnergyTable.setOpaque(false);
        txEnergyTable.setRowHeight(24);
        txEnergyTable.setRowSelectionAllowed(false);
        txEnergyScrollPane.setViewportView(txEnergyTable);

        filterTextfield.setFont(new java.awt.Font("Calibri", 0, 16)); // NOI18N
        filterTextfield.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        // Replaced in the constructor by Language.searchText.
        filterTextfield.setText("Search...");
        // Releasing the mouse on the field clears it and removes the filter; releasing a key
        // reapplies the filter to whatever the field then holds.
        filterTextfield.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                filterTextfieldMouseReleased(evt);
            }
        });
        filterTextfield.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                filterTextfieldKeyReleased(evt);
            }
        });

        clearButton.setBackground(new java.awt.Color(255, 255, 255));
        clearButton.setFont(new java.awt.Font("Calibri", 0, 16)); // NOI18N
        clearButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/gartalix/enless/fi/images/table_delete.png"))); // NOI18N
        clearButton.setText("Clear Data");
        clearButton.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
        clearButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        clearButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        clearButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearButtonActionPerformed(evt);
            }
        });

        filterTextLabel.setFont(new java.awt.Font("Calibri", 0, 16)); // NOI18N
        filterTextLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        filterTextLabel.setText("Search by ID");
        filterTextLabel.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);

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

        // The top row holds the logo, the three buttons, a stretching gap of at least 168 pixels
        // and the search label over the text field; below it the main table and the TX Energy
        // table share the width and both grow with the window height.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addComponent(logo)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(configButton, javax.swing.GroupLayout.PREFERRED_SIZE, 124, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(clearButton, javax.swing.GroupLayout.PREFERRED_SIZE, 124, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(exportCSVButton, javax.swing.GroupLayout.PREFERRED_SIZE, 118, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 168, Short.MAX_VALUE)
                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(filterTextfield, javax.swing.GroupLayout.DEFAULT_SIZE, 124, Short.MAX_VALUE)
                                                        .addComponent(filterTextLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                        .addComponent(txEnergyScrollPane)
                                        .addComponent(mainScrollPane))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                        .addComponent(logo, javax.swing.GroupLayout.PREFERRED_SIZE, 99, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(configButton, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(filterTextLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 51, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(filterTextfield, javax.swing.GroupLayout.PREFERRED_SIZE, 42, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addComponent(clearButton, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(exportCSVButton, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGap(3, 3, 3)
                                .addComponent(mainScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 410, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(txEnergyScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 224, Short.MAX_VALUE)
                                .addContainerGap())
        );

        // pack sizes the frame to the layout's preferred sizes, including the 410 and 224 pixel
        // table areas.
        pack();
    }

    /**
     * Only hides the window; the frame and its rows remain, and the add methods keep filling the
     * models while it is hidden.
     */
    private void configButtonActionPerformed(java.awt.event.ActionEvent evt) {
        this.setVisible(false);
    }

    private void filterTextfieldKeyReleased(java.awt.event.KeyEvent evt) {
        // A length is never negative, so the filter is reapplied after every key release; the work
        // is queued on the event thread, then the frame is laid out and repainted to show the
        // filtered rows.
        if(filterTextfield.getText().length() > -1) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    applyFilter();
                    ViewNetworkGUI.this.revalidate();
                    ViewNetworkGUI.this.repaint();
                }
            });
        }
    }

    /**
     * Clicking clears the text, and the filter is applied again to the empty text.
     */
    private void filterTextfieldMouseReleased(java.awt.event.MouseEvent evt) {
        this.filterTextfield.setText("");
        // An empty pattern is found in every row, so all rows show again.
        applyFilter();
    }

    /**
     * Both models drop all rows at once; the sorter and filter stay and apply to rows added later.
     */
    private void clearButtonActionPerformed(java.awt.event.ActionEvent evt) {
        this.mainTableModel.setRowCount(0);
        this.txEnergyTableModel.setRowCount(0);
    }

    /**
     * Asks for one file name and writes the main table there; when the TX Energy table has rows it
     * also writes them to a second file named from the same selection.
     */
    private void exportCSVButtonActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser saveFile = new JFileChooser(){
            @Override
            public void approveSelection(){
                // The file checked is the one written below, with .csv added when the name has none.
                File f = getSelectedFile().getPath().contains(".csv") ? getSelectedFile() : new File(getSelectedFile().getPath() + ".csv");
                // Only an existing file in a save dialog needs confirmation; a new name goes
                // straight to the approval at the end.
                if(f.exists() && getDialogType() == SAVE_DIALOG){
                    int result = JOptionPane.showOptionDialog(this,Language.replaceFile,Language.replaceFileHeader,JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,null, GUI.options, GUI.options[0]);
                    // showOptionDialog returns the index of the chosen GUI.options entry, so index
                    // 0 equals YES_OPTION and index 2 equals CANCEL_OPTION, which closes the
                    // chooser as cancelled; index 1 or closing the dialog (-1) returns without
                    // approving and leaves the chooser open for another name.
                    switch(result){
                        case JOptionPane.YES_OPTION:
                            super.approveSelection();
                            return;
                        case JOptionPane.CANCEL_OPTION:
                            cancelSelection();
                            return;
                        default:
                            return;
                    }
                }
                super.approveSelection();
            }        
        };

        // Blocks until approveSelection accepts a name or the user cancels.
        int result = saveFile.showSaveDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            // user selects a file
            String fileName = saveFile.getSelectedFile().getAbsolutePath();
            String txEnergyfileName = saveFile.getSelectedFile().getAbsolutePath();
            // Any .csv anywhere in the path counts: report.csv.old is used as it is, while report
            // becomes report.csv.
            if(fileName.contains(".csv")){
            	logger.debug("file name has .csv");
            }else{
                fileName += ".csv";
            }
            
            // The main table is written even when empty, giving a file with only the header; the
            // result isn't checked, as exportToCSV shows its own error dialog.
            exportToCSV(mainTableModel, fileName);
            // The second name comes from the raw selected path: report.csv and report both give
            // report-TxEnergy.csv, and report.csv.old also gives report-TxEnergy.csv because
            // everything from the last .csv is cut off.
            if(txEnergyTableModel.getRowCount() > 0) {
                if(txEnergyfileName.contains(".csv")){
                	logger.debug("file name has .csv");
                	txEnergyfileName = txEnergyfileName.substring(0, txEnergyfileName.lastIndexOf(".csv")) + "-TxEnergy.csv";
                }else{
                	txEnergyfileName += "-TxEnergy.csv";
                }
            	exportToCSV(txEnergyTableModel, txEnergyfileName);
            }

        }

        else if (result == JFileChooser.CANCEL_OPTION) {
        	logger.debug("Export CSV Cancel Button Pressed");

        }

    }

    /**
     * With no column indices the regex filter passes a row when the pattern is found in any cell,
     * so 12 matches a row with 12 in its ID, data or time text; matching is case-sensitive.
     */
    private void applyFilter() {
        RowFilter<DefaultTableModel, Object> filter = null;
        try{
            filter = RowFilter.regexFilter(this.filterTextfield.getText());
        }catch(PatternSyntaxException e) {
            // A pattern that doesn't compile, such as a lone [, leaves the previous filter in
            // place until the text becomes valid.
            return;
        }

        sorter.setRowFilter(filter);

    }

    /**
     * Callers pass six raw device values; the time and the two data type labels are filled in here
     * to make the nine columns.
     */
    public void addRow(final String deviceType, final String deviceID, final String data1, final String data2, final String rssi, final String batteryStatus){
        
    	// Entries must follow the model's column order: type, time, ID, label 1, data 1, label 2,
    	// data 2, RSSI, battery.
    	final Vector row = new Vector(9);
        row.add(deviceType);
        // The time is taken when addRow is called, not when the queued insert runs; the month is a
        // short name in the default format locale, which the comparator parses in the same locale.
        row.add(new SimpleDateFormat("dd-MMM-yy HH:mm:ss").format(new java.util.Date(System.currentTimeMillis())));
        row.add(deviceID);
        row.add(getData1Label(deviceType));
        row.add(data1);
        row.add(getData2Label(deviceType));
        row.add(data2);
        row.add(rssi);
        row.add(batteryStatus);

        // The model changes only inside invokeLater, so inserts run on the event thread in call
        // order while the caller returns at once.
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                try{
                    // At 10000 rows nothing is removed and the count becomes 10001; from then each
                    // insert first removes model row 0, the earliest row added, and the count
                    // stays at 10001.
                    if(mainTableModel.getRowCount() > maxNoOfRows){
                         mainTableModel.removeRow(0);
                    }
                    mainTableModel.addRow(row);
                }catch(Exception e){
                	logger.trace("mainTableModel.addRow(row) exception...");
                }
            }
        });
    }

    /**
     * Same pattern as addRow for the TX Energy table: time stamped here, ten caller values in
     * column order, insert queued on the event thread under the same cap.
     */
    public void addTxEnergyRow(final String deviceID, final String pc1, final String pc2, final String emSlaveID, final String reg1, final String reg2, final String reg3, final String reg4, final String reg5, final String rssi){
    	final Vector row = new Vector(11);
        row.add(new SimpleDateFormat("dd-MMM-yy HH:mm:ss").format(new java.util.Date(System.currentTimeMillis())));
        row.add(deviceID);
        row.add(pc1);
        row.add(pc2);
        row.add(emSlaveID);
        row.add(reg1);
        row.add(reg2);
        row.add(reg3);
        row.add(reg4);
        row.add(reg5);
        row.add(rssi);
        
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                try{
                    if(txEnergyTableModel.getRowCount() > maxNoOfRows){
                         txEnergyTableModel.removeRow(0);
                    }
                    txEnergyTableModel.addRow(row);
                }catch(Exception e){
                	logger.trace("txEnergyTableModel.addTxEnergyRow(row) exception...");
                }
            }
        });
    }

    /**
     * Matching is exact and case-sensitive; each test is separate, but the type strings differ so
     * at most one applies, and an unknown type keeps the single space.
     */
    private String getData1Label(String deviceType){
        String dataLabel = " ";

        if(deviceType.equals("TX TEMP") || deviceType.equals("TX TEMP PT100") || deviceType.equals("TX TEMP HUM")){

            dataLabel = Language.TxTempDataLabel1;

        }

        if(deviceType.equals("TX PULSE")) {

            dataLabel = Language.TxPulseDataLabel1;

        }

        if(deviceType.equals("TX CO2")) {

            dataLabel = Language.TxCO2DataLabel1;

        }

        if(deviceType.equals("TX 4-20mA")) {

            dataLabel = Language.Tx420DataLabel;
        }

        if(deviceType.equals("TX 0-5V")) {

            dataLabel = Language.Tx5VoltsDataLabel;

        }

        if(deviceType.equals("TX 0-10V")) {

            dataLabel =Language.Tx10VoltsDataLabel;

        }

        if(deviceType.equals("TX CONTACT")) {

            dataLabel = Language.TxContactDataLabel;

        }

        return dataLabel;
    }

    /**
     * Only four types get a Data 2 heading; TX CO2 gets fixed English text that the language
     * setting doesn't change, and TX CONTACT shares its heading with Data 1.
     */
    private String getData2Label(String deviceType){

        String dataLabel = " ";

	if(deviceType.equals("TX TEMP HUM")){

	    dataLabel = Language.TxTempHumDataLabel2;
	}

	if(deviceType.equals("TX PULSE")){

	    dataLabel = Language.TxPulseDataLabel2;
	}

	if(deviceType.equals("TX CO2")) {

	    dataLabel = "Temp & Hum";
	}

	if(deviceType.equals("TX CONTACT")) {

	    dataLabel = Language.TxContactDataLabel;
	}

	return dataLabel;
    }
    
    /**
     * Writes one header line chosen by language and table, then every model row; returns true once
     * all lines are written and false after an IOException.
     */
    public boolean exportToCSV(DefaultTableModel model, String pathToExportTo) {
        // The writer is closed however the method ends. FileWriter uses the platform default
        // charset, which decides how the accented French headers are encoded.
        try (FileWriter csv = new FileWriter(new File(pathToExportTo))) {


            if(Language.languageSet.equals("french") ) {
            	// DefaultTableModel doesn't override equals, so this is an identity test: the main
            	// model gets the main header and any other model the TX Energy header.
            	if(model.equals(mainTableModel)){
            		csv.write("Référence,Date et heure,Identifiant,Type de valeur 1,Valeur 1,Type de valeur 2,Valeur 2,Signal RSSI (dBm),Niveau de batterie");
            	}
            	else {
            		csv.write("Date et heure,Identifiant,Impulsion entrée 1,Impulsion entrée 2,Tx Energy compteur numéro,Registre 1,Registre 2,Registre 3,Registre 4,Registre 5, Signal RSSI (dBm)");
    			}
            }
            else {
            	if(model.equals(mainTableModel)){
            		csv.write("Device Type,Time,Device ID,Data 1 ID,Data 1,Data 2 ID,Data 2,RSSI (dBm),Battery");
            	}
            	else {
            		csv.write("Time,Device ID,Pulse Count 1,Pulse Count 2,EM Slave ID,Register 1,Register 2,Register 3,Register 4,Register 5,RSSI (dBm)");
    			}
            }
            
            
            // line.separator gives the platform line ending, so files written on different systems
            // end their lines differently.
            csv.write(System.getProperty("line.separator"));

            // Rows are read from the model, not the view, so the file holds every row in insertion
            // order, including rows hidden by the search filter or moved by sorting.
            for(int  i =  0 ; i < model.getRowCount(); i ++) {
                for(int j = 0 ; j < model.getColumnCount(); j ++) {
                    // Values are quoted, inner quotes doubled, and separated by commas, so each data
                    // line has as many fields as the header. Only IOException is caught, so a null
                    // cell escapes as a NullPointerException.
                    csv.write((j > 0 ? "," : "") + "\"" + model.getValueAt(i, j).toString().replace("\"", "\"\"") + "\"");
                }

                // A cell holding 12"5 has thus been written as "12""5" before this row ending.
                csv.write(System.getProperty("line.separator"));
            }

            return true;
        }
        catch(IOException e) {
        	// The message is logged and shown in a modal dialog on this frame; the file may be
        	// left partly written.
        	logger.error(e.getMessage());
        	JOptionPane.showMessageDialog(this, e.getMessage(), "!", JOptionPane.ERROR_MESSAGE);
            return false;
        }

    }
    
    /**
     * One instance serves a whole table and is reconfigured for each cell it draws.
     */
    class MyCellRenderer extends DefaultTableCellRenderer {
    	Color lightGray = new Color(220,220, 220);
        Color lightYellow = new Color(254,254, 194);
    	
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
        	

        // Opaque must be set, or the background colours below are not painted.
        setOpaque(true); 
        // row is the view index, so stripes alternate down the screen whatever the sort or filter:
        // even rows white, odd rows light yellow.
        if (row % 2 == 0) {

            // super configures this same label with the value and selection colours; the
            // background set after it wins.
            JLabel cell = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column );
            cell.setBackground(Color.white);
        }
        
        else {
            JLabel cell = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column );
            cell.setBackground(lightYellow);

        }

        // Set after super, replacing any focus border it chose, so every cell gets the same
        // 1-pixel light gray frame.
        setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, lightGray));
        

        // The same object super returned, now fully configured.
        return this;
        
    }}

    
    /**
     * Created in initComponents; the constructor and handlers reach them only after that method
     * has run.
     */
    private javax.swing.JButton clearButton;
    private javax.swing.JButton configButton;
    private javax.swing.JButton exportCSVButton;
    private javax.swing.JLabel filterTextLabel;
    private javax.swing.JTextField filterTextfield;
    private javax.swing.JButton logo;
    private javax.swing.JScrollPane mainScrollPane;
    private javax.swing.JTable mainTable;
    private javax.swing.JScrollPane txEnergyScrollPane;
    private javax.swing.JTable txEnergyTable;
    // End of variables declaration


}
