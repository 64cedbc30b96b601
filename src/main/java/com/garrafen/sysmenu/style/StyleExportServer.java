/*
 * Reads style records from the JXD7_PM_STYLE table and turns them into text for two uses. One use
 * is a flat list of tree nodes, with fixed category nodes followed by one child node per style.
 * The other is a SQL script that deletes and re-inserts the chosen styles. Both static methods
 * query through DbOper and build their output by string concatenation; they share no state.
 */
package com.garrafen.sysmenu.style;

import com.dormetia.pms.platform.data.DbOper;

import java.sql.SQLException;

import javax.sql.RowSet;

/**
 * 样式输出服务类
 */
public class StyleExportServer {
	/**
	 * 获取全部样式
	 * @return 样式树节点数据
	 * @throws SQLException
	 */
	public static StringBuffer getAllStyle() throws SQLException{
       	// Ordering by STYLETYPE groups the child nodes by category, in the same order as the fixed
       	// category nodes.
       	String sql = "SELECT STYLECODE,STYLENAME,STYLETYPE FROM JXD7_PM_STYLE ORDER BY STYLETYPE";
		RowSet rs = DbOper.executeQuery(sql.toString());
		StringBuffer printStr = new StringBuffer();
		// Fixed parent nodes, with ids -1 through 6. Each style row below points to one of them
		// through pid, which is set to its STYLETYPE value.
		printStr.append("{id: \"-1\", text: \"其他\"},");
		printStr.append("{id: \"0\", text: \"只读颜色\"},");
		printStr.append("{id: \"1\", text: \"文本颜色\"},");
		printStr.append("{id: \"2\", text: \"背景颜色\"},");
		printStr.append("{id: \"3\", text: \"对齐方式\"},");
		printStr.append("{id: \"4\", text: \"字体\"},");
		printStr.append("{id: \"5\", text: \"列表\"},");
        // The last fixed node has no trailing comma, so each child node starts with its own comma.
        // The result is a comma-separated list with no leading or trailing separator, and it is
        // the same when the table has no rows.
        printStr.append("{id: \"6\", text: \"边框颜色\"}");
		while(rs.next()){
			String styleCode = rs.getString("STYLECODE");
			String styleName = rs.getString("STYLENAME");
			String styleType = rs.getString("STYLETYPE");
			String childStr = ",{id:\""+styleCode+"\",text:\""+styleName+"\",pid:\""+styleType+"\"}";
			printStr.append(childStr);
		}
		return printStr;
	}
	
