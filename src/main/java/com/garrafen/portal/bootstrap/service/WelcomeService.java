/*
 * Reads pending items from jxd7_xt_waitdo for one receiver: getTopWaitDo asks a factory for the
 * GetSqlDao tied to the defaultds data source, runs its dialect-specific text and maps each row to
 * a WaitDoEntity, while getWaitDoCount builds its own count query with the same three
 * receiver-type conditions. Both catch failures, print the stack trace and return what was
 * gathered so far.
 */
package com.garrafen.portal.bootstrap.service;

import com.garrafen.portal.bootstrap.dao.GetSqlDao;
import com.garrafen.portal.bootstrap.entity.WaitDoEntity;
import com.dormetia.hussar.core.base72.Factory;
import com.dormetia.pms.platform.data.DbOper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.RowSet;

public class WelcomeService {
	/**
	 * 获取最新的若干条待办
	 * @param receiverId
	 * @param topNumber
	 * @return
	 */
	public static List<WaitDoEntity> getTopWaitDo(String receiverId, int topNumber){
		List<WaitDoEntity> list = new ArrayList<WaitDoEntity>();
		try {
			// Which implementation comes back is decided by the factory's setup for defaultds, not
			// by this class.
			GetSqlDao getSqlDao = (GetSqlDao)Factory.getDao("defaultds", GetSqlDao.class);
			String sql = getSqlDao.getSql(receiverId, topNumber);
			RowSet rs = DbOper.executeQuery(sql);
			while(rs.next()){
				WaitDoEntity po = new WaitDoEntity();
				String id = rs.getString("WAITDOID");
				String name = rs.getString("OPERNAME");
				String businessId = rs.getString("OPERID");
				String url = rs.getString("OPERURL");
				String senderId = rs.getString("SENDER");
				String receiverType = rs.getString("RECEIVERTYPE");
				String receiver = rs.getString("RECEIVER");
				// SENDTIME is read as a string, so createDate keeps the text form the driver
				// returns.
				String createDate = rs.getString("SENDTIME");
				String content = rs.getString("OPERCONTENT");
				po.setId(id);
				po.setName(name);
				po.setBusinessId(businessId);
				po.setUrl(url);
				po.setSenderId(senderId);
				po.setReceiverType(receiverType);
				po.setReceiver(receiver);
				po.setContent(content);
				po.setCreateDate(createDate);
				list.add(po);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取待办条数
	 * @param receiverId
	 * @return
	 */
	public static int getWaitDoCount(String receiverId){
		// 转义单引号，防止SQL注入
		String safeId = receiverId == null ? null : receiverId.replace("'", "''");
		StringBuffer sql = new StringBuffer();
		sql.append("select count(1) as sl from jxd7_xt_waitdo where ");
		sql.append(" ((RECEIVERTYPE = 0 AND RECEIVER = '").append(safeId).append("')")
				.append("OR (RECEIVERTYPE = 2 AND EXISTS (SELECT 1 FROM JXD7_XT_USER U, JXD7_XT_ORGANISE O1 WHERE U.DEPTID = O1.ORGANISEID AND U.USERID = '")
				.append(safeId).append("' AND O1.ORGANISEID = RECEIVER))").append(
						"OR (RECEIVERTYPE = 1 AND EXISTS (SELECT 1 FROM JXD7_XT_USERROLE R WHERE R.ROLEID = RECEIVER AND R.USERID = '")
				.append(safeId).append("'))) ");
		int count = 0;
		try {
			RowSet rs = DbOper.executeQuery(sql.toString());
			// count(1) without grouping yields one row; count stays 0 if the query fails with
			// SQLException.
			if(rs.next()){
				count = rs.getInt("sl");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}
}
