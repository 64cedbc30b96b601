/*
 * Builds page numbers for saved form data from templates kept per table. The static create methods
 * load a table's templates through PagenumDao and turn each one into a Pagenum, or a configured
 * subclass, via createInstance and load. The first template whose tableCondition tree is satisfied
 * by the data (match, valid) is used. Its instance create scans pageContent for bracketed
 * placeholders and computes each value from the field list, the data map, the current date or a
 * database serial counter, then substitutes the values. Subclasses may override the protected
 * helpers to change how the pieces are produced.
 */
package com.dormetia.pms.development.pagenum.service;

import com.dormetia.pms.development.pagenum.dao.PagenumDao;
import com.dormetia.pms.development.pagenum.model.PagenumBean;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.data.DbSession;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.GB2Alpha;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * Title: 页号模板
 * </p>
 * <p>
 * Description: 生成页号的类，可以继承它来自定义页号数据的产生
 * </p>
 */

public class Pagenum {

	/**
	 * With the condition value and the date parts, this keys the serial counter row.
	 */
	String pagePatternid;
	/**
	 * 页号模板名称
	 */
	String pageName;
	/**
	 * 流水号周期
	 */
	int serialCycle;
	/**
	 * 流水号周期：年
	 */
	public static int CYCLE_YEAR = 0;
	/**
	 * 流水号周期：月
	 */
	public static int CYCLE_MONTH = 1;
	/**
	 * 流水号周期：日
	 */
	public static int CYCLE_DAY = 2;
	/**
	 * 流水号周期：其他
	 */
	public static int CYCLE_OTHER = 3;
	/**
	 * 流水号长度
	 */
	int serialLength;
	/**
	 * 起始号码
	 */
	int startNum;
	/**
	 * 动态页号内容
	 */
	String pageContent;
	
  /**
   * 字段列表
   */  
  String[] fieldNames ;
  
  String tableId;
  /**
   * 表达式条件
   */
  Object[] tableCondition;
  /**
   * 流水号条件
   */
  String[] serialContion; 

	public Pagenum() {
		super();
	}
  
  /**
   * 生成或者自定义类的实例
   *
   * @param model PagenumBean 实体类
   * @throws Exception 创建实例错误
   * @return 返回实例
   */
  public final static Pagenum createInstance(PagenumBean model)
      throws Exception {
    // An empty pageClass yields the base class; otherwise BeanFactory.getClass supplies the
    // object, which must be a Pagenum for the cast to succeed, and a null result is raised as an
    // error. Either way load copies the bean in before returning.
    Pagenum pagenum;
    String classPath = model.getPageClass();
    if (classPath == null || classPath.length() == 0) {
      pagenum = new Pagenum();
      pagenum.load(model);
    }else{
      pagenum=(Pagenum)BeanFactory.getClass(classPath);
      if (pagenum==null) {
        throw new Exception("自定义类错误");
      }
      pagenum.load(model);
    }

    return pagenum;
  }
  
  /**
   * 将传入的实体类中的属性赋值到本类
   * 
   * @param model PagenumBean 实体类
   */
  public void load(PagenumBean model){
    // Must run before create or match, since both read only these fields.
    pagePatternid   =model.getPagePatternid();
    pageContent =model.getPageContent();
    pageName=model.getPageName();
    serialCycle=model.getSerialCycle();
    serialLength=model.getSerialLength();
    startNum=model.getStartNum();
    
    fieldNames=model.getFieldNames();
    tableId=model.getTableId();
    tableCondition=model.getTableCondition();   
    serialContion=model.getSerialContion();
  }
  
