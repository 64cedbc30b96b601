/*
 * Builds a small tree of HTML-like tags in memory and serializes it into a StringBuffer.
 * Attributes, inline style entries and class entries are held in separate TreeMaps, so each group
 * renders sorted by key rather than in insertion order. The id, tabindex, size, position and
 * visibility setters store the field and also copy the value into the attribute or style map,
 * which is what render actually reads. render writes the open tag with its attributes, then each
 * child recursively, then cellBody, then the closing tag unless the tag is INPUT or IMG.
 */
package com.dormetia.pms.platform.form.service.minicell;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.form.SheetConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * MiniCell输出渲染基类
 * 
 */
public class MiniDom extends BaseClass {
	private static final long serialVersionUID = 1L;
	
	protected String id;
	
	/** 标签类型 */
	protected String tagName = null;

	/** 显示的文本 */
	protected String cellBody = ""; 
	protected String position = SheetConstants.CELL.DEFAULTVALUE.POSITION_2;
	
	protected int top = 0;
	
	protected int left = 0;
	protected String width;
	
	protected String height;
	
	protected int tabindex = 0;
	
	protected boolean visible = true;
	
	/** 标签属性 */
	protected TreeMap attributes = null; 
	
	/** 标签样式 */
	protected TreeMap style = null; 
	
	/** 标签Class样式 */
	protected TreeMap classNames = null; 
	
	/** 嵌套标签 */
	protected List controls = null; 
	/**
	 * 构造方法
	 */
	public MiniDom() {
		// All four collections are created here, and the tag constructor calls this() first, so
		// the maps and child list are non-null before any add or render call.
		style = new TreeMap();
		classNames = new TreeMap();
		controls = new ArrayList();
		attributes = new TreeMap();
	}
	/**
	 * 构造方法
	 * @param tag标签类型
	 */
	public MiniDom(String tag) {
		this();
		tagName = tag;
	}
	/**
	 * 添加属性
	 * 
	 * @param key属性名
	 * @param value属性值
	 */
	public void add(String key, String value) {
		attributes.put(key, value);
	}
	
	/**
	 * 添加属性
	 * 
	 * @param map属性表
	 */
	public void add(Map map) {
		attributes.putAll(map);
	}
	
	/**
	 * 删除属性
	 * @param key属性名
	 */
	public void remove(String key) {
		attributes.remove(key);
	}
	
	/**
	 * 注册JS事件
	 * 
	 * @param eventName事件名
	 * @param script脚本
	 */
	public void on(String eventName, String script) {
		// The event is stored as an ordinary attribute, e.g. on("click", s) puts key "onclick"; un
		// must be given the same bare event name to remove it.
		add("on" + eventName, script);
	}
	
	/**
	 * 反注册JS事件
	 * 
	 * @param eventName事件名
	 */
	public void un(String eventName) {
		remove("on" + eventName);
	}
	
	/**
	 * 添加显式样式
	 * 
	 * @param key样式名
	 * @param value样式值
	 */
	public void addStyle(String key, String value) {
		style.put(key, value);
	}
	
	/**
	 * 添加显式样式
	 * 
	 * @param map样式表
	 */
	public void addStyle(Map map) {
		style.putAll(map);
	}
	
	/**
	 * 删除显式样式
	 * @param key样式名
	 */
	public void removeStyle(String key) {
		style.remove(key);
	}
	
	/**
	 * 添加Class样式
	 * 
	 * @param key样式键
	 * @param className样式类名
	 */
	public void addClass(String key, String className) {
		// Entries are keyed separately from the class name so one key can be replaced or removed;
		// only the values are rendered.
		classNames.put(key, className);
	}
	

	/**
	 * 删除Class样式
	 * @param key样式键
	 */
	public void removeClass(String key) {
		classNames.remove(key);
	}
	
	/**
	 * 添加子元素
	 * @param child子元素
	 */
	public void appendChild(MiniDom child) {
		controls.add(child);
	}
	
