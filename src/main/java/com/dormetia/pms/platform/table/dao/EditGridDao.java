/*
 * Saves rows edited in a grid back to a table or view. The constructor stores the target and
 * parses each row description into an EditGridRowDao carrying that target. saveRowInfo then
 * collects the statements each row produces and runs them in one executeNonQuery call on
 * dataSourceName. A table gets the column-kind map from getTableFieldInfo. A view gets its stored
 * field list and condition plus per-table metadata from getTableInfo, all read from defaultds.
 */
package com.dormetia.pms.platform.table.dao;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.form.model.Table;
import com.dormetia.pms.platform.table.sql.EditGridSql;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

/**
 * 可编辑列表数据库操作类
 */

public class EditGridDao {
	
	public EditGridDao(){
	
	}

	/**
	 * Fetches the EditGridSql variant registered for this class and the given data source name, so
	 * the query dialect follows that source; every call in this class passes defaultds.
	 */
	public EditGridSql getSqlHelper(String dataSourceName){
		return (EditGridSql) BeanFactory.getSqlInstance(EditGridDao.class, "EditGridSql", dataSourceName);
	}

    /**
     * 构造方法
     * @param h_dataSourceName 数据源名称   eg. dataMgr
     * @param h_dataUserName   数据库用户   eg. JXD7_BF_
     * @param h_tableName      表名         eg. JXD7_BF_EGS_JHDJ
     * @param h_pkCol          主键列名      eg. KD7_BF_EGS_JHDJ
     * @param h_isView         是否视图(0:否,1:是)
     * @param h_arrInfo        每行修改信息
     * @throws Exception
     */
    public EditGridDao(String h_dataSourceName,
					   String h_dataUserName,
                       String h_tableName,
                       String h_pkCol,
                       int    h_isView,
                       String[] h_arrInfo
                      ) throws Exception
	{
        // The fields must be set before initRowInfo, which copies table name, key column, data
        // source and user onto every parsed row; a null h_arrInfo fails there with a
        // NullPointerException.
        this();
        this.tableName   = h_tableName;
        this.dataSourceName  = h_dataSourceName;
        this.dataUserName = h_dataUserName;
        pkCol = h_pkCol;
        isView = h_isView;
        initRowInfo(h_arrInfo);
    }

    private static Logger daoLogger=Logger.getLogger("EditGridDao");
    private   String   tableName       =  ""  ;                   //表名
    private   String   dataSourceName  =  ""  ;                   //数据库连接串名称
    private   String   dataUserName    =  ""  ;                   //数据库用户
    private   String   pkCol           =  ""  ;                   //主键列名
    private   int      isView          =  0   ;                   //是否视图(0:否,1:是)
    /**
     * Set only by initRowInfo, so the SQL builders depend on the full constructor having run.
     */
    private   EditGridRowDao[] rowInfo;                    //每行修改信息

    public boolean saveRowInfo() throws Exception
    {
        List arrSql =null;
        // Only isView equal to 1 takes the view path; any other value is treated as a table.
        if(1 == isView)
            arrSql = getViewDataSql();
        else
            arrSql = getTableDataSql();
        // Null means a metadata lookup failed; empty means there were no rows, or no view row
        // yielded a statement. Either way nothing runs and false is returned.
        if(arrSql == null || arrSql.isEmpty())
            return false;
        try
        {
            DbOper.executeNonQuery(dataSourceName, arrSql);
            return true;
        }
        catch(SQLException e)
        {
            StringBuffer logError=new StringBuffer(256);
            logError.append("保存可编辑列表数据失败, 错误为:");
            logError.append(e.getMessage());
            daoLogger.error(logError);
            e.printStackTrace();
            // After logging, the SQLException is rethrown, so a database failure reaches the
            // caller instead of turning into false.
            throw e;
        }
    }

