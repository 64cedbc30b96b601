/*
 * Drives WPS, or another Office-style application chosen by ProgID, through JACOB COM calls to
 * fill a template document. A caller constructs the wrapper, calls open, gets the application
 * Selection with select, then calls replaceAll for each placeholder key, then save and closeApp or
 * quit. replaceAll sends each key to one of three paths: text replaced in the body (or in text
 * boxes if the body has no match), pictures inserted at each match, or a table placeholder whose
 * cell is split and filled from TableData. The doc field holds the last opened document, and the
 * shape, table, save and close methods all act on it.
 */
package com.dormetia.pms.platform.form.service.word;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Each instance keeps its own COM application and the one document opened through it, so open must
 * come before any method that reads doc.
 */
public class JavaToWPS {
	
    /**
     * Only stored and returned here; closeApp does not read it.
     */
    private boolean saveOnExit;
    private Dispatch doc = null;// the open file
    private ActiveXComponent wps = null;// the whole wps app
    /**
     * Documents collection cached at construction, which open uses to load files.
     */
    private Dispatch documents;
    /**
     * Static, so every instance shares one lock for creating the application object.
     */
    private static Object appLock = new Object();

    /**
     * Starts a hidden WPS instance and caches its Documents collection; COM errors from a missing
     * ProgID surface here.
     */
    public JavaToWPS() {
        saveOnExit = false;
        if (wps == null) {
            synchronized (appLock) {
                if (wps == null) 
                    wps = new ActiveXComponent("Wps.Application");
            }
        }
        wps.setProperty("Visible", new Variant(false));
        documents = wps.getProperty("Documents").toDispatch();
    }

    // 以指定的应用程序（如 Word.Application）操作文档
    protected JavaToWPS(String application) {
        // Any ProgID exposing the same object model can be used, because later calls go through
        // Dispatch by name only.
        wps = new ActiveXComponent(application);
        wps.setProperty("Visible", new Variant(false));
        documents = wps.getProperty("Documents").toDispatch();
    }

    public void setSaveOnExit(boolean saveOnExit) {
        this.saveOnExit = saveOnExit;
    }

    public boolean getSaveOnExit() {
        return saveOnExit;
    }

    /**
     * Replaces the stored doc each time it is called, so later shape, table and save calls target
     * only the most recently opened file.
     */
    public Dispatch open(String inputDoc) {
        doc = Dispatch.call(documents, "Open", new Object[] { inputDoc }).toDispatch();
        return doc;
    }

    /**
     * Returns the application-wide Selection, which the move, find and replace methods read and
     * change in place.
     */
    public Dispatch select() {
        return wps.getProperty("Selection").toDispatch();
    }

    /**
     * A count of zero or less makes no moves; moveDown, moveLeft and moveRight below follow the
     * same rule.
     */
    public void moveUp(Dispatch selection, int count) {
        for (int i = 0; i < count; i++) {
            Dispatch.call(selection, "MoveUp");
        }
    }

    public void moveDown(Dispatch selection, int count) {
        for (int i = 0; i < count; i++) {
            Dispatch.call(selection, "MoveDown");
        }
    }

    public void moveLeft(Dispatch selection, int count) {
        for (int i = 0; i < count; i++) {
            Dispatch.call(selection, "MoveLeft");
        }
    }

    public void moveRight(Dispatch selection, int count) {
        for (int i = 0; i < count; i++) {
            Dispatch.call(selection, "MoveRight");
        }
    }

    /**
     * Calls HomeKey with unit 6; find and replaceAll call this before searching so each search
     * starts from the same place.
     */
    public void moveStart(Dispatch selection) {
        Dispatch.call(selection, "HomeKey", new Object[] { new Variant(6) });
    }

