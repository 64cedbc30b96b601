package com.dormetia.hussar.core.workflow72.bo;

import java.util.HashMap;
import java.util.Map;

public interface IFlowInstance {
    /**
     * 从存储加载
     * @param instanceId 实例id
     * @return 失败或异常返回null
     * @throws Exception
     */
    IFlowInstance loadFromDb72(String instanceId) throws Exception;

    /**
     * 保存
     * @param instanceId 实例id
     * @param state 状态
     * @param xmlObj XMLObj对象
     * @return 失败返回false
     * @throws Exception
     */

    boolean save72(String instanceId, int state, Map xmlObj) throws Exception;

    /**
     * 提交
     * @param nodeId 节点id
     * @param xmlObj XMLObj对象
     * @return 新步骤运行信息JSON字符串，失败或异常返回null
     * @throws Exception
     */
    Object submit72(int nodeId, HashMap xmlObj, boolean b) throws Exception;

    /**
     * 回退
     * @param nodeId 节点id
     * @param xmlObj
     * @param backStr 需要传入回退类型(previous:上一步; launcher:起草者; anyone:任意)
     * @return 新步骤运行信息JSON字符串，失败或异常返回null
     * @throws Exception
     */
    Object untread72(int nodeId, HashMap xmlObj, String backStr) throws Exception;

    /**
     * 召回已办流程
     * @param xmlObj
     * @return 新步骤运行信息JSON字符串，失败或异常返回null
     * @throws Exception
     */
    Object callBack72(Map xmlObj) throws Exception;


    /**
     * 已完成流程重新再经办
     * @param xmlObj
     * @return 新步骤运行信息JSON字符串，失败或异常返回null
     * @throws Exception
     */
    Object end2run72(Map xmlObj) throws Exception;

    /**
     * 关闭提供者服务
     * @throws Exception
     */
    void close() throws Exception;

}
