/*
 * Writes and deletes message records for users; role and organisation receivers are first expanded
 * to their users. Single-ID methods wrap the argument in a one-element array and delegate to the
 * array form. The role and department forms look up users through User and pass the user keys on
 * to the user-level methods. SQL text comes from a MessageSql helper for the "defaultds" data
 * source, and DbOper executes it. Methods return false when DbOper throws SQLException and true
 * otherwise. Several array forms return true at once on null or empty input.
 */
package com.dormetia.pms.platform.message.dao;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.message.sql.MessageSql;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class MessageDao{
    /**
     * Looked up on every call and not kept in a field; the instance is resolved by this class, the
     * bean name "MessageSql" and the data source name.
     */
    private static MessageSql getSqlHelper(String m_dataSourceName){
        return (MessageSql)BeanFactory.getSqlInstance(MessageDao.class,"MessageSql",m_dataSourceName);
    }
    private static Logger daoLogger = Logger.getLogger(MessageDao.class);
    
    /**
     * A null receiver becomes a one-element array holding null, which passes the empty check in
     * the array form.
     */
    public boolean saveUserMessage(String receiver,String contents,String url,String operationid){
        String[] receivers = new String[1];
        receivers[0] = receiver;
        return saveUserMessage(receivers,contents,url,operationid);
    }
    
    public boolean saveUserMessage(String[] receiver,String contents,String url,String operationid){
        // Nothing to send is reported as success without touching the database.
        if(receiver == null || receiver.length<1)
            return true;
        // The helper returns a list of statements, and the whole list is passed to
        // DbOper.executeNonQuery.
        List sql = getSqlHelper("defaultds").getSaveMessageSql(receiver,contents,url,operationid);
        try {
            DbOper.executeNonQuery(sql);
        } catch (SQLException e) {
            daoLogger.error(e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    public boolean saveRoleMessage(String roleid,String contents,String url,String operationid){
        String[] roles = new String[1];
        roles[0] = roleid;
        return saveRoleMessage(roles,contents,url,operationid);
    }
    
    public boolean saveRoleMessage(String[] roleid,String contents,String url,String operationid){
        if(roleid == null || roleid.length<1)
            return true;
        // The users of all given roles come back as a TreeMap whose keys are used as user IDs by
        // the TreeMap overload.
        TreeMap user = User.getUserByRole(roleid, "");
        return saveUserMessage(user,contents,url,operationid);
    }
    
    public boolean saveOrganMessage(String organiseid,String contents,String url,String operationid){
        String[] depts = new String[1];
        depts[0] = organiseid;
        return saveOrganMessage(depts,contents,url,operationid);
    }
    
    public boolean saveOrganMessage(String[] organiseid,String contents,String url,String operationid){
        if(organiseid == null || organiseid.length<1)
            return true;
        TreeMap user = User.getUserByDept(organiseid, "");
        return saveUserMessage(user,contents,url,operationid);
    }
    /**
     * Only the map keys are used, converted with toString; the values are ignored. This overload
     * has no empty check, so an empty map still sends an empty array to the SQL helper. A null map
     * throws NullPointerException at entrySet.
     */
    public boolean saveUserMessage(TreeMap user,String contents,String url,String operationid){
        List users = new ArrayList();
        for(Iterator it = user.entrySet().iterator();it.hasNext();)
        {
            String userid = ((Map.Entry)it.next()).getKey().toString();
            users.add(userid);
        }
        List sql = getSqlHelper("defaultds").getSaveMessageSql((String[])users.toArray(new String[users.size()]),contents,url,operationid);
        try {
            DbOper.executeNonQuery(sql);
        } catch (SQLException e) {
            daoLogger.error(e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    public boolean delMessageByUReceiver(String userid){
        String[] users = new String[1];
        users[0] = userid;
        return delMessageByUReceiver(users);
    }
    
    public boolean delMessageByUReceiver(String[] userid){
        // There is no null or empty check here, so an empty array from a role or department
        // without users still reaches the SQL helper and DbOper.
        List sql = getSqlHelper("defaultds").getDelMessageByReceiverSql(userid);
        try {
            DbOper.executeNonQuery(sql);
        } catch (SQLException e) {
            daoLogger.error(e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    /**
     * Deletion happens by receiver user: the role's users are collected and handed to
     * delMessageByUReceiver.
     */
    public boolean delMessageByRReceiver(String[] roleid){
        if(roleid == null || roleid.length<1)
            return true;
        List users = new ArrayList();
        TreeMap user = User.getUserByRole(roleid,"");
        for(Iterator it = user.entrySet().iterator();it.hasNext();)
        {
            String userid = ((Map.Entry)it.next()).getKey().toString();
            users.add(userid);
        }
        return delMessageByUReceiver((String[])users.toArray(new String[users.size()]));
    }
    
    public boolean delMessageByRReceiver(String roleid){
        String[] roles = new String[1];
        roles[0] = roleid;
        return delMessageByRReceiver(roles);
    }
    
    public boolean delMessageByOReceiver(String[] organiseid){
        if(organiseid == null || organiseid.length<1)
            return true;
        TreeMap user = User.getUserByDept(organiseid,"");
        List users = new ArrayList();
        for(Iterator it = user.entrySet().iterator();it.hasNext();)
        {
            String userid = ((Map.Entry)it.next()).getKey().toString();
            users.add(userid);
        }
        return delMessageByUReceiver((String[])users.toArray(new String[users.size()]));
    }
    
    public boolean delMessageByOReceiver(String organiseid){
        String[] organs = new String[1];
        organs[0] = organiseid;
        return delMessageByOReceiver(organs);
    }
    
    public boolean delMessageById(String id){
        String[] ids = new String[1];
        ids[0] = id;
        return delMessageById(ids);
    }
    
    public boolean delMessageById(String[] id){
        if(id == null || id.length<1)
            return true;
        List sql = getSqlHelper("defaultds").getDelMessageByIdSql(id);
        try {
            DbOper.executeNonQuery(sql);
        } catch (SQLException e) {
            daoLogger.error(e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    public boolean delMessageByOperatID(String operationid){
        String[] operationids = new String[1];
        operationids[0] = operationid;
        return delMessageByOperatID(operationids);
    }
    
    public boolean delMessageByOperatID(String[] operationid){
        if(operationid == null || operationid.length<1)
            return true;
        List sql = getSqlHelper("defaultds").getDelMessageByOperatIDSql(operationid);
        try {
            DbOper.executeNonQuery(sql);
        } catch (SQLException e) {
            daoLogger.error(e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    public boolean delMessage(String filt){
        // Unlike the other deletes, the helper returns one SQL string rather than a list, built
        // from the caller's filter text.
        String sql = getSqlHelper("defaultds").getDelMessageSql(filt);
        try {
            DbOper.executeNonQuery(sql);
        } catch (SQLException e) {
            daoLogger.error(e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
