package com.dratefen.core;

public final class R {
    private R() {
    }
}
