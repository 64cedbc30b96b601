/*
 * Lists the files under a folder of the web root and returns them as XML for a client-side file
 * picker; any other request is forwarded to the ReadDBForVC servlet. doPost picks a branch from
 * the "m" parameter, and the image, css and fileTree branches all go through getFile. getFile
 * calls getFileTree, which resolves the folder against Global.getPath() and refuses paths outside
 * that root. It then calls refreshFileList to collect one map per entry, and getFile writes those
 * maps out as node elements.
 */
package com.dormetia.pms.platform.webapp;

import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.tool.StringTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * <p>
 * Servlet类
 * </p>
 * 
 * <p>
 * log4j已加入
 * </p>
 * 
 */

public class InterFace extends HttpServlet {
    static final long serialVersionUID = 12213L;

    // 添加日志方法
    private final Logger log = Logger.getLogger(InterFace.class);

    /**
     * Has an empty body, so a GET request gets no content from this servlet; only POST is served.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
    }

    /**
     * Branches on the "m" parameter: "img" lists images, "style" only calls Form.upDateCss() and
     * writes nothing back, "css" lists stylesheets, and "fileTree" lists files with caller-given
     * extensions. Any other value, including a missing one, is forwarded.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // 根据请求的参数不同，取得不同文件的集合信息
        if ("img".equals(request.getParameter("m"))) {
            // 获取图片信息
            getImg(response, request.getParameter("path"));
        } else if ("style".equals(request.getParameter("m"))) {
            // 更新css文件
            Form.upDateCss();
        } else if ("css".equals(request.getParameter("m"))) {
            // 获取css文件信息
            getCssFile(response, request.getParameter("path"));
        } else if ("fileTree".equals(request.getParameter("m"))) {

            String path = request.getParameter("path");
            String extensions = request.getParameter("extensions");
            // The raw "extensions" parameter is converted by BeanTool.parse and cast to String[].
            // If the result is null, refreshFileList keeps every file.
            getFile(response, path, (String[]) BeanTool.parse(extensions));
        } else {
            // Forwards on the server side with the same request and response, so the target
            // servlet sees the original parameters.
            request.getRequestDispatcher(
                    "/servlet/com.dormetia.pms.platform.dbproxy.ReadDBForVC")
                    .forward(request, response);
        }

    }

    public void init() throws ServletException {
    }

    /*
     * 获取对应文件信息
     */
    private void getImg(HttpServletResponse response, String path)
            throws IOException {
        // Matching is a case-insensitive suffix test, so "PHOTO.JPG" is listed as well.
        getFile(response, path, new String[] { "jpg", "gif", "bmp", "jpeg", "png" });
    }

    /*
     * 获取对应文件信息
     */
    private void getCssFile(HttpServletResponse response, String path)
            throws IOException {
        getFile(response, path, new String[] { "css" });
    }

    /*
     * 获取文件信息
     */
    private void getFile(HttpServletResponse response, String path,
            String[] extensions) throws IOException {
        // 取得指定类型的文件集合
        List functionMenuList = getFileTree(path, extensions);
        // Keeps the loop below working even if the tree lookup yields null, so the reply is then
        // an empty imgXml element.
        if (functionMenuList == null) {
            functionMenuList = new ArrayList();
        }
        // 将文件list 生成xml格式，并输出
        StringBuffer xml = new StringBuffer();
        xml.setLength(0);
        // Headers are set before getWriter() is first called, so the chosen encoding applies to
        // the written text and the reply is not cached.
        response.setCharacterEncoding("GBK");
        response.setContentType("text/xml;charset=utf-8");
        response.setHeader("Cache-Control", "no-cache");
        // Each map becomes one node element whose four children are the map's id, value, type and
        // name entries, in the order they were listed.
        xml.append("<imgXml>");
        for (int i = 0; i < functionMenuList.size(); i++) {
            Map file = (Map) functionMenuList.get(i);
            xml.append("<node><nodeId>").append(file.get("id")).append(
                    "</nodeId>");
            xml.append("<nodeValue>").append(file.get("value")).append(
                    "</nodeValue>");
            xml.append("<nodeType>").append(file.get("type")).append(
                    "</nodeType>");
            xml.append("<nodeName>").append(file.get("name")).append(
                    "</nodeName></node>");
        }
        // The appName element follows the closing imgXml tag, so clients read two sibling elements
        // rather than one root.
        xml.append("</imgXml><appName>" + Global.getName() + "</appName>");
        response.getWriter().write(xml.toString());
    }

