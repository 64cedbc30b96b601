/*
 * Holds the numeric and string codes that the sheet code uses for conditions, comparison
 * operators, HTML attribute values, cell naming and sizing, sharing, function parameters and link
 * display modes, grouped as nested static classes. Most values are non-final statics set in static
 * blocks, so each is assigned when its nested class is first touched and none can serve as a
 * switch case label. CELL also does outside work: on first use it reads the cell type table from
 * the database, and getType turns a numeric cell type into a type name or a class entry.
 * LINK_SHOW_TYPE decodes combined display modes through three predicates.
 */
package com.dormetia.pms.platform.form;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.form.dao.DataConst;

import java.sql.SQLException;
import java.util.HashMap;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

/**
 * SHEET类常量
 */
public final class SheetConstants {
    /**
     * Kinds of condition operands, numbered exactly as in DataConst.CONDITION.TYPE, so a code
     * built with one class reads the same through the other.
     */
    public static final class CONDITION {
        public static final class TYPE {
            public static int CELL_CONST; // 元件和常量
            public static int CELL_CELL; // 元件和元件
            public static int CON_CON; // 条件和条件
            public static int TAB_SHEET; // 条件和条件
            public static int SHEET_CONST; // sheet中的常量

            static {
                CELL_CONST = 0;
                CELL_CELL = 1;
                CON_CON = 2;
                TAB_SHEET = 2;
                SHEET_CONST = 3;
            }

            /**
             * Returns the id unchanged with no range check, so an unknown code such as 7 comes
             * back as 7.
             */
            public static int getValue(int type_id) {
                return type_id;
            }
        }

        /**
         * Comparison and logical operator codes 0 to 10 in declaration order, the same numbering
         * as DataConst.CONDITION.COMPARETYPE.
         */
        public static final class COMPARETYPE {
            public static int LIKE; // 类似
            public static int LESS; // 小于
            public static int LESSEQUAL; // 小于等于
            public static int OVER; // 大于
            public static int OVEREQUAL; // 大于等于
            public static int EQUAL; // 等于
            public static int UNEQUAL; // 不等于
            public static int AND; // 与
            public static int OR; // 或
            public static int NOT; // 非
            public static int NOTLIKE;

            static {
                LIKE = 0;
                LESS = 1;
                LESSEQUAL = 2;
                OVER = 3;
                OVEREQUAL = 4;
                EQUAL = 5;
                UNEQUAL = 6;
                AND = 7;
                OR = 8;
                NOT = 9;
                NOTLIKE = 10;
            }

            /**
             * Identity mapping like TYPE.getValue: the argument is returned as is, without
             * validation.
             */
            public static int getValue(int type_id) {
                return type_id;
            }
        }
    }

    /**
     * Default stylesheet path; it is a mutable static, so any assignment changes the default for
     * every later reader.
     */
    public static final class FORM {
        //CSS文件的默认路径
        public static String CSS_PATH = "/products/base/user_form.css";
    }

    /**
     * Lowercase strings for boolean HTML attributes, matching what String.valueOf(boolean) gives.
     */
    public static final class HTML {
        public static String ATTTRUE; // HTML 为TRUE的时候默认缺省值
        public static String ATTFALSE; // HTML 为FALSE的时候默认缺省值

        static {
            ATTTRUE = "true";
            ATTFALSE = "false";
        }
    }

    /**
     * Cell constants plus a map from cell type id to class name, loaded from the database when the
     * class initializes; the loading block comes before the constant block, so it runs first.
     */
    public static final class CELL {
        private static final Logger m_logger = Logger.getLogger(CELL.class);
        /**
         * Keys are cell_type_id values as strings and values are java_class strings; the static
         * block fills it once and getType only reads it, converting its int id with String.valueOf
         * to match a key.
         */
        private static HashMap m_cellClassMap = new HashMap();

        static {
            //加载元件类型号与实现类的对应关系
            String sql = "select cell_type_id, java_class from [S].JXD7_PM_UD_CELL";
            RowSet rs;
            try {
                // Reads from the "defaultds" data source with the SQL text exactly as written.
                rs = DbOper.executeQuery("defaultds", sql);
                // A repeated cell_type_id overwrites the earlier entry, so the last row read wins.
                while (rs.next()) {
                    m_cellClassMap.put(rs.getString("cell_type_id"), rs.getString("java_class"));
                }
            } catch (SQLException e) {
                // Only the message is logged and loading stops; rows read before the failure stay
                // in the map, and ids not loaded fall back to the "cell" + id name in getType.
                m_logger.error(e.getMessage());
            }
        }

