package com.dalvevex.protractor.minterface;

/**
 * Receives an int value; the parameter is named title but is an int.
 */
public interface PosValueInterface {
    void setValue(int title);
}
