/*
 * Result shape returned to RN: a status code, a message and a payload.
 */
package com.bytedance.react.framework.model;

/**
 * RN接口返回结构
 */
public class RNResponse {
    public int code;
    public String msg;
    public Object data;
}
