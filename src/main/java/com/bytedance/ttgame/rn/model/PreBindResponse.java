/*
 * Response body that carries only a status code.
 */
package com.bytedance.ttgame.rn.model;

public class PreBindResponse {
    public int code;
}
