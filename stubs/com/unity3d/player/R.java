/*
 * Stand-in for the Unity engine library's R class: its ids are the app's own resources.
 */
package com.unity3d.player;

public final class R {

    public static final class style {
        public static final int PrivacyDialogTheme = com.obterex.dreamdetective.R.style.PrivacyDialogTheme;
    }
}
