/*
 * Shows the sensor configurations held in the shared GUI.csvArrayList as a read-only twelve-column
 * table, with a zero-width twelfth column whose status text colours each row. processRows fills
 * the table from the shared list and leaves out entries whose TX ENERGY slave ID is "0". The
 * ordering toggle switches to processRowsForOrdering, which merges consecutive entries for one
 * device into a single row and turns on row dragging. Switching the toggle off calls saveOrder,
 * which writes the new row order back into GUI.csvArrayList and refills the table. Every row is
 * added through the Swing event queue, so a refill shows up only after the current event has
 * finished.
 */
package com.gartalix.enless.fi;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Frame whose columns are found by fixed index: 1 is the device ID and 11 is the hidden
 * last-configured status.
 */
public class ConfigStatusGUI extends JFrame
{

    static final Logger logger = LogManager.getLogger(ConfigStatusGUI.class.getName());

    /**
     * Same model object that initComponents installs in mainTable; assigned in the constructor and
     * rewritten by both row-filling methods.
     */
    public DefaultTableModel mainTableModel;
    public DefaultTableModel txEnergyTableModel;

    public ConfigStatusGUI()
    {
        // Must run first, because every component used below is created there.
        initComponents();

        // Dragging is switched on only while the ordering toggle is selected, so this handler acts
        // only in ordering mode.
        mainTable.setTransferHandler(new TableRowTransferHandler(mainTable));

        if (!Login.brandedEnlessVersion)
        {
            logo.setVisible(false);
        }

        configButton.setText(Language.configButtonText);
        enableOrderingToggle.setText("<html><center>" + Language.editOrderButtonText + "</center></html>");
        mainTable.setToolTipText(Language.sortingHelp);

        setTitle(Language.configStatusUI);

        this.getContentPane().setBackground(Color.white);
        mainScrollPane.getViewport().setBackground(Color.white);
        mainTable.setBackground(Color.white);

        // The cast holds because initComponents installed an anonymous DefaultTableModel subclass.
        mainTableModel = (DefaultTableModel) mainTable.getModel();

        // Every column reports String.class, so this renderer draws every cell.
        mainTable.setDefaultRenderer(String.class, new MyCellRenderer());

        //Get it back out.
        JLabel mainTableRenderer = (JLabel) mainTable.getDefaultRenderer(String.class);

        // Works because MyCellRenderer extends DefaultTableCellRenderer, which is a JLabel, and
        // one instance serves all cells.
        mainTableRenderer.setHorizontalAlignment(JLabel.CENTER);

        // Column 11 keeps its default header; it is set to zero width below.
        if (Language.languageSet.equals("french"))
        {
            mainTable.getColumnModel().getColumn(0).setHeaderValue("<html><center>Référence</center></html>");
            mainTable.getColumnModel().getColumn(1).setHeaderValue("<html><center>Adresse</center></html>");
            mainTable.getColumnModel().getColumn(2).setHeaderValue("<html><center>Périodicité</center></html>");
            mainTable.getColumnModel().getColumn(3).setHeaderValue("<html><center>Valeur entrée 1/Temps de réveil (secondes)</center></html>");
            mainTable.getColumnModel().getColumn(4).setHeaderValue("<html><center>Valeur entrée 2</center></html>");
            mainTable.getColumnModel().getColumn(5).setHeaderValue("<html><center>TX ENERGY: Compteur numérov</html>");
            mainTable.getColumnModel().getColumn(6).setHeaderValue("<html><center>TX ENERGY: Register Nbr</center></html>");
            mainTable.getColumnModel().getColumn(7).setHeaderValue("<html><center>TX ENERGY: Register Cnt</center></html>");
            mainTable.getColumnModel().getColumn(8).setHeaderValue("<html><center>RX MODBUS: Identifiant</center></html>");
            mainTable.getColumnModel().getColumn(9).setHeaderValue("<html><center>RX MODBUS: Premier register</center></html>");
            mainTable.getColumnModel().getColumn(10).setHeaderValue("<html><center>RX MODBUS: Premier TX ENERGY register</center></html>");

        }
        else
        {
            mainTable.getColumnModel().getColumn(0).setHeaderValue("<html><center>Device Type</center></html>");
            mainTable.getColumnModel().getColumn(1).setHeaderValue("<html><center>Device ID</center></html>");
            mainTable.getColumnModel().getColumn(2).setHeaderValue("<html><center>Periodicity</center></html>");
            mainTable.getColumnModel().getColumn(3).setHeaderValue("<html><center>Pulse Count 1/Wake Time</center></html>");
            mainTable.getColumnModel().getColumn(4).setHeaderValue("<html><center>Pulse Count 2</center></html>");
            mainTable.getColumnModel().getColumn(5).setHeaderValue("<html><center>TX ENERGY: Slave ID</center></html>");
            mainTable.getColumnModel().getColumn(6).setHeaderValue("<html><center>TX ENERGY: Register Nbr</center></html>");
            mainTable.getColumnModel().getColumn(7).setHeaderValue("<html><center>TX ENERGY: Register Cnt</center></html>");
            mainTable.getColumnModel().getColumn(8).setHeaderValue("<html><center>RX MODBUS: ID</center></html>");
            mainTable.getColumnModel().getColumn(9).setHeaderValue("<html><center>RX MODBUS: First register</center></html>");
            mainTable.getColumnModel().getColumn(10).setHeaderValue("<html><center>RX MODBUS: First TX ENERGY Register</center></html>");
        }

        TableCellRenderer rendererFromHeader = mainTable.getTableHeader().getDefaultRenderer();
        JLabel headerLabel = (JLabel) rendererFromHeader;
        headerLabel.setHorizontalAlignment(JLabel.CENTER);

        // The 50-pixel height leaves room for the HTML headers when they wrap onto two lines.
        mainTable.getTableHeader().setPreferredSize(new Dimension(10000, 50));

        mainTable.getColumnModel().getColumn(3).setMinWidth(150);
        mainTable.getColumnModel().getColumn(10).setMinWidth(100);

        // Zeroing both the minimum and maximum width hides the status column while keeping it in
        // the model, where prepareRenderer reads it.
        mainTable.getColumnModel().getColumn(11).setMinWidth(0);
        mainTable.getColumnModel().getColumn(11).setMaxWidth(0);

        // Clears the model now and queues one addRow per shown entry on the event thread.
        processRows();

        //if SigFox, hide the device ID column and the ordering toggle
        if (GUI.productType.equalsIgnoreCase("SIGFOX"))
        {
            // Hides the device ID column; saveOrder matches rows to entries by that ID.
            mainTable.getColumnModel().getColumn(1).setMinWidth(0);
            mainTable.getColumnModel().getColumn(1).setMaxWidth(0);
            enableOrderingToggle.setVisible(false);
        }

        // Clicking the selected toggle deselects it and fires its action, so an unsaved drag order
        // is written back by saveOrder before the window closes.
        this.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                if (enableOrderingToggle.isSelected())
                {
                    enableOrderingToggle.doClick();
                }
            }
        });
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents()
    {

        logo = new javax.swing.JButton();
        configButton = new javax.swing.JButton();
        mainScrollPane = new javax.swing.JScrollPane();
        // Table whose renderer step also widens columns and colours rows by status.
        mainTable = new javax.swing.JTable(mainTableModel)
        {
            @Override
            public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex)
            {
                Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
                // A column's preferred width only grows: text 80 px wide with 1 px spacing needs
                // 80 + 20 + 1 = 101, and a column already set to 120 keeps 120.
                int rendererWidth = c.getPreferredSize().width + 20;
                TableColumn tableColumn = getColumnModel().getColumn(vColIndex);
                tableColumn.setPreferredWidth(Math.max(rendererWidth + getIntercellSpacing().width,
                        tableColumn.getPreferredWidth()));
                // Converted to a model index so the status comes from the right entry even if the
                // view is sorted.
                int row = convertRowIndexToModel(rowIndex);
                String status = (String) getModel().getValueAt(row, 11);
                // Runs after the cell renderer, so these colours replace its row stripes. The
                // checks run in turn, and a later match overrides an earlier one: a status
                // containing both "OK" and "FAIL" ends up red.
                if (!enableOrderingToggle.isSelected())
                {
                    if (status.contains("OK"))
                    {
                        c.setBackground(new Color(0, 255, 72));
                    }

                    if (status.contains("IN"))
                    {
                        c.setBackground(new Color(92, 146, 233));
                    }

                    if (status.contains("FAIL"))
                    {
                        c.setBackground(new Color(255, 25, 25));
                    }
                }

                return c;
            }

        }
        ;
        // Auto-resize is off, so the widths set in prepareRenderer hold and the scroll pane
        // scrolls sideways.
        mainTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF)
        ;
        enableOrderingToggle = new javax.swing.JToggleButton();

        setTitle("Config Status");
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
        configButton.setText("Installation");
        configButton.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
        configButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        configButton.setPreferredSize(new java.awt.Dimension(91, 59));
        configButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        configButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                configButtonActionPerformed(evt);
            }
        });

        mainTable.setFont(new java.awt.Font("Calibri", 0, 16)); // NOI18N
        // Replaces the table's model: twelve String columns, none editable, so rows can only be
        // rearranged by dragging. These English headers are overwritten in the constructor.
        mainTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]
                {
                    
                },
                new String []
                {
                    "Device Type", "Device ID", "Periodicity", "Pulse Count 1/Wake Time", "Pulse Count 2", "TX ENERGY: Slave ID", "TX ENERGY: Register Nbr", "TX ENERGY : Register Cnt", "RX MODBUS ID", "RX MODBUS: First register", "RX MODBUS: First TX ENERGY Register", "Last Configured"
                                     }
                )
                {
            Class[] types = new Class []
            {
                java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
            };
            boolean[] canEdit = new boolean []
            {
                false, false, false, false, false, false, false, false, false, false, false, false
            };

            // Indexed by model column, so types must keep one entry per column.
            public Class getColumnClass(int columnIndex)
            {
                return types[columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex)
            {
                return canEdit[columnIndex];
            }
        }
                );
        mainTable.setToolTipText("");
        mainTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        mainTable.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        mainTable.setDoubleBuffered(true);
        // Drops land between rows, which inserts the dragged row instead of replacing one.
        mainTable.setDropMode(javax.swing.DropMode.INSERT_ROWS);
        mainTable.setOpaque(false);
        mainTable.setRowHeight(24);
        mainTable.setSelectionBackground(new java.awt.Color(204, 255, 204));
        mainTable.setSelectionForeground(new java.awt.Color(0, 0, 0));
        // Only one row can be selected, so each drag moves one row.
        mainTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        mainTable.setShowGrid(false);
        // Columns cannot be dragged, so the fixed indices 1 and 11 used elsewhere keep pointing at
        // the same data.
        mainTable.getTableHeader().setReorderingAllowed(false);
        mainTable.setUpdateSelectionOnSort(false);
        mainScrollPane.setViewportView(mainTable);

        enableOrderingToggle.setBackground(new java.awt.Color(255, 255, 255));
        enableOrderingToggle.setFont(new java.awt.Font("Calibri", 0, 16)); // NOI18N
        enableOrderingToggle.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/gartalix/enless/fi/images/Table-Row-Insert.png"))); // NOI18N
        enableOrderingToggle.setText("Enable Ordering");
        enableOrderingToggle.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
        enableOrderingToggle.setBorderPainted(false);
        enableOrderingToggle.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        // This icon shows while the toggle is selected, that is, while ordering mode is on.
        enableOrderingToggle.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/com/gartalix/enless/fi/images/Table-Save.png"))); // NOI18N
        enableOrderingToggle.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        enableOrderingToggle.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                enableOrderingToggleActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(mainScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 1014, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                .addComponent(logo)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(configButton, javax.swing.GroupLayout.PREFERRED_SIZE, 124, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(enableOrderingToggle, javax.swing.GroupLayout.PREFERRED_SIZE, 124, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                .addComponent(logo, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(configButton, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(enableOrderingToggle, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(mainScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 538, Short.MAX_VALUE)
                .addContainerGap())
                );

        pack();
    }

    private void configButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Hides this frame, then queues work to send the network view to the back and repaint it.
        this.setVisible(false);

        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                GUI.viewNetworkGUI.toBack();
                GUI.viewNetworkGUI.repaint();
            }
        });
    }

    private void enableOrderingToggleActionPerformed(java.awt.event.ActionEvent evt)
    {
        //true when button is pressed
        if (enableOrderingToggle.isSelected())
        {
            // Cleared so a device ID left over from an earlier ordering pass cannot stop the first
            // entry from getting a row.
            deviceIDtoCompare = "";
            mainTable.setDragEnabled(true);
            // Refills the table in ordering mode, with one row per run of consecutive entries for
            // the same device.
            processRowsForOrdering();
            enableOrderingToggle.setText("<html><center>" + Language.saveOrderButtonText + "</center></html>");
        }
        else
        {
            enableOrderingToggle.setText("<html><center>" + Language.editOrderButtonText + "</center></html>");
            mainTable.setDragEnabled(false);
            // Drag is switched off before saving, so the row order read by saveOrder is final.
            saveOrder();
        }

    }

    /**
     * Rebuilds GUI.csvArrayList in table row order. For each row it takes every entry with a
     * matching device ID (ignoring case) that is not taken yet, which brings back the entries
     * collapsed in ordering mode. A device shown on two rows keeps each entry once, at its first
     * row. Entries whose ID has no row are not kept.
     */
    private void saveOrder()
    {
        ArrayList<SensorCSV> orderedCsvArrayList = new ArrayList<>();

        // Example: entries [A1, A2, B1] shown as rows A and B, then dragged to B above A, become
        // [B1, A1, A2].
        for (int i = 0; i < mainTableModel.getRowCount(); i++)
        {
            String deviceID = mainTableModel.getValueAt(i, 1).toString();
            logger.debug(deviceID);

            for (int j = 0; j < GUI.csvArrayList.size(); j++)
            {
                // The contains check uses SensorCSV equality and scans the new list for every
                // match, so this pass is quadratic in the number of entries.
                if (GUI.csvArrayList.get(j).getDeviceID().equalsIgnoreCase(deviceID) && !orderedCsvArrayList.contains(GUI.csvArrayList.get(j)))
                {
                    logger.debug("index of GUI.csvArrayList.get(i).getDeviceID():" + j);
                    orderedCsvArrayList.add(GUI.csvArrayList.get(j));
                }
            }
        }

        logger.trace("GUI.csvArrayList: " + GUI.csvArrayList.toString() + " size=" + GUI.csvArrayList.size());
        logger.trace("orderedCsvArrayList: " + orderedCsvArrayList.toString() + " size=" + orderedCsvArrayList.size());

        // Cleared and refilled in place, so any code holding GUI.csvArrayList sees the new order
        // without needing a new reference.
        GUI.csvArrayList.clear();
        GUI.csvArrayList.addAll(orderedCsvArrayList);

        logger.trace("After copy GUI.csvArrayList: " + GUI.csvArrayList.toString() + " size=" + GUI.csvArrayList.size());

        // Returns the table to normal mode, which again leaves out entries whose slave ID is "0".
        processRows();
        orderedCsvArrayList.clear();
    }

    /**
     * Refills the table from GUI.csvArrayList in list order. The model is cleared at once, but the
     * rows are queued, and because invokeLater runs tasks in order they arrive in list order.
     */
    public void processRows()
    {
        mainTableModel.setRowCount(0);

        Iterator<SensorCSV> it = GUI.csvArrayList.iterator();

        while (it.hasNext())
        {
            SensorCSV sensorCSV = it.next();

            // Entries whose slave ID is exactly "0" get no row here; processRowsForOrdering still
            // shows them, so saveOrder keeps them.
            if (!sensorCSV.getTxEnergySlaveID().equals("0"))
            {
                // Values must be added in the model's column order; status goes last, into the
                // hidden column 11.
                final Vector row = new Vector<>();

                row.add(sensorCSV.getDeviceType());
                row.add(sensorCSV.getDeviceID());
                row.add(sensorCSV.getPeriodicity());
                row.add(sensorCSV.getPulseCount1());
                row.add(sensorCSV.getPulseCount2());
                row.add(sensorCSV.getTxEnergySlaveID());
                row.add(sensorCSV.getTxEnergyRegisterNo());
                row.add(sensorCSV.getTxEnergyRegisterCount());
                row.add(sensorCSV.getRxModbusID());
                row.add(sensorCSV.getRxModbusFirstRegister());
                row.add(sensorCSV.getRxModbusFirstTxEnergyRegister());
                row.add(sensorCSV.getLastConfigured());

                // addRow runs on the event thread. A row whose add throws is logged at trace level
                // and left out.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            mainTableModel.addRow(row);
                        }
                        catch (Exception e)
                        {
                            logger.trace("mainTableModel.addRow(row) exception...");
                        }
                    }
                }
                );
            }
        }
    }

    /**
     * Device ID of the last row added by processRowsForOrdering; it persists between calls, so the
     * toggle resets it.
     */
    private String deviceIDtoCompare = "";
    private javax.swing.JButton configButton;
    private javax.swing.JToggleButton enableOrderingToggle;
    private javax.swing.JButton logo;
    private javax.swing.JScrollPane mainScrollPane;
    private javax.swing.JTable mainTable;

    /**
     * Merges only neighbouring entries with the same ID, ignoring case: entries with IDs [A, A, B,
     * A] give rows A, B, A. saveOrder then gives every A entry to the first A row.
     */
    public void processRowsForOrdering()
    {
        mainTableModel.setRowCount(0);

        Iterator<SensorCSV> it = GUI.csvArrayList.iterator();

        while (it.hasNext())
        {
            SensorCSV sensorCSV = it.next();

            if (!deviceIDtoCompare.equalsIgnoreCase(sensorCSV.getDeviceID()))
            {
                final Vector row = new Vector<>();

                row.add(sensorCSV.getDeviceType());
                row.add(sensorCSV.getDeviceID());
                row.add(sensorCSV.getPeriodicity());
                row.add(sensorCSV.getPulseCount1());
                row.add(sensorCSV.getPulseCount2());
                row.add(sensorCSV.getTxEnergySlaveID());
                row.add(sensorCSV.getTxEnergyRegisterNo());
                row.add(sensorCSV.getTxEnergyRegisterCount());
                row.add(sensorCSV.getRxModbusID());
                row.add(sensorCSV.getRxModbusFirstRegister());
                row.add(sensorCSV.getRxModbusFirstTxEnergyRegister());
                row.add(sensorCSV.getLastConfigured());

                // Updated only when a row is added, which is whenever the ID changes, so it always
                // holds the latest entry's ID.
                deviceIDtoCompare = sensorCSV.getDeviceID();

                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            mainTableModel.addRow(row);
                        }
                        catch (Exception e)
                        {
                            logger.trace("mainTableModel.addRow(row) exception...");
                        }
                    }
                }
                );
            }
        }
    }

    /**
     * Stripes rows by view index, even white and odd light yellow, with a light-gray border on
     * every cell. It returns the same label each time, reconfigured for every cell.
     */
    class MyCellRenderer extends DefaultTableCellRenderer
    {

        Color lightGray = new Color(220, 220, 220);
        Color lightYellow = new Color(254, 254, 194);

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c)
        {
            // Makes the label paint its own background; the table itself is set non-opaque.
            setOpaque(true);

            if (enableOrderingToggle.isSelected())
            {
                // r is the view row index: row 3 gives 3 % 2 = 1, so light yellow.
                if ((r % 2) == 0)
                {
                    // Calling super first applies the value, font and selection colours that the
                    // stripe then overwrites, so outside ordering mode a selected row shows its
                    // stripe rather than the selection colour.
                    JLabel cell = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);
                    cell.setBackground(Color.white);
                }
                else
                {
                    JLabel cell = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);
                    cell.setBackground(lightYellow);
                }

                // Replaces the stripe set above: in ordering mode the selected row uses the
                // light-green selection colour and every other row uses the table background,
                // white.
                if (isSelected)
                {
                    setBackground(table.getSelectionBackground());
                    setForeground(table.getSelectionForeground());
                }
                else
                {
                    setBackground(table.getBackground());
                    setForeground(table.getForeground());
                }
            }
            else
            {
                if ((r % 2) == 0)
                {
                    JLabel cell = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);
                    cell.setBackground(Color.white);
                }
                else
                {
                    JLabel cell = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);
                    cell.setBackground(lightYellow);
                }

            }
            // Replaces the focus border that super may have set, so every cell, focused or not,
            // gets the same one-pixel gray outline.
            setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, lightGray));

            return this;
        }
    }


}
