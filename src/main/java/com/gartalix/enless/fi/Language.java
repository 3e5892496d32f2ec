/*
 * Holds every user-visible text of the program as public static String fields, which start out
 * with English values and are read directly by other classes. Constructing a Language either loads
 * replacements for most of those fields from a UTF-8 text file ("french") or writes the English
 * values back ("english" or anything else). The fields are shared process-wide, so the most recent
 * constructor call decides what every later reader sees. Code that builds windows or labels must
 * therefore create the Language before it reads these fields.
 */
package com.gartalix.enless.fi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Has no instance state: both the constructor and readLanguageFile only write static fields, so
 * the object itself serves only to trigger that switch.
 */
public class Language {
	/**
	 * The logger is named after GUI's class name, so errors from loading the language file are
	 * logged under that category rather than under Language.
	 */
	static final Logger logger = LogManager.getLogger(GUI.class.getName());

	/**
	 * Never reassigned by either language path, so it is appended unchanged to GUIFrameTitle in
	 * English and in French.
	 */
	public static String versionNumber = "v3.2";
	public static String txTimeRetryTableToolTipText = "Double Click to Edit Cells";
	public static String replaceFile = "This file name already exists. Are you sure you want to replace it?";
	public static String replaceFileHeader = "File Exists";
	public static String configButtonText = "Configuration";
	public static String viewNetworkButtonText = "View Network";
	public static String connectButtonText = "Connect";
	public static String disconnectButtonText = "Disconnect";
	public static String importCSVButtonText = "Import CSV";
	public static String exportCSVButtonText = "Export CSV";
	public static String startConfigButtonText = "Start Configuration";
	public static String stopConfigButtonText = "Stop Configuration";
	public static String configuredLabelText = "Configured";
	public static String unconfiguredLabelText = "Unconfigured";
	public static String okButtonText = "OK";
	public static String configSummaryPanelText = "Configuration Summary";
	public static String editViewText = "Edit/View";
	public static String loginScreenText = "Please enter your name to continue:";
	public static String TxTempDataLabel1 = "Temperature";
	public static String TxTempHumDataLabel2 = "Humidity";
	/**
	 * Prefix joined onto the pulse and contact labels only when the English values are assigned. A
	 * translated label read from the file is used exactly as written, so any prefix must already
	 * be part of that line.
	 */
	public static String cstd = "[CSTD] ";
	public static String TxPulseDataLabel1 = cstd + "Pulse Count 1";
	public static String TxPulseDataLabel2 = cstd + "Pulse Count 2";
	public static String TxCO2DataLabel1 = "Carbon Dioxide";
	public static String maxSensorsAllowed = "INSTALLATION ERROR: Maximum 32 sensors allowed. Please reduce number of sensors and try again.";
	/**
	 * Initialised after versionNumber because static fields are set in declaration order. Moving
	 * this line above versionNumber would build the title from a null value.
	 */
	public static String GUIFrameTitle = "Field Installation " + versionNumber;
	public static String clearButtonText = "Clear Data!";
	public static String serialPortConnectedLogText = "Serial Port Connected:";
	public static String disconnectedFromLogText = "Disconnected from";
	public static String installFailLogText = "INSTALLATION FAILED!! Message Timeout";
	public static String installRequestLogText = "INSTALL REQUEST for";
	public static String installAckLogText = "INSTALL ACK:";
	public static String installRssiLogText = "INSTALL RSSI:";
	public static String installSuccessLogText = "INSTALL SUCCESS for";
	public static String systemLogText = "System Log";
	public static String searchText = "Search...";
	public static String Tx420DataLabel = "Analog 4-20mA";
	public static String Tx5VoltsDataLabel = "Analog 0-5V";
	public static String Tx10VoltsDataLabel = "Analog 0-10V";
	public static String TxContactDataLabel = cstd + "Contact";
	public static String confirmConfigStart = "Are you sure you want to start the configuration?";
	public static String confirmConfigStop = "Are you sure you want to stop the configuration?";
	public static String configStarted = "Configuration Started";
	public static String configStopped = "Configuration Stopped";
	public static String confirmCloseApp = "Are you sure you want to close the application?";
	/**
	 * Records which branch of the constructor ran last. It is set to "french" even when the file
	 * could not be read.
	 */
	public static String languageSet = "english";
	public static String configStatusUI = "Configuration Status";
	public static String clearSystemLog = "Clear System Log";
	public static String filterTextLabel = "Search by ID";
	public static String idLimitedTo8DialogText = "ID must be 8 digits!";
	public static String settingsUIFrameTitle = "Settings";
	public static String confirmFirmwareUpgrade = "Upgrade firmware?";
	public static String confirmFirmwareUpgrade2 = "";
	public static String firmwareUpgradeText1 = "Firmware Upgrade countdown";
	public static String firmwareUpgradeText2 = "Upgrading firmware with...";
	public static String firmwareUpgradeText3 = "Sending file.. please wait about 3 minutes";
	public static String firmwareUpgradeText4 = "Firmware Upgrade complete... rebooting..";
	public static String firmwareUpgradeText5 = "Firmware Upgrade Successful!";
	public static String firmwareUpgradeText6 = "Firmware Upgrade Timeout!";
	public static String firmwareUpgradeText7 = "Firmware Upgrade Cancelled!";
	public static String txEnergyTooltip = "Do not remove Modbus ID zero fields. To add a device, overwrite the zero with the correct Modbus ID";
	public static String editOrderButtonText = "Edit Tx Order";
	public static String saveOrderButtonText = "Save Tx Order";
	public static String modbusMapButtonText = "Modbus Map";
	public static String connectModbusReceiver = "Please connect to a Modbus Receiver.";
	public static String addModbusReceiver = "Please add a Modbus Receiver.";
	public static String noOfDevicesLabelText = "Number of Transmitters: ";
	public static String noOfSlavesLabelText = "Number of Slaves: ";
	public static String noOfEMTsLabelText = "Number of EMTs that have slaves: ";
	public static String modbusPanelHeaderText = "Modbus Header";
	public static String noResponseFromModbusRxText = "No response from Modbus Receiver! Check Receiver configuration.";
	public static String sortingHelp = "To reorder sensors: press the Edit Order button and then drag and drop the row to the desired position. Click Save Order once done.";
	public static String waitingForData = "Waiting for data";
	public static String ViewNetworkExportCSVButtonText = "Export CSV";

