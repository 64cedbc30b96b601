package com.dormetia.pms.development.form;

import java.util.Map;

/**
 * 用于表单列表接口的定制.
 * 实现本接口，在实现类的getData方法中定义取数逻辑，并返回.
 *
 */
public interface CustomListData {

    /**
     * 取数逻辑.
     * 可不返回数据库的行数据，直接拼出页面所需的业务数据.
     *
     * @param pageIndex 页码.
     * @param pageSize 每页行数.
     * @param orderBy 排序字段.
     * @param order 排序方向.
     */
    public Map<String, Object> getData(int pageIndex, int pageSize, String orderBy, String order);
}
