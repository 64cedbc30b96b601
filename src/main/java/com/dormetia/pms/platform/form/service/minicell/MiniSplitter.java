/*
 * Builds a split container for a form out of two Area cells. setData reads the orientation,
 * resize, expand and collapse-button settings, copies them onto the referenced Area cells and
 * records itself as their parent. render writes an opening div with the splitter settings, renders
 * each Area held in controls after clearing its style, closes the div and registers a script that
 * creates the client-side Splitter. render uses the fields and attributes that setData sets, so
 * setData runs first.
 */
package com.dormetia.pms.platform.form.service.minicell;

import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.form.service.ICell;
import com.dormetia.pms.platform.form.service.cell.Area;

import java.io.PrintWriter;
import java.util.Map;

public class MiniSplitter extends MiniCell {
	private static final long serialVersionUID = 1L;

	/**
	 * Taken from the first "@" field of assitInfo: "0" means vertical and any other value means
	 * horizontal.
	 */
	private boolean vertical = false; // 是否垂直
	private boolean allowResize = false;

	private boolean firstShowCollapseButton = true;
	private boolean secondShowCollapseButton = true;
	private boolean firstExpanded = false; // 初始时是否展开
	private boolean secondExpanded = false; // 初始时是否展开

	private String size = "100px";
	
	public MiniSplitter(Form pattern) {
		super(pattern);
	}

	@Override
	public void setData(CellBean model) throws Exception {
		super.setData(model);
		this.readAttributesExt();
		// readAttributesExt must run first so dataExt holds these keyed values; each flag is true
		// unless its stored value is exactly "0".
		this.allowResize = !dataExt
				.get("3B85D1EE-90A6-40A5-AC5E-D04CE0B8F0C2").equals("0");
		this.firstExpanded = !dataExt
				.get("C401E302-7D56-4B34-A8F8-036863E1C138").equals("0");
		this.firstShowCollapseButton = !dataExt
				.get("7A4FBBD8-9B7C-4C44-9AAF-06CF72EEB703").equals("0");

		this.secondExpanded = !dataExt
				.get("421E2145-F030-4104-A38F-D8A5E4B246A9").equals("0");
		this.secondShowCollapseButton = !dataExt
				.get("455F411D-8E25-4938-B133-A75A2DE67660").equals("0");
		
		// The limit of -1 keeps trailing empty fields, so "1@2@" gives ["1","2",""] and temps[2]
		// exists for the emptiness check below.
		String[] temps = data.assitInfo.split("@", -1);
		if (temps[0].equals("0")) { // 0 垂直， 1为水平
			vertical = true;
		} else {
			vertical = false;
		}

		ICell[] cells = this.pattern.getCells();

		// temps[1] and temps[2] are indexes into the pattern's cell array; blank entries skip that
		// pane.
		if (temps[1] != null && temps[1].trim().length() > 0) { // 引用第一个容器
			ICell cell = cells[Integer.parseInt(temps[1])];

			if (cell instanceof Area) {
				Area firstCell = (Area) cell;
				firstCell.getAttributes().put("expanded", this.firstExpanded);
				firstCell.getAttributes().put("showCollapseButton",
						this.firstShowCollapseButton);

				// Only the first pane gets a size: its height when vertical, its width when
				// horizontal.
				if (vertical) {
					// 控件高度
					firstCell.getAttributes().put("size",
							firstCell.getStyle().get("height"));
				} else {
					//判断手机适配是否启用
					Object mobileRate=Global.getContext().getSession("weChatAdaptRate");
					if(mobileRate!=null){
						String wid=(String)firstCell.getStyle().get("width"); 
						// Percentage widths are passed through unscaled; only pixel widths are
						// multiplied by the adaptation rate.
						if(wid.indexOf("%")>-1){
							firstCell.getAttributes().put("size",firstCell.getStyle().get("width"));
												
						}else{
							wid=wid.substring(0, wid.indexOf("px"));
							// Example: width "200px" with rate 0.5 gives 100.0, which is rounded
							// and stored as "100px".
							double widAct=Double.parseDouble(wid.trim())*Double.parseDouble(mobileRate.toString().trim());
							int widActInt=(int)Math.round(widAct);
							firstCell.getAttributes().put("size",widActInt+"px");
						}
						
					}else{
						// 控件宽度
						firstCell.getAttributes().put("size",
								firstCell.getStyle().get("width"));
					}
				}

				firstCell.setParentControls(this);
			}
		}

		if (temps[2] != null && temps[2].trim().length() > 0) { // 引用第二个容器
			ICell cell1 = cells[Integer.parseInt(temps[2])];

			if (cell1 instanceof Area) {
				Area secondCell = (Area) cell1;
				secondCell.getAttributes().put("expanded", this.secondExpanded);
				secondCell.getAttributes().put("showCollapseButton",
						this.secondShowCollapseButton);

				// The second pane gets no size and so fills the space the first pane leaves.
				secondCell.setParentControls(this);
			}
		}
	}

