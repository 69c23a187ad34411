package com.mirelin.medialibrary;

public final class R {
    private R() {
    }
}
