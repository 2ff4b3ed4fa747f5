package com.pellerex.zoobii.DataModel;

/**
 * 接口返回数据的基类
 */
public class FBBaseModel {
}
