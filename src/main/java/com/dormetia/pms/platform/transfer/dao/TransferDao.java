/*
 * Declares the transfer data access: a flow query driven by a filter string, plus replace and copy
 * operations for role, group and flow entries. Each operation takes wUserId and sUserId and
 * reports its outcome as a boolean.
 */
package com.dormetia.pms.platform.transfer.dao;

import java.util.List;
import java.util.Map;

public interface TransferDao {
    List<Map<String, Object>> selectFlow(String filter);

    /**
     * The role variants take roleIds as one String, while the group and flow variants take an
     * Object array and the flow ones also a user name.
     */
    boolean replaceQX_role(String wUserId, String sUserId, String roleIds);

    boolean replaceQX_group(String wUserId, String sUserId, Object[] roleIds);

    boolean replaceQX_flow(String wUserId, String sUserId, Object[] roleIds, String sUserName);

    boolean copyQX_role(String wUserId, String sUserId, String roleIds);

    boolean copyQX_group(String wUserId, String sUserId, Object[] roleIds);

    boolean copyQX_flow(String wUserId, String sUserId, Object[] roleIds, String sUserName);
}
