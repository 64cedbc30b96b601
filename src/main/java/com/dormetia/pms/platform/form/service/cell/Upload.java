/*
 * Implements a form upload cell. setData reads the cell model's assist info into the button, size,
 * extension and path settings, and the render methods then emit the HTML button and file list plus
 * a client script object whose upload URL points back to one of the static save methods. saves
 * reads the multipart request and checks each file's extension. It stores each file through
 * PatternDao, and renderInstanceValue and the three-argument save resolve [url.x] placeholders in
 * the save path first. show, isFileExists, getFilePath and the delete methods find stored files by
 * id, either in the database or on disk under the folder recorded for that id. The size caps,
 * spill threshold and save-to-database flag are static, set once in the static initializer and
 * shared by all cells, and the dao is created lazily by whichever method needs it first.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.development.form.IUploadEvents;
import com.dormetia.pms.platform.base.Context;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.base.PlatformLogger;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.form.dao.PatternDao;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.model.Css;
import com.dormetia.pms.platform.form.model.FileBean;
import com.dormetia.pms.platform.form.model.FileItemExt;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormCell;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.form.service.cell.ins.UploadIns;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.Guid;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.RowSet;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.log4j.Logger;

/**
 * 上传控件
 */

public class Upload extends DynamicCell {
	private static final long serialVersionUID = 1L;
	/**
	 * 按钮对象
	 */
	private Dom button;
	/*
	 * 按钮标签
	 */
	protected String btnLabel = "添加";
	/**
	 * 按钮图片高度
	 */
	protected int btnHeight = 15;
	/**
	 * 按钮图片宽度
	 */
	protected int btnWidth = 75;
	/**
	 * 按钮文字样式
	 */
	protected String btnTextStyle = "uploadBtnTextStyle";
	/**
	 * 按钮只读样式
	 */
	protected String btnReadOnlyStyle = "uploadBtnReadStyle";
	/**
	 * 按钮背景样式
	 */
	protected String btnBkStyle = "uploadBtnBkStyle";
	/**
	 * 按钮字体样式
	 */
	protected String btnFontStyle = "uploadBtnFontStyle";
	/**
	 * 限制的文件扩展名列表
	 */
	protected static String DENIED_EXTENSIONS ;
	/**
	 * 允许上传的文件扩展名
	 */
	protected String allowedExtensions;
	/**
	 * 文件上传格式swf
	 */
	protected String swfAllowedType = "*.*";
	/**
	 * 是否反选允许的扩展名
	 */
	protected boolean oppositeExten = false;
	/**
	 * 允许上传文件个数
	 */
	protected int maxFileCount = 3;
	/**
	 * 上传方式
	 */
	protected int ftpType = 0;
	/**
	 * 单个文件允许上传文件大小（byte）
	 */
	protected long maxSizeAllowed = 1 * 1024 * 1024;

	/**
	 * 上传文件保存路径
	 */
	protected String filePath = "";

	/**
	 * 允许通过Request上传时最大文件尺寸
	 */
	static long maxSize = -1;
	/**
	 * 最大文件尺寸阀值(临时目录的自动启用值)
	 */
	static long Threshold = -1;

	/**
	 * 用于指示文件是否按二进制流保存到数据库的标记，对应配置项upload.saveToDB
	 */
	public static boolean IS_SAVE_DB = false;
	/**
	 * 日志打印
	 */

	private static Logger log ;

	/**
	 * 文件数据访问对象，首次使用时创建
	 */
	private static PatternDao dao;

	static {
		/*
		 * 初始化上传相关设置
		 */
		if (maxSize < 0) {
			// A value such as 10M has its trailing M removed and is read as megabytes: 10 * 1024 *
			// 1024 = 10485760 bytes. A bare number is still treated as megabytes, because the
			// multiplication runs either way.
			String config = Global.getConfig("upload.sizeMax");
			if (config.endsWith("M")) {
				int index = config.length() - 1;
				config = config.substring(0, index);
			}
			maxSize = Integer.parseInt(config);
			maxSize = maxSize * 1024 * 1024;
		}
		// The spill threshold accepts an M or a k/K suffix, so 4k gives 4 * 1024 = 4096 bytes. Any
		// other value, including a bare number, is not parsed and falls back to 4196 bytes.
		if (Threshold < 0) {
			String Thresholdconfig = Global.getConfig("upload.sizeThreadshold");
			if (Thresholdconfig.endsWith("M")) {
				int index = Thresholdconfig.length() - 1;
				Thresholdconfig = Thresholdconfig.substring(0, index);
				Threshold = Integer.parseInt(Thresholdconfig);
				Threshold = Threshold * 1024 * 1024;
			} else if (Thresholdconfig.endsWith("k")
					|| Thresholdconfig.endsWith("K")) {
				int index = Thresholdconfig.length() - 1;
				Thresholdconfig = Thresholdconfig.substring(0, index);
				Threshold = Integer.parseInt(Thresholdconfig);
				Threshold = Threshold * 1024;
			} else {
				Threshold = 4196;
			}
		}
		// Only the strings true or 1, in any case, switch file storage to the database. A missing
		// key or any other value keeps files on disk.
		String saveToDb = Global.getConfig("upload.saveToDB");
		if (saveToDb != null) {
			if ("true".equalsIgnoreCase(saveToDb)
					|| "1".equalsIgnoreCase(saveToDb)) {
				IS_SAVE_DB = true;
			}
		}
		// 初始化log对象
		log = Logger.getLogger(Upload.class);

		// The deny list is one comma-joined string checked with indexOf. It is used only when a
		// cell sets no allowed extensions, and by saveRequestFile.
		DENIED_EXTENSIONS="com,exe,bat,cmd,vbs";
	}

	/**
	 * 生成上传控件类对象
	 */
	public Upload(Form pattern) {
		super(pattern);
	}

