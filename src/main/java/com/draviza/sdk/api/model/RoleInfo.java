/*
 * Immutable holder for the paying role's four identifiers, filled by PayStore.getRoleInfo from
 * stored preferences, with empty strings for missing keys.
 */
package com.draviza.sdk.api.model;

/**
 * The game role that pays: its id and name, and its zone's.
 */
public class RoleInfo {
    private final String roleId;
    private final String roleName;
    private final String zoneId;
    private final String zoneName;

    /**
     * Stores the arguments as given; null is kept, not replaced.
     */
    public RoleInfo(String roleId, String roleName, String zoneId, String zoneName) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.zoneId = zoneId;
        this.zoneName = zoneName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }
}
