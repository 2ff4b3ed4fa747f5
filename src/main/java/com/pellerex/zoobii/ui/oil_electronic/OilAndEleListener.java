/*
 * Callback through which the popup hands back its trimmed input text.
 */
package com.pellerex.zoobii.ui.oil_electronic;


public interface OilAndEleListener {
    public void onDissmissPopup(String targetString);
}
