package com.ixdeto.kit.prop;

/**
 * Stand-in for the maker's configuration kit, which no registry serves: reads System properties
 * (-Dapp.id, -Dwatchman.address and the like).
 */
public class PropConfig {

    public static String getAppId() {
        return System.getProperty("app.id");
    }

    public static String getProperties(String key) {
        return System.getProperty(key);
    }
}