	/**
	 * 生成样式脚本
	 * @param ids 以反引号分隔的样式编码
	 * @return 样式的删除和插入脚本
	 */
	public static String getStyleSql(String ids){
		// The target table in the script carries the DbOper.getSchema() prefix, while the SELECT
		// below uses the bare table name.
		String tabelName = DbOper.getSchema()+"JXD7_PM_STYLE";
		StringBuffer sqlBuf = new StringBuffer();
		// Null or empty ids skips the query and falls through to return an empty string.
		if(ids!=null&&!"".equals(ids)){
			try{
				StringBuffer sql = new StringBuffer();
				sql.append("SELECT STYLECODE,STYLENAME,STYLETEXT,FONTFAMILY,FONTCOLOR,FONTSIZE,FONTWEIGHT,TEXTALIGN,");
				sql.append("VERTICALALIGH,BORDERWIDTH,BORDERCOLOR,BORDERSTYLE,BKCOLOR,LINEHEIGHT,OVERFLOWX,OVERFLOWY,");
				sql.append("TEXTDECORATION,CURSORSTYLE,FONTSTYLE,READCOLOR,STYLETYPE,DATATYPE FROM JXD7_PM_STYLE");
				// Single quotes in ids are doubled, then each backtick becomes a quote-comma-quote
				// separator. For example, "A`B" yields IN ('A','B').
				sql.append(" WHERE STYLECODE IN ('"+ids.replace("'", "''").replaceAll("`", "','")+"') ORDER BY STYLETYPE");
				RowSet rs = DbOper.executeQuery(sql.toString());
				while (rs.next()) { 
					String styleCode = rs.getString("STYLECODE");
					String styleName = rs.getString("STYLENAME");
					String styleText = rs.getString("STYLETEXT");
					String styleType = rs.getString("STYLETYPE");
					// Null optional columns become empty strings before DbOper.toDb. STYLENAME and
					// STYLETEXT are passed as read.
					String fontFamily = rs.getString("FONTFAMILY")==null?"":rs.getString("FONTFAMILY");
					String fontColor = rs.getString("FONTCOLOR")==null?"":rs.getString("FONTCOLOR");
					String fontSize = rs.getString("FONTSIZE")==null?"":rs.getString("FONTSIZE");
					String fontWeight = rs.getString("FONTWEIGHT")==null?"":rs.getString("FONTWEIGHT");
					String textAlign = rs.getString("TEXTALIGN")==null?"":rs.getString("TEXTALIGN");
					String verticalaligh = rs.getString("VERTICALALIGH")==null?"":rs.getString("VERTICALALIGH");
					String borderWidth = rs.getString("BORDERWIDTH")==null?"":rs.getString("BORDERWIDTH");
					String borderColor = rs.getString("BORDERCOLOR")==null?"":rs.getString("BORDERCOLOR");
					String borderStyle = rs.getString("BORDERSTYLE")==null?"":rs.getString("BORDERSTYLE");
					String bkColor = rs.getString("BKCOLOR")==null?"":rs.getString("BKCOLOR");
					String lineHeight = rs.getString("LINEHEIGHT")==null?"":rs.getString("LINEHEIGHT");
					String overflowx = rs.getString("OVERFLOWX")==null?"":rs.getString("OVERFLOWX");
					String overflowy = rs.getString("OVERFLOWY")==null?"":rs.getString("OVERFLOWY");
					String textDecoration = rs.getString("TEXTDECORATION")==null?"":rs.getString("TEXTDECORATION");
					String cursorStyle = rs.getString("CURSORSTYLE")==null?"":rs.getString("CURSORSTYLE");
					String fontStyle = rs.getString("FONTSTYLE")==null?"":rs.getString("FONTSTYLE");
					String readColor = rs.getString("READCOLOR")==null?"":rs.getString("READCOLOR");
					// A line starting with "---" is a SQL comment, so the name and code label each
					// block without being executed.
					sqlBuf.append("---").append(styleName).append("(").append(styleCode).append(")").append("\r\n");
					// Deleting by STYLECODE before the INSERT lets the script run on a database
					// that already holds that style, without duplicating the row.
					sqlBuf.append("DELETE FROM ").append(tabelName).append(" WHERE STYLECODE = '").append(DbOper.toDb(styleCode)).append("';\r\n");
					sqlBuf.append("INSERT INTO ").append(tabelName).append("(STYLECODE,STYLENAME,STYLETEXT,FONTFAMILY,FONTCOLOR,");
					sqlBuf.append("FONTSIZE,FONTWEIGHT,TEXTALIGN,VERTICALALIGH,BORDERWIDTH,BORDERCOLOR,BORDERSTYLE,BKCOLOR,");
					sqlBuf.append("LINEHEIGHT,OVERFLOWX,OVERFLOWY,TEXTDECORATION,CURSORSTYLE,FONTSTYLE,READCOLOR,STYLETYPE,DATATYPE)");
					sqlBuf.append("VALUES('").append(DbOper.toDb(styleCode)).append("', '").append(DbOper.toDb(styleName)).append("','").append(DbOper.toDb(styleText)).append("','");
					sqlBuf.append(DbOper.toDb(fontFamily)).append("','").append(DbOper.toDb(fontColor)).append("','").append(DbOper.toDb(fontSize)).append("','");
					sqlBuf.append(DbOper.toDb(fontWeight)).append("','").append(DbOper.toDb(textAlign)).append("','").append(DbOper.toDb(verticalaligh)).append("','");
					sqlBuf.append(DbOper.toDb(borderWidth)).append("','").append(DbOper.toDb(borderColor)).append("','").append(DbOper.toDb(borderStyle)).append("','");
					sqlBuf.append(DbOper.toDb(bkColor)).append("','").append(DbOper.toDb(lineHeight)).append("','").append(DbOper.toDb(overflowx)).append("','");
					sqlBuf.append(DbOper.toDb(overflowy)).append("','").append(DbOper.toDb(textDecoration)).append("','").append(DbOper.toDb(cursorStyle)).append("','");
					// STYLETYPE and DATATYPE are appended without quotes, as bare values, unlike
					// the quoted columns before them.
					sqlBuf.append(DbOper.toDb(fontStyle)).append("','").append(DbOper.toDb(readColor)).append("',").append(styleType).append(",").append(rs.getString("DATATYPE")).append(");").append("\r\n");
				}
			}catch(SQLException e){
				// After a failure, the statements appended for rows already read are still
				// returned.
				e.printStackTrace();
			}
			return sqlBuf.toString();
		}
		return "";
	}
}
