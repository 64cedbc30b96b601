/*
 * Static pass-throughs for writing department-type, department and user data: each method creates
 * a new OrganTypeCtrl, OrganCtrl or UserCtrl and returns that controller's result unchanged.
 * Nothing is cached or checked here, so null arrays, empty arrays and duplicate ids reach the
 * controllers as given.
 */
package com.dormetia.pms.platform.organ;

import com.dormetia.pms.platform.organ.service.OrganCtrl;
import com.dormetia.pms.platform.organ.service.OrganTypeCtrl;
import com.dormetia.pms.platform.organ.service.UserCtrl;

import java.util.List;

/**
 * Holds no state, so calls can be made in any order.
 */
public class OrganClient {

	//判断某个id是否存在OrganTypeBean对象
	public static boolean isReSetOrganTypeId(String sheetId,int typeId){
		OrganTypeCtrl organTypeCtrl=new OrganTypeCtrl();
		// Returns the controller's answer for this sheet id and type id pair.
		return organTypeCtrl.isReSetOrganTypeId(sheetId,typeId);
	}
	//保存新加入的子类
	public static boolean saveChildOrganType(String typeId,String[] cTypeId){
		OrganTypeCtrl organTypeCtrl=new OrganTypeCtrl();
		return organTypeCtrl.saveChildOrganType(typeId,cTypeId);
	}
	//删除，返回删除了多少条数据
	public static int deleteOrganType(String[] arrSheetId){
		OrganTypeCtrl organTypeCtrl=new OrganTypeCtrl();
		// The count comes from OrganTypeCtrl; this layer does not compare it with the array
		// length.
		return organTypeCtrl.deleteOrganType(arrSheetId);
	}
	public static List getOrganParaValue(String organId,String organTypeId){
		OrganCtrl organCtrl=new OrganCtrl();
		return organCtrl.getOrganParaValue(organId,organTypeId);
	}
	public static boolean saveOrganInfo(String organId,String[] baseData,
		String[] paraData,String[] limiData){
		OrganCtrl organCtrl=new OrganCtrl();
		// baseData, paraData and limiData are handed on in the order they arrive.
		return organCtrl.saveOrganInfo(organId,baseData,paraData,limiData);
	}
	public static int deleteOrgan(String[] arrOrganId){
		OrganCtrl organCtrl=new OrganCtrl();
		return organCtrl.deleteOrgan(arrOrganId);
	}
	public static int moveOrgan(String[] organId,String orgOrganId,String orgOrganType){
		OrganCtrl organCtrl=new OrganCtrl();
		// orgOrganId and orgOrganType go to OrganCtrl along with the ids to move.
		return organCtrl.moveOrgan(organId,orgOrganId,orgOrganType);
	}
	//得到用户特定参数
	public static List getUserParaValue(String userId){
		UserCtrl userCtrl=new UserCtrl();
		return userCtrl.getUserParaValue(userId);
	}
	//根据baseData，paraData,limiData 进行保存或更改操作，
	//返回操作成功或失败的boolean类型
	public static boolean saveUserInfo(String userId,String[] baseData,
		String[] paraData,String[] limiData){
		 UserCtrl userCtrl=new UserCtrl();
		return userCtrl.saveUserInfo(userId,baseData,paraData,limiData);
	}
	//删除指定用户，返回删除了多少条数据
	public static int deleteUser(String[] arrUserId){
		UserCtrl userCtrl=new UserCtrl();
		return userCtrl.deleteUser(arrUserId);
	}
	//移动用户到指定部门中
	public static int moveUser(String[] arrUserId,String orgOrganId){
		UserCtrl userCtrl=new UserCtrl();
		return userCtrl.moveUser(arrUserId,orgOrganId);
	}
	//根据Id初始化一个或者多个用户的密码
	public static boolean initUserPassWord(String[] arrUserId){
		UserCtrl userCtrl=new UserCtrl();
		// One controller call takes the whole array and returns a single boolean.
		return userCtrl.initUserPassWord(arrUserId);
	}
	//判断给定的userCode是否在数据库表里存在
	public static boolean isReSetUserCode(String userId,String userCode){
		UserCtrl userCtrl=new UserCtrl();
		return userCtrl.isReSetUserCode(userId, userCode);
	}
}
