/*
 * Two-way callback: a parsed FBBaseModel on success, or failure text.
 */
package com.pellerex.zoobii.interfas;

import com.pellerex.zoobii.DataModel.FBBaseModel;

public interface FBRequestListener {
    void onSuccessedResponse(FBBaseModel fbBaseModel);


    void onFailResponse(String stateMsg);
}
