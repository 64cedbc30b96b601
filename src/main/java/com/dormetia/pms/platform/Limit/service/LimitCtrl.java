/*
 * Decides whether the current user is granted a permission configuration and which data it covers.
 * The two-argument constructor loads the configuration's bean, consumer list and resource list
 * from LimitTemplateBean. The public checks run the consumer test first and the resource test
 * second. The resource test can also collect data values or SQL clauses into a list the caller
 * passes in.
 */
package com.dormetia.pms.platform.Limit.service;

import com.dormetia.pms.platform.Limit.bean.LimitBean;
import com.dormetia.pms.platform.Limit.bean.LimitConsumer;
import com.dormetia.pms.platform.Limit.bean.LimitTemplateBean;
import com.dormetia.pms.platform.Limit.bean.ResouceBean;
import com.dormetia.pms.platform.Limit.dao.LimitDao;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.tool.StringTool;

import java.util.ArrayList;
import java.util.List;

//权限控制中心

public class LimitCtrl{
	public LimitCtrl(){
		// The DAO is a static field, created by the first instance and reused by every later one.
		if (_dao == null){
			_dao = new LimitDao();
		}
	}
	public LimitCtrl(String h_LimitId, String[] h_Parameter){
		this();
		_LimitId = h_LimitId;
		if(h_Parameter != null && h_Parameter.length > 0)	{
			_Parameters = new ArrayList();
			for (int i=0; i<h_Parameter.length; i++){
				_Parameters.add(h_Parameter[i]);
			}
		}
		// If the id is not 36 characters, or the template or its bean is missing, the consumer and
		// resource lists stay null, and the checks below treat null lists as unrestricted.
		initInfo();
	}

	private static LimitDao _dao = null;
	private String  _LimitId = "";
	private List _Parameters = null;	//权限所需的参数列表
	private LimitBean _LimitBean = null;		//权限对象
	private List _ConsumerInfo = null;		//使用对象,返回的对象为LimitConsumer的列表
	private List _ResouceInfo = null;		//数据区域，返回的对象为ResouceBean的列表
	//返回指定权限配制的权限状态
	public boolean isInLimit(){
		boolean bResult = false;
		bResult = isInConsumer();
		if(bResult == false){
			return false;
		}
		bResult = isInResouce(null, null);
		if(bResult == false){
			return false;
		}		
		return true;
	}
	public List getLimitData(){
		boolean bResult = false;
		List data = new ArrayList();
		bResult = isInConsumer();
		if(bResult == false) return null;
		// With no resources configured, isInResouce adds "1" to the list, so a granted user with
		// no resource rules gets ["1"] rather than null.
		bResult = isInResouce(data, null);
		if(data.size() <= 0){
			return null;
		}
		return data;
	}
	public List getLimitSql(){
		if (_ResouceInfo == null || _ResouceInfo.size() == 0) return null;// 无数据资源
		// Null means no SQL filter applies: either no resources are defined or the first one
		// covers all data.
		if (((ResouceBean)_ResouceInfo.get(0)).getLevelType() == 0) return null; // 全部数据资源
		
		boolean bResult = false;
		List sql = new ArrayList();
		bResult = isInConsumer();
		if(bResult == false){
			// boolean 为 false 映射到 Sql 就是 where 1=2
			sql.add("(1=2)");
			return sql;		
		}
		bResult = isInResouce(null, sql);
		if(sql.size() <= 0){
			return null;
		}
		return sql;
	}
	private boolean initInfo(){ //初始化
		if(_LimitId.length() != 36) return false;

		LimitTemplateBean limitTemplateBean = LimitTemplateBean.getLimitTemplateBean(_LimitId);
		if(limitTemplateBean == null) return false;
		
		//设置各项信息
		_LimitBean = limitTemplateBean.getLimitBean();
		if(_LimitBean == null) return false;
	
		_ConsumerInfo = limitTemplateBean.getConsumerInfo();
		_ResouceInfo = limitTemplateBean.getResouceInfo();
		return true;
	}

	private boolean isInConsumer(){
		// An empty or missing consumer list admits every user.
		if(_ConsumerInfo == null) return true;
		if(_ConsumerInfo.size() <= 0) return true;
		User user = User.getCurrentUser();

		for(int i=0; i<_ConsumerInfo.size(); i++){
			boolean bSuccess = false;
			LimitConsumer bean = (LimitConsumer)_ConsumerInfo.get(i);
			int type = bean.getConsumerType();
			switch (type){
				case 0: //直接选择
					bSuccess = _dao.isInSelDef(user,bean.getParameters());
					break;
				case 1:
					bSuccess = _dao.isInRoles(user,bean.getParameters());
					break;
				case 2:
					bSuccess = _dao.isInDep(user,bean.getParameters());
					break;
				case 3: //人员
					bSuccess = isInUsers(user,bean.getParameters());
			}
			// Consumers are alternatives: the first entry that matches admits the user, and an
			// unknown type never matches.
			if(bSuccess) return true;
		}

		return false;
	}
	private boolean isInResouce(List h_data, List h_sql){
		if(_ResouceInfo == null || _ResouceInfo.size() == 0){ //设置数据区域
			if(h_data != null){
				h_data.add("1");
			}
			return true;
		}else{
			boolean bSuccess = false;
			// The loop does not stop at the first success, so every resource adds its data or SQL
			// before the combined result is returned.
			for(int i=0; i<_ResouceInfo.size(); i++){
				boolean bResult = false;

				ResouceBean bean = (ResouceBean)_ResouceInfo.get(i);
				int type = bean.getLevelType();			
				String parameters = bean.getParameters();
				// Resources with empty parameters are ignored and cannot grant access.
				if(parameters.length() <= 0) continue;
				
				switch(type){
					case 0: //全部数据
						bResult = true;
						if(h_data != null){h_data.add(parameters);}//不存入DataBase,输出结果
						break;
					case 1: //直接一个公式
						Object[] jsonPara = StringTool.strToArray(parameters);
						// The formula must parse into exactly two elements; only the second is
						// passed to the DAO, with the configured data source name.
						if(jsonPara == null || jsonPara.length != 2) break;

						bResult = _dao.isHasResouce(getDataSourceName(), jsonPara[1], h_data, h_sql);
						break;
					case 2: //人员仅自己的数据
						bResult = true;
						if(h_data != null){h_data.add(parameters);}//不存入DataBase,输出结果
						break;
					default:
				}
				if(bResult) bSuccess = true;
			}
			return bSuccess;
		}
	}
	//User格式：[[#,名称]]
	private boolean isInUsers(User h_user, String  h_parameters){
		Object[] jsonUsers = StringTool.strToArray(h_parameters);
		if(jsonUsers != null){
			String UserId = h_user.getId();
			Object[] oneUser = null;
			for(int i=0; i<jsonUsers.length; i++){
				oneUser = (Object[])jsonUsers[i];
				// The first element of each entry is compared with the user id; an unparsable
				// string or an absent user gives false.
				if(UserId.equals(oneUser[0])){ //判断是否在人员列表中,以ID为判断
					return true;
				}
			}				
		}	
		return false;
	}

	public String getDataSourceName(){
		if(_LimitBean!= null){
			return _LimitBean.getDataSourceName();
		}
		// An empty name is returned when no bean was loaded.
		return "";
	}
}