  /**
   * 根据参数生成流水号
   *
   * @param data 流水号生成参数
   * @throws Exception 创建流水号错误
   * @return 返回生成的流水号
   */  
  protected String createSerial(Map data) throws Exception{
    // The condition value concatenates the data values named in serialContion, e.g. DEPT=A01 and
    // TYPE=X give A01X; a null value from data is appended as the text null.
    StringBuffer sb = new StringBuffer(128);
    if (serialContion != null && serialContion.length > 0) {
      for (int i = 0; i < serialContion.length; i++) {
        sb.append(data.get(serialContion[i]));
      }
    }
    int year = 0;
    int month = 0;
    int day = 0;
    year = DateTool.getCurrYear();
    // Date parts beyond the cycle stay 0, so CYCLE_YEAR keys by year, CYCLE_MONTH by year and
    // month, and CYCLE_DAY and CYCLE_OTHER by all three; a new key restarts the count.
    if (serialCycle >  CYCLE_YEAR) {
      month = DateTool.getCurrMonth();
    }
    if (serialCycle > CYCLE_MONTH) {
      day = DateTool.getCurrDay();
    }
    String conditionValue = sb.toString();
    int serial = -1;
    DbSession session = DbOper.openDb("defaultds");
    serial = PagenumDao.createInstance("defaultds").getSerial(pagePatternid,
        conditionValue, year, month, day);
    try {
      // With startNum 1, the first call for a key finds -1, inserts 1 and returns 1; the next
      // reads 1, writes 2 and returns 2.
      if (serial == -1) {
        PagenumDao.createInstance("defaultds").createSerial(pagePatternid,
            conditionValue, year, month,
            day, startNum);
        serial = startNum;

      }
      else{          
        serial=serial+1;
        PagenumDao.createInstance("defaultds").updateSerial(pagePatternid,
            conditionValue, year, month,
            day, serial);
      }
      // Commits the opened session after the insert or update; any exception rolls it back and is
      // rethrown, and the session is closed in every case.
      DbOper.commitDb(session);
    }
    catch (Exception exp) {
      DbOper.rollbackDb(session);
      throw exp;
    }
    finally {
      DbOper.closeDb(session);
    }
    return StringTool.leftPad(String.valueOf(serial),serialLength,'0');
  }
  
  /**
   * 将一个字段映射为枚举类型
   *
   * @param enumValue 枚举规则
   * @param fieldValue 字段值
   * @return 返回枚举后的字段值
   */  
  protected String getEnum(String enumValue,String fieldValue){
    // Even positions are keys and odd positions their replacements, e.g. "1,Open,2,Closed" with
    // "2" returns "Closed"; no match, or a null fieldValue, returns "".
    String[] enumSource = enumValue.split(",");
    
    String returnValue="";
    for(int i=0;i < enumSource.length;i+=2){
      if(enumSource[i].equals(fieldValue)){
        returnValue=enumSource[i+1];
        break;
      }
    }
    
    return returnValue;
  }
  
  /**
   * 将一个元素限定在特定长度内
   *
   * @param fieldValue 字段值
   * @param length 限定长度
   * @return 返回限定长度后的字段值
   */  
  protected String getName(String fieldValue,int length){
    String name="";
    
    if (fieldValue != null) {
      // A length of 0 or less means no limit; e.g. "ABCDEF" with 3 gives "ABC", and null gives "".
      if(length > 0 && fieldValue.length() > length){
        name=fieldValue.substring(0,length);
      }
      else{
        name=fieldValue;
      }
    }
    
    return name;
  }
  
  /**
   * 根据拼音规则将一个中文字段转化为拼音代码
   *
   * @param fieldValue 字段值
   * @param length 限定长度
   * @return 返回限定长度后的字段值
   */  
  protected String getAlpha(String fieldValue,int length){
    String name="";
    if (fieldValue != null) {
      // There is no zero check here, so create passes Integer.MAX_VALUE when no digit count is
      // given; the text is cut before GB2Alpha.String2Alpha converts it.
      if(fieldValue.length() > length){
        name=GB2Alpha.String2Alpha(fieldValue.substring(0,length));
      }
      else{
        name=GB2Alpha.String2Alpha(fieldValue);
      }
    }
    return name;
  }
  
