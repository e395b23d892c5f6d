/*
 * Callback contract that hands an implementer a path string through ocrPath.
 */
package com.dalvevex.protractor.minterface;

public interface RealOcrCallback {
    void ocrPath(String path);
}