	/**
	 * A null language throws NullPointerException from equals. Any value other than exactly
	 * "french" (case-sensitive) selects English.
	 */
	public Language(String language) {
		if (language.equals("french")) {
			// The file name is fixed and resolved against the process working directory. Fields
			// the file does not reach are not reset first, so they keep whatever value they had
			// before, either the declared English default or a value from an earlier call.
			readLanguageFile("language.txt");
			// Set after the load returns, so it stays "french" even if readLanguageFile caught an
			// error.
			languageSet = "french";
		} else {
			// Reassigns the same values as the field initialisers, which undoes an earlier French
			// load. versionNumber and cstd are not touched, and ViewNetworkExportCSVButtonText is
			// included even though it holds the same text as exportCSVButtonText.
			languageSet = "english";
			txTimeRetryTableToolTipText = "Double Click to Edit Cells";
			replaceFile = "This file name already exists. Are you sure you want to replace it?";
			replaceFileHeader = "File Exists";
			configButtonText = "Configuration";
			viewNetworkButtonText = "View Network";
			connectButtonText = "Connect";
			disconnectButtonText = "Disconnect";
			importCSVButtonText = "Import CSV";
			exportCSVButtonText = "Export CSV";
			startConfigButtonText = "Start Configuration";
			stopConfigButtonText = "Stop Configuration";
			configuredLabelText = "Configured";
			unconfiguredLabelText = "Unconfigured";
			okButtonText = "OK";
			configSummaryPanelText = "Configuration Summary";
			editViewText = "Edit/View";
			loginScreenText = "Please enter your name to continue:";
			TxTempDataLabel1 = "Temperature";
			TxTempHumDataLabel2 = "Humidity";
			TxPulseDataLabel1 = cstd + "Pulse Count 1";
			TxPulseDataLabel2 = cstd + "Pulse Count 2";
			TxCO2DataLabel1 = "Carbon Dioxide";
			maxSensorsAllowed = "INSTALLATION ERROR: Maximum 32 sensors allowed. Please reduce number of sensors and try again.";
			GUIFrameTitle = "Field Installation " + versionNumber;
			clearButtonText = "Clear Data!";
			serialPortConnectedLogText = "Serial Port Connected:";
			disconnectedFromLogText = "Disconnected from";
			installFailLogText = "INSTALLATION FAILED!! Message Timeout";
			installRequestLogText = "INSTALL REQUEST for";
			installAckLogText = "INSTALL ACK:";
			installRssiLogText = "INSTALL RSSI:";
			installSuccessLogText = "INSTALL SUCCESS for";
			systemLogText = "System Log";
			searchText = "Search...";
			Tx420DataLabel = "Analog 4-20mA";
			Tx5VoltsDataLabel = "Analog 0-5V";
			Tx10VoltsDataLabel = "Analog 0-10V";
			TxContactDataLabel = cstd + "Contact";
			confirmConfigStart = "Are you sure you want to start the configuration?";
			confirmConfigStop = "Are you sure you want to stop the configuration?";
			configStarted = "Configuration Started";
			configStopped = "Configuration Stopped";
			confirmCloseApp = "Are you sure you want to close the application?";
			configStatusUI = "Configuration Status";
			clearSystemLog = "Clear System Log";
			filterTextLabel = "Search by ID";
			idLimitedTo8DialogText = "ID must be 8 digits!";
			settingsUIFrameTitle = "Settings";
			confirmFirmwareUpgrade = "Upgrade firmware?";
			confirmFirmwareUpgrade2 = "";
			firmwareUpgradeText1 = "Firmware Upgrade countdown";
			firmwareUpgradeText2 = "Upgrading firmware with...";
			firmwareUpgradeText3 = "Sending file.. please wait about 3 minutes";
			firmwareUpgradeText4 = "Firmware Upgrade complete... rebooting..";
			firmwareUpgradeText5 = "Firmware Upgrade Successful!";
			firmwareUpgradeText6 = "Firmware Upgrade Timeout!";
			firmwareUpgradeText7 = "Firmware Upgrade Cancelled!";
			txEnergyTooltip = "Do not remove Modbus ID zero fields. To add a device, overwrite the zero with the correct Modbus ID";
			editOrderButtonText = "Edit Tx Order";
			saveOrderButtonText = "Save Tx Order";
			modbusMapButtonText = "Modbus Map";
			connectModbusReceiver = "Please connect to a Modbus Receiver.";
			addModbusReceiver = "Please add a Modbus Receiver.";
			noOfDevicesLabelText = "Number of Transmitters: ";
			noOfSlavesLabelText = "Number of Slaves: ";
			noOfEMTsLabelText = "Number of EMTs that have slaves: ";
			modbusPanelHeaderText = "Modbus Header";
			noResponseFromModbusRxText = "No response from Modbus Receiver! Check Receiver configuration.";
			sortingHelp = "To reorder sensors: press the Edit Order button and then drag and drop the row to the desired position. Click Save Order once done.";
			waitingForData = "Waiting for data";
			ViewNetworkExportCSVButtonText = "Export CSV";
		}
	}

