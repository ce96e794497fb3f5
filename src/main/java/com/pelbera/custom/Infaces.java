/*
 * Callback interface whose Num method receives a single int value.
 */
package com.pelbera.custom;

public interface Infaces {
    void Num(int num);
}
