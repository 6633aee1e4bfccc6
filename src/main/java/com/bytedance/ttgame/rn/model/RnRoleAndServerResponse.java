/*
 * Server, role and friend identifiers, all as plain strings.
 */
package com.bytedance.ttgame.rn.model;

public class RnRoleAndServerResponse {
    public String server_id;
    public String role_id;
    public String role_name;
    public String friend_role_id;
    public String friend_uid;
}
