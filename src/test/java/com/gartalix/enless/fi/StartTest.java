/*
 * Checks how the application starts, which language and mode it uses, how it lists serial ports
 * and how it closes. Each test starts its own instance through Harness. tearDown stops that
 * instance and puts back the English texts and the Yes/No options, because Language and GUI keep
 * them in static fields that the French start overwrites. closeAndExit turns the JVM exit into a
 * recorded status, so a test can go through the real close path and keep running.
 */
package com.gartalix.enless.fi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.After;
import org.junit.Test;

public class StartTest {

    @After
    public void tearDown() throws Exception {
        Harness.stop();
        new Language("english");
        GUI.options[0] = "Yes";
        GUI.options[1] = "No";
    }

    private static int panels() throws Exception {
        // Counts every child of the container that holds the first SensorType panel.
        return Harness.onEdt(() -> Harness.find(Login.gui.getContentPane(), SensorType.class, null).getParent().getComponentCount());
    }

    @Test
    public void startsInEnglishFrenchAndSigfox() throws Exception {
        GUI gui = Harness.start();
        assertEquals("Field Installation v3.2", gui.getTitle());
        // The default mode shows 11 panels, while the SIGFOX start below shows 1 and hides the
        // Modbus map button.
        assertEquals(11, panels());
        assertTrue(Harness.button(Language.viewNetworkButtonText).isVisible());
        assertFalse(GUI.startConfigButton.isEnabled());
        Harness.stop();

        // French texts come from language.txt by line position, the title keeps its own space.
        gui = Harness.start("french");
        assertEquals("Installation sur site v3.2", gui.getTitle());
        assertEquals("Connecter", Harness.button("Connecter").getText());
        assertEquals("Arrêter la configuration", Language.stopConfigButtonText);
        assertEquals("En attente de données", Language.waitingForData);
        assertEquals("Oui", GUI.options[0]);
        Harness.stop();

        gui = Harness.start("english", "SIGFOX");
        assertEquals(1, panels());
        assertFalse(Harness.onEdt(() -> Harness.find(Login.gui.getContentPane(), javax.swing.JButton.class, Language.modbusMapButtonText).isVisible()));
    }

    @Test
    public void listsSerialPortsThenRefresh() throws Exception {
        // The pair is created before the start, so /dev/ttyS91 is already in the list that fills
        // the combo box.
        Harness.PortPair port = new Harness.PortPair("/dev/ttyS91");
        try {
            Harness.start();
            java.util.List<String> items = Harness.onEdt(() -> {
                java.util.List<String> list = new java.util.ArrayList<>();
                for (int i = 0; i < GUI.commPortComboBox.getItemCount(); i++) {
                    list.add(GUI.commPortComboBox.getItemAt(i).toString());
                }
                return list;
            });
            assertTrue(items.contains("/dev/ttyS91"));
            // Refresh List is the last entry.
            assertEquals("Refresh List", items.get(items.size() - 1));
        } finally {
            // The pair is closed before the refresh, so the ports listed again no longer include
            // it.
            port.close();
        }
        // Choosing Refresh lists the ports again, and the closed pair is gone.
        Harness.onEdt(() -> {
            GUI.commPortComboBox.setSelectedItem("Refresh List");
            for (int i = 0; i < GUI.commPortComboBox.getItemCount(); i++) {
                assertFalse(GUI.commPortComboBox.getItemAt(i).equals("/dev/ttyS91"));
            }
            return null;
        });
    }

    /** Closes the window, answers Yes and waits for the exit, which a SecurityManager stops. */
    private static void closeAndExit(GUI gui) throws Exception {
        // A one-element array lets the anonymous class and the lambda record the status, and -1
        // means the exit was never reached.
        final int[] exitStatus = {-1};
        SecurityManager stopExit = new SecurityManager() {
            // Allowing every other permission keeps the application working while this manager is
            // installed.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                // Throwing here stops the exit, so the JVM and the test stay alive.
                throw new SecurityException("exit");
            }
        };
        System.setSecurityManager(stopExit);
        try {
            java.awt.EventQueue.invokeLater(() -> {
                try {
                    // The close handler runs on the event thread, and the SecurityException thrown
                    // from the blocked exit is caught here.
                    gui.dispatchEvent(new WindowEvent(gui, WindowEvent.WINDOW_CLOSING));
                } catch (SecurityException expected) {
                }
            });
            assertEquals(Language.confirmCloseApp, Harness.answer("Yes"));
            // Status 0 shows that the application asked for a normal exit after Yes.
            Harness.waitFor(() -> exitStatus[0] == 0, 5000);
        } finally {
            // Removed in finally so the exit blocker never outlives this call.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void clearsTheLogAndClosesAfterConfirming() throws Exception {
        GUI gui = Harness.start();
        GUI.logAndDisplayInfoStatus("line");
        Harness.click(Harness.button(Language.clearSystemLog));
        assertEquals("", Harness.log());

        closeAndExit(gui);
        // The data log was closed before exit, so further writes fail.
        GUI.dataLogging.pw.write("x");
        // PrintWriter hides write errors on a closed stream and reports them through checkError,
        // so true here shows the data log was closed.
        assertTrue(GUI.dataLogging.pw.checkError());
    }

    @Test
    public void closesWithoutADataLogFile() throws Exception {
        // A file where the datalogs folder should be: the data log cannot be created.
        File logs = new File("datalogs");
        File kept = new File("datalogs.kept");
        // Either there was no datalogs entry, or it has been moved aside to be restored later.
        assertTrue(!logs.exists() || logs.renameTo(kept));
        try {
            Files.write(logs.toPath(), new byte[0]);
            closeAndExit(Harness.start());
        } finally {
            logs.delete();
            // Puts the original folder back; when none was kept, the rename just returns false.
            kept.renameTo(logs);
        }
    }

    @Test
    public void staysDisconnectedWhenThePortCannotBeOpened() throws Exception {
        Harness.start();
        // No port pair exists under this name, so opening the port fails.
        Harness.connect("/dev/ttyS97");
        assertFalse(GUI.startConfigButton.isEnabled());
        assertEquals(Language.connectButtonText, Harness.button(Language.connectButtonText).getText());
        assertTrue(Harness.log().contains("Port not found"));
        assertFalse(Harness.log().contains(Language.serialPortConnectedLogText));
    }
}