    /*
     * 获取文件树信息
     */
    private List getFileTree(String path, String[] extensions) {
        List list = new ArrayList();
        // 文件存储的实际物理位置
        String filePath = Global.getPath() + path;
        // A folder outside the web root gives an empty list, so the client receives an imgXml
        // element with no nodes.
        if (!isUnderRoot(filePath)) {
            return list;
        }
        // "00" is the id prefix for top-level entries; refreshFileList appends two digits per
        // entry.
        refreshFileList(list, filePath, extensions, "00");
        return list;
    }

    /*
     * 判断路径是否位于根目录内
     */
    private static boolean isUnderRoot(String filePath) {
        try {
            // Canonical paths resolve "." and ".." segments and symbolic links, so "img/../../etc"
            // is compared by its real location.
            String root = new File(Global.getPath()).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            // Adding the separator stops a sibling such as "/app/web2" from passing as being under
            // root "/app/web".
            String prefix = root.endsWith(File.separator) ? root : root + File.separator;
            return target.equals(root) || target.startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the root.
            return false;
        }
    }

    /*
     * 转换文件 主要 方便提取文件
     */
    private static void refreshFileList(List fileList, String strPath,
            String[] extensions, String left) {

        // The File for strPath is obtained through BeanFactory rather than a direct constructor
        // call.
        File dir = (File) BeanFactory.getClass("File", new String[] { strPath });
        // 根目录
        String rootPath = Global.getPath();
        // Drops the last character of the root so that stripped paths keep a leading separator.
        // For example, root "/app/web/" becomes "/app/web", and "/app/web/img/a.png" becomes
        // "/img/a.png".
        rootPath = rootPath.substring(0, rootPath.length() - 1);
        File[] files = dir.listFiles();
        Map file = null;
        // listFiles returns null when strPath is not a readable directory, and then nothing is
        // added.
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            String nodeId = "";
            // Pads the index to two digits: with left "00", i=3 gives "0003" and i=12 gives
            // "0012". From i=100 on, the id grows to three digits, as in "00100".
            if (String.valueOf(i).length() < 2) {
                nodeId = left + "0" + String.valueOf(i);
            } else {
                nodeId = left + String.valueOf(i);
            }
            // Folders are always listed, whatever the extension filter, so the client can show
            // them as branches. Only the directory's direct entries are read.
            if (files[i].isDirectory()) { // 判断是文件还是文件夹
            	file = new HashMap(3);
                String strFolderPath = files[i].getAbsolutePath();
                strFolderPath = StringTool.replace(strFolderPath, rootPath, "");
                strFolderPath = StringTool.replace(strFolderPath, "\\", "/");
                String strFileName = files[i].getName();
                file.put("id", nodeId);
                file.put("value", strFolderPath);
                file.put("name", strFileName);
                file.put("type", "dir");
                fileList.add(file);
            } else {
                String strFilePath = files[i].getAbsolutePath();
                strFilePath = StringTool.replace(strFilePath, rootPath, "");
                strFilePath = StringTool.replace(strFilePath, "\\", "/");
                String strFileName = files[i].getName();
                // 判断扩展名是否合适
                boolean suitably = false;
                // An empty extension string never matches, a null array accepts every file, and
                // the first match ends the search.
                if (extensions != null) {
                    for (int j = 0; j < extensions.length; j++) {
                        if ((!StringTool.isEmpty(extensions[j]))
                                && (strFileName.toLowerCase().endsWith(extensions[j]
                                        .toLowerCase()))) {
                            suitably = true;
                            break;
                        }
                    }
                } else {
                    suitably = true;
                }
                if (suitably) {
                	file = new HashMap(3);
                    file.put("id", nodeId);
                    file.put("value", strFilePath);
                    file.put("name", strFileName);
                    file.put("type", "file");
                    fileList.add(file);
                }
            }
        }
    }

}
