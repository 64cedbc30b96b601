/*
 * Represents a coded, named action with up to twenty parameters, built either from a cell action
 * row (one parameter per row) or from an action row that also carries a sid, type and status.
 * Parameters sit in a fixed array indexed by their order. setId and setDataType push their values
 * down to parameters already in the array. save writes the action and then each parameter.
 * invokeAction and getActionForMobile turn the code and parameter values into a reflective call or
 * a list for mobile clients.
 */
package com.dormetia.pms.platform.form.service;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.base.DataStatus;
import com.dormetia.pms.platform.base.DataType;
import com.dormetia.pms.platform.form.model.ActionBean;
import com.dormetia.pms.platform.form.model.CellActionBean;
import com.dormetia.pms.platform.serviceBreak.dao.ServiceBreakDao;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Action extends BaseClass
{
    private static final long serialVersionUID = 1L;
    /**
     * Shared DAO fetched once from the bean factory; save writes through it.
     */
    private static ServiceBreakDao dao = (ServiceBreakDao) BeanFactory
            .getSingleInstance("ServiceBreakDao");
    protected String code;
    protected String id;
    protected String sid;
    protected String name;
    /**
     * Capacity of params; every loop over params scans all slots up to this bound and skips empty
     * ones.
     */
    private static int MAXPARAM = 20;
    /**
     * Count of filled slots; addParam(ActionParam) uses it as the next slot, and toString and save
     * use it as the non-empty test.
     */
    private int paramSize = 0;
    private DataStatus dataStatus;
    private DataType dataType;
    private DataModify modify;
    protected ActionParam[] params = new ActionParam[MAXPARAM];
    private static String[] MOBILE_ACTION = {""};

    public Action()
    {
    }

    public Action(CellActionBean data)
    {
        this();
        this.setData(data);
    }

    public void setData(CellActionBean data)
    {
        this.setId(data.getId());
        this.setCode(data.getCode());
        this.setName(data.getName());
        this.addParam(data);
    }

    public void setData(ActionBean data)
    {
        this.setId(data.getId());
        this.setCode(data.getCode());
        this.setName(data.getName());
        this.setSid(data.getSid());
        // Type and status codes become their instances through getInstance; setDataType also hands
        // the type to parameters already present.
        this.setDataType(DataType.getInstance(data.getDataType()));
        this.setDataStatus(DataStatus.getInstance(data.getDataStatusId()));
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public void setId(String id)
    {
        // The id reaches existing parameters only on the first assignment; later changes leave
        // their action ids as they were.
        if (this.id == null) {
            for (int i = 0; i < MAXPARAM; i++) {
                if (this.params[i] != null) {
                    this.params[i].setActionId(id);
                }
            }
        }
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String toString()
    {
        StringBuffer str = new StringBuffer(128);
        str.append(this.code);
        str.append("(");
        if (this.paramSize > 0) {
            for (int i = 0; i < MAXPARAM; i++) {
                if (this.params[i] != null) {
                    str.append(this.params[i].toString());
                    str.append(",");
                }
            }
            // Drops the trailing comma, so parameters a and b give code(a,b); with no parameters
            // the result is code().
            str.setLength(str.length() - 1);
        }
        str.append(")");
        return str.toString();
    }

    public void addParam(CellActionBean data)
    {
        String paramId = data.getParamId();
        // Rows without a parameter id add nothing.
        if ((paramId != null) && (paramId.length() != 0)) {
            int paramOrder = data.getParamOrder();
            // The slot is the row's parameter order, so an order outside 0 to 19 throws
            // ArrayIndexOutOfBoundsException.
            this.params[paramOrder] = new ActionParam(data);
            this.paramSize += 1;
        }
    }

    public void save() throws SQLException
    {
        // modify must be set before saving because it is dereferenced here; NEW inserts and any
        // other state updates.
        if (this.modify.is(DataModify.NEW))
            dao.addAction(this);
        else {
            dao.updateAction(this);
        }
        // Parameters are saved only after the action row has been written.
        if (this.paramSize > 0)
            for (int i = 0; i < MAXPARAM; i++)
                if (this.params[i] != null)
                    this.params[i].save();
    }

    public void addParam(ActionParam param)
    {
        // Takes the action id if already known, since setId only reaches parameters present when
        // it ran.
        if (this.id != null) {
            param.setActionId(this.id);
        }
        String paramName = param.getName();
        // Unnamed parameters are dropped; named ones fill slots in order of addition, so the third
        // one added gets order 2.
        if ((paramName != null) && (paramName.length() != 0)) {
            this.params[this.paramSize] = param;
            param.setParamOrder(this.paramSize);
            this.paramSize += 1;
        }
    }

    public String getName()
    {
        // A null name or code reads as an empty string, while the id may stay null.
        if (this.name == null) {
            return "";
        }
        return this.name;
    }

    public String getCode()
    {
        if (this.code == null) {
            return "";
        }
        return this.code;
    }

    public String getId()
    {
        return this.id;
    }

    public DataModify getModify()
    {
        return this.modify;
    }

    public void setModify(DataModify modify)
    {
        this.modify = modify;
    }

    public DataStatus getDataStatus()
    {
        return this.dataStatus;
    }

    public void setDataStatus(DataStatus dataStatus)
    {
        this.dataStatus = dataStatus;
    }

    public String getSid()
    {
        return this.sid;
    }

    public void setSid(String sid)
    {
        this.sid = sid;
    }

    public DataType getDataType() { return this.dataType; }

    public void setDataType(DataType dataType)
    {
        for (int i = 0; i < MAXPARAM; i++) {
            if (this.params[i] != null) {
                this.params[i].setDataType(dataType);
            }
        }
        this.dataType = dataType;
    }

    public static final List getEventMethod(String className) throws Exception
    {
        // Finds the methods of the named class, turns them into descriptive data, prints that data
        // as JSON to standard output and returns it.
        List methods = BeanTool.searchMethod(className);
        List methodData = BeanTool.getMethodData(methods);
        System.out.println(BeanTool.toJson(methodData));
        return methodData;
    }

    public boolean invokeAction() throws Exception
    {
        if (isMobileServerAction()) {
            // Splits at the last dot, so a code p.Cls.run calls method run on class p.Cls with
            // parameter values in slot order; the result must be a Boolean. The mobile client
            // method code skips the call and returns false.
            int classNameEnd = this.code.lastIndexOf(".");
            ArrayList arguments = new ArrayList();
            for (int i = 0; i < MAXPARAM; i++) {
                if (this.params[i] != null) {
                    arguments.add(this.params[i].getParamValue());
                }
            }
            boolean result = ((Boolean)BeanTool.invokeMethod(this.code.substring(0, classNameEnd),
                    this.code.substring(classNameEnd + 1), arguments.toArray())).booleanValue();

            return result;
        }

        return false;
    }

    public Object getPramValue(String paramId)
    {
        // An empty id matches nothing; otherwise the first slot whose parameter id equals paramId
        // supplies the value.
        if (StringTool.isEmpty(paramId))
            return null;
        for (int i = 0; i < MAXPARAM; i++) {
            if ((this.params[i] != null) && (paramId.equals(this.params[i].getId()))) {
                return this.params[i].getParamValue();
            }
        }
        return null;
    }

    public ArrayList getActionForMobile()
    {
        // Gives a two-element list of the code and the parameter values in slot order, or null
        // when the code lacks the mobile request-method prefix.
        if (isMobileClientAction()) {
            ArrayList list = new ArrayList();
            list.add(this.code);
            ArrayList paramsList = new ArrayList();
            for (int i = 0; i < MAXPARAM; i++) {
                if (this.params[i] != null) {
                    paramsList.add(this.params[i].getParamValue());
                }
            }
            list.add(paramsList);

            return list;
        }

        return null;
    }

    /**
     * Both mobile checks dereference code, so it must be set before they are called.
     */
    public boolean isMobileClientAction()
    {
        return this.code.startsWith("com.dormetia.mobile.services.requestmethods.MobileRequestMethod");
    }

    /**
     * Case-insensitive exact match on the client method code; every other code, including other
     * request methods, counts as a server action.
     */
    public boolean isMobileServerAction() {
        return !this.code.equalsIgnoreCase("com.dormetia.mobile.services.requestmethods.MobileRequestMethod.mobileClientMethod");
    }
}
