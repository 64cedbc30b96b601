/*
 * Scans the JavaScript files under a module path and turns their doc-comment blocks into
 * ScriptFile records that hold a class name, actions with parameters and $import dependencies,
 * then saves them. The constructor gathers everything the scan needs: the deny list, the module
 * id, the .js file list and the already stored records keyed by relative path. scan then parses
 * each allowed file into that shared map and saves the whole map once at the end. scanPath runs
 * both steps in order.
 */
package com.dormetia.pms.platform.serviceBreak;

import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.base.DataStatus;
import com.dormetia.pms.platform.base.DataType;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.form.service.Action;
import com.dormetia.pms.platform.form.service.ActionParam;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.serviceBreak.dao.ServiceBreakDao;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.FileOperate;
import com.dormetia.pms.platform.tool.Guid;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ScriptScan {
	private static ServiceBreakDao dao;
	static {
		// Fetched once when the class loads and shared by every instance.
		dao = (ServiceBreakDao) BeanFactory
				.getSingleInstance("ServiceBreakDao");
	}
	private static Logger log = Logger.getLogger(ScriptScan.class);

	private Map deny;
	private String moduleId;
	private Map scriptFiles;
	private List fileList;

	public ScriptScan(String path) throws Exception {
		this.deny = new HashMap();
		// The config value is split on ';' and the map is used as a set, so duplicate entries
		// collapse.
		String[] denyArray = Global.getConfig("script.deny").split(";");
		for (int i = 0; i < denyArray.length; i++) {
			this.deny.put(denyArray[i], denyArray[i]);
		}
		this.moduleId = dao.getModuleByPath(path);
		this.fileList = FileOperate.getFile(Global.getPath() + path, ".js");
		// Stored records are looked up by relative path, so scanning again updates a file's record
		// instead of adding a second one.
		this.scriptFiles = ScriptFile.getScriptFileList(path);
	}

	/**
	 * 扫描模块下所有脚本文件
	 * 
	 * 
	 * @param path
	 * @return
	 * @throws Exception
	 */

	public static boolean scanPath(String path) throws Exception {
		ScriptScan scan = new ScriptScan(path);
		scan.scan();
		return true;
	}

	public void scan() throws Exception {
		for (int j = 0; j < this.fileList.size(); j++) {
			File file = (File) this.fileList.get(j);
			// Deny entries are matched against file.getPath() exactly as the file list returns it,
			// not against the relative path.
			if (!this.deny.containsKey(file.getPath())) {
				this.scanFile(file);
			}
		}
		ScriptFile.save(this.scriptFiles);
	}

	/**
	 * 扫描模块下指定脚本文件
	 * 
	 * @param file
	 * @throws Exception
	 */
	private void scanFile(File file) throws Exception {
		String fileName = null;
		// Cutting at one character before the root's length keeps the leading separator, e.g. root
		// "C:\app\" and file "C:\app\pms\a.js" gives substring(6) = "\pms\a.js", then "/pms/a.js".
		String filePath = file.getPath()
				.substring(Global.getPath().length() - 1)
				.replaceAll("\\\\", "/");
		ScriptFile scriptFile = null;
		if (this.scriptFiles.containsKey(filePath)) {
			scriptFile = (ScriptFile) this.scriptFiles.get(filePath);
		} else {
			scriptFile = new ScriptFile();
			scriptFile.setPath(filePath);
			scriptFile.setId(Guid.create());
			scriptFile.setCreateDate(DateTool.getNow());
			scriptFile.setCreateUserId(User.getCurrentUser().getId());
			scriptFile.setSortBy(-1);
			scriptFile.setModify(DataModify.NEW);
			scriptFile.setModuleId(this.moduleId);
			// The path prefix picks the category: outside /pms is NORMAL, /pms/platform is SYSTEM,
			// and any other /pms path is BUSINESS.
			if (!filePath.startsWith("/pms")) {
				scriptFile.setDataType(DataType.NORMAL.getId());
			} else if (filePath.startsWith("/pms/platform")) {
				scriptFile.setDataType(DataType.SYSTEM.getId());
			} else {
				scriptFile.setDataType(DataType.BUSINESS.getId());
			}
			this.scriptFiles.put(filePath, scriptFile);
		}
		// Each scanned file, new or existing, is set to normal status.
		scriptFile.setDataStatusId(DataStatus.NORMAL.getId());

		Action action = null;
		int docStatus = 0;
		try {
			FileReader fileReader = new FileReader(file);
			BufferedReader bufferReader = new BufferedReader(fileReader);
			String str;
			while ((str = bufferReader.readLine()) != null) {
				if (str.trim().equals("/**")) {
					docStatus = 1;
					action = null;
				} else if (str.trim().equals("*/")) {
					docStatus = 3;
					if (action != null && action.getCode().length() != 0) {
						scriptFile.addAction(action);
						action = null;
					}
				} else if (docStatus == 3) {
					docStatus = 0;
					// the line right after a doc comment may declare a dependency
					String temp = StringTool.match(str,
							"^[ \\t]*\\$import\\(\\\"(.*)\\\"\\)[; \\t]*$");
					if (temp.length() != 0) {
						// A value with a slash after its first character is kept as a path. A
						// dotted name such as "com.dormetia.pms.x.Y" becomes "/pms/x/Y.js".
						if (temp.indexOf("/") > 0) {
							scriptFile.addDepend(temp);
						} else if (temp.startsWith("com.dormetia")) {
							scriptFile
									.addDepend(temp
											.substring("com.dormetia".length())
											.replaceAll("\\.", "/") + ".js");
						}
					}
				} else if (docStatus == 1) {
					docStatus = 2;
				}

				if (docStatus == 2) {
					// Takes the text after "* ". A bare "*" line yields empty text and is skipped.
					String temp = StringTool.match(str, "\\*[ \\t](.*)");
					if (temp.trim().length() != 0) {
						if (temp.startsWith("@class")) {
							fileName = temp.substring("@class".length()).trim();
							scriptFile.setName(fileName);
						} else if (temp.startsWith("@method")) {
							if (action == null) {
								action = new Action();
							}
							action.setCode(temp.substring("@method".length())
									.trim());
						} else if (temp.startsWith("@param")) {
							if (action == null) {
								action = new Action();
							}
							ActionParam param = new ActionParam();
							temp = temp.substring("@param".length()).trim();
							// Tokens are split on single spaces. When the first token is a {type},
							// the name comes from the third token, otherwise from the second.
							String[] keyValue = temp.split(" ");
							temp = StringTool.match(keyValue[0].trim(),
									"\\{(.*)\\}");
							if (!"".equals(temp)) {
								param.setType(ActionParam.getParamType(temp));
								if (keyValue.length > 2) {
									param.setName(keyValue[2].trim());
								}
							} else {
								param
										.setType(ActionParam
												.getParamType(""));
								if (keyValue.length > 1) {
									param.setName(keyValue[1].trim());
								}

							}
							param.setModify(DataModify.NEW);
							action.addParam(param);
						} else if (!temp.startsWith("@")) {
							if (action == null) {
								action = new Action();
							}
							action.setName(temp.trim());
						}
					}
				}
			}
			fileReader.close();
			bufferReader.close();
		} catch (IOException exp) {
			// Read errors are logged and not rethrown, so the record still reaches save with
			// whatever was parsed before the error.
			log.error(exp);
		}
	}
}
