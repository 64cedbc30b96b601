/*
 * Builds SQL statements that insert, delete or modify grid rows; the EditGridSql helper for the
 * configured data source writes the statement text, and the type field picks the operation.
 * getTableDataSql handles one row, taken from data and the table name and key column set by the
 * setters. getViewDataSql handles several tables: it maps the values in data onto each table's
 * fields by field code, fills empty fields by following equalities in a condition string, and then
 * builds one statement per table. visitingFields is shared across the recursive lookups and stops
 * them from cycling.
 */
package com.dormetia.pms.platform.table.dao;

import com.dormetia.pms.platform.form.model.Table;
import com.dormetia.pms.platform.table.sql.EditGridSql;
import com.dormetia.pms.platform.tool.Guid;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class EditGridRowDao
{
  public EditGridSql getSqlHelper(String dataSourceName)
  {
    // Looks up the helper on every call, keyed by this class, the name "EditGridSql" and the data
    // source name.
    return (EditGridSql) BeanFactory.getSqlInstance(EditGridRowDao.class, "EditGridSql", dataSourceName);
  }

  private String type = "";
  private String tableName = "";
  private String dataSourceName = "";
  private String dataUserName = "";
  private String pkCol = "";
  private Map data;
  /**
   * Holds "tableCode.field" keys whose value is being resolved right now; each key is removed in a
   * finally block, so the set is empty between top-level lookups.
   */
  private Set visitingFields = new HashSet();
  
  public void setTableName(String tableName)
  {
    this.tableName = tableName;
  }
  
  public void setPkCol(String pkCol)
  {
    this.pkCol = pkCol;
  }
  
  public String getType()
  {
	  return this.type;
  }
  
  /**
   * The key value for delete is read from data under pkCol, while new gets a fresh Guid. Any type
   * other than new, delete or modify yields an empty string.
   */
  public String getTableDataSql(TreeMap fieldInfo)
  {
	  String sql = "";
	  
	  if("new".equals(type)){
		  sql = getSqlHelper(dataSourceName).getNewSql(dataUserName, tableName, data, fieldInfo, pkCol, Guid.create());
	  }else if("delete".equals(type)){
		  sql = getSqlHelper(dataSourceName).getDeleteSql(dataUserName, tableName, pkCol, (String) data.get(pkCol), fieldInfo);
	  }else if("modify".equals(type)){
		  sql = getSqlHelper(dataSourceName).getModifySql(dataUserName, tableName, pkCol, data, fieldInfo);
	  }else{
		  return "";
	  }
	  
	  return sql;
  }
  
  /**
   * Each element of jsonTableInfo is an array holding table id, table name and table code, then
   * field entries. Tables whose id is not in tableInfos are skipped, and so are tables with no
   * mapped values unless the type is delete.
   */
  public List getViewDataSql(Object[] jsonTableInfo, String jsonConditionInfo, TreeMap tableInfos)
  {
	  List arrSql = new ArrayList();
	  String newSheetId = "";
	  
	  List arrTableValue = new ArrayList();
	  for(int i=0; i<jsonTableInfo.length; i++){
		  // A fresh id is made for each table before any checks, so each table's key can get its
		  // own value.
		  newSheetId = Guid.create();
		  //获取当前表单主表、从表相关信息
		  Object[] jsonTableItem = (Object[])jsonTableInfo[i];
		  String tableId = (String)jsonTableItem[0];
		  Table tableInfo = (Table)tableInfos.get(tableId);
		  if(tableInfo!=null){
			  String oneTableName = (String)jsonTableItem[1]; //表名
			  String oneTableBM = (String)jsonTableItem[2];  //表单编码
			  TreeMap oneTableField = tableInfo.getfields();  //表单字段列表
			  String oneTablePkCol = tableInfo.getPkCol(); //主键列
			  
			  //获取表单中的数据信息
			  TreeMap oneTableData = null;
			  oneTableData = getViewBaseTableData(jsonTableItem);
			  
			  
			  // Under delete a table with no values is still kept, so the later step can still
			  // emit a statement for it.
			  if((oneTableData!=null && !oneTableData.isEmpty()) || "delete".equals(type)){
				//如果是新增信息且没有对主键信息赋值，系统自行分配新ID；删除信息主键字段可以为空
				  if("new".equals(type) && oneTableData.get(oneTablePkCol)==null){
					  oneTableData.put(oneTablePkCol, newSheetId);
				  }
				  
				  TreeMap tableValue = new TreeMap();
				  tableValue.put("tableName", oneTableName);
				  tableValue.put("tableBM", oneTableBM);
				  tableValue.put("tablePkCol", oneTablePkCol);
				  tableValue.put("fieldInfo", oneTableField);
				  tableValue.put("fieldValue", oneTableData);
				  
				  arrTableValue.add(tableValue);
			  }
		  }
	  }
	  
	  //对表单中可以没有录入的字段进行赋值--同一个表单内不同记录之间可以根据条件相互传递赋值
	  int nTableCount = arrTableValue.size();
	  for(int i=0; i<nTableCount; i++){
		  TreeMap itemTable = (TreeMap)arrTableValue.get(i);
		  String itemTableName = (String)itemTable.get("tableName");
		  String itemTableBM = (String)itemTable.get("tableBM");
		    String tablePkCol = (String)itemTable.get("tablePkCol");
		  TreeMap tableData = (TreeMap)itemTable.get("fieldValue");
		  TreeMap tableField = (TreeMap)itemTable.get("fieldInfo");
		  //获取当前表单中需要补充赋值的字段列表
		  List arrConditionField = getConditionFields(itemTableBM, jsonConditionInfo);
		  for(int j=0; j<arrConditionField.size(); j++){
			  String oneFieldName = (String)arrConditionField.get(j);
			  // Only fields still unset are filled. The value is put into the same map stored in
			  // arrTableValue, so tables handled later can resolve references to it.
			  if(tableData.get(oneFieldName)==null){
				  //尝试从表单控件或者参与运算的主从表字段中获取值
				  String oneFieldValue = getFieldValueWithViewCondition(itemTableBM+"."+oneFieldName, jsonConditionInfo, arrTableValue);
				  if(oneFieldValue!=null){
					  tableData.put(oneFieldName, oneFieldValue);
				  }
			  }
		  }
		  
		  //获取SQL脚本
		  String sql = "";
		  if("new".equals(type)){
			  sql = getSqlHelper(dataSourceName).getNewSql(dataUserName, itemTableName, tableData, tableField, tablePkCol, newSheetId);
		  }else if("delete".equals(type)){
			  //判断是否有主键字段
			  String tablePkColValue = (String)tableData.get(tablePkCol);
			  // With no key value, the TreeMap's first key serves as the condition column. That is
			  // the field name that sorts lowest, e.g. "code" before "name". An empty map leaves
			  // the value null.
			  if(tablePkColValue == null && !tableData.isEmpty()){
				  //取第一个字段作为删除条件
				  tablePkCol = (String)tableData.firstKey();
				  tablePkColValue = (String)tableData.get(tablePkCol);
			  }
			  //如果没有主键也支持按当前表单中可以查询到的字段作为查询条件删除表单记录
			  sql = getSqlHelper(dataSourceName).getDeleteSql(dataUserName, itemTableName, tablePkCol, tablePkColValue, tableField);
		  }else if("modify".equals(type)){
			  sql = getSqlHelper(dataSourceName).getModifySql(dataUserName, itemTableName, tablePkCol, tableData, tableField);
		  }else{
			  sql = "";
		  }
		  // Null or empty statements are dropped, so the list can hold fewer entries than there
		  // are tables.
		  if(sql!=null && sql.length()>0)  arrSql.add(sql);
	  }
  	
	  return arrSql;
  }
  
  private TreeMap getViewBaseTableData(Object[] jsonTableItem)
  {
	  TreeMap tableData = new TreeMap();
	  // Entries from index 3 on are [fieldName, fieldCode] pairs. The value is looked up in data
	  // by code and stored by name, and null values are left out.
	  for(int i=3; i<jsonTableItem.length; i++){
		  Object[] tableFieldInfo = (Object[])jsonTableItem[i];
		  String fieldName = (String)tableFieldInfo[0];  //字段名称
		  String fieldBM = (String)tableFieldInfo[1]; //字段编码
		  String fieldValue = (String)data.get(fieldBM);	//字段值
		  if(fieldValue!=null) tableData.put(fieldName, fieldValue);
	  }
	  return tableData;
  }
	
  //查找视图条件中指定表单所涉及到的字段编码
  private List getConditionFields(String tableBM, String jsonConditionInfo)
  {
	  List arrField = new ArrayList();
	  String fields = ",";
	  
	  String bm = "";
	  int nPos = -1;
	  int nEnd = -1;
	  String oneField = "";
	  //对于控件涉及到的字段编码
	  bm = "\""+tableBM+".";
	  // First pass: a quoted reference such as "A.x = ... with code A yields x, read up to the
	  // next space. The comma-wrapped string fields keeps repeats out; a missing terminator
	  // returns what has been found so far.
	  nPos = jsonConditionInfo.indexOf(bm, 0);
	  while(nPos>=0){
		  nEnd = jsonConditionInfo.indexOf(" ", nPos);
		  if(nEnd<=0) return arrField;
		  oneField = jsonConditionInfo.substring(nPos+bm.length(), nEnd);
		  if(fields.indexOf(","+oneField+",")<0){
			  arrField.add(oneField);
			  fields += oneField +",";
		  }
		  //开始查找下一个
		  nPos = jsonConditionInfo.indexOf(bm, nEnd);
	  }
	  
	  //对于当前从表涉及到的字段编码
	  bm = " "+tableBM+".";
	  // Second pass: a reference after a space, as in "B.y = A.x", yields x, read up to the next
	  // double quote.
	  nPos = jsonConditionInfo.indexOf(bm, 0);
	  while(nPos>=0){
		  nEnd = jsonConditionInfo.indexOf("\"", nPos);
		  if(nEnd<=0) return arrField;
		  oneField = jsonConditionInfo.substring(nPos+bm.length(), nEnd);
		  if(fields.indexOf(","+oneField+",")<0){
			  arrField.add(oneField);
			  fields += oneField +",";
		  }
		  //开始查找下一个
		  nPos = jsonConditionInfo.indexOf(bm, nEnd);
	  }
	  return arrField;
  }
  
  private String getFieldValueWithViewCondition(String fieldName, String jsonConditionInfo, List tableValues)
  {
	  String queryField = "";
	  int nPos = -1;
	  String value = "";
	  //先后开始向前、向后查询所关联的控件
	  queryField = "\"" + fieldName + " ";
	  nPos = jsonConditionInfo.indexOf(queryField);
	  while(nPos>=0){
		  //分析条件语句获取等号后面是否为控件，如果是自己则继续往后找下一个
		  int nStart = jsonConditionInfo.indexOf(" = ", nPos);
		  int nEnd = jsonConditionInfo.indexOf("\"", nStart+1);
		  if(nEnd<=nStart || nStart<=0 || nEnd<=0){
			  nPos = jsonConditionInfo.indexOf(queryField, nPos + queryField.length());
			  continue;
		  }
		  nStart += 3;
		  
		  String strTemp = jsonConditionInfo.substring(nStart, nEnd);
		  int nTemp = strTemp.indexOf(".");
		  // Text with a dot after its first character, such as B.y, is taken as another table's
		  // field and resolved through the collected table data.
		  if(nTemp>0){  //说明当前文本框的取值可能为其他表单某个控件或者字段的结果
			  String BTableBM = strTemp.substring(0, nTemp);
			  String BFieldName = strTemp.substring(nTemp+1);
			  if(BTableBM.length()>0 && BTableBM.length()>0){
				  //查找已有的表单数据中是否有相关的控件或者字段可以获取或者递归查询
				  value = getFieldValueWithTableInfo(BTableBM, BFieldName, jsonConditionInfo, tableValues);
			  }
		  }else{
			  //可能为字符串常量或者为数字
			  if(strTemp.indexOf("'")==0 && strTemp.lastIndexOf("'")==strTemp.length()-1){
				  value = strTemp.substring(1, strTemp.length()-1);
			  }else{
				  value = strTemp;
			  }
		  }
		  //判断是否获取到值
		  if(value!=null && value.length()>0){
			  return value;  //找到结果返回
		  }else{
			  //开始查找下一个
			  nPos = jsonConditionInfo.indexOf(queryField, nPos + queryField.length());
		  }
	  }
	  
	  //向后扫描查找
	  queryField = " "+fieldName+"\"";
	  nPos = jsonConditionInfo.indexOf(queryField);
	  while(nPos>=0){
		  //分析条件语句获取等号前面是否为控件，如果不是则继续往后找下一个
		  int nEnd = jsonConditionInfo.lastIndexOf(" = ", nPos); 
		  int nStart = jsonConditionInfo.lastIndexOf("\"", nEnd-1);
		  if(nEnd<=nStart || nStart<0 || nEnd<=0){
			  nPos = jsonConditionInfo.indexOf(queryField, nPos + queryField.length());
			  continue;
		  }
		  nStart += 1;
		  
		  String strTemp = jsonConditionInfo.substring(nStart, nEnd);
		  int nTemp = strTemp.indexOf(".");
		  if(nTemp>0 && nTemp<strTemp.length()-1){  //说明当前文本框的取值可能为其他表单某个控件或者字段的结果
			  String BTableBM = strTemp.substring(0, nTemp);
			  String BFieldName = strTemp.substring(nTemp+1);
			  //查找已有的表单数据中是否有相关的控件或者字段可以获取或者递归查询
			  value = getFieldValueWithTableInfo(BTableBM, BFieldName, jsonConditionInfo, tableValues);
		  }
		  //判断是否获取到值
		  if(value!=null && value.length()>0){
			  return value;  //找到结果返回
		  }else{
			  //开始查找下一个
			  nPos = jsonConditionInfo.indexOf(queryField, nPos + queryField.length());
		  }
	  }
	  return null;
  }
  
  /**
   * Only the first table whose code matches is used. If no table matches, the method returns null.
   */
  private String getFieldValueWithTableInfo(String tableBM, String fieldName, String jsonConditionInfo, List tableValues)
  {
	  String value = null;
	  for(int i=0; i<tableValues.size(); i++){
		  TreeMap itemTable = (TreeMap)tableValues.get(i);
		  String itemTableBM = (String)itemTable.get("tableBM");
		  TreeMap tableData = (TreeMap)itemTable.get("fieldValue");
		  if(tableBM.equals(itemTableBM)){
			  value = (String)tableData.get(fieldName);
			  if(value==null){
				  //递归取值
				  String visitKey = tableBM+"."+fieldName;
				  // A reference chain that comes back to a field already being resolved, such as
				  // A.x = B.y and B.y = A.x, returns null here instead of recursing forever.
				  if(!visitingFields.add(visitKey)) return null;
				  try{
					  value = getFieldValueWithViewCondition(visitKey, jsonConditionInfo, tableValues);
				  }finally{
					  // Removing the key afterwards lets the same field be resolved again from a
					  // different path.
					  visitingFields.remove(visitKey);
				  }
			  }
			  return value;
		  }
	  }  
	  return value;
  }
  
  public void setDataSourceName(String dataSourceName)
  {
	this.dataSourceName = dataSourceName;
  }
  
  public void setDataUserName(String dataUserName)
  {
	this.dataUserName = dataUserName;
  }
}