        public static String LINECOLOR;
        public static String CELL_PREFIX; // 元件默认命名前缀
        public static String PATTERN_PREFIX; // 模板默认命名前缀
        public static String AREA_PREFIX; // 区域默认命名前缀
        public static String CONDITION_PREFIX; // 条件默认命名前缀
        public static String GROUP_PREFIX; // 组默认命名前缀
        public static String SHARE_PREFIX; // 共享元件默认命名前缀
        public static String FORMDATA_PREFIX; // 表单默认命名前缀
        public static int MAX_PATTERN; // PATTERN初始最多数目
        public static int MAX_AREA; // AREA初始最多数目
        public static int MAX_CELL; // CELL初始最多数目
        public static int MAX_SCRIPT; // SCRIPT初始最多数目
        public static int MAX_CONDITION; // CONDITION初始最多数目
        public static int MAX_GROUP; // GROUP初始最多数目
        public static int MAX_SHARE; // SHARE初始最多数目

        static {
            LINECOLOR = "#000";
            CELL_PREFIX = "cellId";
            PATTERN_PREFIX = "p";
            AREA_PREFIX = "a";
            CONDITION_PREFIX = "c";
            GROUP_PREFIX = "g";
            SHARE_PREFIX = "s";
            FORMDATA_PREFIX = "f";
            MAX_PATTERN = 500;
            MAX_AREA = 50;
            MAX_CELL = 5000;
            MAX_SCRIPT = 30;
            MAX_CONDITION = 50;
            MAX_GROUP = 50;
            MAX_SHARE = 50;
        }

        /**
         * Maps a numeric cell type to its name through a fixed switch; 35, 42 and 43 all give
         * "Grid". An id not listed reaches the default branch, which consults the loaded map for
         * ids above 10000 and otherwise builds a generic name. Examples: 15 gives "ComboBox", 131
         * gives "EasyUIDataGrid", 6 gives "cell6".
         */
        public static String getType(int type_id) {
            String type_name;
            switch (type_id) {
                case 1:
                    type_name = "Line";
                    break;
                case 2:
                    type_name = "DashLine";
                    break;
                case 3:
                    type_name = "Rect";
                    break;
                case 4:
                    type_name = "Ellipse";
                    break;
                case 5:
                    type_name = "StaticText";
                    break;
                case 10:
                    type_name = "Text";
                    break;
                case 11:
                    type_name = "TextArea";
                    break;
                case 12:
                    type_name = "Sign";
                    break;
                case 13:
                    type_name = "DateTime";
                    break;
                case 14:
                    type_name = "User";
                    break;
                case 15:
                    type_name = "ComboBox";
                    break;
                case 16:
                    type_name = "Picture";
                    break;
                case 17:
                    type_name = "File";
                    break;
                case 18:
                    type_name = "Button";
                    break;
                case 19:
                    type_name = "CzpCell";
                    break;
                case 20:
                    type_name = "SnapCell";
                    break;
                case 21:
                    type_name = "Stamp";
                    break;
                case 30:
                    type_name = "Radio";
                    break;
                case 31:
                    type_name = "Check";
                    break;
                case 32:
                    type_name = "WxdCell";
                    break;
                case 34:
                    type_name = "Navigate";
                    break;
                case 35:
                    type_name = "Grid";
                    break;
                case 36:
                    type_name = "Vector";
                    break;
                case 37:
                    type_name = "Stat";
                    break;
                case 39:
                    type_name = "Measure";
                    break;
                case 41:
                    type_name = "DevRunType";
                    break;
                case 42:
                    type_name = "Grid";
                    break;
                case 43:
                    type_name = "Grid";
                    break;
                case 44:
                    type_name = "TabPageCell";
                    break;
                case 47:
                    type_name = "MultiLine";
                    break;
                case 45:
                    type_name = "Upload";
                    break;
                case 46:
                    type_name = "UploadImg";
                    break;
                case 48:
                    type_name = "WordCell";
                    break;
                case 49:
                    type_name = "Tree";
                    break;
                case 51:
                    type_name = "Area";
                    break;
                case 52:
                    type_name = "IFrame";
                    break;
                case 53:
                    type_name = "HtmlCommon";
                    break;
                case 54:
                    type_name = "InfoShow";
                    break;
                case 55:
                    type_name = "ToolBar";
                    break;
                case 56:
                    type_name = "MultiCheckBoxList";
                    break;
                case 57:
                    type_name = "Spliter";
                    break;
                case 58:
                    type_name = "NumberSelector";
                    break;
                case 59:
                    type_name = "Hyperlink";
                    break;
                case 60:
                    type_name = "SelectList";
                    break;
                case 62:
                    type_name = "BaseList";
                    break;
                case 131:
                    type_name = "EasyUIDataGrid";
                    break;
                default:
                    type_name = "Text";
                    // The test is strictly greater than 10000, so 10000 itself never reaches the
                    // map. A hit returns "/" followed by the java_class value; a miss returns
                    // "cell" + id, e.g. 99 gives "cell99". Both branches replace the "Text" set
                    // just above.
                    if (10000 < type_id && m_cellClassMap.containsKey(String.valueOf(type_id)))
                        type_name = "/" + m_cellClassMap.get(String.valueOf(type_id));
                    else
                        type_name = "cell" + type_id;
                    break;
            }
            return type_name;
        }

