package com.gartalix.enless.fi;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import com.google.common.io.BaseEncoding;

import jssc.SerialPort;

/**
 * Starts the program as Login does, finds its buttons, answers its dialogs, and holds the device
 * end of a socat pty pair for the serial jobs.
 */
public class Harness {

    static GUI start(String... args) throws Exception {
        Login.gui = null;
        Login.main(args);
        waitFor(() -> Login.gui != null && Login.gui.isShowing(), 10000);
        return Login.gui;
    }

    static void stop() throws Exception {
        if (SerialComms.serialPortWriteTimer != null) {
            SerialComms.serialPortWriteTimer.stop();
        }
        onEdt(() -> {
            if (Login.gui != null && Login.gui.sc != null) {
                Login.gui.sc.closeConnection();
            }
            if (Login.gui != null && Login.gui.scSigfox != null) {
                Login.gui.scSigfox.closeConnection();
            }
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
            ViewModbusMapGUI.windowOpen = false;
            GUI.configMode = false;
            return null;
        });
    }

    static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception ex) {
                failure.set(ex);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static void waitFor(Check check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!check.ok()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** Clicks later on the Swing thread, for buttons whose handlers open modal dialogs. */
    static void clickLater(final AbstractButton button) {
        EventQueue.invokeLater(button::doClick);
    }

    static void click(AbstractButton button) throws Exception {
        onEdt(() -> {
            button.doClick();
            return null;
        });
    }

    /** The first showing button, in any window, whose text contains the given text. */
    static AbstractButton button(String text) throws Exception {
        return onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing()) {
                    AbstractButton b = find(w, AbstractButton.class, text);
                    if (b != null) {
                        return b;
                    }
                }
            }
            throw new AssertionError("no button " + text);
        });
    }

    static <T extends Component> T find(Container root, Class<T> type, String text) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && (text == null || (c instanceof AbstractButton && ((AbstractButton) c).getText() != null && ((AbstractButton) c).getText().contains(text)))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static int dialogs() {
        int count = 0;
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                count++;
            }
        }
        return count;
    }

    /** Waits for a showing dialog that holds a component of this type. */
    static JDialog dialog(final Class<? extends Component> content) throws Exception {
        AtomicReference<JDialog> dialog = new AtomicReference<>();
        waitFor(() -> onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && find(((JDialog) w).getContentPane(), content, null) != null) {
                    dialog.set((JDialog) w);
                    return true;
                }
            }
            return false;
        }), 10000);
        return dialog.get();
    }

    /** Waits for a modal dialog, clicks its button with this text and returns the dialog's message. */
    static String answer(final String buttonText) throws Exception {
        final JDialog d = dialog(JOptionPane.class);
        return onEdt(() -> {
            JOptionPane pane = find(d.getContentPane(), JOptionPane.class, null);
            String message = pane == null ? "" : String.valueOf(pane.getMessage());
            find(d.getContentPane(), AbstractButton.class, buttonText).doClick();
            return message;
        });
    }

    /** Waits for a file chooser dialog and picks the file. */
    static void choose(final File file) throws Exception {
        final JDialog d = dialog(JFileChooser.class);
        final JFileChooser chooser = onEdt(() -> find(d.getContentPane(), JFileChooser.class, null));
        // Later, since approving may open the overwrite question.
        EventQueue.invokeLater(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        waitFor(() -> !d.isShowing() || onEdt(() -> dialogs() > 1), 5000);
    }

    static String log() throws Exception {
        return onEdt(() -> GUI.systemLogTextArea.getText());
    }

    static File resource(String name) {
        return new File("src/test/resources/" + name);
    }

    /** Imports a CSV through the Import CSV button and its file chooser. */
    static void importCsv(File csv) throws Exception {
        clickLater(button(Language.importCSVButtonText));
        choose(csv);
        waitFor(() -> onEdt(() -> !GUI.csvArrayList.isEmpty()), 5000);
    }

    /** Selects the port in the combo box and presses Connect. */
    static void connect(String port) throws Exception {
        onEdt(() -> {
            GUI.commPortComboBox.addItem(port);
            GUI.commPortComboBox.setSelectedItem(port);
            return null;
        });
        click(button(Language.connectButtonText));
    }

    static void startConfiguration() throws Exception {
        clickLater(button(Language.startConfigButtonText));
        answer(GUI.options[0].toString());
        waitFor(() -> GUI.configMode, 5000);
    }

    /**
     * A socat pty pair: the program's end linked at programEnd, the device end held here.
     */
    static class PortPair {
        final String programEnd;
        final Process socat;
        final SerialPort device;
        final StringBuilder received = new StringBuilder();

        final String deviceEnd;

        PortPair(String programEnd) throws Exception {
            this(programEnd, true);
        }

        /** Leaves the device end closed when the test puts its own device there. */
        PortPair(String programEnd, boolean openDevice) throws Exception {
            this.programEnd = programEnd;
            deviceEnd = programEnd.replace("/dev/", "/tmp/device-");
            new File(programEnd).delete();
            new File(deviceEnd).delete();
            socat = new ProcessBuilder("socat", "pty,rawer,link=" + programEnd, "pty,rawer,link=" + deviceEnd).start();
            waitFor(() -> new File(programEnd).exists() && new File(deviceEnd).exists(), 5000);
            device = new SerialPort(deviceEnd);
            if (openDevice) {
                device.openPort();
                device.setParams(19200, 8, 1, 0);
            }
        }

        /** Writes one frame given as hex, then leaves the program time to read it alone. */
        void send(String hex) throws Exception {
            device.writeBytes(BaseEncoding.base16().decode(hex.replace(" ", "")));
            Thread.sleep(300);
        }

        /** Everything the program has sent so far, as upper-case hex without spaces. */
        String read() throws Exception {
            String hex = device.readHexString("");
            if (hex != null) {
                received.append(hex);
            }
            return received.toString();
        }

        /** Waits until the program has sent this frame (hex, spaces ignored) and forgets what came before it. */
        void expect(String hex) throws Exception {
            final String frame = hex.replace(" ", "");
            waitFor(() -> read().contains(frame), 10000);
            received.delete(0, received.indexOf(frame) + frame.length());
        }

        void forget() throws Exception {
            read();
            received.setLength(0);
        }

        void close() throws Exception {
            if (device.isOpened()) {
                device.closePort();
            }
            socat.destroy();
            socat.waitFor();
        }
    }

    /** A radio frame from a transmitter: ID low byte first, message ID, device type, then its data. */
    static String frame(String idLowByteFirst, String messageId, String deviceType, String data) {
        return "68 17 44 AE 0C " + idLowByteFirst + " 01 07 00 00 00 00 00 00 00 00 00 " + messageId + " " + deviceType + " " + data + " B4 16";
    }

    static List<String> column(javax.swing.table.TableModel model, int column) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < model.getRowCount(); i++) {
            values.add(String.valueOf(model.getValueAt(i, column)));
        }
        return values;
    }
}
