/*
 * One page of a tab component: its title, the URL it shows, and flags for scrolling, immediate
 * loading and being the default page. The default flag is stored in defaultPage because default is
 * a Java keyword, and it is exposed as isDefault and setDefault.
 */
package com.dormetia.pms.platform.form.model;

import com.dormetia.pms.platform.base.BaseClass;

/**
 * 标签页元件的一页
 */
public class TabPage extends BaseClass {
	private static final long serialVersionUID = 1L;
	private String title;
	private String url;
	private boolean enableScroll;
	private boolean loadNow;
	private boolean defaultPage;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isEnableScroll() {
		return enableScroll;
	}

	public void setEnableScroll(boolean enableScroll) {
		this.enableScroll = enableScroll;
	}

	public boolean isLoadNow() {
		return loadNow;
	}

	public void setLoadNow(boolean loadNow) {
		this.loadNow = loadNow;
	}

	public boolean isDefault() {
		return defaultPage;
	}

	public void setDefault(boolean defaultPage) {
		this.defaultPage = defaultPage;
	}
}
