/*
 * Serves a custom list by passing the list filter to TransferDao.selectFlow and wrapping the
 * returned rows in a map. Static pass-throughs expose the replace and copy operations unchanged.
 * All calls share one static TransferDao that the class initializer fetches from Factory, so the
 * lookup happens once, when the class loads.
 */
package com.dormetia.pms.platform.transfer.service;

import com.dormetia.hussar.core.base72.Factory;
import com.dormetia.pms.development.form.CustomListData;
import com.dormetia.pms.platform.transfer.dao.TransferDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawTableService implements CustomListData {
    static {
        try {
            // If the lookup throws, the exception is only printed and dao keeps its default null.
            dao = (TransferDao) Factory.getDao(TransferDao.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, Object> getData(int pageSize, int pageIndex, String filter, String sorStr) {
        Map<String, Object> retmap = new HashMap<>();
        List<Map<String, Object>> list = dao.selectFlow(filter);
        // Callers read the rows under the key dataDb; the map holds no other entries.
        retmap.put("dataDb", list);
        return retmap;
    }

    public static boolean replaceQX_role(String wUserId, String sUserId, String roleIds) {
        return dao.replaceQX_role(wUserId, sUserId, roleIds);
    }

    public static boolean replaceQX_group(String wUserId, String sUserId, Object[] roleIds) {
        return dao.replaceQX_group(wUserId, sUserId, roleIds);
    }

    public static boolean replaceQX_flow(String wUserId, String sUserId, Object[] roleIds, String sUserName) {
        return dao.replaceQX_flow(wUserId, sUserId, roleIds, sUserName);
    }

    public static boolean copyQX_role(String wUserId, String sUserId, String roleIds) {
        return dao.copyQX_role(wUserId, sUserId, roleIds);
    }

    public static boolean copyQX_group(String wUserId, String sUserId, Object[] roleIds) {
        return dao.copyQX_group(wUserId, sUserId, roleIds);
    }

    public static boolean copyQX_flow(String wUserId, String sUserId, Object[] roleIds, String sUserName) {
        return dao.copyQX_flow(wUserId, sUserId, roleIds, sUserName);
    }

    /**
     * Declared after the static block but with no initializer, so the value assigned there is
     * kept.
     */
    protected static TransferDao dao;
}
