/*
 * Decides whether a single workflow condition holds for a given FlowInstance. load copies a
 * FlowConditionBean into the fields, and isEnabled then works in two steps. First, the type code
 * chooses how each operand string becomes a value: a flow parameter read by numeric index, the
 * result of another template condition run through runCondition, or the literal text. Second, the
 * compareType code chooses how the two values are compared. Text tests use String methods,
 * ordering and equality on non-String values go through convert into Double, and AND and OR coerce
 * both values to Boolean. Any exception is logged and makes the condition false.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.workflow.model.FlowConditionBean;

import org.apache.log4j.Logger;

/**
 * 流程条件类
 * 
 */
public class FlowCondition extends BaseClass {
    private static final long serialVersionUID = 1L;

    private static Logger log = Logger.getLogger("FlowCondition");

    private int id;

    private String name;

    /**
     * Holds the left operand as stored; depending on type it is parsed as an integer parameter
     * index or condition id, or used as literal text, and operandRight follows the same rule.
     */
    private String operandLeft;

    private String operandRight;

    /**
     * One of the CONDITIONTYPE codes; a value outside 0 to 5 matches no case in isEnabled, so both
     * operands stay null and only the null rules of the comparison apply.
     */
    private int type; // 运算对象类型

    /**
     * One of the COMPARETYPE codes; a value with no matching case, such as 9, leaves isEnabled at
     * false.
     */
    private int compareType; // 比较类型

    /**
     * Codes for type, naming the left then the right operand: PARAM reads a flow parameter by
     * index, CON runs a template condition by id, and CONST uses the operand text itself.
     */
    public static final class CONDITIONTYPE {
        public static final int PARAM_PARAM = 0;

        public static final int PARAM_CONST = 1;

        public static final int PARAM_CON = 2;

        public static final int CON_CON = 3;

        public static final int CON_CONST = 4;

        public static final int CONST_CONST = 5;
    }

    /**
     * Codes for compareType, handled by the second switch in isEnabled; 9 has no code here.
     */
    public static final class COMPARETYPE {
        public static final int CONTAIN = 0;

        public static final int LESS = 1;

        public static final int LESSEQUAL = 2;

        public static final int BIG = 3;

        public static final int BIGEQUAL = 4;

        public static final int EQUAL = 5;

        public static final int NOTEQUAL = 6;

        public static final int AND = 7;

        public static final int OR = 8;
        
        public static final int NOTCONTAIN = 10;
        
        public static final int LEFTCONTAIN = 11;
        
        public static final int RIGHTCONTAIN = 12;
        
    }

    /**
     * Must run before isEnabled: until then type and compareType are 0, which selects PARAM_PARAM
     * and CONTAIN, and the null operands make Integer.parseInt throw, so the condition evaluates
     * to false.
     */
    public void load(FlowConditionBean model) {
        id = model.getId();
        name = model.getName();
        operandLeft = model.getOperandLeft();
        operandRight = model.getOperandRight();
        type = model.getType();
        compareType = model.getCompareType();
    }

