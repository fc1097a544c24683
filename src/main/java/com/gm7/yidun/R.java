package com.gm7.yidun;

public final class R {

    private R() {
    }
}
