package com.dormetia.pms.development.form;

import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;

public  interface FormEvents {
	/**
	 * 创建对象前事件
	 * @param form
	 * @throws Exception
	 */
    public void onBeforeCreate(Form form) throws Exception;

    /**
     * 创建对象后事件
     * @param form
     * @throws Exception
     */
    public void onAfterCreate(FormInstance form) throws Exception;

    /**
     * 打开对象前事件
     * @param form
     * @throws Exception
     */
    public void onBeforeOpen(FormInstance form) throws Exception;

    /**
     * 打开对象后事件(使用Form生成FormInstance后)
     * @param form
     * @throws Exception
     */
    public void onAfterOpen(Form form) throws Exception;

    /**
     * 打开对象前事件
     * @param form
     * @throws Exception
     */
    public void onBeforeOpen(Form form) throws Exception;

    /**
     * 打开对象后事件(从数据库加载到Form中)
     * @param form
     * @throws Exception
     */
    public void onAfterOpen(FormInstance form) throws Exception;

    /**
     * 保存对象前事件
     * @param form 
     * @return 返回为false时,将不执行保存操作.
     * @throws Exception
     */
    public boolean onBeforeSave(FormInstance form) throws Exception;

    /**
     * 保存对象后事件
     * @param form
     * @throws Exception
     */
    public void onAfterSave(FormInstance form) throws Exception;

    /**
     * 删除对象前事件
     * @param form
     * @return 返回为false时,将不执行删除操作.
     * @throws Exception
     */
    public boolean onBeforeDelete(String form) throws Exception;

    /**
     * 删除对象后事件
     * @param form
     * @throws Exception
     */
    public void onAfterDelete(String form) throws Exception;
    
    /**
     * 表单传递至页面前事件
     * @param form
     * @throws Exception
     */
    public void onBeforeRender(FormInstance form) throws Exception;
}
