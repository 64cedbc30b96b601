/*
 * Loads the per-node limits on a flow's form variables by joining the limit table with the form
 * variable table on both variable and flow id. Each row becomes a FormVariableLimitBean in
 * result-set order. The flow id is quote-escaped and concatenated into the SQL.
 */
package com.dormetia.pms.platform.workflow.dao.sqlite;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.workflow.model.FormVariableLimitBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

public class FlowDao extends com.dormetia.pms.platform.workflow.dao.FlowDao {
    private static Logger daoLogger = Logger.getLogger(FlowDao.class);

    public List getFlowFormVariableLimit(String flowId) throws SQLException {
        List list = new ArrayList();
        // LIMIT is backtick-quoted because it is an SQL keyword.
        String sql = new StringBuilder()
                .append("SELECT A.VARID,B.FLOWFORMID,A.FLOWNODEID,A.`LIMIT`,B.VARPATH  FROM [S].JXD7_WF_FORMVARLIMIT A,[S].JXD7_WF_FORMVAR B WHERE A.VARID = B.VARID AND A.FLOWID=B.FLOWID AND A.FLOWID='")
                .append(escapeSql(flowId)).append("'").toString();
        try {
            RowSet rs = DbOper.executeQuery("defaultds", sql);
            while (rs.next()) {
                FormVariableLimitBean model = new FormVariableLimitBean();
                model.setId(rs.getInt("VARID"));
                model.setNodeId(rs.getInt("FLOWNODEID"));
                model.setFlowFormId(rs.getInt("FLOWFORMID"));
                model.setLimit(rs.getInt("LIMIT"));
                model.setPath(rs.getString("VARPATH"));
                list.add(model);
            }
        } catch (SQLException exp) {
            daoLogger.error(new StringBuilder().append("读取流程表单变量的权限错误,").append("错误的Sql语句为：\n")
                    .append(sql).append("\n FlowDao.getFlowFormVariableLimit")
                    .append("错误信息：").append(exp.getMessage()).toString());
            // Rethrown after logging, so callers see the failure rather than an empty list.
            throw exp;
        }
        return list;
    }

    /** Doubles single quotes so the value can sit inside a quoted SQL literal. */
    private static String escapeSql(String value) {
        // For example, ab'c becomes ab''c. A null stays null, which StringBuilder.append then
        // writes as the text null.
        return value == null ? null : value.replace("'", "''");
    }

}
