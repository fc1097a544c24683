/*
 * Stand-in for AndroidAutoSize's AutoSizeConfig (the screen-adaptation library's settings; no registry
 * serves the library): the one config, holding the ExternalAdaptManager where activities of other
 * libraries are kept out of adaptation.
 */
package me.jessyan.autosize;

import me.jessyan.autosize.external.ExternalAdaptManager;

public final class AutoSizeConfig {

    private static final AutoSizeConfig instance = new AutoSizeConfig();

    private final ExternalAdaptManager externalAdaptManager = new ExternalAdaptManager();

    private AutoSizeConfig() {
    }

    public static AutoSizeConfig getInstance() {
        return instance;
    }

    public ExternalAdaptManager getExternalAdaptManager() {
        return externalAdaptManager;
    }
}