    /**
     * Returns true only when the chosen comparison succeeds; the catch at the end turns a
     * malformed operand, a failed conversion or a refused operand type into false rather than an
     * exception for the caller.
     */
    public boolean isEnabled(FlowInstance flowInstance) {
        boolean isEnabled = false;

        try {
            Object leftValue = null;
            Object rightValue = null;
            // 计算左右值
            switch (type) {
                // Both operands must be decimal integers; text such as "a1" makes parseInt throw
                // NumberFormatException, which the catch turns into false.
                case CONDITIONTYPE.PARAM_PARAM: // "参数-参数"
                    leftValue = flowInstance.getParameterValue(
                            Integer.parseInt(operandLeft));
                    rightValue = flowInstance.getParameterValue(
                            Integer.parseInt(operandRight));
                    break;

                case CONDITIONTYPE.PARAM_CONST: // "参数-常量"
                    leftValue = flowInstance.getParameterValue(
                            Integer.parseInt(operandLeft));
                    // The constant stays a String, so when the left value is not a String the
                    // comparisons below pass it through convert, for example "5" becoming 5.0.
                    rightValue = operandRight;
                    break;

                case CONDITIONTYPE.PARAM_CON: // "参数-条件"
                    leftValue = flowInstance.getParameterValue(
                            Integer.parseInt(operandLeft));
                    // The right value is whatever runCondition returns for that condition id, so
                    // its class decides which comparison branch applies.
                    rightValue = flowInstance.getTemplet().runCondition(
                            Integer.parseInt(operandRight), flowInstance);
                    break;

                case CONDITIONTYPE.CON_CON: // "条件-条件"
                        leftValue = flowInstance.getTemplet().runCondition(
                                Integer.parseInt(operandLeft), flowInstance);
                        rightValue = flowInstance.getTemplet().runCondition(
                                Integer.parseInt(operandRight), flowInstance);
                        break;

                case CONDITIONTYPE.CON_CONST: // "条件-常量"
                    leftValue = flowInstance.getTemplet().runCondition(
                            Integer.parseInt(operandLeft), flowInstance);
                    rightValue = operandRight;
                    break;
                // Both values are the raw operand strings, so ordering comparisons use
                // String.compareTo and never the numeric path.
                case CONDITIONTYPE.CONST_CONST:
                    leftValue = operandLeft;
                    rightValue = operandRight;

            }

            // 计算中间结果
            switch (compareType) {
                // Contains: a null left value contains nothing, while a null right value counts as
                // contained.
                case COMPARETYPE.CONTAIN: // 包含
                    if (leftValue == null) {
                        isEnabled = false;
                        break;
                    }
                    if (rightValue == null) {
                        isEnabled = true;
                        break;
                    }
                    // Substring test, for example left "abc,def" and right "de" gives true; a
                    // non-String right value is matched by its toString text.
                    if (leftValue instanceof String) {
                        isEnabled = ((String) leftValue).indexOf(rightValue
                                .toString()) >= 0;
                        break;
                    }
                    // Any other non-array left value is refused; the exception is caught below, so
                    // the result is false.
                    if (!leftValue.getClass().isArray()) {
                        throw new Exception("只有当操作数左值为String类型时才可以使用“包含”");
                    }
                    isEnabled = false;
                    
                    // Only object arrays pass this cast; a primitive array such as int[] raises
                    // ClassCastException and ends as false.
                    Object[] strArr = (Object[]) leftValue;
                    // The target class is the array class: for String[] convert returns the text,
                    // for other object arrays it falls through to the number rules, so an Integer
                    // 3 becomes 3.0.
                    rightValue = convert(rightValue, leftValue.getClass());
                    for (int i = 0; i < strArr.length; i++) {
                        // leftValue is overwritten with the converted element, so from the second
                        // element on the target class is that converted element's class; a null
                        // element makes equals throw and the result false.
                        leftValue = convert(strArr[i], leftValue
                                .getClass());
                        if (leftValue.equals(rightValue)) {
                            isEnabled = true;
                            break;
                        }
                    }

                    break;
                // Less than: null sorts before any value, so null < x is true, while null < null
                // and x < null are false.
                case COMPARETYPE.LESS: // <
                    if (leftValue == null) {
                        if (rightValue == null) {
                            isEnabled = false;
                            break;
                        }
                        isEnabled = true;
                        break;
                    }
                    if (rightValue == null) {
                        isEnabled = false;
                        break;
                    }
                    // A String left value compares lexicographically with the right value's text,
                    // so "10" < "9" is true because '1' precedes '9'.
                    if (leftValue instanceof String) {
                        isEnabled = leftValue.toString().compareTo(
                                rightValue.toString()) < 0;
                        break;
                    }
                    // Otherwise both sides become Double through convert with the left value's
                    // class: left Integer 3 and right "5" give 3.0 and 5.0, so the test is true.
                    rightValue = convert(rightValue, leftValue.getClass());
                    leftValue = convert(leftValue, leftValue.getClass());
                    // If convert yields null for a class it does not handle, such as Long,
                    // compareTo throws NullPointerException and the catch returns false.
                    isEnabled = ((Double) leftValue).compareTo((Double)rightValue) < 0;
                    break;
                // Less or equal: a null on either side makes the test true.
                case COMPARETYPE.LESSEQUAL: // <=
                    if (leftValue == null) {
                        isEnabled = true;
                        break;
                    }
                    if (rightValue == null) {
                        isEnabled = true;
                        break;
                    }
                    if (leftValue instanceof String) {
                        isEnabled = leftValue.toString().compareTo(
                                rightValue.toString()) <= 0;
                        break;
                    }
                    rightValue = convert(rightValue, leftValue.getClass());
                    leftValue = convert(leftValue, leftValue.getClass());
                    isEnabled = ((Double) leftValue).compareTo((Double) rightValue) <= 0;
                    break;
                // Greater than: a null on either side makes the test false.
                case COMPARETYPE.BIG: // >
                    if (leftValue == null) {
                        isEnabled = false;
                        break;
                    }
                    if (rightValue == null) {
                        isEnabled = false;
                        break;
                    }
                    if (leftValue instanceof String) {
                        isEnabled = leftValue.toString().compareTo(
                                rightValue.toString()) > 0;
                        break;
                    }
                    rightValue = convert(rightValue, leftValue.getClass());
                    leftValue = convert(leftValue, leftValue.getClass());
                    isEnabled = ((Double) leftValue).compareTo((Double) rightValue) > 0;
                    break;
                // Greater or equal: null >= null and x >= null are true, null >= x is false.
                case COMPARETYPE.BIGEQUAL: // >=
                    if (leftValue == null) {
                        if (rightValue == null) {
                            isEnabled = true;
                            break;
                        }
                        isEnabled = false;
                        break;
                    }
                    if (rightValue == null) {
                        isEnabled = true;
                        break;
                    }
                    if (leftValue instanceof String) {
                        isEnabled = leftValue.toString().compareTo(
                                rightValue.toString()) >= 0;
                        break;
                    }
                    rightValue = convert(rightValue, leftValue.getClass());
                    leftValue = convert(leftValue, leftValue.getClass());
                    isEnabled = ((Double) leftValue).compareTo((Double) rightValue) >= 0;
                    break;
                // Equal: two nulls are equal and one null is not; numbers compare after
                // conversion, so Integer 5 and "5.0" both become 5.0 and match.
                case COMPARETYPE.EQUAL: // =
                    if (leftValue == null) {
                        if (rightValue == null) {
                            isEnabled = true;
                            break;
                        }
                        isEnabled = false;
                        break;
                    }
                    if (rightValue == null) {
                        isEnabled = false;
                        break;
                    }
                    if (leftValue instanceof String) {
                        isEnabled = leftValue.toString().compareTo(
                                rightValue.toString()) == 0;
                        break;
                    }
                    rightValue = convert(rightValue, leftValue.getClass());
                    leftValue = convert(leftValue, leftValue.getClass());
                    isEnabled = ((Double) leftValue).compareTo((Double) rightValue) == 0;
                    break;
                // Not equal: the opposite of EQUAL in every null, String and numeric case, while
                // errors still give false.
                case COMPARETYPE.NOTEQUAL: // <>
                    if (leftValue == null) {
                        if (rightValue == null) {
                            isEnabled = false;
                            break;
                        }
                        isEnabled = true;
                        break;
                    }
                    if (rightValue == null) {
                        isEnabled = true;
                        break;
                    }
                    if (leftValue instanceof String) {
                        isEnabled = leftValue.toString().compareTo(
                                rightValue.toString()) != 0;
                        break;
                    }
                    rightValue = convert(rightValue, leftValue.getClass());
                    leftValue = convert(leftValue, leftValue.getClass());
                    isEnabled = ((Double) leftValue).compareTo((Double) rightValue) != 0;
                    break;
                // Logical AND: a null on either side makes it false before any coercion.
                case COMPARETYPE.AND: // 与
                    if (leftValue == null || rightValue == null) {
                        isEnabled = false;
                        break;
                    }
                    // Coerces the left value to Boolean: a String is true only for "true" in any
                    // case, an Integer only for 1, a Double when its integer part is 1 (1.9 is
                    // true, 2.0 is false), a Boolean is kept and any other object counts as true.
                    if (leftValue instanceof String)
                        leftValue = new Boolean(((String) leftValue)
                                .equalsIgnoreCase("true"));
                    else if (leftValue instanceof Integer)
                        leftValue = new Boolean(((Integer) leftValue)
                                .intValue() == 1);
                    else if (leftValue instanceof Double)
                        leftValue = new Boolean(((Double) leftValue)
                                .intValue() == 1);
                    else if (leftValue instanceof Boolean)
                        ;
                    else
                        leftValue = Boolean.TRUE;

                    // The right value is coerced by the same rules as the left.
                    if (rightValue instanceof String)
                        rightValue = new Boolean(((String) rightValue)
                                .equalsIgnoreCase("true"));
                    else if (rightValue instanceof Integer)
                        rightValue = new Boolean(((Integer) rightValue)
                                .intValue() == 1);
                    else if (rightValue instanceof Double)
                        rightValue = new Boolean(((Double) rightValue)
                                .intValue() == 1);
                    else if (rightValue instanceof Boolean)
                        ;
                    else
                        rightValue = Boolean.TRUE;

                    // Every branch above leaves a Boolean on both sides, so these casts hold.
                    isEnabled = ((Boolean) leftValue).booleanValue()
                            && ((Boolean) rightValue).booleanValue();
                    break;
                // Logical OR: only two nulls give false outright; a single null is taken as FALSE,
                // so the other side decides after the same coercion as AND.
                case COMPARETYPE.OR: // 或
                    if (leftValue == null && rightValue == null) {
                        isEnabled = false;
                        break;
                    }

                    if (leftValue == null)
                        leftValue = Boolean.FALSE;
                    else if (leftValue instanceof String)
                        leftValue = new Boolean(((String) leftValue)
                                .equalsIgnoreCase("true"));
                    else if (leftValue instanceof Integer)
                        leftValue = new Boolean(((Integer) leftValue)
                                .intValue() == 1);
                    else if (leftValue instanceof Double)
                        leftValue = new Boolean(((Double) leftValue)
                                .intValue() == 1);
                    else if (leftValue instanceof Boolean)
                        ;
                    else
                        leftValue = Boolean.TRUE;

                    if (rightValue == null)
                        rightValue = Boolean.FALSE;
                    else if (rightValue instanceof String)
                        rightValue = new Boolean(((String) rightValue)
                                .equalsIgnoreCase("true"));
                    else if (rightValue instanceof Integer)
                        rightValue = new Boolean(((Integer) rightValue)
                                .intValue() == 1);
                    else if (rightValue instanceof Double)
                        rightValue = new Boolean(((Double) rightValue)
                                .intValue() == 1);
                    else if (rightValue instanceof Boolean)
                        ;
                    else
                        rightValue = Boolean.TRUE;

                    isEnabled = ((Boolean) leftValue).booleanValue()
                            || ((Boolean) rightValue).booleanValue();
                    break;
                // Not contains: a null left value contains nothing, so the test is true, and a
                // null right value counts as contained, so it is false.
                case COMPARETYPE.NOTCONTAIN: //不包含
                    if (leftValue == null) {
                        isEnabled = true;
                        break;
                    }
                    if (rightValue == null) {
                        isEnabled = false;
                        break;
                    }
                    if (leftValue instanceof String) {
                        isEnabled = ((String) leftValue).indexOf(rightValue
                                .toString()) < 0;
                        break;
                    }
                    if (!leftValue.getClass().isArray()) {
                        throw new Exception("只有当操作数左值为String类型时才可以使用“不包含”");
                    }

                    // Starts true and turns false at the first element equal to the converted
                    // right value, using the same conversion as CONTAIN.
                    isEnabled = true;
                    
                    Object[] notContainArr = (Object[]) leftValue;
                    rightValue = convert(rightValue, leftValue.getClass());
                    for (int i = 0; i < notContainArr.length; i++) {
                        leftValue = convert(notContainArr[i], leftValue
                                .getClass());
                        if (leftValue.equals(rightValue)) {
                            isEnabled = false;
                            break;
                        }
                    }

                    break;
                // Starts with: a null on either side gives false; for example "ABC-01" with "ABC"
                // is true.
                case COMPARETYPE.LEFTCONTAIN:   //左包含
                	if (leftValue == null) {
                        isEnabled = false;
                        break;
                    }
                    if (rightValue == null) {
                        isEnabled = false;
                        break;
                    }
                	if (leftValue instanceof String) {
                		isEnabled = ((String) leftValue).startsWith(rightValue
                                .toString());
                		break;
                	}
                	// A non-String left value throws, which the catch turns into false;
                	// RIGHTCONTAIN does the same.
                	throw new Exception("只有当操作数左值为String类型时才可以使用“左包含”");
                // Ends with: same null rules as LEFTCONTAIN, with the right value's text tested as
                // a suffix.
                case COMPARETYPE.RIGHTCONTAIN:  //右包含
                	if (leftValue == null) {
                        isEnabled = false;
                        break;
                    }
                    if (rightValue == null) {
                        isEnabled = false;
                        break;
                    }
                    if (leftValue instanceof String) {
                    	String l=(String)leftValue;
                        String r=rightValue.toString();
                        
                		isEnabled = l.endsWith(r);
                		break;
                	}
                	throw new Exception("只有当操作数左值为String类型时才可以使用“右包含”");  	
            }
        } catch (Exception exp) {
            // Errors are logged and never reach the caller, so a misconfigured condition reads as
            // not met.
            log.error(exp);
            isEnabled = false;
        }

        return isEnabled;
    }