    /**
     * Returns true and leaves the match selected when found; Execute's boolean result is the whole
     * outcome.
     */
    public boolean find(Dispatch selection, String toFindText) {
        moveStart(selection);
        Dispatch find = Dispatch.call(selection, "Find").toDispatch();
        Dispatch.put(find, "Text", toFindText);
        Dispatch.put(find, "Forward", "True");
        Dispatch.put(find, "Format", "True");
        Dispatch.put(find, "MatchCase", "True");
        Dispatch.put(find, "MatchWholeWord", "True");
        Dispatch.put(find, "Wrap", new Integer(1));
        return Dispatch.call(find, "Execute").getBoolean();
    }

    /**
     * Differs from find only in not moving the cursor first and in the Wrap value, 0 instead of 1,
     * so repeated calls go on from the current selection.
     */
    private boolean findNext(Dispatch selection, String toFindText) {
        Dispatch find = Dispatch.call(selection, "Find").toDispatch();
        Dispatch.put(find, "Text", toFindText);
        Dispatch.put(find, "Forward", "True");
        Dispatch.put(find, "Format", "True");
        Dispatch.put(find, "MatchCase", "True");
        Dispatch.put(find, "MatchWholeWord", "True");
        Dispatch.put(find, "Wrap", new Integer(0));
        return Dispatch.call(find, "Execute").getBoolean();
    }

    /**
     * Setting Text on the selection overwrites whatever the last find selected.
     */
    public void replace(Dispatch selection, String newText) {
        Dispatch.put(selection, "Text", newText);
    }

    /**
     * Dispatch order matters: a key starting with "table" plus a TableData goes to the table path,
     * otherwise replaceObj is cast to String, which throws ClassCastException for any other type.
     */
    public void replaceAll(Dispatch selection, String oldText, Object replaceObj) throws Exception {
        moveStart(selection);
        if (oldText.startsWith("table") && replaceObj instanceof TableData) {
            replaceTable(selection, oldText, (TableData) replaceObj);
            return;
        }
        String newText = (String) replaceObj;
        // The picture path is taken if the key contains "image" or the value contains .bmp, .jpg
        // or .gif, for example key "image1" with value "c:/a.png" still takes it.
        if (oldText.indexOf("image") != -1 || newText.lastIndexOf(".bmp") != -1 || newText.lastIndexOf(".jpg") != -1
                || newText.lastIndexOf(".gif") != -1) {
            // find restarts from the top on each pass, so the loop goes on for as long as find
            // still locates the key.
            while (find(selection, oldText)) {
                replaceImage(selection, newText);
                Dispatch.call(selection, "MoveRight");
            }
            return;
        }
        boolean found = false;
        // MoveRight after each replacement collapses the selection past the new text so the next
        // findNext searches forward from there.
        while (findNext(selection, oldText)) {
            found = true;
            replace(selection, newText);
            Dispatch.call(selection, "MoveRight");
        }
        // Only when the body had no match are text boxes searched, so a key present in both places
        // is replaced in the body only.
        if (!found) {
            replaceShape(oldText, newText);
        }
    }

    public void replaceAll(String oldText, Object replaceObj) throws Exception {
        replaceAll(select(), oldText, replaceObj);
    }

    /**
     * Inserts the picture file as an inline shape at the current selection.
     */
    public void replaceImage(Dispatch selection, String imagePath) {
        Dispatch.call(Dispatch.get(selection, "InLineShapes").toDispatch(), "AddPicture", new Object[] { imagePath });
    }

    /**
     * Walks shapes 1 to Count; in any frame whose text contains the key, the entire frame text is
     * set to value, not just the matched part.
     */
    public void replaceShape(String key, String value) throws Exception {
        Dispatch shapes = Dispatch.get(doc, "Shapes").toDispatch();
        String count = Dispatch.get(shapes, "Count").toString();
        int counts = Integer.parseInt(count);
        for (int i = 1; i <= counts; i++) {
            Dispatch shape = Dispatch.call(shapes, "Item", new Object[] { new Variant(i) }).toDispatch();
            Dispatch textframe = Dispatch.get(shape, "TextFrame").toDispatch();
            boolean hasText = Dispatch.call(textframe, "HasText").toBoolean();
            if (hasText) {
                Dispatch TextRange = Dispatch.get(textframe, "TextRange").toDispatch();
                Dispatch.get(TextRange, "Text").toString();
                String keytemp = key;
                Dispatch find = Dispatch.call(TextRange, "Find").toDispatch();
                Dispatch.put(find, "Text", keytemp);
                Dispatch.put(find, "forward", "False");
                Dispatch.put(find, "MatchWholeWord", "True");
                if (Dispatch.call(find, "Execute").getBoolean()) {
                    Dispatch.put(TextRange, "Text", value);
                }
            }
        }
    }