  /**
   * 根据传入参数创建页号
   *
   * @return 返回生成的页号
   */ 
  public String create(Map data) throws Exception {
    String pagenum=null;
    try{
    //正则表达式匹配
      String regex="(\\[(name|py)(\\d*)\\])|(\\[(enum)\\.\\[([^\\]]*)\\]\\])|(\\[serial\\])|(\\[([^\\]]*)\\])";
      Map replacement=new HashMap();
      String matchStr;
      String matchValue; 
      String fieldValue;
      // Every placeholder except [serial] consumes the next field name in order, e.g.
      // "[name3]-[yyyy]" takes fieldNames[0] for the name and fieldNames[1] for the bracketed
      // format.
      int i=0;
      // Group 2 and group 3 hold name/py and its optional digits, group 6 holds the enum list, and
      // group 9 holds any other bracket text as a date format; alternatives are tried left to
      // right, so [serial] is caught before the catch-all.
      Pattern p=Pattern.compile(regex);
      Matcher m=p.matcher(pageContent);
      while(m.find()){
        matchStr=m.group(0);
        // Each [serial] occurrence calls createSerial and advances the counter again.
        if("[serial]".equals(matchStr)){
          //生成流水号
          matchValue=createSerial(data);
        }
        else if("name".equals(m.group(2))){
          //简单翻译
          if(fieldNames.length > i){
            fieldValue=(String)data.get(fieldNames[i]);
            i++;
          }
          else{
            fieldValue="";
          }          
          // No digits gives 0, which getName treats as unlimited.
          matchValue=getName(fieldValue,m.group(3).length()==0?0:Integer.parseInt(m.group(3)));
        }
        else if("py".equals(m.group(2))){
          //拼音首字母翻译
          if(fieldNames.length > i){
            fieldValue=(String)data.get(fieldNames[i]);
            i++;
          }
          else{
            fieldValue="";
          }        
          matchValue=getAlpha(fieldValue,m.group(3).length()==0?Integer.MAX_VALUE:Integer.parseInt(m.group(3)));
        }
        else if("enum".equals(m.group(5))){
          //枚举翻译
          if(fieldNames.length > i){
            fieldValue=(String)data.get(fieldNames[i]);
            i++;
          }
          else{
            fieldValue="";
          }
          matchValue=getEnum(m.group(6),fieldValue);
        }
        else{
          //按日期格式输出字段值或当前时间
          if(fieldNames!=null&&fieldNames.length > i){
            fieldValue=(String)data.get(fieldNames[i]);
            i++;
          }
          else{
            fieldValue="";
          }
          // An empty or missing field prints the current time in the bracketed format.
          if (fieldValue == null || fieldValue.length() == 0) {
            matchValue = DateTool.getNow(m.group(9));
          }
          else{
            matchValue = DateTool.formatDate(fieldValue, m.group(9));
          }
        }
        // Keyed by placeholder text, so identical placeholders share one entry holding the value
        // computed last.
        replacement.put(matchStr,matchValue);
      }
      //模板替换
      pagenum=StringTool.replace(pageContent,replacement);
    }
    catch (Exception exp) {
    	throw exp;
    }
    return pagenum;
  }
  
  /**
   * 判断模板是否与参数匹配
   *
   * @param data 匹配参数
   * @return 返回匹配判断结果
   */
  protected boolean match(Map data) throws Exception{
    // A template without tableCondition matches any data.
    return valid(tableCondition , data);
  }
  
