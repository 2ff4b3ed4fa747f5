/*
 * Callback that receives one resolved address string.
 */
package com.pellerex.zoobii.weight;

/**
 * 逆地址解析回调接口
 */
public interface GeoCoderResult {
	public void addr(String result);
}