	//初始化行信息
    private boolean initRowInfo(String[] h_arrInfo)
    {
        int nCount = h_arrInfo.length;
        rowInfo = new EditGridRowDao [nCount];
        for(int i=0; i<nCount; i++)
        {
            String info = h_arrInfo[i];
            // Drops the first two characters and the last one, then prefixes an opening brace and
            // the _c member; an entry such as [{"A":"1"}] becomes
            // {"_c":"…EditGridRowDao","A":"1"}. Entries shorter than three characters throw here.
            info = info.substring(2, info.length()-1);
            String str = "{\"_c\":\"com.dormetia.pms.platform.table.dao.EditGridRowDao\",";
            str += info;
            rowInfo[i] =(EditGridRowDao)BeanTool.parse(str);
            rowInfo[i].setPkCol(pkCol);
            rowInfo[i].setTableName(tableName);
            rowInfo[i].setDataSourceName(dataSourceName);
            rowInfo[i].setDataUserName(dataUserName);
        }
        return true;
    }

	//生成表的数据更新语句
    public List getTableDataSql()
    {
        List        arrSql      = null;
        // Columns are looked up by table name, so no table id is passed; a null map stops the
        // build, otherwise each row adds one entry.
        TreeMap field = getTableFieldInfo(this.dataSourceName, this.dataUserName, this.tableName, null);
        if(field == null)
            return null;
        arrSql = new ArrayList();
        int nCount = rowInfo.length;
        for(int i=0; i<nCount; i++)
            arrSql.add(rowInfo[i].getTableDataSql(field));
        return arrSql;
    }

	//生成视图的数据更新语句
    public List getViewDataSql()
    {
        List        arrSql = null;
        Object[]    jsonFieldInfo = (Object[])null;
        String      jsonCondition = "";
        TreeMap     tableInfo = null;
        try
        {
            //查询获取视图的jsonFieldInfo和jsonCondition
            String sql =getSqlHelper("defaultds").getViewInfo(this.dataSourceName,this.dataUserName,this.tableName);
            RowSet rs = DbOper.executeQuery("defaultds", sql);
            // Only the first row counts; with no row jsonFieldInfo stays null and the method
            // returns null.
            if(rs != null&& rs.next())
            {
                String fieldInfo = rs.getString("VIEWFIELDINFO");
                jsonCondition = rs.getString("VIEWCONDITION");
                jsonFieldInfo = StringTool.strToArray(fieldInfo);

            }
        } catch(SQLException exp) {
            daoLogger.error(exp);
            return null;
        }
        if(jsonFieldInfo == null)
            return null;

        tableInfo = new TreeMap();
        for(int i=0; i<jsonFieldInfo.length; i++)
        {
            // Each VIEWFIELDINFO element is itself an array with a table id first; tables whose
            // metadata fails to load are left out, and a repeated id replaces its earlier entry.
            String oneTableId = (String)((Object[])jsonFieldInfo[i])[0];
            Table oneTaleInfo = getTableInfo(oneTableId);
            if(oneTaleInfo != null)
                tableInfo.put(oneTableId, oneTaleInfo);
        }
        arrSql = new ArrayList();
        int nCount = rowInfo.length;
        for(int i=0; i<nCount; i++)
        {
           // A row can yield several statements or none; they are appended in row order, so the
           // list length need not match rowInfo.
           List sqlItem = rowInfo[i].getViewDataSql(jsonFieldInfo,jsonCondition,tableInfo);
           if(sqlItem!=null&&!sqlItem.isEmpty())
             for(int j=0;j<sqlItem.size();j++)
                arrSql.add(sqlItem.get(j));
 
        }
        return arrSql;
    }

    //获取表的字段信息和主键列
    public Table getTableInfo(String h_tableID)
    {
         Table oneTableInfo = new Table();
         // An empty table name makes getTableFieldInfo look up by id; a null or empty id gives
         // null here too.
         TreeMap tableFieldInfo = this.getTableFieldInfo(null,null,"",h_tableID);
         if(tableFieldInfo==null)
           return null;
         oneTableInfo.setFields(tableFieldInfo);
         String sql = getSqlHelper("defaultds").getTableInfoSql(h_tableID);
         try{
            RowSet rs=  DbOper.executeQuery("defaultds", sql);
            // Without a matching row the Table is still returned with its fields, but no tableId
            // or pkCol.
            if(rs.next()){
                oneTableInfo.setTableId(h_tableID);
                oneTableInfo.setPkCol(rs.getString("PKCOL"));

            }
            return oneTableInfo;
         }
         catch(SQLException e){
            daoLogger.error("修改可编辑列表数据, 错误为:"+e.getMessage()+"\nsql为："+sql);
            return null;
         }

    }

