package com.pellerex.zoobii.util;

/**
 * Same as com.pellerex.zoobii.utils.ToastUtil, under the package StreetActivity imports.
 */
public class ToastUtil extends com.pellerex.zoobii.utils.ToastUtil {
}
