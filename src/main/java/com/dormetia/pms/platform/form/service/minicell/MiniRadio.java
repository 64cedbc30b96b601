/*
 * Builds a radio-button-list form cell as two outputs: an HTML div that carries layout attributes,
 * the stored value and style classes, and a script block that declares the option data and a
 * field-meaning object and then registers a Radio child on defaultForm. setData copies the model's
 * meaning source and value, normalises the three repeat settings from extended attributes and
 * collects non-empty style strings into useDefineCssCls, so it must run before either render
 * method. Options are fetched through PatternDao and turned into a JSON array of id/text pairs.
 * setDefault only sets a flag that lets the script emit a label-based default.
 */
package com.dormetia.pms.platform.form.service.minicell;

import com.dormetia.hussar.core.utils.HussarString;
import com.dormetia.pms.platform.form.dao.PatternDao;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.model.ComboBoxColumnMeanBean;
import com.dormetia.pms.platform.form.model.DropDownOptionBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormCell;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class MiniRadio extends MiniCell{
	private static Logger log = Logger.getLogger(MiniRadio.class);

	private static final long serialVersionUID = 1L;
	private String meanDataSourceName;
	protected String fieldMeanValue;
	/**
	 * Holds the layout word sent to the list; setRepeatLayout maps the stored code to it, and any
	 * unknown code, null included, gives "none".
	 */
	private String repeatLayout = "none" ;//none 不分列；flow 自动分列；table 规则分列；
	private String repeatDirection = "horizontal" ;//horizontal 水平；vertical 垂直
	private String repeatItems = "0" ;
	/**
	 * Space-separated style strings gathered by addUseDefineCssCls during setData and emitted as
	 * userDefCls in the script.
	 */
	private StringBuffer useDefineCssCls = new StringBuffer(100);
	/**
	 * Set only by setDefault; while false, the script's defaultValue stays empty.
	 */
	private boolean showDefault = false;
	
	public MiniRadio(Form pattern) {
		super(pattern);
	}

	@Override
	public void setData(CellBean model) throws Exception{
		super.setData(model);
		meanDataSourceName=model.meanDataSourceName;
		fieldMeanValue=model.fieldMeanValue;
		// Extended attributes must be loaded first, because the three setters below take their
		// codes from dataExt.
		this.readAttributesExt();
		setRepeatLayout(this.dataExt.get("59A2A154-CD13-4B99-802A-56568A40FAEF"));
		setRepeatDirection(this.dataExt.get("8881002D-EDAE-470C-A82D-F571B47522F5"));
		setRepeatItems(this.dataExt.get("B7BC5344-585E-474F-8ECE-6520F3DCA599"));
		
		//处理文本颜色  样式
		if(data.textColorStyle!=null&&data.textColorStyle.length()!=0){	
			// The append order fixes the order in userDefCls: text colour, alignment, font,
			// background. The buffer is not cleared here, so a second setData call appends the
			// same styles again.
			this.addUseDefineCssCls(data.textColorStyle);
		}
		//处理对齐方式  样式
		if(data.alignStyle!=null&& data.alignStyle.length()!=0){	
			this.addUseDefineCssCls(data.alignStyle);
		}
		
		//处理字体样式
		if(data.fontStyle!=null&& data.fontStyle.length()!=0){	
			this.addUseDefineCssCls(data.fontStyle);
		}
		
		//处理背景样式
		if(data.bkColorStyle!=null&& data.bkColorStyle.length()!=0){	
			this.addUseDefineCssCls(data.bkColorStyle);
		}
	}
	
	@Override
	protected String renderHtml(FormInstance form) throws Exception{
		MiniDom textAreaDom = new MiniDom("div");
		textAreaDom.add("id",getCellId());
		textAreaDom.add("class","mini-radiobuttonlist");
		textAreaDom.add("repeatLayout", repeatLayout);
		textAreaDom.add("repeatDirection", repeatDirection);
		textAreaDom.add("repeatItems", repeatItems);
		
		String cellValue = null;
		FormCell[] formCell = form.getCell();
		// The cell id indexes the instance's cell array; an out-of-range id, a null entry or an
		// empty value leaves the value attribute out.
		if(id<formCell.length&&formCell[id]!=null){
			cellValue = formCell[id].getValue();
			if(cellValue!=null&&cellValue.length()!=0){
				textAreaDom.add("value", cellValue);
			}
		}		
		// Position goes into the style attribute, while sizes and limits are added as separate
		// attributes.
		textAreaDom.addStyle(this.getCellPositions(form));
		textAreaDom.add(this.getCellSizes(form));
		textAreaDom.add(this.getCellLimits(form));
		//处理文本颜色  样式
		if(data.textColorStyle!=null&&data.textColorStyle.length()!=0){
			textAreaDom.addClass("text",data.textColorStyle);
		}
		//处理对齐方式  样式
		if(data.alignStyle!=null&&data.alignStyle.length()!=0){
			textAreaDom.addClass("align",data.alignStyle);
		}
		
		//处理字体样式
		if(data.fontStyle!=null&&data.fontStyle.length()!=0){
			textAreaDom.addClass("font",data.fontStyle);
		}
		
		//处理背景样式
		if(data.bkColorStyle!=null&&data.bkColorStyle.length()!=0){
			textAreaDom.addClass("bgColorStyle", data.bkColorStyle);
		}
		StringBuffer buffer = new StringBuffer(1024);
		textAreaDom.render(buffer);
		return buffer.toString();
	}
	
	@Override
	protected String renderScriptObject(FormInstance form)
			throws Exception {
		// Missing meaning text is an error. The copied fieldMeanValue is checked again below, and
		// the method returns an empty string only when that copy is empty but data's is not.
		if(data.fieldMeanValue==null || data.fieldMeanValue.length()==0){
			throw new Exception("复选框缺少字段含义！");
		}
		else{	
			StringBuffer sb = new StringBuffer();
			
			//构建下拉字段含义对象
			if(fieldMeanValue!=null && fieldMeanValue.length()!=0){
				ComboBoxColumnMeanBean bean=new ComboBoxColumnMeanBean(meanDataSourceName, fieldMeanValue,this.getLimitInfoArray());
				
				sb.append("var " + " cmbData").append(id).toString();
				// Options are queried on every call and embedded as a literal, for example
				// cmbData5 = [{"id":"1","text":"Yes"}]; for a cell with id 5.
				sb.append(" = ").append(this.getComOptsData(this.LoadOptionsData(form))).append(";");
				sb.append("var cmbMean").append(id).toString();
				sb.append(" = new com.dormetia.pms.platform.form.cell.ComboBoxColumnMean({");
	    		
	    		// assistInfo is written first and unquoted; each later property carries its own
	    		// leading comma, and empty strings or a zero fillMode are left out.
	    		if(!"".equals(bean.assistInfo))
	    			sb.append("assistInfo:").append(bean.assistInfo);
	    		
	    		if(!"".equals(bean.dataSourceName))
	    			sb.append(",dataSourceName:\"").append(bean.dataSourceName).append("\"");
	    		
	    		if(bean.fillMode!=0)
	    			sb.append(",fillMode:").append(bean.fillMode);
	    		
	    		if(!"".equals(bean.id))
	    			sb.append(",id:\"").append(bean.id).append("\"");
	    		
	    		if(!"".equals(bean.moduleName))
	    			sb.append(",moduleName:\"").append(bean.moduleName).append("\"");
	    		
	    		if(!"".equals(bean.name))
	    			sb.append(",name:\"").append(bean.name).append("\"");
	    		sb.append("});\r\n");
				
				//构建单选框对象
				sb.append("defaultForm.addChild(new com.dormetia.pms.platform.form.miniCell.Radio(");
				sb.append("{id:");
				sb.append(this.id);
				sb.append(",tagId:");
				sb.append("\"").append(this.getCellId()).append("\"");
				sb.append(",divId:").append(this.data.areaId);
				sb.append(",userDefinfo:");
				// userDefinfo is serialised to JSON and passed as a single-quoted string.
				sb.append("'").append(StringTool.toJson(this.userDefinfo)).append("'").toString();

				//添加背景样式
				sb.append(",bgColorStyle:'").append(data.bkColorStyle).append("'");

				//添加只读背景色
				sb.append(",readOnlyBgColorStyle:'").append(data.readBkColorStyle).append("'");
				
		    	sb.append(",showName:\"").append(this.cellName).append("\"");
		    	// The limit is written only when the instance has an entry for this cell.
		    	if(form.getCell()!=null && id <form.getCell().length && form.getCell()[id]!=null){
		    		sb.append(",limit:");
		    		sb.append(form.getCell()[id].getLimit());
		    	}
				String  defaultValue = "";
		    	// A default is produced only after setDefault and only when the cell has no value;
		    	// the label goes through keyword replacement and then parameter substitution, the
		    	// same steps used for the options query.
		    	if(showDefault&&form.getCell()!=null&& id <form.getCell().length&&form.getCell()[id]!=null){
		    		String value = form.getCell()[id].getValue();
					if(value==null||value.length()==0){
						if(data.cellLabel!=null){
							defaultValue = StringTool.replaceKeyWord(data.cellLabel);
							defaultValue = FormInstance.replaceParaValue(defaultValue, form);
						}	    		
					}
		    	}
				sb.append(",defaultValue:'").append(defaultValue).append("'");
				sb.append(",needSave:");
				sb.append(this.isNeedSave());
				sb.append(",miniid:");
				sb.append("'").append(this.getCellId()).append("'").toString();
				sb.append(",valueField:'").append(this.data.valueField).append("'");
				sb.append(",textField:'").append(this.data.textField).append("'");
				sb.append(",userDefCls:");
				sb.append("'").append(this.useDefineCssCls).append("'").toString();
				sb.append("}, cmbMean");
				sb.append(id);
				sb.append(", cmbData").append(id);	
				sb.append("));\r\n");
				// Event script follows the registration, so it runs after the child exists.
				sb.append(this.getEventScript(form));
				return sb.toString();
			}
			return "";
		}
	}

	@Override
	public void setDefault(FormInstance form){
		this.showDefault = true;
	}
	
	
	/**
	 * The meaning text is resolved by keyword and parameter substitution, then used with
	 * meanDataSourceName and the limit info to query the option list that getComOptsData expects.
	 */
	private List LoadOptionsData(FormInstance form){
		List rs = null;
	    String assitInfo = data.fieldMeanValue;
		assitInfo = StringTool.replaceKeyWord(assitInfo);
		assitInfo = FormInstance.replaceParaValue(assitInfo, form);
		//获取reader信息
		PatternDao dao = (PatternDao) BeanFactory.getSingleInstance("PatternDao");
		rs = dao.getdropDownOption(meanDataSourceName, assitInfo,this.getLimitInfoArray());
		return rs;

	}
	
	/*
	 * Combobox的数据转换Json
	 */
	protected String getComOptsData(List options) {

		// A null list yields "[]"; each element is cast to DropDownOptionBean, so other element
		// types throw ClassCastException.
		JSONArray re = new JSONArray();

		if (options != null) {
			for (int i = 0; i < options.size(); i++){
				DropDownOptionBean option = (DropDownOptionBean) options.get(i);
				JSONObject o = new JSONObject();
				o.put("id", option.getOptionValue()	);
				o.put("text", option.getOptionText());
				re.add(o);
			}
		}
		return re.toString();
	}
	
	/**
	 * @功能描述 添加用户自定义样式
	 * @param useDefineCssCls 
	 */
	public void addUseDefineCssCls(String useDefineCssCls) {
		// The separator goes only between entries: adding "red" and then "bold" gives "red bold".
		if(this.useDefineCssCls.length()>0){
			this.useDefineCssCls.append(" ");
		}
		this.useDefineCssCls.append(useDefineCssCls);
	}
	/**
	 * @功能描述 获取repeatLayout
	 * @return repeatLayout 
	 */
	public String getRepeatLayout() {
		return repeatLayout;
	}

	/**
	 * @功能描述 设置repeatLayout
	 * @param repeatLayout 
	 */
	public void setRepeatLayout(String repeatLayout) {
		// Code "3" maps to flow and "2" to table; every other value falls back to none.
		if("3".equals(repeatLayout)){
			this.repeatLayout = "flow";
		}else if("2".equals(repeatLayout)){
			this.repeatLayout = "table";
		}else {
			this.repeatLayout = "none";
		}
		
	}

	/**
	 * @功能描述 获取repeatDirection
	 * @return repeatDirection 
	 */
	public String getRepeatDirection() {
		return repeatDirection;
	}

	/**
	 * @功能描述 设置repeatDirection
	 * @param repeatDirection 
	 */
	public void setRepeatDirection(String repeatDirection) {
		// Only code "2" gives vertical; anything else, null included, gives horizontal.
		if("2".equals(repeatDirection)){
			this.repeatDirection = "vertical";
		}else{
			this.repeatDirection = "horizontal";
		}
		
	}

	/**
	 * @功能描述 获取repeatItems
	 * @return repeatItems 
	 */
	public String getRepeatItems() {
		return repeatItems;
	}

	/**
	 * @功能描述 设置repeatItems
	 * @param repeatItems 
	 */
	public void setRepeatItems(String repeatItems) {
		// An empty value becomes "0"; other values are kept as given and not checked to be
		// numbers.
		if(HussarString.isEmpty(repeatItems)){
			this.repeatItems = "0";
		}else {
			this.repeatItems = repeatItems;
		}		
	}
	
}