	@Override
	public void render(FormInstance form) throws Exception {
		PrintWriter out = form.getRenderHtml();
		out.write(this.renderStartHtml(form));
		if (this.controls != null) {
			for (ICell cell : this.controls) {
				if (cell instanceof Area) {
					Area area = (Area) cell;
					// The pane's own style is cleared before rendering, because its extent was
					// already copied into the "size" attribute in setData.
					area.getStyle().clear();
					cell.render(form);
				}
			}
		}
		out.write(this.renderEndHtml(form));
		// The creation script is registered under "form_obj_cell_" plus the id, matching the
		// variable named in renderScriptObject.
		form.addScript("form_obj_cell_" + id, renderScriptObject(form));
	}

	protected String renderStartHtml(FormInstance form) throws Exception {

		StringBuffer buffer = new StringBuffer(1024);
		buffer.append("<div id=\"").append(this.getCellId())
				.append("\" class=\"");
		buffer.append("mini-splitter\" ");

		buffer.append("allowResize=\"").append(String.valueOf(allowResize))
				.append("\" ");
		buffer.append("vertical=\"").append(String.valueOf(vertical))
				.append("\" ");
		Map<String,String> cellSizeMap=this.getCellSizes(form);
		// The handler thickness comes from height when vertical and from width when horizontal;
		// the cross dimension comes from getCellSizes and the main dimension is fixed at 100%.
		if (vertical) { // 垂直
			// 执行键高度
			buffer.append("handlerSize=\"").append(height).append("px\" ");
			buffer.append("Style=\"").append("width:").append(cellSizeMap.get("width")).append(";height:100%;");
		} else { // 水平
					//设置彼此间隔面积大小
			//判断手机适配是否启用
			Object mobileRate=Global.getContext().getSession("weChatAdaptRate");
			if(mobileRate!=null){
				// The product is a double, so width 4 with rate 1.5 writes "6.0px".
				buffer.append("handlerSize=\"").append(width*Double.parseDouble(mobileRate.toString().trim())).append("px\" ");
			
			}else{
				buffer.append("handlerSize=\"").append(width).append("px\" ");			
			}	
			
			// 控件样式
			buffer.append("Style=\"").append("height:").append(cellSizeMap.get("height")).append(";width:100%;");
		}
		// Closes both the Style attribute value opened above and the div tag.
		buffer.append("\">");
		
		return buffer.toString();
	}

	protected String renderEndHtml(FormInstance form) throws Exception {
		return "</div>";
	}

	@Override
	protected String renderHtml(FormInstance form) throws Exception {
		// Returns nothing because render writes the splitter markup itself.
		return "";
	}

	@Override
	protected String renderScriptObject(FormInstance form) throws Exception {

		StringBuffer script = new StringBuffer();

		script.append(" var miniSplitter_").append(id);
		// The client object gets the cell id and the DOM id, is added to defaultForm, and is then
		// followed by the cell's event script.
		script.append(" = new com.dormetia.pms.platform.form.miniCell.Splitter({");

		script.append("id:\"").append(id).append("\",");
		script.append("miniid:\"").append(this.getCellId()).append("\"");

		script.append("}").append(");\r\n");
		script.append("defaultForm.addChild(miniSplitter_").append(id)
				.append(");\r\n ");
		script.append(this.getEventScript(form));
		return script.toString();
	}

}
