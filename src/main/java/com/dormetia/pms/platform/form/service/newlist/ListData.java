package com.dormetia.pms.platform.form.service.newlist;

/**
 * <p>
 * Description: 列表--数据部分所屬PO对象
 */
final class ListData {
}