    /**
     * get the table index by the name
     *
     * @param tableName
     * @return List<Integer>
     */
    public List<Integer> getTableIndex(Dispatch selection, String tableName) {
        // Scans every cell of every table in document order and returns [tableIndex, row, column],
        // all 1-based, for the first cell whose text ends with tableName, e.g. [2, 3, 1]; with no
        // match it returns [-1, -1, -1].
        int iTableIndex = -1;
        List<Integer> dataList = new ArrayList<Integer>();
        Dispatch tables = Dispatch.get(doc, "Tables").toDispatch();
        int tablesCount = Dispatch.get(tables, "Count").toInt();
        for (int i = 1; i <= tablesCount; i++) {
            Dispatch table = Dispatch.call(tables, "Item", new Object[] { new Variant(i) }).toDispatch();
            Dispatch rows = Dispatch.call(table, "Rows").toDispatch();
            Dispatch columns = Dispatch.call(table, "Columns").toDispatch();
            int rowsCount = Dispatch.get(rows, "Count").toInt();
            int columnsCount = Dispatch.get(columns, "Count").toInt();
            for (int j = 1; j <= rowsCount; j++) {
                for (int k = 1; k <= columnsCount; k++) {
                    try {
                        // Cell lookups that fail, such as positions missing in merged tables,
                        // throw and are caught below, so the scan moves on to the next cell.
                        Dispatch cell = Dispatch.call(table, "Cell", new Object[] {j, k }).toDispatch();
                        Dispatch Range = Dispatch.get(cell, "Range").toDispatch();
                        System.out.println(Dispatch.get(Range, "Text").toString());
                        // Selecting the cell leaves the selection on the matched cell when the
                        // method returns.
                        Dispatch.call(cell, "Select");
                        String ret = "";
                        ret = Dispatch.get(selection, "Text").toString();
                        // Drops the two end-of-cell marker characters so endsWith compares only
                        // the visible text; text shorter than two characters throws and is caught.
                        ret = ret.substring(0, ret.length() - 2);
                        if (!ret.endsWith(tableName)) {
                            continue;
                        }
                        dataList.add(i);
                        dataList.add(j);
                        dataList.add(k);
                        return dataList;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        dataList.add(-1);
        dataList.add(-1);
        dataList.add(-1);
        return dataList;
    }

    /**
     * fill data to the table
     *
     * @param tableName
     * @param tableData
     *
     **/

    public void FillTableData(Dispatch selection, String tableName, TableData tableData) throws Exception {
        // At least two rows are required; a single-row TableData is skipped with a console
        // message.
        if (tableData.getDataList().size() <= 1) {
            System.out.println("Empty table!");
            return;
        }
        List<List<String>> dataList = tableData.getDataList();
        // tableName has the form "key,tableIndex,row,col", for example "table,2,3,1" fills table 2
        // from row 3, column 1.
        String[] conf = tableName.split(",");
        String tbIndex = conf[1];
        int fromRow = Integer.parseInt(conf[2]);
        int fromCol = Integer.parseInt(conf[3]);
        Dispatch tables = Dispatch.get(doc, "Tables").toDispatch();
        Dispatch table = Dispatch.call(tables, "Item", new Object[] { new Variant(tbIndex) }).toDispatch();
        // add rows first;
        for (int iAddRow = 1; iAddRow < dataList.size(); iAddRow++) {
            Dispatch cell = Dispatch.call(table, "Cell", new Object[] {fromRow, fromCol }).toDispatch();
            Dispatch.call(cell, "Select");
            Dispatch.call(selection, "InsertRowsBelow", new Object[] { new Variant(1)});
        }
        for (int i = 0; i < dataList.size(); i++) {
            List<String> rowData = dataList.get(i);
            for (int j = 0; j < rowData.size(); j++) {
                // Row i, column j of the data lands at (fromRow+i, fromCol+j), so each row needs
                // that many cells in the table.
                Dispatch cell = Dispatch.call(table, "Cell", new Object[] {fromRow + i, fromCol + j })
                        .toDispatch();
                Dispatch.call(cell, "Select");
                Dispatch.put(selection, "Text", rowData.get(j));
            }
        }
    }

    /**
     * replace the table in the doc with the data passed in
     *
     * @param tableName
     * @param tableData
     *
     **/
    public void replaceTable(Dispatch selection, String tableName, TableData tableData) throws Exception {
        // Same key format and two-row minimum as FillTableData, but space is made by splitting one
        // cell instead of inserting rows.
        if (tableData.getDataList().size() <= 1) {
            System.out.println("Empty table!");
            return;
        }
        List<List<String>> dataList = tableData.getDataList();
        int rowCount = dataList.size();
        // The column count comes from the first row only; shorter later rows leave cells empty.
        int colCount = dataList.get(0).size();
        String[] conf = tableName.split(",");
        String tbIndex = conf[1];
        int fromRow = Integer.parseInt(conf[2]);
        int fromCol = Integer.parseInt(conf[3]);
        Dispatch tables = Dispatch.get(doc, "Tables").toDispatch();
        Dispatch table = Dispatch.call(tables, "Item", new Object[] { new Variant(tbIndex) }).toDispatch();
        splitCell(table, fromRow, fromCol, rowCount, colCount); // 先拆分单元格
        // The table is fetched again after the split, which changes its row and column structure.
        table = Dispatch.call(tables, "Item", new Object[] { new Variant(tbIndex) }).toDispatch();
        setWidthAndHeight(table, tableData); // 设置表格行高和列宽
        for (int i = 0; i < dataList.size(); i++) {
            List<String> rowData = dataList.get(i);
            HashMap<String, String> rowFont = null; // 字体数据
            if (i == 0)
                rowFont = tableData.getRowFont()[0]; // 首行使用的字体数据
            else
                rowFont = tableData.getRowFont()[1]; // 其余行使用的字体数据
            for (int j = 0; j < rowData.size(); j++) {
                String alignStyle = null;
                // For the first row, align[0] overrides every column when set; otherwise column j
                // uses align[j+1], so align needs one more entry than there are columns.
                if (i == 0) {// 首行特殊处理
                    alignStyle = tableData.getAlign()[0];
                    alignStyle = alignStyle == null ? tableData.getAlign()[j + 1] : alignStyle;
                } else
                    alignStyle = tableData.getAlign()[j + 1];
                // 未设置对齐方式的，设置为居中
                alignStyle = alignStyle == null ? TableData.ALIGN_CENTER : alignStyle;
                Dispatch cell = Dispatch.call(table, "Cell", new Object[] {fromRow + i, fromCol + j })
                        .toDispatch();
                Dispatch.call(cell, "Select"); // 选中要填充的表格
                Dispatch align = Dispatch.get(selection, "ParagraphFormat").toDispatch();
                Dispatch.put(align, "Alignment", alignStyle); // 设置对齐方式
                Dispatch.get(selection, "Font").toDispatch();
                Dispatch.put(selection, "Text", rowData.get(j)); // 填充数据
            }
        }
    }

    /**
     * 为文档中选中的部分应用样式。此函数中的样式为字体样式
     *
     * @param dp
     * @param style
     */

    private void applyStyle(Dispatch dp, HashMap<String, String> style) {
        // Each key is a property name on dp and each value is put as a string.
        if (dp == null || style.size() == 0)
            return;
        Set<String> keys = style.keySet();
        for (String prop : keys) {
            Dispatch.put(dp, prop, style.get(prop));
        }
    }

    /**
     * 设置表格行高和列宽
     *
     * @param table
     *            要操作的表格
     * @param tableData
     *            表格数据
     */
    private void setWidthAndHeight(Dispatch table, TableData tableData) {
        // Counts come from the whole table after splitting, so the width and height arrays must be
        // at least as long as the table's column and row counts, or the lookups go out of bounds.
        Dispatch cols = Dispatch.get(table, "columns").toDispatch();
        int colCount = Dispatch.get(cols, "count").getInt(); // 列数
        String[] widthArr = tableData.getWidth(); // 记录的宽度数据
        String[] heightArr = tableData.getHeight();
        Dispatch col = Dispatch.call(cols, "Item", new Object[] { new Variant(1) }).toDispatch();
        // Entry i-1 sets column i, and a null entry falls back to the default width; rows use the
        // same rule with the height array below.
        Dispatch.put(col, "Width", new Variant(widthArr[0] == null ? tableData.getDefaultWidth() : widthArr[0]));
        for (int i = 2; i <= colCount; i++) {
            col = Dispatch.call(cols, "Item", new Object[] { new Variant(i) }).toDispatch();
            String colW = widthArr[i - 1] == null ? tableData.getDefaultWidth() : widthArr[i - 1];
            Dispatch.put(col, "Width", new Variant(colW));
        }
        Dispatch rows = Dispatch.get(table, "rows").toDispatch();
        int rowCount = Dispatch.get(rows, "count").getInt(); // 行数
        Dispatch row = Dispatch.call(rows, "Item", new Object[] { new Variant(1) }).toDispatch();
        Dispatch.put(row, "Height", new Variant(heightArr[0] == null ? tableData.getDefaultHeight() : heightArr[0]));
        for (int i = 2; i <= rowCount; i++) {
            row = Dispatch.call(rows, "Item", new Object[] { new Variant(i) }).toDispatch();
            String rowH = heightArr[i - 1] == null ? tableData.getDefaultHeight() : heightArr[i - 1];
            Dispatch.put(row, "Height", new Variant(rowH));
        }
    }

    /**
     * Writes the current doc to outputPath; the path's extension decides the format through
     * SaveAs.
     */
    public void save(String outputPath) {
        Dispatch.call(doc, "SaveAS", new Object[] {outputPath});
    }

    /**
     * Closes doc with false for saving, so call save first, then quits and clears both fields so
     * the instance is no longer usable.
     */
    public void closeApp() {
        if (doc != null) {
            Dispatch.call(doc, "Close", new Object[] { new Variant(false) });
        }
        Dispatch.call(wps, "Quit");
        wps = null;
        doc = null;
    }
    /**
     * Quits through invoke, then releases the COM apartment of the calling thread; the fields keep
     * their values.
     */
    public void quit(){  
    	wps.invoke("Quit", new Variant[] {});   
    	ComThread.Release();   
   }  

    /**
     * 拆分单元格
     *
     * @param table
     *            表格所在的Dispatch
     * @param xCell
     *            行
     * @param yCell
     *            列
     * @param iRow
     *            拆分的行数
     * @param iCol
     *            拆分的列数
     */
    private void splitCell(Dispatch table, int xCell, int yCell, int iRow, int iCol) throws Exception {
        // Row and column numbers are passed as strings; the Split call divides this one cell into
        // iRow by iCol cells.
        Dispatch cell = Dispatch.call(table, "Cell", new Object[] {String.valueOf(xCell), String.valueOf(yCell) }).toDispatch();

        Dispatch.call(cell, "Split", new Object[] {String.valueOf(iRow), String.valueOf(iCol)});
    }

}
