/*
 * Removes files flagged for deletion: orgBG hands off to delFileById, which reads each
 * JXD7_PM_FILE row whose NEEDDEL is 'needDel', deletes the matching file on disk, then deletes
 * those rows. main runs the same sweep with null arguments.
 */
package com.dormetia.pms.platform.form.dao;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.tool.StringTool;

import java.io.File;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

/**
 * 删除文件类
 *
 */
public class DelFileMsg {

    //删除标记为待删除的文件,判断文件是否存在随后删除

    private static Logger DelFileMsgLogger = Logger.getLogger(DelFileMsg.class);

    /**
     * 删除文件的方法
     *
     * @param id   未使用
     * @param name 未使用
     */
    public static void orgBG(String id, String name) {
        delFileById(id, name);
    }

    /**
     * 删除所有标记为待删除的文件及其记录
     *
     * @param id   未使用
     * @param name 未使用
     */
    private static void delFileById(String id, String name) {
        String sqlDelFile = "SELECT PATH,REALFILENAME,ID FROM JXD7_PM_FILE WHERE NEEDDEL ='needDel'";

        try {
            String filePath = "";
            String fileName = "";
            String fileId = "";
            RowSet rs = DbOper.executeQuery(sqlDelFile);
            while (rs.next()) {
                filePath = rs.getString("PATH");
                fileName = rs.getString("REALFILENAME");
                fileId = rs.getString("ID");
                // Adds a slash before the file part; that part is REALFILENAME, or the row ID when
                // the name is empty, e.g. PATH "/data/up" with ID "42" gives "/data/up/42".
                if (filePath != null && !filePath.endsWith("/")) {
                    filePath = filePath + "/";
                }
                if (!StringTool.isEmpty(fileName))
                    filePath = filePath + fileName;
                else
                    filePath = filePath + fileId;
                File file = new File(filePath);
                // Only existing regular files are deleted; directories and missing paths are
                // passed over.
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This DELETE runs after the loop whatever happened in it, so flagged rows are removed
        // even when the query or a file deletion failed.
        String sql = "DELETE FROM JXD7_PM_FILE WHERE NEEDDEL ='needDel'";
        try {
            DbOper.executeNonQuery(sql);
        } catch (Exception e) {
            DelFileMsgLogger.error("执行sql出现异常。位置：DelFileMsg的delFileById方法"
                    + e.getMessage());
        }
    }

    public static void main(String[] args) {
        orgBG(null, null);
    }
}
