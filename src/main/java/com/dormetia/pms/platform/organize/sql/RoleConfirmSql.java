/*
 * Builds SQL for a table of user-role changes that wait for confirmation. Both insert builders
 * return one INSERT per changed pairing, added pairings first and removed ones after. Each row
 * starts with CONFIRMSTATUS 'confirming'. getUserRoleAddSql fixes the user and takes roles from
 * the lists, while getRoleUserAddSql fixes the role and takes users. getUpdateStatus later records
 * the outcome and end time for one row, found by its SHEETID.
 */
package com.dormetia.pms.platform.organize.sql;

import com.dormetia.pms.platform.base.MaxID;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.Guid;

import java.util.ArrayList;
import java.util.List;

public class RoleConfirmSql {

    public RoleConfirmSql() {
    }

    /**
     * 用户角色表维护后，向待确认表插入数据的sql集合
     * @param userID String
     * @param listAdd List
     * @param listDelete List
     * @return List
     */
    public List<String> getUserRoleAddSql(String userID, List<String> listAdd, List<String> listDelete){
        StringBuffer temp = new StringBuffer();
        List<String> list = new ArrayList<String>();
        // Read once before the loops. If it returns 10 and listAdd has three roles, the add rows
        // get SHOWORDER 10, 11 and 12.
        int showorder = MaxID.getMaxID("JXD7_XT_USERROLECONFIM", "SHOWORDER");
        // All rows built in one call share the same BEGINTIME.
        String begintime = DateTool.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        for (int i = 0; i < listAdd.size(); i++) {
            // Each row gets a fresh Guid as SHEETID, DATATYPE 0, DATASTATUSID 1, the user id, one
            // role id and OPERATETYPE 'add'.
            temp.append("INSERT INTO [S].JXD7_XT_USERROLECONFIM(SHEETID,SHOWORDER,DATATYPE,DATASTATUSID,USERID,ROLEID,")
                .append(" CONFIRMSTATUS,BEGINTIME,OPERATETYPE) VALUES (")
                .append("'").append(Guid.create()).append("',").append(showorder + i)
                .append(",").append(0).append(",").append(1).append(",'")
                .append(userID).append("'").append(",'")
                .append(listAdd.get(i)).append("'").append(",'")
                .append("confirming").append("'").append(",'")
                .append(begintime).append("'")
                .append(",'").append("add").append("'").append(")");
            list.add(temp.toString());
            // Clears the buffer so the next statement does not start with the text of this one.
            temp.setLength(0);
        }
        // Removals are only recorded as rows with OPERATETYPE 'delete'; no user-role row is
        // deleted here.
        for (int i = 0; i < listDelete.size(); i++) {
            temp.append("INSERT INTO [S].JXD7_XT_USERROLECONFIM(SHEETID,SHOWORDER,DATATYPE,DATASTATUSID,USERID,ROLEID,")
                .append(" CONFIRMSTATUS,BEGINTIME,OPERATETYPE) VALUES (")
                .append("'").append(Guid.create()).append("',").append(showorder + i)
                .append(",").append(0).append(",").append(1).append(",'")
                .append(userID).append("'").append(",'")
                .append(listDelete.get(i)).append("'").append(",'")
                .append("confirming").append("'").append(",'")
                .append(begintime).append("'")
                .append(",'").append("delete").append("'").append(")");
            list.add(temp.toString());
            temp.setLength(0);
        }
        // Empty add and delete lists give an empty list.
        return list;
    }

    /**
     * 角色用户表维护后，向待确认表插入数据的sql集合
     * @param roleID String
     * @param listAdd List
     * @param listDelete List
     * @return List
     */
    public List<String> getRoleUserAddSql(String roleID, List<String> listAdd, List<String> listDelete){
        StringBuffer temp = new StringBuffer();
        List<String> list = new ArrayList<String>();
        int showorder = MaxID.getMaxID("JXD7_XT_USERROLECONFIM", "SHOWORDER");
        String begintime = DateTool.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        // Here each list item is written to USERID and roleID to ROLEID, the reverse of
        // getUserRoleAddSql.
        for (int i = 0; i < listAdd.size(); i++) {
            temp.append("INSERT INTO [S].JXD7_XT_USERROLECONFIM(SHEETID,SHOWORDER,DATATYPE,DATASTATUSID,USERID,ROLEID,")
                .append(" CONFIRMSTATUS,BEGINTIME,OPERATETYPE) VALUES (")
                .append("'").append(Guid.create()).append("',").append(showorder + i)
                .append(",").append(0).append(",").append(1).append(",'")
                .append(listAdd.get(i)).append("'").append(",'")
                .append(roleID).append("'").append(",'")
                .append("confirming").append("'").append(",'")
                .append(begintime).append("'")
                .append(",'").append("add").append("'").append(")");
            list.add(temp.toString());
            temp.setLength(0);
        }
        for (int i = 0; i < listDelete.size(); i++) {
            temp.append("INSERT INTO [S].JXD7_XT_USERROLECONFIM(SHEETID,SHOWORDER,DATATYPE,DATASTATUSID,USERID,ROLEID,")
                .append(" CONFIRMSTATUS,BEGINTIME,OPERATETYPE) VALUES (")
                .append("'").append(Guid.create()).append("',").append(showorder + i)
                .append(",").append(0).append(",").append(1).append(",'")
                .append(listDelete.get(i)).append("'").append(",'")
                .append(roleID).append("'").append(",'")
                .append("confirming").append("'").append(",'")
                .append(begintime).append("'")
                .append(",'").append("delete").append("'").append(")");
            list.add(temp.toString());
            // Clears the buffer before the next delete statement is built.
            temp.setLength(0);
        }
        return list;
    }

    /**
     * 用户确认操作后，修改待确认表状态sql
     * @param status String
     * @param sheetid String
     * @return String
     */
    public String getUpdateStatus(String status, String sheetid){
        // ENDTIME records when the status was set; the row is found by SHEETID alone.
        String endtime = DateTool.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        return "UPDATE [S].JXD7_XT_USERROLECONFIM SET CONFIRMSTATUS = '" + status + "',ENDTIME = '" + endtime + "' WHERE SHEETID = '" + sheetid + "'";
    }
}
