/*
 * Holds one parameter of a form action, as raw text plus a typed view of it. Loading goes through
 * setData or the CellActionBean constructor. Both store the text and build a ParamType tree with
 * InitDescirp from a name, a numeric type id and an optional nested description. The static
 * getParamValue walks that tree to turn the text into Integer, Boolean, String, map or list
 * values. save writes the row through the shared ServiceBreakDao according to the modify state.
 */
package com.dormetia.pms.platform.form.service;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.base.DataStatus;
import com.dormetia.pms.platform.base.DataType;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.form.model.ActionParamBean;
import com.dormetia.pms.platform.form.model.CellActionBean;
import com.dormetia.pms.platform.serviceBreak.dao.ServiceBreakDao;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.tool.Guid;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.RowSet;

import net.sf.json.JSONArray;

import org.apache.commons.collections.map.ListOrderedMap;

public class ActionParam extends BaseClass
{
    private static final long serialVersionUID = 1L;
    /**
     * One dao instance, looked up once when the class loads, is shared by every ActionParam and
     * used only by save.
     */
    private static ServiceBreakDao dao = (ServiceBreakDao)BeanFactory.getSingleInstance("ServiceBreakDao");
    protected String id;
    protected String value;
    protected Object valueObject;
    private int paramOrder;
    private String actionId;
    private DataStatus dataStatus;
    private DataType dataType;
    private ParamType paramType;
    private DataModify modify = DataModify.SAVED;
    /**
     * Type ids compared against ParamType.typeId; ids 10 to 14 are unused, so stored ids outside
     * this set fall through to the raw-string branch of getParamValue.
     */
    private static int STRING = 1; private static int FORM = 2; private static int FLOW = 3;
    private static int OPENTYPE = 4; private static int CELLIDARR = 5; private static int CELLID = 6;
    private static int VAR = 7; private static int FILTER = 8; private static int OBJECT = 9; private static int BOOL = 15; private static int MOPENTYPE = 16; private static int CUSTOMMETHOD = 17; private static int KEYVALUE = 18; private static int INT = 19; private static int ARRAY = 20; private static int CUSTOM = 21;

    /**
     * Maps a display type name to a type id; any name not in the chain, null included, gives
     * STRING (1), and OBJECT, MOPENTYPE and CUSTOMMETHOD are never returned here.
     */
    public static int getParamType(String typeName) {
        int typeId = STRING;
        if ("对应表单".equals(typeName)) typeId = FORM; else if ("对应流程".equals(typeName)) typeId = FLOW; else if ("打开方式".equals(typeName)) typeId = OPENTYPE; else if ("元件属性".equals(typeName)) typeId = CELLID; else if ("元件id数组".equals(typeName)) typeId = CELLIDARR; else if ("环境变量".equals(typeName)) typeId = VAR; else if ("过滤条件".equals(typeName)) typeId = FILTER; else if ("整型".equals(typeName)) typeId = INT; else if ("布尔型".equals(typeName)) typeId = BOOL; else if ("自定义类型".equals(typeName)) typeId = CUSTOM; else if ("键值对".equals(typeName)) typeId = KEYVALUE; else if ("数组".equals(typeName)) typeId = ARRAY;
        return typeId;
    }
    /**
     * Gives paramType a STRING default with no name, so getName, getType and toString can run
     * before any data is loaded.
     */
    public ActionParam() {
        this.paramType = new ParamType(null, STRING);
    }

    public void setData(ActionParamBean model) {
        this.actionId = model.getActionId();
        this.paramOrder = model.getParamOrder();

        setValue(model.getParamValue());

        // The type id is passed as a String because InitDescirp parses every descriptor's id with
        // Integer.parseInt, nested ones included.
        this.paramType = InitDescirp(new Object[] { model.getParamName(), String.valueOf(model.getParamType()), BeanTool.parse(model.getDescription()) });
    }

    public String getName()
    {
        return this.paramType.typeName;
    }

    public int getType() {
        return this.paramType.typeId;
    }
    public void setType(int type) {
        this.paramType.typeId = type;
    }