	// Translated texts are on the odd lines of the file; even lines are skipped.
	private void readLanguageFile(String language) {
		// A missing file raises FileNotFoundException, an IOException, so it ends up in the catch
		// below, and every field keeps its previous text.
		try {
			File fileDir = new File(language);
			// Decodes with the UTF-8 charset, so accented translations load the same on any
			// platform default encoding.
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(fileDir), "UTF8"));
			String str;
			int lineNo = 0;
			while ((str = in.readLine()) != null) {
				// The checks are independent ifs, and at most one can match a given lineNo. The
				// value is stored exactly as read, with no trimming, so trailing spaces on a line
				// become part of the label.
				if (lineNo == 1) {
					txTimeRetryTableToolTipText = str;
				}
				if (lineNo == 3) {
					replaceFile = str;
				}
				if (lineNo == 5) {
					replaceFileHeader = str;
				}
				if (lineNo == 7) {
					configButtonText = str;
				}
				if (lineNo == 9) {
					viewNetworkButtonText = str;
				}
				if (lineNo == 11) {
					connectButtonText = str;
				}
				if (lineNo == 13) {
					disconnectButtonText = str;
				}
				if (lineNo == 15) {
					importCSVButtonText = str;
				}
				if (lineNo == 17) {
					exportCSVButtonText = str;
				}
				if (lineNo == 19) {
					startConfigButtonText = str;
				}
				if (lineNo == 21) {
					configuredLabelText = str;
				}
				if (lineNo == 23) {
					unconfiguredLabelText = str;
				}
				if (lineNo == 25) {
					okButtonText = str;
				}
				if (lineNo == 27) {
					configSummaryPanelText = str;
				}
				if (lineNo == 29) {
					editViewText = str;
				}
				if (lineNo == 31) {
					loginScreenText = str;
				}
				if (lineNo == 33) {
					TxTempDataLabel1 = str;
				}
				if (lineNo == 35) {
					TxTempHumDataLabel2 = str;
				}
				if (lineNo == 37) {
					TxPulseDataLabel1 = str;
				}
				if (lineNo == 39) {
					TxPulseDataLabel2 = str;
				}
				if (lineNo == 41) {
					TxCO2DataLabel1 = str;
				}
				if (lineNo == 43) {
					// Replaced wholesale. The sensor limit inside this message is only text; no
					// limit is taken from it.
					maxSensorsAllowed = str;
				}
				if (lineNo == 45) {
					// The translated prefix is joined straight onto versionNumber with no
					// separator. The line must end with its own space to match the English "Field
					// Installation v3.2" layout.
					GUIFrameTitle = str + versionNumber;
				}
				if (lineNo == 47) {
					clearButtonText = str;
				}
				if (lineNo == 49) {
					serialPortConnectedLogText = str;
				}
				if (lineNo == 51) {
					disconnectedFromLogText = str;
				}
				if (lineNo == 53) {
					installFailLogText = str;
				}
				if (lineNo == 55) {
					installRequestLogText = str;
				}
				if (lineNo == 57) {
					installAckLogText = str;
				}
				if (lineNo == 59) {
					installRssiLogText = str;
				}
				if (lineNo == 61) {
					installSuccessLogText = str;
				}
				if (lineNo == 63) {
					systemLogText = str;
				}
				if (lineNo == 65) {
					// stopConfigButtonText sits between systemLogText and searchText in the file
					// layout. Inserting a new translation anywhere shifts every later slot by two
					// lines.
					stopConfigButtonText = str;
				}
				if (lineNo == 67) {
					searchText = str;
				}
				if (lineNo == 69) {
					Tx420DataLabel = str;
				}
				if (lineNo == 71) {
					Tx5VoltsDataLabel = str;
				}
				if (lineNo == 73) {
					Tx10VoltsDataLabel = str;
				}
				if (lineNo == 75) {
					TxContactDataLabel = str;
				}
				if (lineNo == 77) {
					confirmConfigStart = str;
				}
				if (lineNo == 79) {
					confirmConfigStop = str;
				}
				if (lineNo == 81) {
					configStarted = str;
				}
				if (lineNo == 83) {
					configStopped = str;
				}
				if (lineNo == 85) {
					confirmCloseApp = str;
				}
				if (lineNo == 87) {
					configStatusUI = str;
				}
				if (lineNo == 89) {
					clearSystemLog = str;
				}
				if (lineNo == 91) {
					filterTextLabel = str;
				}
				if (lineNo == 93) {
					idLimitedTo8DialogText = str;
				}
				if (lineNo == 95) {
					settingsUIFrameTitle = str;
				}
				if (lineNo == 97) {
					confirmFirmwareUpgrade = str;
				}
				if (lineNo == 99) {
					// An empty line here yields an empty string, which is stored just as any other
					// text would be.
					confirmFirmwareUpgrade2 = str;
				}
				if (lineNo == 101) {
					firmwareUpgradeText1 = str;
				}
				if (lineNo == 103) {
					firmwareUpgradeText2 = str;
				}
				if (lineNo == 105) {
					firmwareUpgradeText3 = str;
				}
				if (lineNo == 107) {
					firmwareUpgradeText4 = str;
				}
				if (lineNo == 109) {
					firmwareUpgradeText5 = str;
				}
				if (lineNo == 111) {
					firmwareUpgradeText6 = str;
				}
				if (lineNo == 113) {
					firmwareUpgradeText7 = str;
				}
				if (lineNo == 115) {
					txEnergyTooltip = str;
				}
				if (lineNo == 117) {
					editOrderButtonText = str;
				}
				if (lineNo == 119) {
					saveOrderButtonText = str;
				}
				if (lineNo == 121) {
					modbusMapButtonText = str;
				}
				if (lineNo == 123) {
					connectModbusReceiver = str;
				}
				if (lineNo == 125) {
					addModbusReceiver = str;
				}
				if (lineNo == 127) {
					noOfDevicesLabelText = str;
				}
				if (lineNo == 129) {
					noOfSlavesLabelText = str;
				}
				if (lineNo == 131) {
					noOfEMTsLabelText = str;
				}
				if (lineNo == 133) {
					modbusPanelHeaderText = str;
				}
				if (lineNo == 135) {
					noResponseFromModbusRxText = str;
				}
				if (lineNo == 137) {
					sortingHelp = str;
				}
				if (lineNo == 139) {
					waitingForData = str;
				}
				if (lineNo == 141) {
					ViewNetworkExportCSVButtonText = str;
				}
				// Incremented after every line, including skipped even lines and blank lines.
				// Deleting a blank line from the file shifts every later translation onto the
				// wrong field.
				lineNo++;
			}
			in.close();
		} catch (IOException ex) {
			// The error is only logged and not rethrown. Fields assigned before the failure keep
			// their translated values, and the rest keep their earlier ones, so the UI can end up
			// mixing languages.
			logger.error(ex);
		}

	}
}
