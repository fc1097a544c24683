package com.wellaza.sdk.core.proguardkeep;

/**
 * Marker for classes whose names and members must survive obfuscation, because they are reached
 * by name (Unity, reflection, the manifest).
 */
public interface Proguard {
}