    public void setName(String name) {
        this.paramType.typeName = name;
    }

    public String getValue()
    {
        return this.value;
    }

    /**
     * Expects value as a JSON array of pairs, each converted with the key and value types; for
     * example [["1","0"]] with INT keys and BOOL values gives {1=false}. A plain ParamType (no
     * nested description) or empty text gives an empty map.
     */
    private static ListOrderedMap getKeyValueMap(ParamType desObj, String value)
    {
        ListOrderedMap map = new ListOrderedMap();
        if (!(desObj instanceof ParamTypeKeyValue)) {
            return map;
        }
        if (StringTool.isEmpty(value)) {
            return map;
        }
        ParamType keyParam = ((ParamTypeKeyValue) desObj).keyType;
        ParamType valueParam = ((ParamTypeKeyValue) desObj).valueType;
        JSONArray values = JSONArray.fromObject(value);
        for (int i = 0; i < values.size(); i++) {
            JSONArray kvalue = values.getJSONArray(i);

            // ListOrderedMap keeps pairs in JSON order; a repeated key replaces the earlier value
            // and keeps its first position.
            map.put(getParamValue(keyParam, kvalue.getString(0)), getParamValue(valueParam, kvalue.getString(1)));
        }
        return map;
    }

    /**
     * Each JSON entry lines up by position with a declared field type, and the map key is that
     * field's typeName.
     */
    private static ListOrderedMap getCustomMap(ParamType desObj, String value) {
        ListOrderedMap map = new ListOrderedMap();
        if (!(desObj instanceof ParamTypeCustom)) {
            return map;
        }
        ArrayList keyParam = ((ParamTypeCustom) desObj).listType;
        JSONArray values = JSONArray.fromObject(value);
        // A count mismatch between declared fields and JSON entries gives an empty map rather than
        // a partial one.
        if (keyParam.size() != values.size()) {
            return map;
        }
        for (int i = 0; i < values.size(); i++) {
            JSONArray kvalue = values.getJSONArray(i);
            // Only index 1 of each inner array is read; index 0 is ignored because the key comes
            // from the declared field.
            map.put(((ParamType)keyParam.get(i)).typeName, getParamValue((ParamType)keyParam.get(i), kvalue.getString(1)));
        }
        return map;
    }
    /**
     * Returns null, not an empty list, when the type has no element description; otherwise index 0
     * of each inner JSON array becomes one element.
     */
    private static ArrayList getArrayList(ParamType desObj, String value) {
        if (!(desObj instanceof ParamTypeArray)) {
            return null;
        }
        ParamType keyParam = ((ParamTypeArray) desObj).elementType;
        ArrayList list = new ArrayList();

        JSONArray values = JSONArray.fromObject(value);
        for (int i = 0; i < values.size(); i++) {
            JSONArray kvalue = values.getJSONArray(i);
            list.add(getParamValue(keyParam, kvalue.getString(0)));
        }
        return list;
    }

    /**
     * Resolves an action id to its ACTIONCODE; no matching row, or any exception while querying,
     * gives an empty string.
     */
    private static String getCustomMethod(String actionid)
    {
        String actioncode = "";
        // quotes are doubled so the id cannot break out of the SQL literal
        String safeId = actionid == null ? null : actionid.replace("'", "''");
        String acSql = new StringBuilder().append("SELECT ACTIONCODE FROM [S].JXD7_PM_ACTION WHERE SUPPORTER=2 AND ACTIONID='").append(safeId).append("'").toString();
        try {
            RowSet rs = DbOper.executeQuery(acSql);
            if (rs.next()) {
                actioncode = rs.getString("ACTIONCODE");
            }
        }
        catch (Exception e) {
        }
        return actioncode;
    }

    /**
     * Converts value on the first call and caches the result in valueObject; later setValue or
     * setData calls do not clear this cache.
     */
    public Object getParamValue()
    {
        if (this.valueObject == null) {
            this.valueObject = getParamValue(this.paramType, this.value);
            return this.valueObject;
        }
        return this.valueObject;
    }

