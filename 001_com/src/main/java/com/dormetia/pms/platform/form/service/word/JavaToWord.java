package com.dormetia.pms.platform.form.service.word;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过jacob操作Word（Word.Application）填充模板，同JavaToWPS
 */
public class JavaToWord {

    private Dispatch doc = null;// the open file
    private ActiveXComponent word = null;// the whole word app
    private Dispatch documents;

    public JavaToWord() {
        word = new ActiveXComponent("Word.Application");
        word.setProperty("Visible", new Variant(false));
        documents = word.getProperty("Documents").toDispatch();
    }

    public Dispatch open(String inputDoc) {
        doc = Dispatch.call(documents, "Open", new Object[] { inputDoc }).toDispatch();
        return doc;
    }

    public Dispatch select() {
        return word.getProperty("Selection").toDispatch();
    }

    private void moveStart(Dispatch selection) {
        Dispatch.call(selection, "HomeKey", new Object[] { new Variant(6) });
    }

    public boolean find(Dispatch selection, String toFindText) {
        moveStart(selection);
        Dispatch find = Dispatch.call(selection, "Find").toDispatch();
        Dispatch.put(find, "Text", toFindText);
        Dispatch.put(find, "Forward", "True");
        Dispatch.put(find, "Format", "True");
        Dispatch.put(find, "MatchCase", "True");
        Dispatch.put(find, "MatchWholeWord", "True");
        Dispatch.put(find, "Wrap", new Variant(1));
        return Dispatch.call(find, "Execute").getBoolean();
    }

    /**
     * 替换文档中所有oldText；newText为图片路径时插入图片，正文找不到时替换文本框中的文字
     */
    public void replaceAll(Dispatch selection, String oldText, String newText) throws Exception {
        moveStart(selection);
        if (oldText.indexOf("image") != -1 || newText.lastIndexOf(".bmp") != -1 || newText.lastIndexOf(".jpg") != -1
                || newText.lastIndexOf(".gif") != -1) {
            while (find(selection, oldText)) {
                Dispatch.call(Dispatch.get(selection, "InLineShapes").toDispatch(), "AddPicture", new Object[] { newText });
                Dispatch.call(selection, "MoveRight");
            }
            return;
        }
        boolean found = false;
        while (find(selection, oldText)) {
            found = true;
            Dispatch.put(selection, "Text", newText);
            Dispatch.call(selection, "MoveRight");
        }
        if (!found) {
            replaceShape(oldText, newText);
        }
    }

    private void replaceShape(String key, String value) throws Exception {
        Dispatch shapes = Dispatch.get(doc, "Shapes").toDispatch();
        int counts = Integer.parseInt(Dispatch.get(shapes, "Count").toString());
        for (int i = 1; i <= counts; i++) {
            Dispatch shape = Dispatch.call(shapes, "Item", new Object[] { new Variant(i) }).toDispatch();
            Dispatch textframe = Dispatch.get(shape, "TextFrame").toDispatch();
            if (Dispatch.call(textframe, "HasText").toBoolean()) {
                Dispatch textRange = Dispatch.get(textframe, "TextRange").toDispatch();
                Dispatch find = Dispatch.call(textRange, "Find").toDispatch();
                Dispatch.put(find, "Text", key);
                Dispatch.put(find, "forward", "False");
                Dispatch.put(find, "MatchWholeWord", "True");
                if (Dispatch.call(find, "Execute").getBoolean()) {
                    Dispatch.put(textRange, "Text", value);
                }
            }
        }
    }

    /**
     * 查找以tableName结尾的单元格
     *
     * @return List<Integer> [表序号, 行, 列]，找不到时为-1
     */
    public List<Integer> getTableIndex(Dispatch selection, String tableName) {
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
                        Dispatch cell = Dispatch.call(table, "Cell", new Object[] { j, k }).toDispatch();
                        Dispatch.call(cell, "Select");
                        String ret = Dispatch.get(selection, "Text").toString();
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
     * 从"table,表序号,行,列,"所指单元格起填充表格数据
     */
    public void FillTableData(Dispatch selection, String tableName, TableData tableData) throws Exception {
        if (tableData.getDataList().size() <= 1) {
            return;
        }
        List<List<String>> dataList = tableData.getDataList();
        String[] conf = tableName.split(",");
        String tbIndex = conf[1];
        int fromRow = Integer.parseInt(conf[2]);
        int fromCol = Integer.parseInt(conf[3]);
        Dispatch tables = Dispatch.get(doc, "Tables").toDispatch();
        Dispatch table = Dispatch.call(tables, "Item", new Object[] { new Variant(tbIndex) }).toDispatch();
        // add rows first;
        for (int iAddRow = 1; iAddRow < dataList.size(); iAddRow++) {
            Dispatch cell = Dispatch.call(table, "Cell", new Object[] { fromRow, fromCol }).toDispatch();
            Dispatch.call(cell, "Select");
            Dispatch.call(selection, "InsertRowsBelow", new Object[] { new Variant(1) });
        }
        for (int i = 0; i < dataList.size(); i++) {
            List<String> rowData = dataList.get(i);
            for (int j = 0; j < rowData.size(); j++) {
                Dispatch cell = Dispatch.call(table, "Cell", new Object[] { fromRow + i, fromCol + j }).toDispatch();
                Dispatch.call(cell, "Select");
                Dispatch.put(selection, "Text", rowData.get(j));
            }
        }
    }

    public void save(String outputPath) {
        Dispatch.call(doc, "SaveAS", new Object[] { outputPath });
    }

    public void closeApp() {
        if (doc != null) {
            Dispatch.call(doc, "Close", new Object[] { new Variant(false) });
        }
        Dispatch.call(word, "Quit");
        word = null;
        doc = null;
    }
}
