package com.dratefen.klibs;

public final class R {
    private R() {
    }
}
