/*
 * Mutable holder for a role id, a server id and a role name. It is the argument of
 * updateGameConfig and gameHomeDidLoadWithRoleId.
 */
package com.bytedance.ttgame.module.rn.api.model;

public class GmUploadInfo {
    /**
     * All three fields stay null until set.
     */
    private String roleid;
    private String serverId;
    private String rolename;

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }
}
