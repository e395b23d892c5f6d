/*
 * Callback contract that delivers one String result through ocrString.
 */
package com.dalvevex.protractor.minterface;

public interface OCRCallback {
    void ocrString(String result);
}
