package com.dormetia.pms.platform.message;

import com.dormetia.pms.platform.message.dao.MessageDao;

/**
 * 消息操作入口
 */
public class Message {
    
    /**
     * 新建定向消息
     * @param user 消息接收者的用户编号
     * @param contents 消息内容
     * @param url 当接收者点击消息时需要执行的URL地址。
     * @param operationid 操作ID。
     * @return 创建成功标识
     */
    public static boolean saveUserMessage(String user,String contents,String url,String operationid){
        MessageDao dao = new MessageDao();
        return dao.saveUserMessage(user,contents,url,operationid);
    }
    
    /**
     * 新建定向消息
     * @param user 消息接收者的用户编号
     * @param contents 消息内容
     * @param url 当接收者点击消息时需要执行的URL地址。
     * @param operationid 操作ID。
     * @return 创建成功标识
     */
    public static boolean saveUserMessage(String[] user,String contents,String url,String operationid){
        MessageDao dao = new MessageDao();
        return dao.saveUserMessage(user,contents,url,operationid);
    }
    
    /**
     * 新建角色定制消息
     * @param roleid 消息接收角色编号
     * @param contents 消息内容
     * @param url 当接收者点击消息时需要执行的URL地址。
     * @param operationid 操作ID。
     * @return 创建成功标识
     */
    public static boolean saveRoleMessage(String roleid,String contents,String url,String operationid){
        MessageDao dao = new MessageDao();
        return dao.saveRoleMessage(roleid,contents,url,operationid);
    }
    
    /**
     * 新建角色定制消息
     * @param roleid 消息接收角色数组
     * @param contents 消息内容
     * @param url 当接收者点击消息时需要执行的URL地址。
     * @param operationid 操作ID。
     * @return 创建成功标识
     */
    public boolean saveRoleMessage(String[] roleid,String contents,String url,String operationid){
        MessageDao dao = new MessageDao();
        return dao.saveRoleMessage(roleid,contents,url,operationid);
    }
    
    /**
     * 新建组织定制消息
     * @param organiseid 消息接收组织编号
     * @param contents 消息内容
     * @param url 当接收者点击消息时需要执行的URL地址。
     * @param operationid 操作ID。
     * @return 创建成功标识
     */
    public static boolean saveOeganMessage(String organiseid,String contents,String url,String operationid){
        MessageDao dao = new MessageDao();
        return dao.saveOrganMessage(organiseid,contents,url,operationid);
    }
    
    /**
     * 新建组织定制消息
     * @param organiseid 消息接收组织数组
     * @param contents 消息内容
     * @param url 当接收者点击消息时需要执行的URL地址。
     * @param operationid 操作ID。
     * @return 创建成功标识
     */
    public boolean saveOeganMessage(String[] organiseid,String contents,String url,String operationid){
        MessageDao dao = new MessageDao();
        return dao.saveOrganMessage(organiseid,contents,url,operationid);
    }

    /**
     * 根据接收者删除消息
     * @param userid 消息接收者用户编号
     * @return 删除成功标识
     */
    public static boolean delMessageByUReceiver(String userid){
        MessageDao dao = new MessageDao();
        return dao.delMessageByUReceiver(userid);
    }
    
    /**
     * 根据接收者删除消息
     * @param userid 消息接收者用户编号
     * @return 删除成功标识
     */
    public static boolean delMessageByUReceiver(String[] userid){
        MessageDao dao = new MessageDao();
        return dao.delMessageByUReceiver(userid);
    }
    
    /**
     * 根据接收者删除消息
     * @param roleid 消息接收者角色编号
     * @return 删除成功标识
     */
    public static boolean delMessageByRReceiver(String roleid){
        MessageDao dao = new MessageDao();
        return dao.delMessageByRReceiver(roleid);
    }
    
    /**
     * 根据接收者删除消息
     * @param roleid 消息接收者角色编号
     * @return 删除成功标识
     */
    public static boolean delMessageByRReceiver(String[] roleid){
        MessageDao dao = new MessageDao();
        return dao.delMessageByRReceiver(roleid);
    }
    
    /**
     * 根据接收者删除消息
     * @param organiseid 消息接收者部门编号
     * @return 删除成功标识
     */
    public static boolean delMessageByOReceiver(String organiseid){
        MessageDao dao = new MessageDao();
        return dao.delMessageByOReceiver(organiseid);
    }
    
    /**
     * 根据接收者删除消息
     * @param organiseid 消息接收者部门编号
     * @return 删除成功标识
     */
    public static boolean delMessageByOReceiver(String[] organiseid){
        MessageDao dao = new MessageDao();
        return dao.delMessageByOReceiver(organiseid);
    }
    
    /**
     * 根据消息的ID删除消息
     * @param id 消息编号
     * @return 删除成功标识
     */
    public static boolean delMessageById(String id){
        MessageDao dao = new MessageDao();
        return dao.delMessageById(id);
    }
    
    /**
     * 根据消息的ID删除消息
     * @param id 消息编号
     * @return 删除成功标识
     */
    public static boolean delMessageById(String[] id){
        MessageDao dao = new MessageDao();
        return dao.delMessageById(id);
    }
    
    /**
     * 根据操作ID删除消息
     * @param operationid 操作ID
     * @return 删除成功标识
     */
    public static boolean delMessageByOperatID(String operationid){
        MessageDao dao = new MessageDao();
        return dao.delMessageByOperatID(operationid);
    }
    
    /**
     * 根据操作ID删除消息
     * @param operationid 操作ID
     * @return 删除成功标识
     */
    public static boolean delMessageByOperatID(String[] operationid){
        MessageDao dao = new MessageDao();
        return dao.delMessageByOperatID(operationid);
    }
    
    /**
     * 根据条件删除消息
     * @param wh 筛选的条件
     * @return 删除成功标识
     */
    public static boolean delMessage(String wh){
        MessageDao dao = new MessageDao();
        return dao.delMessage(wh);
    }
    
}