    /**
     * Picks the conversion by typeId. Types that match no branch, such as VAR or OBJECT, return
     * the text unchanged.
     */
    private static Object getParamValue(ParamType paramType, String value)
    {
        if ((paramType.typeId == INT) || (paramType.typeId == CELLID)) {
            // Empty text becomes 0; non-numeric text throws NumberFormatException from parseInt.
            if (StringTool.isEmpty(value)) {
                return new Integer(0);
            }
            return new Integer(Integer.parseInt(value));
        }
        if (paramType.typeId == BOOL) {
            // Empty text counts as true. "0" and "1" map to false and true, and any other text
            // goes to Boolean.parseBoolean, so "yes" gives false.
            if (StringTool.isEmpty(value)) {
                return new Boolean(true);
            }
            if (("0".equals(value)) || ("1".equals(value))) {
                return new Boolean("1".equals(value));
            }
            return new Boolean(Boolean.parseBoolean(value));
        }
        if ((paramType.typeId == STRING) || (paramType.typeId == FORM) || (paramType.typeId == FLOW) || (paramType.typeId == OPENTYPE) || (paramType.typeId == CELLIDARR) || (paramType.typeId == MOPENTYPE) || (paramType.typeId == FILTER))
        {
            // String.valueOf turns a null value into the text "null", not null.
            return String.valueOf(value);
        }
        if (paramType.typeId == CUSTOMMETHOD) {
            // For this type the stored text is an action id, and the result is that action's code
            // looked up in the database.
            return getCustomMethod(value);
        }
        if (paramType.typeId == CUSTOM) {
            return getCustomMap(paramType, value);
        }
        if (paramType.typeId == KEYVALUE) {
            return getKeyValueMap(paramType, value);
        }
        if (paramType.typeId == ARRAY) {
            return getArrayList(paramType, value);
        }
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * Sets only id, value and type from the cell data; actionId and paramOrder keep their
     * defaults.
     */
    public ActionParam(CellActionBean data)
    {
        this();
        setId(data.getParamId());
        setValue(data.getParamValue());

        this.paramType = InitDescirp(new Object[] { data.getParamName(), String.valueOf(data.getParamType()), BeanTool.parse(data.getDescription()) });
    }

    public String toString()
    {
        StringBuffer str = new StringBuffer(128);
        // Non-OBJECT values are quoted with escaping: each backslash becomes four and each double
        // quote becomes two backslashes plus the quote, so a\b is written as "a\\\\b". OBJECT
        // values are written raw and unquoted.
        if (getType() != OBJECT) {
            str.append("\"");
            str.append(StringTool.replaceKeyWord(StringTool.replace(StringTool.replace(this.value, "\\", "\\\\\\\\"), "\"", "\\\\\"")));

            str.append("\"");
        } else {
            str.append(this.value);
        }
        return str.toString();
    }

    /**
     * Returns a three-item list: the name, the type id as an Integer, and the converted value from
     * getParamValue.
     */
    public ArrayList getParamForMobile()
    {
        ArrayList list = new ArrayList();
        list.add(getName());
        list.add(new Integer(getType()));
        list.add(getParamValue());

        return list;
    }

    public void save() throws SQLException
    {
        // A NEW parameter gets a fresh Guid id before insertion; any state other than NEW or
        // DELETE, SAVED included, runs an update.
        if (this.modify.is(DataModify.NEW)) {
            this.id = Guid.create();
            dao.addParam(this);
        } else if (this.modify.is(DataModify.DELETE))
            dao.delParam(this);
        else {
            dao.updateParam(this);
        }
        // Runs only if the dao call returned, so after a SQLException the modify state is
        // unchanged and save can be retried.
        this.modify = DataModify.SAVED;
    }

    public DataStatus getDataStatus() {
        return this.dataStatus;
    }

    public void setDataStatus(DataStatus dataStatus)
    {
        this.dataStatus = dataStatus;
    }

    public DataType getDataType() {
        return this.dataType;
    }

    public void setDataType(DataType dataType)
    {
        this.dataType = dataType;
    }

    public DataModify getModify() {
        return this.modify;
    }

    public void setModify(DataModify modify)
    {
        this.modify = modify;
    }

    public String getActionId() {
        return this.actionId;
    }

    public int getParamOrder() {
        return this.paramOrder;
    }

    public void setParamOrder(int paramOrder)
    {
        this.paramOrder = paramOrder;
    }

    public void setActionId(String actionId)
    {
        this.actionId = actionId;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * Inner (non-static) type descriptor; subclasses add nested types for key-value, array and
     * custom parameters.
     */
    class ParamType implements Serializable
    {
        public String typeName;
        public int typeId;

        public ParamType(String name, int type)
        {
            this.typeName = name;
            this.typeId = type;
        }
    }

    class ParamTypeKeyValue extends ActionParam.ParamType
    {
        public ActionParam.ParamType keyType;
        public ActionParam.ParamType valueType;

        public ParamTypeKeyValue(ActionParam.ParamType key, ActionParam.ParamType value, String name, int type)
        {
            super(name, type);
            this.keyType = key;
            this.valueType = value;
        }
    }
    class ParamTypeArray extends ActionParam.ParamType {
        public ActionParam.ParamType elementType;

        public ParamTypeArray(ActionParam.ParamType element, String name, int type) {
            super(name, type);
            this.elementType = element;
        }
    }
    class ParamTypeCustom extends ActionParam.ParamType {
        public ArrayList listType;

        public ParamTypeCustom(ArrayList list, String name, int type) {
            super(name, type);
            this.listType = list;
        }
    }

    /**
     * Takes a descriptor array of name, type id string and nested description. KEYVALUE expects
     * the nested part as two descriptors (key, value), CUSTOM as one descriptor per field, and
     * ARRAY as a single element descriptor. A null nested part gives a plain ParamType, and other
     * ids ignore it.
     */
    private ActionParam.ParamType InitDescirp(Object[] typeDescirpData) {
        if (Integer.parseInt((String)typeDescirpData[1]) == KEYVALUE) {
            if (typeDescirpData[2] == null) {
                return new ParamType((String)typeDescirpData[0], Integer.parseInt((String)typeDescirpData[1]));
            }
            Object[] keyValueType = (Object[])typeDescirpData[2];
            // Recursion means nested descriptors may themselves be key-value, custom or array
            // types to any depth.
            ParamType key = InitDescirp((Object[])keyValueType[0]);
            ParamType valueParam = InitDescirp((Object[])keyValueType[1]);
            return new ParamTypeKeyValue(key, valueParam, (String)typeDescirpData[0], Integer.parseInt((String)typeDescirpData[1]));
        }if (Integer.parseInt((String)typeDescirpData[1]) == CUSTOM) {
            if (typeDescirpData[2] == null) {
                return new ParamType((String)typeDescirpData[0], Integer.parseInt((String)typeDescirpData[1]));
            }
            Object[] keyValueType = (Object[])typeDescirpData[2];
            ArrayList array = new ArrayList();
            for (int i = 0; i < keyValueType.length; i++) {
                array.add(InitDescirp((Object[])keyValueType[i]));
            }
            return new ParamTypeCustom(array, (String)typeDescirpData[0], Integer.parseInt((String)typeDescirpData[1]));
        }if (Integer.parseInt((String)typeDescirpData[1]) == ARRAY) {
            if (typeDescirpData[2] == null) {
                return new ParamType((String)typeDescirpData[0], Integer.parseInt((String)typeDescirpData[1]));
            }
            Object[] arrayType = (Object[])typeDescirpData[2];
            // The nested array is itself the element's descriptor, not a list of descriptors as in
            // the CUSTOM case.
            ParamType elementType = InitDescirp(arrayType);
            return new ParamTypeArray(elementType, (String)typeDescirpData[0], Integer.parseInt((String)typeDescirpData[1]));
        }

        return new ParamType((String)typeDescirpData[0], Integer.parseInt((String)typeDescirpData[1]));
    }
}
