/*
 * Holds one form cell's layout, style, permission, validation and data-binding settings as public
 * fields, and works out a nesting weight from its chain of containing areas.
 */
package com.dormetia.pms.platform.form.model;

import com.dormetia.pms.platform.base.BaseClass;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CellBean  extends BaseClass{
	private static final long serialVersionUID = 1L;
	public String patternId;
	/**
	 * -1 means the cell is in no area; otherwise it holds the cellId of the containing cell.
	 */
	public int areaId = -1;
	public int cellId;
	public String cellName;
	public String cellLabel;
    public int defaultValueTime;
	public int cellType;		//元件类型
	public int cellBaseType;	//基本元件类型
	public String userCellType;		//用户后期扩展元件类型
    public int fontId2;
	public String position;
	public String childPosition;
	public String scroll;
	public int maxSize;

	public String areaStyle;
	public int x1;
	public int y1;
	public int width;
	public int height;
    public String textColorStyle;
    public String readBkColorStyle;
    public String bkColorStyle;
    public String alignStyle;
	public String fontStyle;
	public String borderStyle;
	public int isPrint;
	public int limit;			//权限
	public String commwordType;
	public String cellGroupInfo;
	public int dtextNum;
	public int checkCondition;
	public String valueField;
	public String textField;
	public String slaveSignCells;
	public String operation;
	public String assitInfo;
	public String compareText;
    public int compareTypeId;
	public String allowNull;
	public int lineWidth;
	public int dataStatusId;
	public String createDate;
	public String createUserId;
    public int readonly;
    public String widthScale;
    public String heightScale;
	public int isNeedSave = 0;	   		// 保存
	public String fieldMeanId;   		// 意义表ID
	public String fieldMeanType; 		//意义表的树类型ID
	public String fieldMeanValue;    // 树类型值ID

    public String meanDataSourceName; // 意义表对应的数据库连接名称

    public String[] verifyMeans;

    public String tableLinkId = "";
    public String LimitInfo = "";
    public String userDefinfo;
    public String zIndex;
    public int entityAttrId;
    public Map<String,String> extAttrs; //扩展字段

    /**
     * Cache for getCompareValue; -1 means not yet worked out.
     */
    private long compareValue = -1;

	   /**
	    * Gives 1 for a cell in no area, and ten times the container's value for each nesting
	    * level, finding the container by scanning list for the cell whose cellId equals areaId.
	    * Example: a cell inside an area whose own areaId is -1 gets 10; one level deeper gets 100.
	    * If no container is in the list, the cache stays -1, -1 is returned, and the scan repeats
	    * on the next call.
	    */
	   public long getCompareValue(List list){
	        if(compareValue == -1){
	            if(areaId == -1){
	                compareValue = 1;
	                return 1;
	            }
	            for (Object aList : list) {
	                CellBean cell = (CellBean) aList;
	                if (cell.cellId == areaId) {
	                    compareValue = 10 * cell.getCompareValue(list);
	                    break;
	                }
	            }
	        }
	        return compareValue;
	    }
}
