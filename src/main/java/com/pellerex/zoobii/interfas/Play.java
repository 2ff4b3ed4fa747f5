/*
 * Single callback method that receives an int position on completion.
 */
package com.pellerex.zoobii.interfas;

public interface Play {
    void complete(int position);
}