    //获取表中的所有数据列信息
    public TreeMap getTableFieldInfo(String h_dataSourceName, String h_dataUserName, String h_tableName, String h_tableID)
    {
        // Maps each COLUMNID to a kind: 1 for INTEGER, int, DECIMAL, float, double, SMALLINT or
        // BIGINT in any case, 0 otherwise, and 2 when COLMEANID equals the fixed id below,
        // whatever the type. So a BIGINT column gives 1, or 2 with that id.
        TreeMap  field = new TreeMap() ;
        String  sql   = "";
        //有表名,通过表名查询数据列
        if((h_tableName != null) && (!"".equals(h_tableName)))
        {
            sql =getSqlHelper("defaultds").getFieldSqlWithTableName(h_dataSourceName,h_dataUserName,h_tableName);
        }
        //没有表名,通过ID查询
        else
        {
            // The name wins when both are given; with neither, null is returned rather than an
            // empty map.
            if(h_tableID == null ||"".equals(h_tableID))
                return null;
            sql = getSqlHelper("defaultds").getFieldSqlWithTableId(h_tableID);
        }
        try
        {
            RowSet rs=  DbOper.executeQuery("defaultds", sql);

            while(rs.next())
            {
                String onefield = rs.getString("COLUMNID");
                String fieldType = rs.getString( "COLUMNTYPE");
                String meanId = rs.getString("COLMEANID");
                //数值类型为1,其它为0
                if(fieldType!=null&&(fieldType.equalsIgnoreCase("INTEGER")||fieldType.equalsIgnoreCase("int")||fieldType.equalsIgnoreCase("DECIMAL")||
                		fieldType.equalsIgnoreCase("float")||fieldType.equalsIgnoreCase("double")||fieldType.equalsIgnoreCase("SMALLINT")||fieldType.equalsIgnoreCase("BIGINT")))
                    fieldType = "1";
                else
                    fieldType = "0";
                //特定字段含义的列标记为2
                if(meanId!=null&&meanId.equals("679B51F7-46CB-4DE3-AFAA-DBEE665F135E"))
                    fieldType = "2";
                // A repeated COLUMNID keeps the kind from its last row.
                field.put(onefield, fieldType);
            }
            // An empty map means no columns were found, unlike null, which marks a SQL error.
            return field;
        }
        catch(SQLException e)
        {
            daoLogger.error("修改可编辑列表数据, 错误为:"+e.getMessage()+"\nsql为："+sql);
            return null;
        }
    }

    //获取指定字段的配置信息
    public TreeMap getTableOneFieldInfo(String tableId,String columnId)
    {
    	TreeMap info = new TreeMap();
    	String sql = getSqlHelper("defaultds").getTableFieldInfoSql(tableId, columnId);
        try
        {
        	RowSet rs = DbOper.executeQuery(sql);
        	if(rs.next())
        	{
        		info.put("COLUMNNAME",rs.getString("COLUMNNAME"));
        		// Integer columns are stored as strings, and a SQL NULL there reads as 0 through
        		// getInt.
        		info.put("COLUMNLENGTH",String.valueOf(rs.getInt("COLUMNLENGTH")));
        		info.put("COLUMNTYPE",rs.getString("COLUMNTYPE"));
        		info.put("ALLOWNULL",String.valueOf(rs.getInt("ALLOWNULL")));
        		info.put("ISPRIMARY",String.valueOf(rs.getInt("ISPRIMARY")));
        		info.put("COLUMNDEFAULT",rs.getString("COLUMNDEFAULT"));
        		info.put("ISRESERVED",String.valueOf(rs.getInt("ISRESERVED")));
        		info.put("DATASTATUS",String.valueOf(rs.getInt("DATASTATUS")));
        		info.put("DATATYPE",String.valueOf(rs.getInt("DATATYPE")));
        		info.put("COLMEANID",rs.getString("COLMEANID"));
        	}
        	// No matching row yields an empty map; null is kept for a query failure.
        	return info;
        }
        catch (SQLException e)
        {
        	daoLogger.error(e.getMessage());
			e.printStackTrace();
        	return null;
        }
    }
}
