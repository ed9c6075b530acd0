/*
 * Holds two property sets, one for messages and one for app settings, each built once at class
 * initialisation by passing its resource path to the parent's setProperties. getInstance picks one
 * by a key constant.
 */
package com.ks.util;

import org.apache.log4j.Logger;

public class KsProperties extends KsAbstractProperties {
    private final Logger log = Logger.getLogger(KsProperties.class); // ロガーオブジェクトを取得

    private static final String MSG_PROPERTIES_FILE = "/messageResources.properties";

    public static final String APP_PROPERTIES_FILE = "/app.properties";

    /**
     * A load failure is logged and rethrown as RuntimeException; during static initialisation that
     * makes the class fail to initialise.
     */
    private static final KsProperties instanceMsg = new KsProperties(MSG_PROPERTIES_FILE);

    private static final KsProperties instanceApp = new KsProperties(APP_PROPERTIES_FILE);

    private KsProperties() {
    }

    private KsProperties(String propertiesFile) {
        try {
            super.setProperties(propertiesFile);
        } catch (Exception ex) {
            log.error(ex.toString(), ex);
            throw new RuntimeException(ex);
        }
    }

    /** appPropertiesの区分キー。 */
    public static final String APP_PROPERTIES = "APP_PROPERTIES";

    /** msgPropertiesの区分キー。 */
    public static final String MSG_PROPERTIES = "MSG_PROPERTIES";

    /**
     * APP_PROPERTIES returns the app set; any other key, unknown ones included, returns the
     * message set. A null key throws NullPointerException.
     */
    public static KsProperties getInstance(String fileKbn) {
        if (fileKbn.equals(APP_PROPERTIES)) {
            // APPプロパティーはすでに読み込んだ場合
            if (instanceApp != null) {
                return instanceApp;
            }

            // 未読み込みの時、プロパティーを読み込む
            String propertiesFile = APP_PROPERTIES_FILE;
            return new KsProperties(propertiesFile);
        } else {
            // メッセージプロパティーはすでに読み込んだ場合
            if (instanceMsg != null) {
                return instanceMsg;
            }

            // 未読み込みの時、プロパティーを読み込む
            String propertiesFile = MSG_PROPERTIES_FILE;

            return new KsProperties(propertiesFile);
        }
    }

}