  /**
   * 校验模板条件
   *
   * @param condition 条件
   * 
	 *<pre>
   * java方法：boolean valid( Object[] condition , Map data);
   * 功能说明：
   *   用来校验Object[] condition所表示的条件是否满足
   *   condition长度为3时：condition[0] == "AND"/"OR"；condition[1]、condition[2] 是子条件
   *   condition长度为1时：condition[0]为三元组{左值, 关系, 右值}，
   *   关系为"="/">"/"<"/">="/"<="/"<>"/"like"/"not like"，
   *   左值、右值是data中的列标识(在data中则取对应的值)或者用户输入的固定的值
   * 参数 condition：表示校验条件，详细参见功能说明
   * 参数 data：要校验的数据对应的key和value 
   * 返回成功或失败(true/false)，condition为空时返回true
   * 异常 对condition无法解析时Throw Exception
   *</pre>
   * @return 返回校验结果
   */   
  private static boolean valid( Object[] condition , Map data) throws Exception{
    if (condition == null || condition.length == 0) { //无条件，直接返回真
      return true;
    }
    // e.g. {"AND", {{"TYPE","=","A"}}, {{"AMT",">","100"}}} is true for TYPE=A, AMT=250; && and ||
    // below stop early, so the right subtree is skipped once the left decides.
    if (condition.length == 3 && condition[1] != null && condition[2] != null
        && condition[1].getClass().isArray() && condition[2].getClass().isArray()) {
      if ("AND".equals(condition[0])) {
        if (valid((Object[]) condition[1], data) && valid((Object[]) condition[2], data)) {
          return true;
        }
        else {
          return false;
        }
      }
      else if ("OR".equals(condition[0])) {
        if (valid((Object[]) condition[1], data) || valid((Object[]) condition[2], data)) {
          return true;
        }
        else {
          return false;
        }
      }
      else {
        throw new Exception("无法解析的条件");
      }
    }
    else if (condition.length == 1 && condition[0].getClass().isArray()) {
      // A leaf's element must be a String[] holding left value, relation and right value in that
      // order.
      String[] temp = (String[]) condition[0];
      
      String operatorLeft = temp[0];
      String operatorRight = temp[2];
      
      String relation = temp[1];
      if ("=".equals(relation)) {
        operatorLeft = getData(operatorLeft, data);
        operatorRight = getData(operatorRight, data);
        // = compares the strings exactly while <> uses compare, so for "1.0" and "1" both = and <>
        // are false.
        return operatorLeft.equals(operatorRight);
      }
      else if (">".equals(relation)) {
        operatorLeft = getData(operatorLeft, data);
        operatorRight = getData(operatorRight, data);
        if (compare(operatorLeft, operatorRight) > 0) {
          return true;
        }
        else {
          return false;
        }
      }
      else if ("<".equals(relation)) {
        operatorLeft = getData(operatorLeft, data);
        operatorRight = getData(operatorRight, data);
        if (compare(operatorLeft, operatorRight) < 0) {
          return true;
        }
        else {
          return false;
        }
      }
      else if (">=".equals(relation)) {
        operatorLeft = getData(operatorLeft, data);
        operatorRight = getData(operatorRight, data);
        if (compare(operatorLeft, operatorRight) >= 0) {
          return true;
        }
        else {
          return false;
        }
      }
      else if ("<=".equals(relation)) {
        operatorLeft = getData(operatorLeft, data);
        operatorRight = getData(operatorRight, data);
        if (compare(operatorLeft, operatorRight) <= 0) {
          return true;
        }
        else {
          return false;
        }
      }
      else if ("<>".equals(relation)) {
        operatorLeft = getData(operatorLeft, data);
        operatorRight = getData(operatorRight, data);
        if (compare(operatorLeft, operatorRight) != 0) {
          return true;
        }
        else {
          return false;
        }
      }
      else if ("like".equals(relation)) {
        operatorLeft = getData(operatorLeft, data);
        operatorRight = getData(operatorRight, data);
        // A plain substring test without wildcards: "ABC123" like "C12" is true, and a null left
        // value makes like false and not like true.
        if (operatorLeft != null && operatorLeft.indexOf(operatorRight) >= 0) {
          return true;
        }
        else {
          return false;
        }
      }
      else if ("not like".equals(relation)) {
        operatorLeft = getData(operatorLeft, data);
        operatorRight = getData(operatorRight, data);
        if (operatorLeft != null && operatorLeft.indexOf(operatorRight) >= 0) {
          return false;
        }
        else {
          return true;
        }
      }
      else {
        // An unknown relation, like any shape other than the two above, evaluates to false.
        return false;
      }

    }
    return false;

  }
  
