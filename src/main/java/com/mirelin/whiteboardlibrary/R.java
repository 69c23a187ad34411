package com.mirelin.whiteboardlibrary;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    private R() {}
}
