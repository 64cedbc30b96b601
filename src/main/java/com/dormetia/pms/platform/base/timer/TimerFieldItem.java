package com.dormetia.pms.platform.base.timer;

/**
 * <p>
 * Title: 系统定时器项 字段项
 * </p>
 * <p>
 * Description: 在定时器项初始化时进行解析后将数据存放到该对象中
 * </p>
 * 
 * @see TimerEntry
 */
public final class TimerFieldItem {
	// 类型为单独一个数字
	public static final int SINGLE = 1;

	// 类型为一个范围
	public static final int RANGE = 2;

	// 类型为一个步进
	public static final int STEP = 3;

	// 类型为全部
	public static final int ALL = 4;

	// 类型为忽略
	public static final int IGNORE = 5;

	// 各个成员变量都不可以修改。

	// 字段项中每个部分的类型
	public final int m_type;

	// 如果字段类型为单个数字时，为该数字;如果为范围时，为起始值
	public final int m_start;

	// 如果字段类型为单个数字时，为-1(无效);如果为范围时，为终止值
	public final int m_end;

	// 如果字段类型为单个数字或者范围时，为-1(无效);如果为步进时，为步进值
	public final int m_step;

	/**
	 * 用于处理类型为单个数字的构造函数
	 * 
	 * @param value
	 *            单个值
	 */
	public TimerFieldItem(int value) {
		m_type = SINGLE;
		m_start = value;
		m_end = -1;
		m_step = -1;
	}

	/**
	 * 处理类型为范围或者步进的构造函数
	 * 
	 * @param type
	 *            表示要处理范围还是步进
	 * @param first
	 *            范围的起始值或者步进的起始值
	 * @param second
	 *            范围的终止值或者步进的步长
	 */
	public TimerFieldItem(int type, int first, int second) {
		// 如果要处理的是范围，即传递给type参数的是RANGE与RANGE相等
		// 则处理成一个范围
		if (RANGE == type) {
			m_type = type;
			m_start = first;
			m_end = second;
			m_step = -1;
			// 如果要处理的是步进，即传递给type参数的是STEP与STEP相等
			// 则处理成一个步进
		} else if (STEP == type) {
			m_type = type;
			m_start = first;
			m_end = -1;
			m_step = second;
			// 如果要处理的是全部，即传递给type参数的是ALL与ALL相等
			// 或者表示要忽略，即传递给type参数的是IGNORE与IGNORE相等
			// 则直接设置type,start,end,step
		} else if (ALL == type || IGNORE == type) {
			m_type = type;
			m_start = -1;
			m_end = -1;
			m_step = -1;
			// 其他情况不处理，直接将四个成员设置为 -1
		} else {
			m_type = -1;
			m_start = -1;
			m_end = -1;
			m_step = -1;
		}

	}
}
