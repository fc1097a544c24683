/*
 * Ad network choices, each pairing the package segment getHelper resolves with a capitalised name.
 */
package com.obterex.sdk.advertising;

public enum ADType {
    TOPON("topon","Topon");

    public String type;
    public String typePath;

    ADType(String typePath, String type) {
        this.type = type;
        this.typePath = typePath;
    }
}