    /**
     * 将对象转换为浮点型
     * 
     * @param value
     *            需要转换的对象
     * @param classType
     *            希望转换后的对象类型
     * @return
     */
    public static final Object convert(Object value, Class classType) {
        // Returns a Double for numeric and boolean input unless the target class is String or
        // String[], in which case the text is returned; null comes back as null.
        if (value == null)
            return value;
        if (classType.equals(String.class))
            return value.toString();

        // String[] is the target when CONTAIN or NOTCONTAIN match against a String array, so
        // elements and the right value compare as text.
        if (classType.equals(String[].class)) {
            return value.toString();
        }

        // A Boolean becomes 1.0 or 0.0 whatever the target class, so true > false holds after
        // conversion.
        if (value instanceof Boolean) {
            return Boolean.TRUE.equals(value) ? new Double(1) : new Double(0);
        } else if (value instanceof String && classType.equals(Boolean.class)) {
            // A String converted for a Boolean left value maps "true" in any case to 1.0 and every
            // other text to 0.0.
            return Boolean.TRUE.equals(new Boolean((String) value)) ? new Double(
                    1)
                    : new Double(0);
        } else if (value instanceof String) {
            // Other Strings must parse as decimal numbers; "abc" throws NumberFormatException to
            // the caller, which in isEnabled ends as false.
            return Double.valueOf((String) value);
        } else if (value instanceof Integer) {
            // An Integer goes through its decimal text, so 7 becomes 7.0.
            int i = Integer.parseInt(value.toString());
            return new Double(i);
        } else if (value instanceof Double) {
            // A Double is returned unchanged, and any other class, such as Long, yields null.
            return value;
        } else
            return null;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
