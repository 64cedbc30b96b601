/*
 * Maps int settings to CSS keywords and keeps identity lookups for condition, comparison and group
 * codes. Each nested class fills its static fields in a static block on first use, and the
 * getValue methods turn a stored int into the keyword or code that callers need.
 */
package com.dormetia.pms.platform.form.dao;

/**
 * 在数据库SHEET类常量
 */
public final class DataConst {
    public static final class CELL {
        public static int PRINT;    // 打印

        static {
            PRINT = 1;
        }

        public static final class SCROLL {
            public static String YES;        // 允许滚动条
            public static String NO;        // 不允许滚动条
            public static String AUTO;        // 自动滚动条
            public static String NOSET;        // 不设置滚动条

            static {
                YES = "scroll";
                NO = "hidden";
                AUTO = "auto";
                NOSET = "";
            }

            /**
             * 0 gives "scroll", 1 gives "hidden", -1 gives "auto"; every other key, such as 2 or
             * 5, gets the empty NOSET string.
             */
            public static String getValue(int key) {
                if (key == 0)
                    return YES;
                else if (key == 1)
                    return NO;
                else if (key == -1)
                    return AUTO;
                else
                    return NOSET;
            }
        }

        public static final class POSITION {
            public static String ABSOLUTE; // 绝对定位
            public static String RELATIVE; // 相对定位

            static {
                ABSOLUTE = "absolute";
                RELATIVE = "relative";
            }

            /**
             * Only 1 selects "relative"; 0, negative numbers and anything else give "absolute",
             * which is the fallback.
             */
            public static String getValue(int position) {
                if (position == 1)
                    return RELATIVE;
                else
                    return ABSOLUTE;
            }
        }
    }

    /**
     * Condition codes with the same numbers as SheetConstants.CONDITION.
     */
    public static final class CONDITION {
        public static final class TYPE {
            public static int CELL_CONST; // 元件和常量
            public static int CELL_CELL; // 元件和元件
            public static int CON_CON; // 条件和条件
            public static int TAB_SHEET;
            public static int SHEET_CONST;

            static {
                CELL_CONST = 0;
                CELL_CELL = 1;
                CON_CON = 2;
                TAB_SHEET = 2;
                SHEET_CONST = 3;
            }

            /**
             * Returns its argument unchanged, with no range check.
             */
            public static int getValue(int key) {
                return key;
            }
        }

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
            public static int NOTLIKE; //!=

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
             * Identity mapping; any int, including ones outside 0 to 10, is returned as given.
             */
            public static int getValue(int key) {
                return key;
            }
        }
    }

    public static final class GROUP {

        /**
         * RADIO is 15; getValue returns any key unchanged.
         */
        public static final class TYPE {
            public static int RADIO; // 单选按钮组

            static {
                RADIO = 15;
            }

            public static int getValue(int key) {
                return key;
            }
        }
    }
}