  /**
   * 根据字段名从data中获取数据
   * 
   * @param value 字段名或者固定值
   * @param data 传入的参数
   * @return 返回data中对应的值，不存在时返回value本身
   */  
  private static String getData(String value, Map data) {
    // containsKey decides, so a key mapped to null yields null; text that is no key is used as a
    // fixed value.
    if(data.containsKey(value)){
      return (String)data.get(value);
    }
    else{
      return value;
    }
  }
  
  /**
   * 比较两个值，均为数值时按数值比较，否则按字符串比较
   *
   * @param left 比较数值
   * @param right 比较到数值
   * @return 返回比较结果，大于0表示left较大
   */
  private static float compare(String left, String right) {
    // "9" and "10" compare numerically as 9 < 10, while "9a" against "10" falls back to string
    // order, where "9a" is greater; a null left compares as "".
    if (StringTool.match(left, "^-?[0-9]+(?:\\.[0-9]+)?$").length() != 0
        && StringTool.match(right, "^-?[0-9]+(?:\\.[0-9]+)?$").length() != 0) {
      return Float.parseFloat(left) - Float.parseFloat(right);
    }
    return left==null?"".compareTo(right):left.compareTo(right);
  }
  
  
   /**
    * 生成动态的页号　<p>
    *
    * 根据参数tableName所对应的表的页号模板，选出第一个与indexData匹配的模板生成页号，
    * 都不匹配时返回空串<p>
 	  * <pre>
    * 模板内容中的占位符：
    *  [serial]    流水号，按流水号周期和流水号条件取值，左补0到流水号长度
    *  [nameN]     字段值，N大于0时截取前N个字符
    *  [pyN]       字段值前N个字符的拼音代码
    *  [enum.[值A1,替换值A1,值A2,替换值A2……]]
    *              如果在enum.[]中存在与对应字段值相同的值，则替换成对应的后面的文字
    *  [格式]      按格式输出字段值表示的时间，字段值为空时输出当前时间
    * 除[serial]外，占位符依次取字段列表中的字段</pre>
   *
   * @param tableName 表名
   * @param indexData 当前表单保存的数据
   * @throws Exception 创建页号错误
   * @return 返回生成的页号
   */
  public static String create(String tableName,Map indexData) throws Exception {
    // Templates are tried in query order, and the first whose condition matches produces the page
    // number.
    List list = PagenumDao.createInstance("defaultds").getPagenumPatternList(tableName);
    if (list.isEmpty()) {
      throw new Exception("没有维护该表的页号模板：" + tableName);
    }
    Pagenum pagenum = null;
    for (Iterator it = list.iterator(); it.hasNext(); ) {
      pagenum = createInstance( (PagenumBean) it.next());
      if (pagenum.match(indexData)) {
        return pagenum.create(indexData);
      }
    }
    // Templates exist, but none matched.
    return "";
  }
  
  /**
   * 根据表单实例映射的表生成页号
   *
   * @param formInstanceId 表单实例ID
   * @throws Exception 表单不存在
   * @return 返回生成的页号
   */  
  public static String create(String formInstanceId) throws Exception {
		// Uses the cached form instance, while the overload below loads it by form and instance
		// id; both pass the index table and the index data.
		FormInstance formInstance = FormInstance.loadFromCache(formInstanceId);
		return create(formInstance.getPattern().getIndexTable(),
				formInstance.getIndex());
	}
  
  /**
   * 创建页号
   *
   * @param formId 表单ID
   * @param formInstanceId 表单实例ID
   * @throws Exception 加载表单或创建页号错误
   * @return 创建的页号
   */  
  public static String create(String formId, String formInstanceId)
  	throws Exception {
  	FormInstance formInstance = FormInstance.load(formInstanceId, formId);
  	return create(formInstance.getPattern().getIndexTable(),
  			formInstance.getIndex());
  }
}
