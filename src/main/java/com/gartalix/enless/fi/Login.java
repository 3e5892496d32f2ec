package com.gartalix.enless.fi;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Starts the program: java -jar fi.jar [english|french] [WMBUS|SIGFOX] [configure-module]
 */
public class Login {

    static final Logger logger = LogManager.getLogger(Login.class.getName());

    public static GUI gui;
    public static String productType = "WMBUS";
    public static boolean brandedEnlessVersion = true;

    public static void main(String[] args) {
        final String language = args.length > 0 ? args[0] : "english";
        productType = args.length > 1 ? args[1] : "WMBUS";
        // The radio module dialogue in SerialComms runs on the next connect when this is given.
        SerialComms.configureRCModule = args.length > 2 && args[2].equals("configure-module");
        logger.debug("language: " + language + " productType: " + productType);

        // Language fills the static texts that every window reads, so it comes first.
        new Language(language);
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                gui = new GUI(language, productType);
                gui.setVisible(true);
            }
        });
    }
}
