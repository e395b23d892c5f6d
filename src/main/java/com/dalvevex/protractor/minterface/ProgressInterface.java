/*
 * Callback contract that receives a single int progress value through setValue.
 */
package com.dalvevex.protractor.minterface;

public interface ProgressInterface {
    void setValue(int progress);
}
