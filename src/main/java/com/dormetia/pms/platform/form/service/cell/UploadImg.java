/*
 * Renders an image-upload form cell, takes the posted image and stores it, and deletes stored
 * images. setData reads the cell model's options and builds the upload and delete button elements,
 * so it must run before renderChild, which places those buttons in the image container and wires
 * clicks and hovering according to whether the cell is enabled. renderScriptObject writes the
 * client object with the stored file names, ids and image size. The static save finds the instance
 * path and the pattern cell and calls saves, which checks and stores each uploaded image and
 * answers with a script for the parent page. The static dao is created lazily and shared by all
 * instances.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.development.form.IUploadEvents;
import com.dormetia.pms.platform.base.Context;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.form.dao.PatternDao;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.model.FileItemExt;
import com.dormetia.pms.platform.form.service.CellEvent;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormCell;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.form.service.cell.ins.UploadImgIns;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.tool.Guid;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

import net.sf.json.JSONArray;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;

public class UploadImg extends DynamicCell {

	private static final long serialVersionUID = 1L;

	/**
	 * Set to true in renderChild when any configured event has the code "onclick". It then routes
	 * a click on the image to that event instead of the big-picture viewer.
	 */
	private Boolean hasBtnClick = false;

	// 最大文件个数
	int maxFileCount = 1;

	/**
	 * The upper-cased extension of an upload is searched for in this comma-separated text, so the
	 * list may be given in any case and is upper-cased in setData.
	 */
	String allowFileType = "BMP,JPG,JPEG,GIF,PNG,PCX,TIFF,WMF,ICO,TGA";

	/**
	 * Read from the model in setData and passed unchanged to the client object as showType.
	 */
	int showType = 0;

	// 0 本地 1文件服务器
	int ftpType = 0;

	/**
	 * Per-cell byte limit given to the upload parser; setData replaces it with the model's size in
	 * megabytes.
	 */
	long maxSizeAllowed = 10 * 1024 * 1024;

	/**
	 * Taken from the cell label and emitted as initImg in the client script.
	 */
	String initImg;

	/**
	 * Static and created on first use by renderScriptObject, saves or del, so every cell shares
	 * one DAO.
	 */
	protected static PatternDao dao;

	/**
	 * Built in setData and only given handlers and visibility in renderChild.
	 */
	protected Dom addDiv;

	protected Dom delDiv;

	// 附件上传最大值
	static long maxSize = -1;

	// 内存缓冲区
	static long Threshold = -1;

	protected String btnLabel;

	protected int btnHeight = 15;

	protected int btnWidth = 75;

	protected String btnTextStyle = "uploadBtnTextStyle";

	protected String btnReadOnlyStyle = "uploadBtnReadStyle";

	protected String btnBkStyle = "uploadBtnBkStyle";

	protected String btnFontStyle = "uploadBtnFontStyle";

	/**
	 * Updated from the model's extended attribute in setData; renderInstanceValue converts it and
	 * stores it on the instance cell, which save later reads back.
	 */
	protected String filePath = "";

	static {
		// A configured value such as "20M" loses the trailing M and becomes 20 * 1024 * 1024 =
		// 20971520 bytes; a value without M is also read as megabytes.
		if (maxSize < 0) {
			String config = Global.getConfig("upload.sizeMax");

			if (config.endsWith("M")) {
				config = config.substring(0, config.length() - 1);
			}
			maxSize = Integer.parseInt(config);
			maxSize = maxSize * 1024 * 1024;
		}

		// "2M" gives 2097152 bytes and "512K" or "512k" gives 524288; any other suffix or a bare
		// number is not parsed.
		if (Threshold < 0) {
			String Thresholdconfig = Global.getConfig("upload.sizeThreadshold");

			if (Thresholdconfig.endsWith("M")) {
				Thresholdconfig = Thresholdconfig.substring(0, Thresholdconfig
						.length() - 1);
				Threshold = Integer.parseInt(Thresholdconfig);
				Threshold = Threshold * 1024 * 1024;
			}
			else if (Thresholdconfig.endsWith("k")
					|| Thresholdconfig.endsWith("K")) {
				Thresholdconfig = Thresholdconfig.substring(0, Thresholdconfig
						.length() - 1);
				Threshold = Integer.parseInt(Thresholdconfig);
				Threshold = Threshold * 1024;
			}
			else {
				// Fallback in-memory threshold in bytes used when the configured value has no M or
				// K suffix.
				Threshold = 4196;
			}
		}
	}

	public UploadImg(Form pattern) {
		super(pattern);
	}

	@SuppressWarnings("unchecked")
	public void setData(CellBean model) throws Exception {
		// The base class fills the shared fields first; the attributes added below then expose the
		// file count and storage type on the cell element.
		super.setData(model);
		tagName = "div";
		attributes.put("MaxFileCount", maxFileCount + "");
		attributes.put("FtpType", ftpType + "");
		String assitInfo = model.assitInfo;
		initImg = model.cellLabel;
		// Double quotes are stripped from the path. If extAttrs exists but has no entry for the
		// key, filePath keeps its current value.
		if (model.extAttrs != null) {
			String path = model.extAttrs
					.get("DF29DBD3-40D0-48E1-9C1A-928C5DC65A55");
			if (path != null) {
				path = path.replaceAll("\"", "");
				filePath = path;
			}
		} else {
			filePath = "";
		}
		try {
			// assitInfo is expected as [sizeMB, types, showType, buttonArray]; with fewer than
			// four entries the defaults stay. Any exception is swallowed, so the values set before
			// the failing step still apply.
			JSONArray assitInfoArray = JSONArray.fromObject(assitInfo);
			if (assitInfoArray.size() >= 4) {
				try {
					Double d = Double.parseDouble(assitInfoArray.get(0)
							.toString())
							* 1024 * 1024;
					maxSizeAllowed = d.longValue();
				} catch (Exception e) {
					// A size that cannot be parsed falls back to the global limit read in the
					// static block.
					maxSizeAllowed = maxSize;
				}
				if (assitInfoArray.get(1).toString().trim().length() > 0) {
					allowFileType = assitInfoArray.get(1).toString()
							.toUpperCase();
				}
				showType = Integer.parseInt(assitInfoArray.get(2).toString());
				// The nested button array needs at least six entries; index 0 is not read, and
				// indices 1 to 5 give height, width and the read-only, text and font styles.
				JSONArray btArray = JSONArray.fromObject(assitInfoArray.get(3));
				if (btArray.size() >= 6) {
					btnHeight = btArray.getInt(1);
					btnWidth = btArray.getInt(2);
					btnReadOnlyStyle = btArray.getString(3);
					btnTextStyle = btArray.getString(4);
					btnFontStyle = btArray.getString(5);
				}
			}
		} catch (Exception e) {
		}

		// Upload button: it holds a multipart form that posts into the upload_iframe frame, so the
		// server reply runs in that frame and calls back to the parent page.
		addDiv = new Dom("div");
		addDiv.setId(cellId + "_upbtn");
		addDiv.setCellBody("上传");
		addDiv.setHeight(btnHeight + "px");
		addDiv.setWidth(btnWidth + "px");
		addDiv.addStyle("position", "absolute");
		addDiv.addStyle("zIndex", "1");
		addDiv.addStyle("left", "20px");
		addDiv.addStyle("bottom", "80px");
		addDiv.addStyle("cursor", "pointer");
		addDiv.addStyle("overflow", "hidden");
		addDiv.addStyle("line-height", btnHeight + "px");
		addDiv.addStyle("text-align", "center");
		Dom formDom = new Dom("FORM");
		formDom.add("method", "post");
		formDom.setId("UPLOADIMG_FORM_" + id);
		formDom.add("target", "upload_iframe");
		formDom.add("enctype", "multipart/form-data");
		formDom.addStyle("margin", "0px");
		formDom.addStyle("font-size", "0px");
		formDom.addStyle("border-width", "0px");

		// The file input is fully transparent and placed over the button, so a click on the button
		// opens the browser's file chooser. Its change handler starts the client upload.
		Dom file = new Dom("input");
		file.add("type", "file");
		file.add("name", "upLoadFile" + id);
		file.add("id", "upLoadFile" + id);
		file.addStyle("position", "absolute");
		file.addStyle("right", "0");
		file.addStyle("top", "0");
		file.addStyle("filter", "Alpha(opacity=0)");
		file.addStyle("-moz-opacity", "0");
		file.addStyle("-khtml-opacity", "0");
		file.addStyle("opacity", "0");
		file.addStyle("cursor", "pointer");
		file.on("change", "defaultForm.getCellById("
				+ getId() + ").onFileChange()");
		file.on("click", "defaultForm.getCellById("
				+ getId() + ").onFileClick(event)");
		formDom.appendChild(file);
		addDiv.appendChild(formDom);
		
		// Delete button, laid out like the upload button but 100px further right. It gets its
		// click handler only in renderChild, when the cell is enabled.
		delDiv = new Dom("div");
		delDiv.setCellBody("删除");
		delDiv.setId("UPLOADIMG_DEL_" + id);
		delDiv.setHeight(btnHeight + "px");
		delDiv.setWidth(btnWidth + "px");
		delDiv.addStyle("position", "absolute");
		delDiv.addStyle("zIndex", "1");
		delDiv.addStyle("left", "120px");
		delDiv.addStyle("bottom", "80px");
		delDiv.addStyle("cursor", "pointer");
		delDiv.addStyle("overflow", "hidden");
		delDiv.addStyle("line-height", btnHeight + "px");
		delDiv.addStyle("text-align", "center");
		if (!StringTool.isEmpty(btnFontStyle)) {
			addDiv.addClass("fontStyle", btnFontStyle);
			delDiv.addClass("fontStyle", btnFontStyle);
		}
		if (!StringTool.isEmpty(btnTextStyle)) {
			addDiv.addClass("textStyle", btnTextStyle);
			delDiv.addClass("textStyle", btnTextStyle);
		}
		addDiv.setTabindex(model.dtextNum);
		addDiv.add("MaxFileCount", maxFileCount + "");
		addDiv.add("FtpType", ftpType + "");
		
	}

	public void renderChild(FormInstance form) throws Exception {
		Writer renderHtml = Global.getContext().getWriter();
		// For local storage (ftpType 0), mouseover on the upload button returns false.
		if (ftpType == 0) {
			addDiv.on("mouseover", "return false;");
		}

		String fileNames = null;
		String fileIds = null;
		FormCell[] formCell = form.getCell();
		if (id < formCell.length && formCell[id] != null) {
			fileNames = formCell[id].getText();
			fileIds = formCell[id].getValue();
		}

		Dom divDom = new Dom("DIV");
		divDom.setId("UPLOADIMG_DIV_" + id);
		divDom.addStyle("width", "100%");
		divDom.addStyle("hight", "100%");
		Dom imgDom = new Dom("IMG");
		imgDom.addStyle("border", "0px");
		imgDom.setId("UPLOADIMG_IMG_" + id);

		StringBuffer DivImgHtml = new StringBuffer(128);
		divDom.appendChild(imgDom);

		// Scans the configured events, skipping null slots, to decide which click handler the
		// image container gets.
		CellEvent[] events = this.events;
		for (int i = 0; i < events.length; i++) {
			if (events[i] == null) {
				continue;
			}
			if ("onclick".equals(events[i].getEventCode())) {
				hasBtnClick = true;
			}
		}
		// With no onclick event, a click shows the large picture; otherwise it fires the
		// configured onclick event.
		if (!hasBtnClick) {
			divDom
					.on(
							"click",
							"com.dormetia.pms.platform.form.cell.UploadImg.showBigPicture("
									+ id + ")");
		} else {
			divDom.on("click", "defaultForm.getCellById(" + id
					+ ").invokeEvent('onclick')");
		}
		// Enabled cells show the buttons on hover and bind the upload and delete actions with the
		// normal background style. Read-only cells get the read-only style and hidden buttons.
		if (formCell[id].isEnabled()) {
			divDom.on("mouseover",
					"com.dormetia.pms.platform.form.cell.UploadImg.showButton("
							+ id + ", true)");
			divDom.on("mouseout",
					"com.dormetia.pms.platform.form.cell.UploadImg.showButton("
							+ id + ", false)");
			addDiv.on("click", "defaultForm.getCellById(" + id + ").noReturn()");
			delDiv.on("click", "defaultForm.getCellById(" + id + ").del()");
			addDiv.removeStyle("display");
			delDiv.removeStyle("display");
			if (!StringTool.isEmpty(btnBkStyle)) {
				addDiv.addClass("bkStyle", btnBkStyle);
				delDiv.addClass("bkStyle", btnBkStyle);
			}
		} else {
			if (!StringTool.isEmpty(btnReadOnlyStyle)) {
				addDiv.addClass("bkStyle", btnReadOnlyStyle);
				delDiv.addClass("bkStyle", btnReadOnlyStyle);
			}
			addDiv.addStyle("display", "none");
			delDiv.addStyle("display", "none");
		}
		// 分离上传按钮和图片显示
		if (addDiv != null) {
			divDom.appendChild(addDiv);
			divDom.appendChild(delDiv);
		}
		// The container is rendered into a buffer and written before the base class output, so the
		// image and buttons come first.
		divDom.render(DivImgHtml);
		renderHtml.write(DivImgHtml.toString());
		super.renderChild(form);
	}

	@SuppressWarnings("unchecked")
	protected void renderScriptObject(FormInstance form) {
		// Lazily obtains the shared DAO, which is needed here for the stored image size.
		if (dao == null) {
			dao = (PatternDao) BeanFactory.getClass("PatternDao");
		}
		StringBuffer sb = new StringBuffer();
		sb
				.append("defaultForm.addChild(new com.dormetia.pms.platform.form.cell.UploadImg({id:");
		sb.append(id);
		sb.append(",typeName:'UploadImg'");
		sb.append(",tagId:");
		sb.append("document.getElementById(\"cellId" + this.id).append(
				"\")");
		sb.append(",divId:").append(data.areaId);
		sb.append(",userDefinfo:");
		sb
				.append(new StringBuilder().append("'").append(
						StringTool.toJson(userDefinfo)).append("'")
						.toString());
		sb.append(",type:").append(ftpType);
		sb.append(",bgColorStyle:'").append(data.bkColorStyle).append("'");
		sb.append(",readOnlyBgColorStyle:'").append(data.readBkColorStyle)
				.append("'");
		sb.append(",showType:").append(showType);
		sb.append(",initImg:'").append(initImg).append("'");
		String fileNames = null;
		String fileIds = null;
		FormCell[] formCell = form.getCell();
		if (id < formCell.length && formCell[id] != null) {
			fileNames = formCell[id].getText();
			fileIds = formCell[id].getValue();
			if (fileNames == null || fileNames.length() == 0) {
				fileNames = "";
			}
			// File data is emitted only when the instance has file ids; names and ids are split on
			// commas into parallel JSON arrays, and an empty name text becomes [""].
			if (fileIds != null && fileIds.length() != 0) {
				sb.append(",fileNames:").append(
						BeanTool.toJson(fileNames.split(",")));
				sb.append(",fileIds:").append(
						BeanTool.toJson(fileIds.split(",")));
				// 取图片信息
				String sizes = dao.getImgWidAndHeight(fileIds);
				// The DAO's size text is used only when it splits into exactly two parts:
				// "800,600" gives imgWidth:800 and imgHeight:600, and an empty part is left out.
				String[] sizeArr = sizes.split(",");
				if (sizeArr.length == 2) {
					if (sizeArr[0] != null && !"".equals(sizeArr[0])) {
						sb.append(",imgWidth:").append(sizeArr[0]);
					}
					if (sizeArr[1] != null && !"".equals(sizeArr[1])) {
						sb.append(",imgHeight:").append(sizeArr[1]);
					}
				}
			}
		}
		sb.append(",maxFileCount:").append(maxFileCount);
		sb.append(",maxSize:").append(maxSizeAllowed);
		// The instance cell's limit is written only when the cell exists at this index.
		if (form.getCell() != null && id < form.getCell().length
				&& form.getCell()[id] != null) {
			sb.append(",limit:");
			sb.append(form.getCell()[id].getLimit());
		}
		sb.append(new StringBuilder().append(",showName:\"").append(
				cellName).append("\"").toString());
		sb.append(",needSave:").append(isNeedSave());
		if (form.getCell() != null && id < form.getCell().length
				&& form.getCell()[id] != null) {
			sb.append(",limit:");
			sb.append(form.getCell()[id].getLimit());
		}
		sb.append("}));");
		// After registering the object, the script calls showImg so the stored image is drawn at
		// once.
		sb.append("defaultForm.getCellById(").append(id)
				.append(").showImg();");
		// The script is registered under a key derived from the cell id.
		form.addScript("form_obj_cell_" + id, sb.toString());

	}

	public static String getImgPath(String fileId) {
		String savepath;
		// With database storage off, the path is the configured temp directory with a trailing
		// slash; otherwise it is the servlet URL that serves the file.
		if (Upload.IS_SAVE_DB == false) {
			savepath = Global.getConfig("upload.tempDir");
			if (!savepath.endsWith("/")) {
				savepath += "/";
			}
		} else {
			savepath = "/servlet/com.dormetia.pms.platform.serviceBreak.Invoke?_c=com.dormetia.pms.platform.form.service.cell.Upload&_m=show&_nr=1&_p0=";
		}
		savepath += fileId;
		// The first character is dropped, so "/servlet/...&_p0=abc" becomes "servlet/...&_p0=abc"
		// and a temp dir "/data/up" gives "data/up/abc".
		return savepath.substring(1);
	}
	
	/*
	 * 上传附件信息
	 * 
	 * @params:formInstanceId 文档id,path上传文件字段的路径
	 */
	private String saves(String formInstanceId, String path) {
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
			// Header names are decoded as GBK; the request is limited to this cell's
			// maxSizeAllowed and buffered in memory up to Threshold bytes.
			fu.setHeaderEncoding("GBK");
			fu.setSizeMax(maxSizeAllowed);
			// 内存缓冲区
			fu.setSizeThreshold((int) Threshold);

			// 从配置文件读取临时存放目录
			String repositoryPath = Global.getConfig("upload.catchPath");
			File file = (File) BeanFactory.getClass("File",
					new String[] { repositoryPath });
			// If the configured cache directory is missing and cannot be created, the system temp
			// directory is used, and a missing temp directory aborts the upload.
			if (!file.exists() && !file.mkdir()) {
				repositoryPath = System.getProperty("java.io.tmpdir");

				file = (File) BeanFactory.getClass("File",
						new String[] { repositoryPath });
			
				if (!file.exists()) {
					throw new Exception("临时目录设置不正确，请重新设置！");
				}
			}
			fu.setRepositoryPath(repositoryPath);

			List fileItems = context.getDiskFileUploadFile(fu);

			// 依次处理上传的文件，将字段信息与文件信息分开处理
			for (Iterator iterator = fileItems.iterator(); iterator.hasNext();) {
				FileItem fi = (FileItem) iterator.next();
				// 如果是上传文件
				if (!fi.isFormField()) {
					// fileName holds the form field name, not the client file name; it is echoed
					// in the reply so the client can match results.
					String fileName = fi.getFieldName();
					// An empty client file name means no file was chosen for this field, and the
					// field is skipped.
					if (fi.getName().length() == 0) {
						continue;
					}
					if (fi.getName().lastIndexOf(".") == -1) {
						throw new Exception("所选择的文件类型不明确，不允许上传，请检查后再试！");
					} else {
						String fileType = fi.getName().substring(
								fi.getName().lastIndexOf(".") + 1,
								fi.getName().length());
						// 转为大写
						fileType = fileType.toUpperCase();
						// Example: "photo.jpg" gives "JPG", which is found in the default list, so
						// the upload proceeds.
						if (allowFileType.indexOf(fileType) == -1) {
							throw new Exception("必须要上传指定类型图片文件！");
						}
					}
					// A new GUID identifies the stored file and its size record.
					fileId = Guid.create();
					
					InputStream io = fi.getInputStream();
					// ImageIO.read returns null for data no reader recognizes; the dereference
					// below then fails and is answered through the catch block.
					BufferedImage sourceImg = ImageIO.read(io);
					String width = sourceImg.getWidth() + "";
					String height = sourceImg.getHeight() + "";
					
					FileItemExt fiext = new FileItemExt(fi, path);
					// An optional hook class, looked up by the request's _formId, runs before
					// saving; the save call then reads the item and path back from the wrapper.
					String beforSaveClass = PatternDao.getExtAttribute(
							"C8837219-92F1-4D52-A171-6442394DBBFD", context.getParameter("_formId"));
					// 取上传扩展，在保存前调用
					if (beforSaveClass.length() > 0) {
						IUploadEvents ies = (IUploadEvents) BeanTool
								.getInstance(beforSaveClass);
						if (ies != null) {
							ies.onBeforeSave(fiext);
						}
					}

					// Each stored file adds "field@id@width@height@" to the reply, and its size is
					// recorded after a successful save.
					if (dao.saveCommonsFile(fileId, "", user.getId(), fiext
							.getFileItem(), sheetid, fiext.getPath(),
							"1")) {
						// 将图片宽高也存进去
						dao.updateImgWidAndHeight(fileId, width, height);
						successInfo.append(fileName).append("@").append(fileId)
								.append("@").append(width).append("@").append(
										height).append("@");
					} else {
						// A failed save adds "field@@", marks the whole reply false and goes on
						// with the next file.
						successInfo.append(fileName).append("@").append("@");
						bSuccess = "false";
					}
				}
			}
		} catch (Exception e) {
			String expMsg = e.getMessage();
			System.out.println("动态图片元件出错:" + expMsg);
			if (expMsg == null) {
				expMsg = "";
			}
			// Library messages about size or file extension are replaced with user-facing text;
			// any exception stops the loop, and files already saved remain stored.
			if (expMsg.indexOf("size exceeds") != -1) {
				expMsg = "动态图片长度超出限制。";
			} else if (expMsg.indexOf("extension of the file") != -1) {
				expMsg = "所选择的文件类型不允许上传，请检查后再试！";
			}
			// The reply is a script run in the upload frame, so it calls the parent page's cell
			// callback.
			return "<script>parent.defaultForm.getCellById(" + id
					+ ").UploadImgFileBack(" + false + ",\""
					+ StringTool.toJson(expMsg) + "\");</script>";

		}
		return "<script>parent.defaultForm.getCellById(" + id
				+ ").UploadImgFileBack(" + bSuccess + ",\""
				+ StringTool.toJson(successInfo.toString()) + "\");</script>";
	}

	/**
	 * 上传附件
	 * 
	 * @params:formInstanceId 表单实例id，cellId 元件id
	 */
	public static String save(String formInstanceId, String cellId) {
		// The cached instance supplies the storage path, which renderInstanceValue set earlier;
		// cellId must be numeric or parsing throws.
		FormInstance formInstance = FormInstance.loadFromCache(formInstanceId);
		int cellIdInt = Integer.parseInt(cellId);
		UploadImgIns formCell = (UploadImgIns)formInstance.getCell(cellIdInt);		
		String path = formCell.getPath();	
		// The pattern cell at the same index holds the size and type settings used by saves.
		UploadImg uploadImg = (UploadImg) formInstance.getPattern().getCells()[Integer.parseInt(cellId)];
		return uploadImg.saves(formInstanceId, path);
	}

	public void save(FormInstance form, List list) {
		super.save(form, list);
	}

	public void saveCell(FormInstance form, List list, int cellid) {
		Form pattern = form.getPattern();
		int patternType = pattern.getPatternType();
		// Except on list forms, Upload.delFile is called with this cell's own id.
		if (patternType != Form.LISTFORM) {
			Upload.delFile(form, list, id);
		}
	}

	/**
	 * 删除附件
	 */
	public static int del(String fileIds) {
		if (dao == null) {
			dao = (PatternDao) BeanFactory.getClass("PatternDao");
		}
		// String.split drops trailing empty entries; an empty middle entry, as in "a,,b", skips
		// the disk step but still goes to delCommonsFile.
		String[] fieldArr = fileIds.split(",");
		for (int i = 0; i < fieldArr.length; i++) {
			if (!StringTool.isEmpty(fieldArr[i])) {
				String path = Upload.getFilePath(fieldArr[i]);
				File file = new File(path);
				if (file.exists() && file.isFile()) {
					file.delete();
				}
				file = null;
			}
			// The first failed record deletion returns 0 at once, so the remaining ids are left
			// untouched.
			if (!dao.delCommonsFile(fieldArr[i])) {
				return 0;
			}
		}
		// 1 means every record deletion reported success.
		return 1;
	}

	public FormCell createCellInstance() {
		return new UploadImgIns();
	}

	@Override
	public void renderInstanceValue(FormInstance form) {
		// The instance cell must be the UploadImgIns made by createCellInstance; the converted
		// path stored here is what save later passes to saves.
		UploadImgIns formCell = (UploadImgIns) form.getCell(id);
		String path = Upload.replaceUrl(filePath);
		path = StringTool.replaceKeyWord(path);
		formCell.setPath(path);
	}

}