        /**
         * Print flag, the same number as DataConst.CELL.PRINT.
         */
        public static class DATA {
            public static int PRINT = 1;
        }

        /**
         * Default cell settings: visible, enabled and blank are true, and both position values
         * come from DataConst.
         */
        public static final class DEFAULTVALUE {
            public static boolean VISIBLE;
            public static boolean ENABLED;
            public static boolean BLANK;
            public static String CHILD_POSITION;
            public static String POSITION_2;
            public static String RADIO_CHECKED;

            static {
                VISIBLE = true;
                ENABLED = true;
                BLANK = true;
                // Reading DataConst.CELL.POSITION.ABSOLUTE runs that class's static block first,
                // so both defaults become "absolute".
                CHILD_POSITION = DataConst.CELL.POSITION.ABSOLUTE;
                POSITION_2 = DataConst.CELL.POSITION.ABSOLUTE;
                RADIO_CHECKED = "1";
            }
        }

        /**
         * Permission levels; unlike most codes here these are final compile-time constants, usable
         * as switch case labels. DEFAULT is -1, below the 0 to 4 levels.
         */
        public static final class LIMIT {
            public final static int DEFAULT = -1;
            public final static int NOT_VISIBLE = 0;
            public final static int VISIBLE = 1;
            public final static int EDIT = 2;
            public final static int BLANK = 3;
            public final static int All_VISIBLE = 4;
        }
    }

    /**
     * Final codes: 1 and 2 for the share relation, 0 and 1 for its TYPE; being compile-time
     * constants, they are inlined into code that reads them.
     */
    public static final class SHARE {
        public static final int SHARE = 1; // 共享
        public static final int LINK = 2; // 数据关联

        public static final class TYPE {
            public static final int CONSISTENCY = 0; // 位置一致
            public static final int INFODISTILL = 1; // 信息提取
        }
    }

    /*表现函数参数信息*/
    public static final class PARAMETER {
        /**
         * MAX_PARA is a count limit of 1000, while the TYPE_ codes run 0 to 4 in declaration
         * order.
         */
        public static int MAX_PARA; // 函数最多参数数
        public static int TYPE_CELL; // 元件参数
        public static int TYPE_DEFCOL; // 常量参数
        public static int TYPE_OTHERSHEET; // 其他表单参数
        public static int TYPE_TEXT; // TEXT文本
        public static int TYPE_USERDEFINE; // 用户自定义

        static {
            MAX_PARA = 1000;
            TYPE_CELL = 0;
            TYPE_DEFCOL = 1;
            TYPE_OTHERSHEET = 2;
            TYPE_TEXT = 3;
            TYPE_USERDEFINE = 4;
        }
    }

    /*占位元件链接类型*/
    public static final class LINK_SHOW_TYPE {
        /**
         * Modes 3 and 4 combine a base mode with tab pages, so one value can satisfy two of the
         * predicates below.
         */
        public static final int DIRECT = 0;
        public static final int GROUP = 1;
        public static final int TABPAGE = 2;
        public static final int DIRECT_TABPAGE = 3;
        public static final int GROUP_TABPAGE = 4;

        /**
         * True for 0 and 3; DIRECT_TABPAGE (3) is direct here and a tab page in isTabPage.
         */
        public static final boolean isDirect(int showType) {
            if (showType == DIRECT || showType == DIRECT_TABPAGE)
                return true;
            else
                return false;
        }

        /**
         * True for 1 and 4, so GROUP_TABPAGE counts as both a group and a tab page.
         */
        public static final boolean isGroup(int showType) {
            if (showType == GROUP || showType == GROUP_TABPAGE)
                return true;
            else
                return false;
        }

         /**
          * True for 2, 3 and 4; 0, 1 and any value outside 0 to 4 give false.
          */
         public static final boolean isTabPage(int showType) {
            if (showType == TABPAGE
                    || showType == DIRECT_TABPAGE
                    || showType == GROUP_TABPAGE)
                return true;
            else
                return false;
         }
         }
         }