	//渲染标签及其子元素
	public void render(StringBuffer html) {
		html.append("<");
		html.append(tagName);
		renderAttribute(html);
		// For INPUT and IMG the tag is written self-closed, but children and cellBody are still
		// appended after it and no closing tag follows.
		if (isNeedClose()) {
			html.append(">");
		} else {
			html.append("/>");
		}

		// Each child starts on a new line and is written before cellBody, so body text ends up
		// after all nested tags.
		for (int i = 0; i < controls.size(); i++) {
			html.append("\n");
			MiniDom child = (MiniDom) controls.get(i);
			child.render(html);
		}
		html.append(cellBody);
		if (isNeedClose()) {
			html.append("</");
			html.append(tagName);
			html.append(">");
		}
	}
	
	//渲染属性
	protected void renderAttribute(StringBuffer html) {
		// Attribute pairs come out in TreeMap key order, followed by the class list and then the
		// style list.
		Iterator it = attributes.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			html.append(" ").append(e.getKey());
			html.append("=\"");
			html.append(escapeAttribute(e.getValue()));
			html.append("\"");
		}
		this.renderClass(html);
		this.renderStyle(html);
	}

	//转义属性值中的HTML特殊字符
	private static String escapeAttribute(Object value) {
		// String.valueOf turns a null value into the text "null"; for example a"b<c is written as
		// a&quot;b&lt;c, while single quotes pass through unchanged.
		String text = String.valueOf(value);
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	//渲染样式
	protected void renderStyle(StringBuffer html) {
		// An empty style map produces no style attribute at all.
		if (style.size() <= 0) {
			return;
		}
		html.append(" style=\"");
		Iterator it = style.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			html.append(e.getKey());
			html.append(":");
			// Values are appended unescaped and without units added; {height=20px, width=100px}
			// renders as style="height:20px;width:100px;".
			html.append(e.getValue());
			html.append(";");
		}
		html.append("\"");
	}

	//渲染Class样式
	protected void renderClass(StringBuffer html) {
		if (classNames.size() <= 0) {
			return;
		}
		// Each value is preceded by a space, so entries {a=x, b=y} render as cls=" x y".
		html.append(" cls=\"");
		Iterator it = classNames.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			html.append(" ");
			html.append(e.getValue());
		}
		html.append("\"");
	}
	/**
	 * 获取标签包围内容
	 * @return标签包围内容
	 */
	public String getCellBody() {
		return cellBody;
	}
	
	/**
	 * 设置标签包围内容
	 * @param cellBody标签包围内容
	 */
	public void setCellBody(String cellBody) {
		this.cellBody = cellBody;
	}
	/**
	 * 获取高度
	 * @return高度
	 */
	public String getHeight() {
		return height;
	}
	/**
	 * 设置高度
	 * @param height高度
	 */
	public void setHeight(String height) {
		this.height = height;
		// The height is also copied into the style map, which is what render uses.
		this.addStyle("height", this.height);
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
		this.add("id", this.id);
	}
	
	public int getLeft() {
		return left;
	}
	
	public void setLeft(int left) {
		this.left = left;
		// The int is written with no unit, so setLeft(12) yields the style entry left:12.
		this.addStyle("left", ""+this.left);
	}
	
	public String getPosition() {
		return position;
	}
	
	public void setPosition(String position) {
		this.position = position;
		// The default position lives only in the field; a position style entry exists only after
		// this setter is called.
		this.addStyle("position", this.position);
	}
	
	public int getTabindex() {
		return tabindex;
	}
	
	public void setTabindex(int tabindex) {
		this.tabindex = tabindex;
		this.add("tabindex", ""+tabindex);
	}
	
	public String getTagName() {
		return tagName;
	}
	
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
	
	public int getTop() {
		return top;
	}
	
	public void setTop(int top) {
		this.top = top;
		this.addStyle("top", ""+this.top);
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
		// Visibility is expressed only through the display style: true writes inline and false
		// writes none, rather than removing the entry.
		this.addStyle("display", (visible ? "inline" : "none"));
	}
	
	public String getWidth() {
		return width;
	}
	
	public void setWidth(String width) {
		this.width = width;
		this.addStyle("width",width);
	}

	public boolean isNeedClose() {
		// A null tagName matches neither comparison, so it is treated as a tag that needs closing.
		if ("INPUT".equalsIgnoreCase(this.tagName)) {
			return false;
		}
		if ("IMG".equalsIgnoreCase(this.tagName)) {
			return false;
		}
		return true;
	}
}
