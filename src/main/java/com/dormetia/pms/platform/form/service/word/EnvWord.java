/*
 * Fills a Word or WPS template with data and writes the result as a new file under the
 * application's resource folder. A static initializer first copies two native library files from
 * the classpath into the first directory on java.library.path. Each export method copies the
 * template to a fresh file name, opens the copy through JavaToWord or JavaToWPS, and then walks an
 * array parsed from the data string. Three-element entries replace marker text with a value or a
 * file path, and five-element entries find a table by its marker and fill it cell by cell. Square
 * brackets in values are swapped for placeholders before parsing and restored in the document
 * before saving, and a finally block closes the application whenever it was created.
 */
package com.dormetia.pms.platform.form.service.word;

import com.jacob.com.Dispatch;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.tool.FileOperate;
import com.dormetia.pms.platform.tool.Guid;
import com.dormetia.pms.platform.tool.StringTool;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 根据模板导出word/wps文档
 */
public class EnvWord {
	static {
		// Both library files are copied whatever the JVM's architecture, and each is looked up
		// next to this class with Class.getResource.
		String dllx86Name = "jacob-1.15-M4-x86.dll";
		String dllx64Name = "jacob-1.15-M4-x64.dll";
		try {
			//取得环境变量java.library.path
			String libPaths = System.getProperty("java.library.path");
			// With no library path there is no place to copy the files; the exception is caught
			// below, so class loading still completes.
			if (libPaths == null || libPaths.length() == 0) {
				throw new RuntimeException("java.library.path is null");
			}

			String libPath = null;
			// Only the first entry of the separator-delimited list is used, e.g. "a;b" with ";" as
			// separator gives "a".
			StringTokenizer st = new StringTokenizer(libPaths,
					System.getProperty("path.separator"));
			if (st.hasMoreElements()) {
				libPath = st.nextToken();
			} else {
				// Reached when the property holds only separators, such as ";", which gives the
				// tokenizer no tokens; libPath is still null here.
				throw new RuntimeException("can not split library path:"
						+ libPath);
			}
			FileOperate.copyBinary(EnvWord.class.getResource(dllx86Name), libPath, dllx86Name);
			FileOperate.copyBinary(EnvWord.class.getResource(dllx64Name), libPath, dllx64Name);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	
    /**
     * 根据strJasonData导出word
     * @param localFileName 本地模板文件名
     * @param strJasonData  导出数据的字符串
     * @return
     * @throws Exception
     */
    public static String exportEnvMonitReport(String localFileName, String strJasonData) throws Exception {
    	// Declared outside the try so the finally block can reach it; it stays null if
    	// construction fails, and then no close is attempted.
    	JavaToWord app = null;
    	// pathInside rejects a template name that resolves outside the application root, e.g.
    	// "../x.doc", and otherwise returns the joined path unchanged.
    	String templateFilePath = pathInside(Global.getPath(), Global.getPath() + localFileName); // 获取模板文件
		// This root-relative form is what the method returns, so callers get "/resource/<id>.doc"
		// rather than an absolute path.
		String destFileName = "/resource/" + Guid.create(false) + ".doc";

        //拷贝该模板，重新命名生成的文件
        String destFileNamePath = Global.getPath() + destFileName;

        //生成新的word
        FileOperate.copyBinary(templateFilePath, destFileNamePath);

        //定义word的查找对象
        Dispatch selection = null;

        try {

            //创建app对象
            app = new JavaToWord();
            // The copy, not the template, is opened and later saved in place, so all edits land in
            // the new file.
            app.open(destFileNamePath);
                    
            // One selection object is shared by every find, replace and table fill below.
            selection = app.select();
            
            //第0步:预处理
       		strJasonData = strJasonData.replaceAll("\"\\[", "\"xMe49sjL0fnX07rDudahow==");	//用占位符暂存"["
       		strJasonData = strJasonData.replaceAll("\\]\"", "y/u6w8/x0rvM9bm30q6how==\"");	//用占位符暂存"]"

			//第一步：从strJasonData中读取出单元格信息
            Object[] tmp = StringTool.strToArray(strJasonData);
            
            //第二步：循环处理每一个单元格
            for (int i = 0; i < tmp.length; i++) {
                //获取到第i个单元格，如果格式是cell数据，就自动填充数据；如果是表，就自动填充表中的数据
                Object[] strCellInfo = (Object[]) tmp[i];
                // Three elements mean type, marker, value; five mean type, table marker, row
                // count, column count, cell array; entries of any other length are skipped.
                if (3 == strCellInfo.length) {
                	// The type arrives as text; a non-numeric value throws NumberFormatException,
                	// which ends the export.
                	int nCellType = Integer.parseInt((String) strCellInfo[0]);
                    //单字段
                    if (1 == nCellType) {
                        //填充文字
                        String strOldText = (String) strCellInfo[1];            
                		// Markers are searched for in their document form, so the placeholders put
                		// in during preprocessing are turned back into brackets first.
                		strOldText = strOldText.replaceAll("xMe49sjL0fnX07rDudahow==", "[");	//还原"["
                		strOldText = strOldText.replaceAll("y/u6w8/x0rvM9bm30q6how==", "]");	//还原"]"
                        
                        String strNewText = (String) strCellInfo[2];			//替换的文本 
                        strNewText.indexOf("cellId");
                        // Every occurrence of the marker in the document gets the new text.
                        app.replaceAll(selection, strOldText, strNewText);
                    	
                    } else if (3 == nCellType) {
                    	//填充文件	nCellType = 3
                    	String strOldText = (String) strCellInfo[1];            
                		// For file entries only double quotes are removed from the marker; the
                		// path string is then handed to replaceAll just like text.
                		strOldText = strOldText.replaceAll("\"", "");
                        String strFilePath = (String) strCellInfo[2];		//文件路径
                        
                        app.replaceAll(selection, strOldText, strFilePath);
                    }
                } else if (5 == strCellInfo.length) {
                    //表格
                    //nCellType = 2
                    // 取出来一个表格，就把数据写入到一个表格中
                    int nCellType = Integer.parseInt((String) strCellInfo[0]);
                    if (2 == nCellType) {
                        String strTableMark = (String) strCellInfo[1];
                        // Quotes are stripped so the marker matches the bare text in the template.
                        strTableMark = strTableMark.replaceAll("\"", "");
                        if (strTableMark.equals("")) {
                            //填充内容为空，不处理
                        } else {
                            //查找该表格
                            if (!app.find(selection, strTableMark)) {
                                //找不到
                            } else {
                                //找到后处理
                                //获取行
                                int iRowCount = Integer.parseInt((String) strCellInfo[2]);
                                // A row count below 1 skips the table; past this check the rows
                                // are laid out from the cell array and column count, not from this
                                // number.
                                if (iRowCount < 1) {
                                    continue;
                                }
                                //获取列
                                int iColumnCount = Integer.parseInt((String) strCellInfo[3]);
                                
                                // Checked before the division below, where a zero column count
                                // would throw ArithmeticException.
                                if (iColumnCount < 1) {
                                    continue;
                                }
                                
                                //获取行数据
                                Object[] rowMsg = (Object[]) strCellInfo[4];
                                
                                // With no cells the marker is simply erased so it does not remain
                                // in the output.
                                if(rowMsg.length < 1)
                                {
                                	//表格搜索出来，数据为空
                                	//没给单元格赋值，只简单的把表格标记替换成空
                                	app.replaceAll(selection, strTableMark, "");
                                	continue;
                                }
                                
                                //取到表格的索引
                                int iTableIndex = -1;
                                int iRowIndex = -1;
                            	int iColIndex = -1;
                            	List<Integer> dataListTable = new ArrayList<Integer>();
                            	// getTableIndex must return at least three values: table index,
                            	// then the marker's row and column inside it; a shorter list
                            	// throws IndexOutOfBoundsException.
                            	dataListTable = app.getTableIndex(selection, strTableMark);
                            	iTableIndex = dataListTable.get(0);
                            	iRowIndex = dataListTable.get(1);
                            	iColIndex = dataListTable.get(2);
                            	// The table index may be 0 while row and column must be at least
                            	// 1; any other result leaves the table untouched.
                            	if(iTableIndex < 0 || iRowIndex < 1 || iColIndex < 1)
                            		continue;
                                
                                //格式化数据用于写入
                                TableData tableInfo = new TableData(3.0f, 0.8f); //表格基本属性
                                
                                List<List<String>> dataList = new ArrayList<List<String>>();//行数据
                                
                                // The flat cell array is cut into rows of iColumnCount cells,
                                // rounding up: 7 cells with 3 columns gives 7/3 = 2 with remainder
                                // 1, so 3 rows holding 3, 3 and 1 cells.
                                int iRealRow = rowMsg.length / iColumnCount;
                                int iLeft = rowMsg.length % iColumnCount;
                                if (iLeft > 0) 
                                	iRealRow++;
                                for (int j = 0; j < iRealRow; j++)
                                {
                                	List colList = new ArrayList();
                                	// k also stops at the array end, so only the last row can be
                                	// shorter than the others.
                                	for (int k = j * iColumnCount; k < ((j + 1) * iColumnCount) && k < rowMsg.length; k++)
                                	{

                                	      // Each cell must be a String; any other element throws
                                	      // ClassCastException.
                                	      String strCellContent = (String) rowMsg[k];
                                	      colList.add(strCellContent);
                                	}
                                	dataList.add(colList);
                                }

                                  tableInfo.setDataList(dataList);
                                  
                                  if (-1 != iTableIndex)
                                  {
	                                    //filltable
	                                    String strTableName = "table,"
	                                                          + iTableIndex + "," + iRowIndex + "," + iColIndex + ",";
	                                    // The target goes over as a comma-separated string, e.g.
	                                    // table 0, row 2, column 1 becomes "table,0,2,1,".
	                                    app.FillTableData(selection, strTableName, tableInfo);
                                  }
                             }                                
                        }
                    }
                }
            }
            
            // Runs after all entries so that placeholder text carried into the document by values
            // or file entries turns back into brackets.
            app.replaceAll(selection, "xMe49sjL0fnX07rDudahow==", "[");
   		 	app.replaceAll(selection, "y/u6w8/x0rvM9bm30q6how==", "]");
            
            //baocun
            app.save(destFileNamePath);
            
            // The root-relative path is returned; the file itself sits under Global.getPath().
            return destFileName;

        } catch (Exception exp) {
            // The exception reaches the caller unchanged once the finally block has closed the
            // application.
            throw exp;
        } finally {
            if (app != null) {
                app.closeApp();
            }
        }
    }
    
    
    /**
     * 根据strJasonData导出wps
     * @param localFileName 本地模板文件名
     * @param exportFileName 导出文件名，为空则随机生成
     * @param strJasonData  导出数据的字符串
     * @return
     * @throws Exception
     */
    public static String exportWPS(String localFileName, String exportFileName, String strJasonData) throws Exception {
    	// Same flow as exportEnvMonitReport, but through JavaToWPS, with a .wps file whose name
    	// the caller may choose.
    	JavaToWPS app = null;
    	String templateFilePath = pathInside(Global.getPath(), Global.getPath() + localFileName); // 获取模板文件
		// Unlike the Word export, the destination is also checked with pathInside against the
		// resource folder, so a caller name such as "../x" is rejected before anything is copied.
		String destFileName;

		//在生成名字时添加时间戳
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-S");
		String str = format.format(new Date());
		// A name that StringTool.isEmpty accepts, or the text "null" in any letter case, falls
		// back to a generated id; either way the timestamp goes straight before the extension,
		// e.g. "report" becomes "/resource/report<timestamp>.wps".
		if(StringTool.isEmpty(exportFileName) || "null".equalsIgnoreCase(exportFileName))
			destFileName = "/resource/" + Guid.create(false) + str + ".wps";
		else
			destFileName = "/resource/" + exportFileName + str + ".wps";

        //拷贝该模板，重新命名生成的文件
        String destFileNamePath = pathInside(Global.getPath() + "/resource/", Global.getPath() + destFileName);

        //生成新的wps
        FileOperate.copyBinary(templateFilePath, destFileNamePath);

        //定义wps的查找对象
        Dispatch selection = null;

        try {
            //创建app对象
            app = new JavaToWPS();
            // Only the copy is opened and saved, so the template stays as it was.
            app.open(destFileNamePath);
                    
            selection = app.select();
            
            //第0步:预处理
       		strJasonData = strJasonData.replaceAll("\"\\[", "\"xMe49sjL0fnX07rDudahow==");	//用占位符暂存"["
       		// Same bracket protection as the Word export; the placeholders must match those
       		// restored below and at the end.
       		strJasonData = strJasonData.replaceAll("\\]\"", "y/u6w8/x0rvM9bm30q6how==\"");	//用占位符暂存"]"

			//第一步：从strJasonData中读取出单元格信息
            Object[] tmp = StringTool.strToArray(strJasonData);
            
            //第二步：循环处理每一个单元格
            for (int i = 0; i < tmp.length; i++) {
                //获取到第i个单元格，如果格式是cell数据，就自动填充数据；如果是表，就自动填充表中的数据
                Object[] strCellInfo = (Object[]) tmp[i];
                // Same entry layout: three elements for text or file markers, five for tables,
                // other lengths skipped.
                if (3 == strCellInfo.length) {
                	int nCellType = Integer.parseInt((String) strCellInfo[0]);
                    //单字段
                    if (1 == nCellType) {
                        //填充文字
                        String strOldText = (String) strCellInfo[1];            
                		strOldText = strOldText.replaceAll("xMe49sjL0fnX07rDudahow==", "[");	//还原"["
                		strOldText = strOldText.replaceAll("y/u6w8/x0rvM9bm30q6how==", "]");	//还原"]"
                        
                        String strNewText = (String) strCellInfo[2];			//替换的文本 
                        strNewText.indexOf("cellId");
                        app.replaceAll(selection, strOldText, strNewText);
                    	
                    } else if (3 == nCellType) {
                    	//填充文件	nCellType = 3
                    	String strOldText = (String) strCellInfo[1];            
                		// File markers lose their quotes only; the file path is passed through
                		// replaceAll like text.
                		strOldText = strOldText.replaceAll("\"", "");
                        String strFilePath = (String) strCellInfo[2];		//文件路径
                        
                        app.replaceAll(selection, strOldText, strFilePath);
                    }
                } else if (5 == strCellInfo.length) {
                    //表格
                    //nCellType = 2
                    // 取出来一个表格，就把数据写入到一个表格中
                    int nCellType = Integer.parseInt((String) strCellInfo[0]);
                    if (2 == nCellType) {
                        String strTableMark = (String) strCellInfo[1];
                        strTableMark = strTableMark.replaceAll("\"", "");
                        if (strTableMark.equals("")) {
                            //填充内容为空，不处理
                        } else {
                            //查找该表格
                            if (!app.find(selection, strTableMark)) {
                                //找不到
                            } else {
                                //找到后处理
                                //获取行
                                int iRowCount = Integer.parseInt((String) strCellInfo[2]);
                                // Row count only gates the table; the layout comes from the cell
                                // array.
                                if (iRowCount < 1) {
                                    continue;
                                }
                                //获取列
                                int iColumnCount = Integer.parseInt((String) strCellInfo[3]);
                                
                                // Guards the division and remainder below against a zero column
                                // count.
                                if (iColumnCount < 1) {
                                    continue;
                                }
                                
                                //获取行数据
                                Object[] rowMsg = (Object[]) strCellInfo[4];
                                
                                // An empty cell array just erases the table marker.
                                if(rowMsg.length < 1)
                                {
                                	//表格搜索出来，数据为空
                                	//没给单元格赋值，只简单的把表格标记替换成空
                                	app.replaceAll(selection, strTableMark, "");
                                	continue;
                                }
                                
                                //取到表格的索引
                                int iTableIndex = -1;
                                int iRowIndex = -1;
                            	int iColIndex = -1;
                            	List<Integer> dataListTable = new ArrayList<Integer>();
                            	dataListTable = app.getTableIndex(selection, strTableMark);
                            	iTableIndex = dataListTable.get(0);
                            	iRowIndex = dataListTable.get(1);
                            	iColIndex = dataListTable.get(2);
                            	// Same index rule as above: table index 0 or more, row and column
                            	// 1 or more.
                            	if(iTableIndex < 0 || iRowIndex < 1 || iColIndex < 1)
                            		continue;
                                
                                //格式化数据用于写入
                                TableData tableInfo = new TableData(3.0f, 0.8f); //表格基本属性
                                
                                List<List<String>> dataList = new ArrayList<List<String>>();//行数据
                                
                                // Rows round up as in the Word export, e.g. 5 cells with 2 columns
                                // gives rows of 2, 2 and 1.
                                int iRealRow = rowMsg.length / iColumnCount;
                                int iLeft = rowMsg.length % iColumnCount;
                                if (iLeft > 0) 
                                	iRealRow++;
                                for (int j = 0; j < iRealRow; j++)
                                {
                                	List colList = new ArrayList();
                                	for (int k = j * iColumnCount; k < ((j + 1) * iColumnCount) && k < rowMsg.length; k++)
                                	{

                                	      String strCellContent = (String) rowMsg[k];
                                	      colList.add(strCellContent);
                                	}
                                	dataList.add(colList);
                                }

                                  tableInfo.setDataList(dataList);
                                  
                                  if (-1 != iTableIndex)
                                  {
	                                    //filltable
	                                    String strTableName = "table,"
	                                                          + iTableIndex + "," + iRowIndex + "," + iColIndex + ",";
	                                    // The comma-separated target names the table index, then
	                                    // the starting row and column found at the marker.
	                                    app.FillTableData(selection, strTableName, tableInfo);
                                  }
                             }                                
                        }
                    }
                }
            }
            
            // Restores brackets across the whole document after every entry is written, just
            // before saving.
            app.replaceAll(selection, "xMe49sjL0fnX07rDudahow==", "[");
   		 	app.replaceAll(selection, "y/u6w8/x0rvM9bm30q6how==", "]");
            
            //baocun
            app.save(destFileNamePath);
            
            return destFileName;

        } catch (Exception exp) {
            throw exp;
        } finally {
            if (app != null) {
                // Closing here covers both a normal return and a thrown exception.
                app.closeApp();
            }
        }
    }

    /**
     * Canonical forms resolve ".." and symbolic links before the test, and Path.startsWith
     * compares whole name elements, so base "/app" does not contain "/application"; the path is
     * returned as given, not in canonical form.
     */
    private static String pathInside(String baseDir, String path) throws IOException {
        File base = new File(baseDir).getCanonicalFile();
        File target = new File(path).getCanonicalFile();
        if (!target.toPath().startsWith(base.toPath())) {
            throw new IOException("Path is outside of " + baseDir + ": " + path);
        }
        return path;
    }
}