	@SuppressWarnings("unchecked")
	public void setData(CellBean model) throws Exception {
		// The parent fills the common cell state first, and the div tag, overflow style and
		// attributes set here are applied after it. MaxFileCount and FtpType are written from the
		// field values as they stand before the assist info below is parsed.
		super.setData(model);
		tagName = "div";
		attributes.put("MaxFileCount", maxFileCount + "");
		attributes.put("FtpType", ftpType + "");
		// 超出部分出现滚动条
		style.put("overflow-y", "auto");
		/*
		 * 设置关联信息
		 */
		String assitInfo = model.assitInfo;
		boolean isAllowed = false;
		if (assitInfo != null && assitInfo.length() != 0) {
			try {
				// Assist info positions: 0 is the upload type and 1 the file count, both read only
				// when at least two entries exist. 3 is the size in MB, 4 the button settings, 5
				// the allowed extensions, 6 the save path and 7 the inversion flag. An exception
				// stops parsing, but fields already set are kept.
				Object[] tmp = StringTool.strToArray(assitInfo);
				if (tmp.length > 1) {
					ftpType = Integer.parseInt((String) tmp[0]);
					maxFileCount = Integer.parseInt((String) tmp[1]);
				}
				if (tmp.length > 3) {
					isAllowed = true;
					try {
						// A size entry of 5 gives 5 * 1024 * 1024 = 5242880 bytes, and an
						// unparsable entry falls back to 1 MB. Because the entry exists, isAllowed
						// is true and the global cap below is not applied.
						maxSizeAllowed = Integer.parseInt((String) tmp[3])
								* 1024 * 1024;
					} catch (Exception e) {
						maxSizeAllowed = 1 * 1024 * 1024;
					}
				}
				if (tmp.length > 4) {
					// Entry 4 must be a String array of at least seven items, in the order label,
					// height, width, read-only, text, background and font style. A shorter array
					// throws and ends parsing.
					String[] btnInfo = (String[]) tmp[4];
					btnLabel = btnInfo[0];
					btnHeight = Integer.parseInt(btnInfo[1]);
					btnWidth = Integer.parseInt(btnInfo[2]);
					btnReadOnlyStyle = btnInfo[3];
					btnTextStyle = btnInfo[4];
					btnBkStyle = btnInfo[5];
					btnFontStyle = btnInfo[6];
				}
				if (tmp.length > 5) {
					allowedExtensions = (String) tmp[5];
					if (!StringTool.isEmpty(allowedExtensions)) {
						String str = "";
						// Each extension becomes a type pattern joined by semicolons: jpg,png
						// gives ;*.jpg;*.png, and dropping the first character leaves *.jpg;*.png
						// for the Flash uploader.
						String[] swfTypes = allowedExtensions.split(",");
						for (int i = 0; i < swfTypes.length; i++) {
							str += ";*." + swfTypes[i];
						}
						str = str.substring(1, str.length());
						this.swfAllowedType = str;
					}
				}
				if (tmp.length > 6) {
					String path = (String) tmp[6];
					// Double quotes are removed from the save path, which may still hold [url.x]
					// placeholders for replaceUrl to resolve at save time.
					this.filePath = path.replaceAll("\"", "");
				}
				if (tmp.length > 7) {
					// Only the exact string 1 turns the allowed list into a deny list.
					this.oppositeExten = "1".equals(tmp[7]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/*
		 * 如果没设置参数，默认为最大尺寸
		 */
		if (!isAllowed) {
			// Without a size entry, the per-file limit equals the global request cap from
			// upload.sizeMax.
			maxSizeAllowed = maxSize;
		}
		if (ftpType == 0) {
			// Type 0 uses a Dom input whose id ends in _upbtn. renderScriptObject names the same
			// id as the Flash button placeholder, so the two must stay in step.
			button = new Dom("input");
			button.add("type", "button");
			button.setId(this.cellId + "_upbtn");
			button.add("value", this.btnLabel);
			button.setHeight("" + this.btnHeight);
			button.setWidth("" + this.btnWidth);

			if (!StringTool.isEmpty(this.btnFontStyle)) {
				button.addClass("fontStyle", this.btnFontStyle);
			}
			if (!StringTool.isEmpty(this.btnTextStyle)) {
				button.addClass("textStyle", this.btnTextStyle);
			}
			button.setTabindex(model.dtextNum);
			button.on("mouseover", "defaultForm.getCellById(" + this.id
					+ ").createFileEl()");

			button.add("MaxFileCount", this.maxFileCount + "");
			button.add("FtpType", this.ftpType + "");
		}
	}

	/*
	 * 上传Cell的值保存在cv属性中
	 */
	@Override
	public String getValueAttribute() {
		// The client reads the comma-joined file ids of this cell from the cv attribute.
		return "cv";
	}

	/**
	 * 输出按钮Div
	 * 
	 * @param fileNames
	 * @param fileIds
	 * @return
	 */
	private String outButtonDiv(String fileNames, String fileIds, boolean enabled) {
		// The header div carries the ids in cv and the names in value. The button's background
		// class depends on enabled, and only an enabled button gets the mouseover that creates the
		// file element.
		StringBuffer buffer = new StringBuffer();
		buffer.append("<div id='div_" + cellId
				+ "_btn' style='width:100%;height:10px;text-align:right' ");
		buffer.append(" cv='" + fileIds + "'");
		buffer.append(" value='" + fileNames + "'");
		buffer.append(">");

		buffer.append("<input type='button' class='" + this.btnFontStyle + " "
				+ this.btnTextStyle + " ");
		if (enabled) {
			buffer.append(btnBkStyle);
		} else {
			buffer.append(btnReadOnlyStyle);
		}
		buffer.append("'");
		buffer.append(" style='width:" + btnWidth + "px;height:" + btnHeight
				+ "px'");
		buffer.append(" id='" + cellId + "_upbtn'");
		buffer.append(" MaxFileCount='" + this.maxFileCount + "'");
		buffer.append(" FtpType='" + this.ftpType + "' ");
		if (enabled) {
			buffer.append(" onmouseover=defaultForm.getCellById(" + this.id
					+ ").createFileEl() ");
		}
		buffer.append(" value='" + this.btnLabel + "'></input>");
		buffer.append("</div>");
		return buffer.toString();
	}

	/**
	 * 输出文件列表Div
	 * 
	 * @param fileNames
	 * @param fileIds
	 * @return
	 */
	private String outTableDiv(String fileNames, String fileIds, boolean enabled) {
		StringBuffer buffer = new StringBuffer();
		// The list div is 85 pixels narrower than the cell to leave room for the button, so a
		// 300-pixel cell gives a 215-pixel list.
		buffer.append("\n<div id='div_" + cellId + "_table' ");
		buffer
				.append("style='position:absolute;top:0px;border:0px solid #cccccc;overflow-y:auto;width:"
						+ (width - 85) + "px;height:" + height + "px;'>");
		buffer
				.append("\n<table width='100%' style='table-Layout:fixed;padding:0' border=0 cellPadding=0 cellSpacing=0 id='"
						+ cellId + "_table'>");
		// Names and ids are split in parallel and paired by index, and the loop stops at the
		// shorter array. Rows with an empty name are skipped, but the row number still counts the
		// skipped position.
		String[] fileName = fileNames.split(",");
		String[] fileId = fileIds.split(",");
		int index = 0;
		for (index = 0; index < fileName.length && index < fileId.length; index++) {
			if (fileName[index].length() == 0) {
				continue;
			}
			buffer.append("\n<tr>");
			// <--序号-->
			buffer.append("<td width=20 align='center' class='link "
					+ data.fontStyle + " " + data.textColorStyle + "'>"
					+ (index + 1) + "</td>");
			// <--文件-->
			buffer.append("<td onclick='defaultForm.getCellById(" + id
					+ ").showFile()' id='" + cellId + "_" + fileId[index]
					+ "_2' class='link " + data.textColorStyle + " "
					+ data.fontStyle + "' >");
			// File names are HTML-escaped before they are placed in the cell text.
			buffer.append(StringTool.escapeHtml(fileName[index]));
			buffer.append("</td>");
			// A disabled cell shows no icon and no delete control, so it shows only the row number
			// and the clickable name.
			if (enabled) {
				// <--图标-->
				buffer
						.append("<td width=20 align='center'><span class='uploadok' </span></td>");
				// <--删除按钮-->
				buffer.append("<td width=20 align='center'>"
						+ "<span class='link del' id='" + cellId + "_"
						+ fileId[index] + "_3' onclick='defaultForm.getCellById("
						+ id + ").delFileII()' style='height:12px;'></span>"
						+ "</td>");
			}
			buffer.append("</tr>");
		}
		buffer.append("\n</table>");
		buffer.append("\n</div>");
		return buffer.toString();
	}

	/**
	 * 输出与IE无关的上传TopDiv
	 * 
	 * @param fileNames
	 * @param fileIds
	 * @return
	 */
	private String outTopDiv(String fileNames, String fileIds, boolean enabled) {
		StringBuffer buffer = new StringBuffer();
		// OUTPUT 按钮
		buffer.append(outButtonDiv(fileNames, fileIds, enabled));
		// OUTPUT 列表
		buffer.append(outTableDiv(fileNames, fileIds, enabled));
		return buffer.toString();
	}

	/**
	 * 输出按钮及文件列表
	 */
	public void renderChild(FormInstance form) throws Exception {
		// Output goes straight to the context writer, and the parent's renderChild runs last.
		Writer renderHtml = Global.getContext().getWriter();
		// 保证不出现焦点
		if (this.ftpType == 0) {
			// The mouseover is first set to return false. The file-element handler is attached
			// again below only when the cell instance is enabled.
			button.on("mouseover", "return false;");
		}
		String fileNames = null;
		String fileIds = null;
		FormCell[] formCell = form.getCell();
		// Names come from the instance text and ids from its value. A missing instance, or an id
		// beyond the instance array, leaves both null.
		if (id < formCell.length && formCell[id] != null) {
			fileNames = formCell[id].getText();
			fileIds = formCell[id].getValue();
		}

		if (this.ftpType == 0) {
			// Enabled state picks the background class: btnBkStyle for an editable cell,
			// btnReadOnlyStyle otherwise.
			if (id < formCell.length && formCell[id] != null && formCell[id].isEnabled()) {
				button.on("mouseover", "defaultForm.getCellById(" + this.id
						+ ").createFileEl()");
				if (!StringTool.isEmpty(this.btnBkStyle)
						) {
					button.addClass("bkStyle", this.btnBkStyle);
				}
			} else {
				if (!StringTool.isEmpty(this.btnReadOnlyStyle)) {
					button.addClass("bkStyle", this.btnReadOnlyStyle);
				}
			}

			if (button != null) {
				StringBuffer buttonHtml = new StringBuffer(128);
				button.render(buttonHtml);
				renderHtml.write(buttonHtml.toString());
			}

			if (fileNames != null && fileNames.length() != 0
					&& fileIds != null && fileIds.length() != 0) {
				String[] fileName = fileNames.split(",");
				String[] fileId = fileIds.split(",");
				int index = 0;
				StringBuffer html = new StringBuffer(128);
				// Each pair becomes a span with icon, name and delete children, whose ids are
				// cellId_fileId followed by _1, _2 and _3. An empty id skips its pair, so ids a,,b
				// render only a and b.
				for (index = 0; index < fileName.length && index < fileId.length; index++) {
					// 创建Dom结构
					Dom fileIconAndLink = new Dom("span");
					Dom fileIcon = new Dom("span");
					Dom fileNameLink = new Dom("span");
					Dom fileDel = new Dom("span");

					fileIconAndLink.appendChild(fileIcon);
					fileIconAndLink.appendChild(fileNameLink);
					fileIconAndLink.appendChild(fileDel);
					// 整个行
					if (fileId[index].length() == 0) {
						continue;
					}
					fileIconAndLink.addClass("r", "link");
					fileIconAndLink.addStyle("border-width", "0");
					fileIconAndLink.setId(cellId + "_" + fileId[index]);
					fileIconAndLink.add("nowarp", "true");
					// 图标
					fileIcon.addClass("r", "attch");
					fileIcon.addStyle("border-width", "0");
					fileIcon.setId(cellId + "_" + fileId[index] + "_1");
					// 链接
					fileNameLink.addClass("r", data.textColorStyle);
					fileNameLink.addClass("r1", data.fontStyle);
					fileNameLink.addStyle("border-width", "0");
					fileNameLink.setId(cellId + "_" + fileId[index] + "_2");
					fileNameLink.setCellBody(StringTool.escapeHtml(fileName[index]));
					fileNameLink.on("click", "defaultForm.getCellById(" + this.id
							+ ").showFile();");
					// 删除
					fileDel.addClass("r", "link del");
					fileDel.addStyle("border-width", "0");
					fileDel.setId(cellId + "_" + fileId[index] + "_3");
					// formCell[id] is non-null here, because fileNames is set only when the
					// instance exists.
					if (formCell[id].isEnabled()) {
						fileDel.on("click", "defaultForm.getCellById(" + this.id
								+ ").delFile();");
					} else {
						// On a read-only cell the delete span is hidden and only shows an alert if
						// clicked.
						fileDel
								.on("click", "alert('只读状态下无法删除！');");
						fileDel.addStyle("display", "none");
					}
					fileDel.add("title", "删除文件");

					fileIconAndLink.render(html);
				}
				renderHtml.write(html.toString());
			}

		} else {
			// Other upload types always render the header and table divs. Missing values become
			// empty strings, so the splits still run and produce no rows.
			if (fileNames == null || fileIds == null) {
				fileNames = "";
				fileIds = "";
			}
			// 输出按钮和内容
			renderHtml.write(outTopDiv(fileNames, fileIds, id < formCell.length
					&& formCell[id] != null && formCell[id].isEnabled()));
			// 输出自定义按钮
			if (button != null) {
				StringBuffer buttonHtml = new StringBuffer(128);
				button.render(buttonHtml);
				renderHtml.write(buttonHtml.toString());
			}

		}

		super.renderChild(form);
	}

	@SuppressWarnings("static-access")
	protected void renderAttribute(FormInstance form) throws Exception {
		super.renderAttribute(form);
	}

	protected void renderEvent(FormInstance form) {
		/*
		 * 缺省的输出事件处理函数
		 */

		/*
		 * 设置了则输出
		 */
		if (this.id < form.getCell().length) {
			// Every non-null event in the first MAXEVENT slots is rendered with the client cell
			// lookup as its sender. All of them go into one script entry per cell.
			FormCell formCell = form.getCell()[id];
			if (formCell == null) {
				return;
			}
			StringBuffer sb = new StringBuffer(128);
			for (int i = 0; i < MAXEVENT; i++) {
				if (events[i] != null) {
					String sender = "defaultForm.getCellById(" + this.id + ")";
					sb.append(events[i].toString(sender));
				}
			}
			form.addScript("form_obj_cell_" + id + "_event", sb.toString());
		}
	}

	protected void renderEnable(FormInstance form) throws Exception {
		Writer renderHtml = Global.getContext().getWriter();
		// A fixed d=1 attribute is written whatever the instance state.
		renderHtml.write(" d=1");
	}

	public FormCell createCellInstance() {
		// Instances are UploadIns, so renderInstanceValue and the two-argument save can cast
		// form.getCell to set and read the save path.
		return new UploadIns();
	}

	/*
	 * 设置上传Cell实例的保存路径
	 */
	public void renderInstanceValue(FormInstance form) {
		// Resolves [url.x] placeholders, then keywords, and stores the result on the instance,
		// where the two-argument save reads it back from the cached form instance.
		UploadIns formCell = (UploadIns) form.getCell(id);
		String path = replaceUrl(this.filePath);
		path = StringTool.replaceKeyWord(path);
		formCell.setPath(path);
	}

	/**
	 * 替换路径中的[url.参数]占位符
	 * 
	 * @param sstr
	 * @return
	 */
	public static String replaceUrl(String sstr) {
		// A null or empty path is returned unchanged.
		if (sstr == null || sstr.length() == 0) {
			return sstr;
		}
		String ostr = sstr;
		// Matches [name.arg], where name is word characters and arg runs to the next ]. Only the
		// name url is replaced; other names stay in the text.
		String regex = "\\[(\\w+)\\.([^\\]]*)\\]";
		Pattern pattern = Pattern.compile(regex);
		Matcher m = pattern.matcher(ostr);
		String matchValue = "";
		/*
		 * 用map记录已经匹配的占位符及其替换值，之后统一回写
		 */
		Context context = Global.getContext();
		Map replacement = new HashMap();
		// For [url.dir], the request parameter dir is read and passed through
		// UploadProperties.getConfig. The value is recorded once per distinct placeholder text.
		// Without a context nothing is recorded, so the placeholder stays.
		while (m.find()) {
			String matchStr = m.group();
			String matchName = m.group(1);
			String matchArg = m.group(2);
			matchValue = matchStr;
			// 已记录过的占位符不重复取值
			if (!replacement.containsKey(matchStr)) {
				if (matchName.equals("url")) {
					if (context != null) {
						matchValue = context.getParameter(matchArg);
						matchValue = UploadProperties.getConfig(matchValue);
						replacement.put(matchStr, matchValue);
					}
				}
			}
		}
		/*
		 * 将所有占位符替换为对应的值
		 */
		Iterator it = replacement.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String oldStr = (String) entry.getKey();
			String newStr = (String) entry.getValue();
			// Replacing after matching keeps the matcher on the unchanged string, and every
			// occurrence of a placeholder gets the same value.
			ostr = ostr.replace(oldStr, newStr);
		}
		return ostr;
	}

	/**
	 * 输出前端控件类
	 */
	protected void renderScriptObject(FormInstance form) {
		StringBuffer sb = new StringBuffer();
		sb
				.append("defaultForm.addChild(new com.dormetia.pms.platform.form.cell.Upload({id:");
		sb.append(id);
		sb.append(",typeName:'Upload'");
		sb.append(",tagId:"
				+ ("document.getElementById(\"cellId" + id).toString() + "\")");
		sb.append(",divId:" + data.areaId);

		sb.append(",fileNameLen:" + data.maxSize);
		sb.append(",userDefinfo:");

		sb
				.append("'" + StringTool.toJson(userDefinfo).toString() + "'");
		sb.append(",type:" + ftpType);
		// 背景色，用于输出js的可写、只读样式
		sb.append(",bgColorStyle:'" + data.bkColorStyle + "'");
		sb.append(",readOnlyBgColorStyle:'" + data.readBkColorStyle + "'");
		String fileNames = null;
		String fileIds = null;
		FormCell[] formCell = form.getCell();
		if (id < formCell.length && formCell[id] != null) {
			fileNames = formCell[id].getText();
			fileIds = formCell[id].getValue();
			// File arrays are emitted only when both names and ids are non-empty. Otherwise the
			// client gets no fileNames or fileIds keys.
			if (fileNames == null || fileNames.length() == 0) {
			} else if (fileIds == null || fileIds.length() == 0) {
			} else {
				sb.append(",fileNames:"
						+ BeanTool.toJson(fileNames.split(","))
								.toString());
				sb.append(",fileIds:"
						+ BeanTool.toJson(fileIds.split(","))
								.toString());
			}
		}

		sb.append(",maxFileCount:" + maxFileCount);

		// maxSize here is the per-file byte limit resolved in setData, not the global cap.
		sb.append(",maxSize:" + maxSizeAllowed);
		if(form.getCell()!=null && id < form.getCell().length && form.getCell()[id]!=null){
			sb.append(",limit:"+ form.getCell()[id].getLimit());
		}
		/*
		 * 上传控件的名称
		 */
		sb.append(",showName:\"" + cellName + "\"");
		/*
		 * 是否需要存库
		 */
		sb.append(",needSave:" + isNeedSave());
		if(form.getCell()!=null && id < form.getCell().length && form.getCell()[id]!=null){
			sb.append(",limit:"+ form.getCell()[id].getLimit());
		}
		sb.append(",settings : {");
		sb
				.append("flash_url : $appRoot+\"/pms/platform/form/cell/swfupload/swfupload.swf\",");
		String jsessionid = Global.getContext().getSessionId();
		// With no form id, the page query string is appended and the pattern id is passed as _p1,
		// so the three-argument save runs. With a form id, only the instance id and cell id are
		// passed, which matches the two-argument save.
		if (StringTool.isEmpty(form.getId())) {
			sb
					.append("upload_url: $appRoot+\"/servlet/com.dormetia.pms.platform.serviceBreak.Invoke;jsessionid="
							+ jsessionid
							+ "\"+window.location.search+\"&_sender=page&_c=com.dormetia.pms.platform.form.service.cell.Upload&_m=save&_formid="
							+ form.getPatternId()
							+ "&_p0=\\\""
							+ form.getId()
							+ "\\\"&_p1=\\\""
							+ form.getPatternId()
							+ "\\\"&_p2=\\\"" + id + "\\\"\",");
		} else {
			sb
					.append("upload_url: $appRoot+\"/servlet/com.dormetia.pms.platform.serviceBreak.Invoke;jsessionid="
							+ jsessionid
							+ "?_sender=page&_c=com.dormetia.pms.platform.form.service.cell.Upload&_m=save&_formid="
							+ form.getPatternId()
							+ "&_p0=\\\""
							+ form.getId()
							+ "\\\"&_p1=\\\"" + id + "\\\"\",");
		}
		// The limit is shown in whole megabytes by integer division, so 1572864 bytes shows as 1
		// MB.
		sb.append("file_size_limit : \"" + (maxSizeAllowed / (1024 * 1024))
				+ " MB\",");
		sb.append("file_types : \"" + this.swfAllowedType + "\",");
		sb.append("file_types_description : \"" + this.swfAllowedType + "\",");
		sb.append("file_upload_limit : " + maxFileCount + ",");
		sb.append("file_queue_limit : " + maxFileCount + ",");
		sb.append("debug: false,");
		sb.append("	button_window_mode : \"transparent\",");
		sb.append("	button_placeholder_id: \"" + cellId + "_upbtn\",");
		sb.append("	button_width: " + btnWidth + ",");
		sb.append("	button_height: " + btnHeight + ",");
		sb.append("	button_text: '<span class=\"button\">" + btnLabel
				+ "</span>',");
		// The font and text classes are looked up in the form CSS table and inlined into the Flash
		// button text style. A class that is not found adds an empty string.
		Css css1 = (Css) Form.getCss().get(btnFontStyle);
		Css css2 = (Css) Form.getCss().get(btnTextStyle);
		String cssText1 = "";
		String cssText2 = "";
		if (css1 != null) {
			cssText1 = css1.getStyletext();
		}
		if (css2 != null) {
			cssText2 = css2.getStyletext();
		}
		sb.append("	button_text_style: '.button {" + cssText1 + " " + cssText2
				+ " }',");
		sb.append("	button_text_top_padding: 1,");
		sb.append("	button_text_left_padding: 5");
		sb.append("}");
		sb.append("}));");
		// loadFlashButton is called right after addChild, so the client cell object already exists
		// when the button loads.
		sb.append("defaultForm.getCellById(" + id + ").loadFlashButton()");
		form.addScript("form_obj_cell_" + id, sb.toString());

	}

	// 按表单实例保存上传文件
	public static String save(String formInstanceId, String cellId) {
		// Reads the path stored by renderInstanceValue from the cached instance and delegates to
		// the pattern's Upload cell. A non-numeric cellId throws NumberFormatException.
		FormInstance formInstance = FormInstance.loadFromCache(formInstanceId);
		int cellIdInt = Integer.parseInt(cellId);
		UploadIns formCell = (UploadIns) formInstance.getCell(cellIdInt);
		String path = formCell.getPath();
		Upload uploadCell = (Upload) formInstance.getPattern().getCells()[Integer
				.parseInt(cellId)];
		return uploadCell.saves(formInstanceId, path);
	}

	// 前台保存用的
	public static String save(String formInstanceId, String patternId,
			String cellId) throws Exception {
		// An empty instance id is replaced by a new Guid, so files can be tied to a form not yet
		// saved. The path is resolved here from the pattern cell's filePath rather than from an
		// instance.
		if (StringTool.isEmpty(formInstanceId)) {
			formInstanceId = Guid.create();
		}
		Form form = Form.getPattern(patternId);
		Upload uploadCell = (Upload) form.getCells()[Integer.parseInt(cellId)];
		String path = uploadCell.filePath;
		path = Upload.replaceUrl(path);
		path = StringTool.replaceKeyWord(path);
		return uploadCell.saves(formInstanceId, path);
	}

	/**
	 * 保存文件代码
	 * 
	 * @param formInstanceId
	 * @param path
	 * @return bSuccess(true|false):a:cellId:a:fileName@fileId@fileName@fileId
	 */
	private String saves(String formInstanceId, String path) {
		// Returns flag:a:cellId:a:payload, where the payload is the URL-encoded JSON string of
		// fieldName@fileId@ pairs. A file the DAO fails to record keeps its name with an empty id
		// and sets the flag to false.
		if (dao == null) {
			dao = (PatternDao) BeanFactory.getClass("PatternDao");
		}
		Context context = Global.getContext();
		User user = User.getCurrentUser();
		String fileId = "";
		String bSuccess = "true";
		String sheetid = formInstanceId;
		StringBuffer successInfo = new StringBuffer();
		try {
			DiskFileUpload fu = new DiskFileUpload();
			/* 定义最多接收的Post尺寸, 设置编码格式 */
			fu.setHeaderEncoding("UTF-8");
			// The whole request is capped at the per-file limit from setData. Items larger than
			// the threshold spill to the repository directory.
			fu.setSizeMax(this.maxSizeAllowed);/* 最大限定 */
			/* 最大限定(临时目录的自动启用阀值) */
			fu.setSizeThreshold((int) Threshold);

			fu.setRepositoryPath(Global.getConfig("upload.catchPath"));
			String repositoryPath = Global.getConfig("upload.catchPath");
			// Repository choice: use upload.catchPath, creating it if it is missing; failing that,
			// use java.io.tmpdir; failing that, throw, which the catch below turns into a false
			// result.
			File file = (File) BeanFactory.getClass("File", new String[] { repositoryPath });
			if (!file.exists()) {
				// 1如果没有--创建
				if (!file.mkdir()) {
					// 2如果创建也失败的话--使用临时目录
					repositoryPath = System.getProperty("java.io.tmpdir");
					file = (File) BeanFactory.getClass("File", new String[] { repositoryPath });
					if (!file.exists()) {
						// 3如果临时目录也不存在--就是配置错误了
						throw new Exception("临时目录设置不正确，请重新设置！");
					}
				}
			}
			fu.setRepositoryPath(repositoryPath);

			List fileItems = context.getDiskFileUploadFile(fu);
			Iterator i = fileItems.iterator();
			while (i.hasNext()) {
				// 取回表单中的内容
				FileItem fi = (FileItem) i.next();
				if (!fi.isFormField()) {
					// The name reported back is the form field name, not the client file name. A
					// part with an empty file name is skipped.
					String fileName = fi.getFieldName();
					if (fi.getName().length() == 0) {
						// 未选择文件则跳过
						continue;
					}
					// 判断扩展名是否有效
					if (fi.getName().lastIndexOf(".") == -1) {
						throw new Exception("所选择的文件类型不明确，不允许上传，请检查后再试！");
					}
					// The extension is the text after the last dot, so a.tar.gz gives gz.
					String fileType = fi.getName().substring(
							fi.getName().lastIndexOf(".") + 1,
							fi.getName().length());
					FileItemExt fiext = new FileItemExt(fi, path);
					/*
					 * 设置上传前
					 */
					String formid = context.getParameter("_formid");
					String beforSaveClass = PatternDao
							.getExtAttribute("C8837219-92F1-4D52-A171-6442394DBBFD",
									formid);
					if (beforSaveClass.length() > 0) {
						IUploadEvents ies = (IUploadEvents) BeanTool
								.getInstance(beforSaveClass);
						if (ies != null) {
							ies.onBeforeSave(fiext);
						}
					}
					// Without an allowed list, the deny list is checked. With one, oppositeExten
					// decides whether the list allows or denies. For allowed pdf,doc and an upload
					// of doc, normal mode passes and inverted mode throws.
					if (StringTool.isEmpty(this.allowedExtensions)) {
						if (this.DENIED_EXTENSIONS.indexOf(fileType
								.toLowerCase()) >= 0) {
							throw new Exception("所选择的文件类型不允许上传，请检查后再试！");
						}
					} else {
						if ((!this.oppositeExten && (this.allowedExtensions
								.toLowerCase().indexOf(fileType.toLowerCase()) < 0))
								|| (this.oppositeExten && (this.allowedExtensions
										.toLowerCase().indexOf(
												fileType.toLowerCase()) >= 0))) {
							throw new Exception("所选择的文件类型不允许上传，请检查后再试！");
						}
					}
					/**************** 下面为实际保存文件操作 *********************************/
					fileId = Guid.create();
					boolean guidSaved = dao.saveCommonsFile(fileId, "", user
							.getId(), fiext.getFileItem(), sheetid, fiext
							.getPath());
					if (guidSaved) {
						successInfo.append(fileName + "@" + fileId + "@");
					} else {
						successInfo.append(fileName + "@" + "" + "@");
						bSuccess = "false";
					}
				}
			}
		} catch (Exception e) {
			// Any exception ends the whole request, and only the message is returned, not the
			// files saved earlier in the loop. The library's size and extension texts are mapped
			// to user messages before URL-encoding.
			String expMsg = e.getMessage();
			System.out.println("上传元件出错:" + expMsg);
			if (expMsg.indexOf("size exceeds") != -1) {
				expMsg = "上传的文件大小超出限制。";
			} else if (expMsg.indexOf("extension of the file") != -1) {
				expMsg = "所选择的文件类型不允许上传，请检查后再试！";
			}
			String reStr = "";
			try {
				reStr = java.net.URLEncoder.encode(StringTool.toJson(expMsg),
						"UTF-8");
			} catch (UnsupportedEncodingException e1) {
			}

			return "false:a:" + this.getId() + ":a:" + reStr;
		}
		String reStr = "";
		try {
			reStr = java.net.URLEncoder.encode(StringTool.toJson(successInfo
					.toString()), "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return bSuccess + ":a:" + this.getId() + ":a:" + reStr;
	}

	/**
	 * 显示文件
	 * 
	 * @param fileId
	 * @throws Exception
	 */
	public static void show(String fileId) throws Exception {
		// An id containing a quote or a parenthesis is logged and refused before any lookup.
		if (fileId == null || fileId.indexOf("'") >= 0 || fileId.indexOf("(") >= 0
				|| fileId.indexOf(")") >= 0) {
			PlatformLogger.log(User.getCurrentUser() == null ? "" : User
					.getCurrentUser().getId(), "", fileId, "文件下载sql注入", 9);
			throw new Exception("您没有权限访问此页面！");
		}
		if (dao == null) {
			dao = (PatternDao) BeanFactory.getClass("PatternDao");
		}
		FileBean fileInfo = null;

		// In database mode the DAO returns the file with its stream. In disk mode the path from
		// getFilePath must name an existing regular file; otherwise the miss is logged and an
		// empty FileBean is written to the response.
		if (IS_SAVE_DB) {
			fileInfo = dao.getDbFile(fileId);
		} else {
			String savepath = getFilePath(fileId);
			File file = (File) BeanFactory.getClass("File", new String[] { savepath });
			if (!file.exists() || !file.isFile()) {
				// 文件不存在时记录日志并返回空文件信息
				log.error("文件不存在（fileid='" + fileId + "'）：" + savepath);
				fileInfo = new FileBean();
			} else {
				// 读取文件信息
				fileInfo = dao.getFile(fileId);
				// 将文件信息插入fileBean中
				FileInputStream in = (FileInputStream) BeanFactory.getClass("FileInputStream",
						new File[] { file });
				fileInfo.setFileStream(new BufferedInputStream(in));
			}
		}

		// 文件内容写到response中
		Global.getContext().writeFileToResponse(fileInfo);
	}

	/**
	 * 检查文件是否存在
	 * 
	 * @param fileId
	 * @return
	 * @throws Exception
	 */
	public static boolean isFileExists(String fileId) throws Exception {
		// Both stores are tried: in database mode a missing stream falls back to the disk file,
		// and in disk mode a missing file falls back to the database. True means one of them gave
		// a stream.
		if (dao == null) {
			dao = (PatternDao) BeanFactory.getClass("PatternDao");
		}
		FileBean fileInfo = null;
		if (IS_SAVE_DB) {
			fileInfo = dao.getDbFile(fileId);
			if (fileInfo.getFileStream() == null) {
				String savepath = getFilePath(fileId);
				if (StringTool.isEmpty(savepath)) {
					return false;
				}
				File file = (File) BeanFactory.getClass("File", new String[] { savepath });
				if (file.exists() && file.isFile()) {
					// 读取文件信息
					fileInfo = dao.getFile(fileId);
					// 将文件信息插入fileBean中
					FileInputStream in = (FileInputStream) BeanFactory.getClass(
							"FileInputStream", new File[] { file });
					fileInfo.setFileStream(in);
				} else {
					return false;
				}
			}
		} else {
			String savepath = getFilePath(fileId);
			File file = (File) BeanFactory.getClass("File", new String[] { savepath });
			if (!file.exists() || !file.isFile()) {
				// 如果文件不存在,则从数据库读取
				fileInfo = dao.getDbFile(fileId);
				if (fileInfo.getFileStream() == null) {
					return false;
				}
			} else {
				// 读取文件信息
				fileInfo = dao.getFile(fileId);
				// 将文件信息插入fileBean中
				FileInputStream in = (FileInputStream) BeanFactory.getClass("FileInputStream",
						new File[] { file });
				fileInfo.setFileStream(in);
			}
		}
		return true;
	}

	public static String getFilePath(String fileId) {
		// Looks up the stored folder and real file name by id, with quotes in the id doubled. A
		// folder without a trailing slash gets one.
		String sql = "SELECT PATH,REALFILENAME FROM [SFILE].JXD7_PM_FILE WHERE ID= '"
				+ (fileId == null ? null : fileId.replace("'", "''")) + "'";
		String filePath = "";
		String fileName = "";
		try {
			RowSet rs = DbOper.executeQuery(sql);
			// 重新赋值，如果为空，则进入到下一步
			if (rs.next()) {
				filePath = rs.getString("PATH");
				fileName = rs.getString("REALFILENAME");
				if (filePath != null && !filePath.endsWith("/")) {
					filePath = filePath + "/";
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}

		if (filePath == null || filePath.equals("")) {
			String savepath = Global.getConfig("upload.tempDir");
			if (savepath.startsWith("/")) {
				savepath = Global.getPath() + savepath;
			}
			if (!savepath.endsWith("/")) {
				savepath = savepath + "/";
			}
			savepath = savepath.replaceAll("(\\\\)|(//)", "/");

			filePath = savepath;
		}
		// The real file name is appended when known, and otherwise the id itself, so with no row
		// at all an id abc gives tempDir/abc.
		if (!StringTool.isEmpty(fileName)) {
			filePath = filePath + fileName;
		} else {
			filePath = filePath + fileId;
		}
		return filePath;
	}

	/**
	 * 删除已从控件中移除的文件，并生成对应的删除语句
	 * 
	 * @param form
	 * @param list
	 * @param id
	 */
	public static void delFile(FormInstance form, List list, int id) {
		// Compares the ids held before this edit (the last value) with the current ids. Files that
		// were there before but are gone now are deleted from disk. A DELETE for their ids within
		// this sheet is added to list for the caller to run. Nothing happens when there was no
		// previous value.
		FormCell[] formCell = form.getCell();
		if (formCell[id] == null) {
			return;
		}
		String cellValue = formCell[id].getValue();
		String lastValue = formCell[id].getLastValue();
		if (!StringTool.isEmpty(lastValue)) {
			List lastFiles = Arrays.asList(lastValue.split(","));
			List curFiles = Arrays.asList(cellValue.split(","));
			StringBuffer sql = new StringBuffer(
					"DELETE FROM [SFILE].JXD7_PM_FILE WHERE SHEETID='");
			sql.append(form.getId()).append("'");
			// When the current value is empty, every previous file is removed. Otherwise only the
			// difference is: last a,b,c and current a,c remove only b.
			if (!StringTool.isEmpty(cellValue)) {
				List delFiles = new ArrayList();
				for (int i = 0; i < lastFiles.size(); i++) {
					if (!curFiles.contains(lastFiles.get(i))) {
						delFiles.add(lastFiles.get(i));

						String savepath = getFilePath((String) lastFiles.get(i));
						File file = (File) BeanFactory.getClass("File",
								new String[] { savepath });
						if (file.exists() && file.isFile()) {
							boolean flag = file.delete();
							if (!flag) {
								log.error("Upload.java中delFile方法：服务器文件删除失败！");
							}
						}
						file = null;
					}
				}
				// No statement is added when nothing was removed. DbOper.toIn1000Sql builds the ID
				// condition from the list.
				if (delFiles.size() > 0) {
					sql.append(" AND ").append(
							DbOper.toIn1000Sql("ID", delFiles));
					list.add(sql.toString());
				}
			} else {
				for (int i = 0; i < lastFiles.size(); i++) {
					String savepath = getFilePath((String) lastFiles.get(i));
					File file = (File) BeanFactory.getClass("File",
							new String[] { savepath });
					if (file.exists() && file.isFile()) {
						boolean flag = file.delete();
						if (!flag) {
							log.error("Upload.java中delFile方法：服务器文件删除失败！");
						}
					}
					file = null;
				}
				sql.append(" AND ").append(DbOper.toIn1000Sql("ID", lastFiles));
				list.add(sql.toString());
			}
		}
	}

	@Override
	public void save(FormInstance form, List list) {
		super.save(form, list);
	}

	@SuppressWarnings("unchecked")
	public void saveCell(FormInstance form, List list, int cellid) {
		// List forms skip file cleanup. For other forms, this cell's removed files are collected
		// into list using the field id, not the cellid argument.
		Form pattern = form.getPattern();
		int patternType = pattern.getPatternType();
		if (patternType != Form.LISTFORM) {
			Upload.delFile(form, list, id);
		}
	}

	/**
	 * 用于在表单被删除时删除与之关联的所有文件
	 * 
	 * @param formInstanceId
	 */
	public static void deleteFile(String formInstanceId) {
		if (dao == null) {
			dao = (PatternDao) BeanFactory.getClass("PatternDao");
		}
		try {
			// Removes the files the DAO links to the form instance. An SQLException is caught and
			// ignored, so the caller gets no result either way.
			dao.deleteFile(formInstanceId);
		} catch (SQLException e) {

		}
	}

	/**
	 * 获取指定表单实例中字段的值
	 * 
	 * @param patternId --字段所在的表单模型
	 * @param sheetId --指定表单实例
	 * @param field --字段名称
	 */
	public static String getCellValueByPatternField(String patternId,
			String sheetId, String field) {
		if (dao == null) {
			dao = (PatternDao) BeanFactory.getClass("PatternDao");
		}
		// The DAO takes the field before the sheet id, the reverse of this method's parameter
		// order.
		return dao.getCellValueByPatternField(patternId, field,
				sheetId);
	}

	/**
	 * 用来提供给独立存在的上传使用。
	 * 
	 * @param jsCallBackHandle
	 * @return
	 */
	public static String saveFile(String jsCallBackHandle) {
		if (dao == null) {
			dao = (PatternDao) BeanFactory.getClass("PatternDao");
		}
		// Stores at most one file under the default folder and reports it through the named
		// callback. With no file saved and no error, the result map stays empty.
		Map result = new HashMap();
		Global.getContext();
		try {
			FileBean fileBean = saveRequestFile("");
			if (fileBean != null) {
				result.put("fileName", fileBean.getFileName());
				result.put("fileId", fileBean.getFileId());
				result.put("success", Boolean.TRUE);
				result.put("msg", null);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
			log.error(exp);
			result.put("msg", exp.getMessage());
			result.put("success", Boolean.FALSE);
		}
		// The callback name must be only word characters, $ or dots; otherwise an empty string is
		// returned, even when the file was stored.
		if (jsCallBackHandle == null || !jsCallBackHandle.matches("[\\w$.]+")) {
			return "";
		}
		// The JSON result is escaped again by StringTool.toJson so that it fits inside the
		// double-quoted callback argument.
		return "<script>" + jsCallBackHandle + "(\"" + StringTool.toJson(BeanTool.toJson(result)) + "\");</script>";
	}

	/**
	 * 保存 於Request 中傳遞的上傳對像
	 * 
	 * @param folderPath --文件保存路徑（相對於部署根路徑，如果為絕對則不使用根基路徑）
	 * @return
	 * @throws Exception
	 */
	public static FileBean saveRequestFile(String folderPath) throws Exception {
		// Here allowedExtensions is empty and oppositeExten is false, so only the deny list
		// applies. The global maxSize caps the request, and headers are decoded as GBK.
		FileBean fileBean = null;
		boolean oppositeExten = false;
		String allowedExtensions = "".toLowerCase();
		if (dao == null) {
			dao = (PatternDao) BeanFactory.getClass("PatternDao");
		}
		DiskFileUpload fu = new DiskFileUpload();
		fu.setHeaderEncoding("GBK");
		// 定义最多接收的Post尺寸
		fu.setSizeMax(maxSize);
		// 最大限定(临时目录的自动启用阀值)
		fu.setSizeThreshold((int) Threshold);
		String repositoryPath = Global.getConfig("upload.catchPath");
		File file = (File) BeanFactory.getClass("File", new String[] { repositoryPath });
		if (!file.exists()) {
			// 1如果没有--创建
			if (!file.mkdir()) {
				// 2如果创建也失败的话--使用临时目录
				repositoryPath = System.getProperty("java.io.tmpdir");
				file = (File) BeanFactory.getClass("File", new String[] { repositoryPath });
				if (!file.exists()) {
					// 3如果临时目录也不存在--就是配置错误了
					throw new Exception("临时目录设置不正确，请重新设置！");
				}
			}
		}
		fu.setRepositoryPath(repositoryPath);
		List fileItems = Global.getContext().getDiskFileUploadFile(fu);
		Iterator i = fileItems.iterator();
		// Only the first request item is used. If it is a form field or has an empty name, null is
		// returned.
		if (i.hasNext()) {
			// 取回表单中的内容
			FileItem fi = (FileItem) i.next();
			if (!fi.isFormField()) {
				String fileName = fi.getName();
				if (fileName.length() > 0) {
					int extStartIndex = fileName.lastIndexOf(".");

					if (extStartIndex < 0) {
						throw new Exception("所选择的文件类型不明确，不允许上传，请检查后再试！");
					}
					String extendFileName = fileName.substring(
							extStartIndex + 1, fileName.length()).toLowerCase();
					// The extension is lower-cased first, so EXE is checked as exe.
					if (StringTool.isEmpty(allowedExtensions)) {
						if (DENIED_EXTENSIONS.indexOf(extendFileName) >= 0) {
							throw new Exception("所选择的文件类型不允许上传，请检查后再试！");
						}
					} else {
						if ((!oppositeExten && (allowedExtensions
								.indexOf(extendFileName) < 0))
								|| (oppositeExten && (allowedExtensions
										.indexOf(extendFileName) >= 0))) {
							throw new Exception("所选择的文件类型不允许上传，请检查后再试！");
						}
					}
					// 下面为实际保存文件操作
					fileBean = saveFileItem(fi, folderPath);
				}
			}
		}
		return fileBean;
	}

	private static FileBean saveFileItem(FileItem fileItem, String folderPath)
			throws Exception {
		FileBean fileBean = null;
		// 从上传空间获取需要保存到库中的内容
		String contentType = fileItem.getContentType();
		// A current user is needed for the creator id.
		String createUserId = User.getCurrentUser().getId();
		long streamSize = fileItem.getSize();
		InputStream fileStream = fileItem.getInputStream();
		String localFileName = fileItem.getName();
		// IE提交的文件名包含完整路径，只保留文件名部分
		localFileName = localFileName.substring(
				Math.max(localFileName.lastIndexOf("\\"), localFileName.lastIndexOf("/")) + 1, localFileName.length());
		// 拆分主文件名与扩展名
		int extStartIndex = localFileName.lastIndexOf(".");
		String mainFileName;
		String extendName;
		// report.final.pdf splits into report.final and pdf. A name with no dot keeps an empty
		// extension.
		if (extStartIndex >= 0) {
			mainFileName = localFileName.substring(0, extStartIndex);
			extendName = localFileName.substring(extStartIndex + 1,
					localFileName.length());
		} else {
			mainFileName = localFileName;
			extendName = "";
		}
		// Database mode stores the stream through the DAO under a new Guid id, with no disk path.
		if (IS_SAVE_DB) { // 保存到数据库
			// 为文件命名
			String fileId = Guid.create();
			fileBean = new FileBean();
			fileBean.setFileId(fileId);
			fileBean.setFileName(localFileName);
			fileBean.setContentType(contentType);
			fileBean.setCreater(createUserId);
			fileBean.setCreateDate(DateTool.getNow());
			fileBean.setFileLength(streamSize);
			fileBean.setFileStream(fileStream);
			dao.saveDbFile(fileBean);
		} else { // 保存到文件系统
			// 定义最终路径
			String finalPath;
			// An empty or slash-led folder is placed under upload.tempDir, which is itself
			// relative to Global.getPath() when it starts with a slash. Any other folder is used
			// as given.
			if (folderPath.equals("") || folderPath.startsWith("/")) {
				String rootPath = Global.getConfig("upload.tempDir");
				if (rootPath.startsWith("/")) {
					finalPath = Global.getPath() + rootPath;
				} else {
					finalPath = rootPath;
				}
				if (!finalPath.endsWith("/") || !finalPath.endsWith("\\")) {
					finalPath += "/";
				}
				finalPath += folderPath;
				finalPath = finalPath.replaceAll("(\\\\)|(//)", "/");
			} else {
				finalPath = folderPath;
			}
			if (!finalPath.endsWith("/") && !finalPath.endsWith("\\")) {
				finalPath += "/";
			}
			// 如果需要，则建立相应的类别目录
			File fileFolds = (File) BeanFactory.getClass("File", new String[] { finalPath });
			// A relative final path is rejected, and any missing directories are created.
			if (!fileFolds.isAbsolute()) {
				throw new Exception("创建目录 ： " + finalPath + " 失败 ！");
			}
			if (!fileFolds.isDirectory()) {
				fileFolds.mkdirs();
			}
			// 保存文件
			String newFileName;
			String realLocalFileName;
			String newFullFileName;
			// 保存名称的变量
			String fileId;
			File file;
			/** 未设置按原文件名保存时，以Guid命名文件 */
			if (!"1".equals(Global.getConfig("isSaveByName"))) {
				// 如果找不到可用的文件名，则重新获取一个id
				do {
					fileId = Guid.create();
					newFileName = fileId + "." + extendName;
					newFullFileName = finalPath + newFileName;
					file = (File) BeanFactory.getClass("File", new String[] { newFullFileName });
				} while (file.exists() && file.isFile());
			} else {	
				fileId = Guid.create();
				// 设置保存为本文件名
				newFileName = realLocalFileName = localFileName;
				newFullFileName = finalPath + realLocalFileName;
				int m = 1;
				file = (File) BeanFactory.getClass("File", new String[] { newFullFileName });
				while (file.exists() && file.isFile()) {
					// 同名文件已存在时追加序号
					newFileName = mainFileName + "(" + m + ")." + extendName;
					newFullFileName = finalPath + newFileName;
					// 循环判断文件是否存在
					file = (File) BeanFactory.getClass("File", new String[] { newFullFileName });
					m++;
				}
			}
			// The record is written before the bytes, so if saveDiskFile throws no file is
			// created. The exception is rethrown unchanged.
			try {
				fileBean = new FileBean();
				fileBean.setFileId(fileId);
				fileBean.setFileName(localFileName);
				fileBean.setContentType(contentType);
				fileBean.setCreater(createUserId);
				fileBean.setCreateDate(DateTool.getNow());
				fileBean.setFileLength(streamSize);
				fileBean.setFileStream(fileStream);
				fileBean.setSavedFilePath(finalPath);
				fileBean.setSavedFileName(newFileName);
				dao.saveDiskFile(fileBean);
				/* 保存记录失败时不会执行创建文件操作 */
				fileItem.write(file);
			} catch (Exception exp) {
				throw exp;
			}
		}
		return fileBean;
	}

	/**
	 * For each comma-separated id, the disk file from getFilePath is deleted if present, and the
	 * DAO record is removed. An empty input returns before any work.
	 */
	public static void deleteFileNew(String fileIds) {
		PatternDao fileDao = (PatternDao) BeanFactory.getClass("PatternDao");
		if (StringTool.isEmpty(fileIds)) {
			return;
		}
		String[] fileIdArr = fileIds.split(",");
		for (String fileId : fileIdArr) {
			if (!StringTool.isEmpty(fileId)) {
				String path = getFilePath(fileId);
				File file = new File(path);
				if (file.exists() && file.isFile()) {
					file.delete();
				}
				file = null;
			}
			fileDao.delCommonsFile(fileId);
		}
	}

	/**
	 * Returns false for an empty array or when no DAO bean is found. Otherwise it returns the
	 * result of the static PatternDao.updateNeedDel.
	 */
	public static boolean updateNeedDel(String[] fileIds) {
		PatternDao fileDao = (PatternDao) BeanFactory.getClass("PatternDao");
		boolean flag = false;
		if (fileIds.length > 0 && fileDao != null) {
			flag = PatternDao.updateNeedDel(fileIds);
		}
		return flag;
	}
}
