/*
 * Builds one white card of the main window as a single column of equal rows: a bold name, three
 * product lines that are blank at first and public, the configured and unconfigured counts, and an
 * edit button. The counts come from scanning the static GUI.csvArrayList, once in the constructor
 * and again whenever getConfiguredCount is called. The button opens a new StandardSettingsUI for
 * this type on each click.
 */
package com.gartalix.enless.fi;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Panel of one sensor type on the main window: its name, product lines, configured and
 * unconfigured counts, and the button that opens its settings window.
 */
public class SensorType extends JPanel {

    static final Logger logger = LogManager.getLogger(SensorType.class.getName());

    public JLabel productNameLine1 = new JLabel(" ");
    public JLabel productNameLine2 = new JLabel(" ");
    public JLabel productNameLine3 = new JLabel(" ");
    private JLabel configuredLabel = new JLabel();
    private JLabel unconfiguredLabel = new JLabel();
    /**
     * Compared with equals against each row's device type, so it must match that CSV text exactly,
     * case included.
     */
    private String sensorType;

    public SensorType(final String fullSensorName, final String sensorType, int deviceTypeCode) {
        this.sensorType = sensorType;
        // With no fixed row count, GridLayout splits the 168-pixel height evenly over the seven
        // components added below, 24 pixels each.
        setLayout(new GridLayout(0, 1));
        setBackground(Color.white);
        setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
        setPreferredSize(new Dimension(165, 168));

        JLabel nameLabel = new JLabel(fullSensorName, SwingConstants.CENTER);
        nameLabel.setFont(new Font("Calibri", Font.BOLD, 16));
        add(nameLabel);
        for (JLabel label : new JLabel[]{productNameLine1, productNameLine2, productNameLine3, configuredLabel, unconfiguredLabel}) {
            label.setFont(new Font("Calibri", Font.PLAIN, 11));
            label.setHorizontalAlignment(SwingConstants.CENTER);
            add(label);
        }

        JButton editViewButton = new JButton(Language.editViewText);
        editViewButton.setBackground(Color.white);
        editViewButton.setFont(new Font("Calibri", Font.PLAIN, 14));
        editViewButton.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
        editViewButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                new StandardSettingsUI(sensorType, fullSensorName).setVisible(true);
            }
        });
        add(editViewButton);
        // Runs while the card is built, so GUI.csvArrayList must already exist; an empty list
        // shows 0 and 0.
        getConfiguredCount();
    }

    /**
     * Counts the devices of this type in GUI.csvArrayList, each ID once, and shows how many have a
     * Last Configured status containing OK.
     */
    public int getConfiguredCount() {
        List<String> devices = new ArrayList<String>();
        List<String> configured = new ArrayList<String>();
        for (SensorCSV sensorCSV : GUI.csvArrayList) {
            if (sensorCSV.getDeviceType().equals(sensorType)) {
                // An ID seen on many rows, such as an energy device with eleven, is listed once;
                // with none marked OK it shows Configured 0, Unconfigured 1.
                if (!devices.contains(sensorCSV.getDeviceID())) {
                    devices.add(sensorCSV.getDeviceID());
                }
                if (sensorCSV.getLastConfigured().contains("OK") && !configured.contains(sensorCSV.getDeviceID())) {
                    configured.add(sensorCSV.getDeviceID());
                }
            }
        }
        configuredLabel.setText(Language.configuredLabelText + ": " + configured.size());
        // Every configured ID is also in devices, so the difference never goes negative.
        unconfiguredLabel.setText(Language.unconfiguredLabelText + ": " + (devices.size() - configured.size()));
        logger.debug(sensorType + " configured: " + configured.size() + " of " + devices.size());
        return configured.size();
    }
}
