package com.dalvevex.protractor.minterface;

/**
 * Receives an int value.
 */
public interface PosValueInterface {
    void setValue(int value);
}
