/*
 * Covers installation in SIGFOX mode, where the application uses scSigfox instead of sc and
 * exchanges shorter frames. setUp loads sigfox.csv, connects and enters configuration mode, so
 * each test starts in the middle of a configuration session.
 */
package com.gartalix.enless.fi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SigfoxTest {

    static final String PORT = "/dev/ttyS93";
    Harness.PortPair port;

    @Before
    public void setUp() throws Exception {
        port = new Harness.PortPair(PORT);
        Harness.start("english", "SIGFOX");
        Harness.importCsv(Harness.resource("sigfox.csv"));
        Harness.connect(PORT);
        Harness.startConfiguration();
    }

    @After
    public void tearDown() throws Exception {
        Harness.stop();
        port.close();
    }

    @Test
    public void installsSigfoxEnergyMeter() throws Exception {
        assertTrue(Login.gui.scSigfox != null && Login.gui.sc == null);
        // Three request-and-answer steps follow, and the fourth request ends the install, which
        // also leaves configuration mode without any click.
        port.send("00 10 0D");
        port.expect("09 11 0D 02 02 05 03 E8 07 D0");
        port.send("00 12 0D");
        port.expect("07 01 0D 01 0A 41 9C 05");
        port.send("00 12 0D");
        port.expect("07 02 0D 02 AB 2C 01 02");
        port.send("00 12 0D 00 00 00 00 01");
        Harness.waitFor(() -> !GUI.configMode, 5000);
        assertTrue(SerialJobsTest.lastConfigured("10000001").endsWith(" OK"));
        assertTrue(Harness.log().contains("INSTALL SUCCESS for SIGFOX Energy Meter Tx"));
        assertTrue(Harness.log().contains(Language.configStopped));
    }

    @Test
    public void reportsFailureFromTheResultByte() throws Exception {
        // A single frame whose last byte is 00 fails the install, logs the failure and stops
        // configuration.
        port.send("00 16 0D 00");
        Harness.waitFor(() -> !GUI.configMode, 5000);
        assertTrue(SerialJobsTest.lastConfigured("10000001").endsWith("FAIL"));
        assertTrue(Harness.log().contains(Language.installFailLogText));
        assertFalse(Harness.log().contains("INSTALL SUCCESS"));
    }
}
