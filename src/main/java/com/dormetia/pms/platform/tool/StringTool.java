/*
 * Utility routines for strings: {n} placeholder formatting, literal find-and-replace, a
 * nested-list text codec, expansion of [name.arg] tokens into runtime values or SQL condition
 * fragments, escaping, padding, joining and MD5 hex digests. The three-argument replace carries
 * most of the work, because format, the list codec, keyword expansion and toJson all pass through
 * it. arrayToStr(List,int), split and strToArray(String,int) share the compart, transChar and
 * replaceString tables, so encoding and decoding only agree while those tables are left unchanged.
 * replaceKeyWord reads shared state from Global, the request context, the current User, ManageRole
 * and Organ.
 */
package com.dormetia.pms.platform.tool;

import com.dormetia.hussar.core.base72.GlobalSql;
import com.dormetia.pms.platform.base.BaseObject;
import com.dormetia.pms.platform.base.Context;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.data.DataSource;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.organ.Organ;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.roles.service.ManageRole;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 字符串帮助类
 */
public class StringTool
{

    /**
     * 数组层次分割字符，分别对应数组的1到7层
     */
    static char compart[] =
    { 'a', 'b', 'c', 'd', 'e', 'f', 'g' };

    /**
     * Stands for "no previous character" in split's two-character lookback; it must differ from
     * transChar so the start of the input is never read as an '@'.
     */
    static char emptyChar = '1';

    /**
     * 匹配字符转义符
     */
    static char transChar = '@';

    /**
     * 匹配字符
     */
    static String transString = new String(new char[]
    { transChar });

    /**
     * 转义替换的字符
     */
    static String replaceString = new String(new char[]
    { transChar, transChar });

    /**
     * 数组转换为字符串
     *
     * @param array
     *            数组
     * @return result
     */
    public static String arrayToStr(Object[] array)
    {
        // The conversion is done entirely by BeanTool.toJson; the compart-based list codec below
        // is not involved.
        return BeanTool.toJson(array);
    }

    /**
     * 数组转换为字符串
     *
     * @param array
     *            数组
     * @return result result
     */
    public static String arrayToStr(int[] array)
    {
        return BeanTool.toJson(array);
    }

    /**
     * 数组转换为字符串
     *
     * @param list
     *            数组
     * @param level
     *            层次
     * @return result
     */
    static String arrayToStr(List list, int level)
    {
        // level indexes compart, so it must stay within 0..6; each level of nesting uses the next
        // letter as its separator. Example: ["x", ["y","z"]] at level 0 builds "@ax@ay@bz", and
        // dropping the first two characters gives "x@ay@bz".
        char compartChar = compart[level];
        StringBuffer buffer = new StringBuffer(256);
        for (int i = 0; i < list.size(); i++)
        {
            // Every element gets an '@'+letter prefix, including the first; that leading pair is
            // cut off after the loop.
            buffer.append(transChar).append(compartChar);
            Object obj = list.get(i);
            if (obj instanceof String)
            {
                String temp = (String) obj;
                // A literal '@' is doubled so that text such as "@a" inside an element cannot be
                // read by split as a separator.
                if (temp.indexOf(transChar) >= 0)
                    buffer.append(replace(temp, transString, replaceString));
                else
                    buffer.append(temp);
            }
            else
            {
                // Any element that is not a String, null included, is cast to List and encoded one
                // level deeper.
                buffer.append(arrayToStr((List) obj, level + 1));
            }
        }
        String str;
        // An empty list (at the top or nested) encodes to "".
        if (buffer.length() > 0)
            str = buffer.substring(2);
        else
            str = "";
        return str;
    }

    /**
     * 字符串格式化
     *
     * @param str
     *            ...
     * @param arg0
     * @return string
     */
    public static String format(String str, String arg0)
    {
        // A null argument is sent on as "", so the {0} placeholder is removed and not left in
        // place.
        if (arg0 == null)
        {
            return format(str, new String[]
            { "" });
        }
        else
        {
            return format(str, new String[]
            { arg0 });
        }
    }

    /**
     * 字符串格式化
     *
     * @param str
     * @param arg0
     * @param arg1
     * @return format
     */
    public static String format(String str, String arg0, String arg1)
    {
        return format(str, new String[]
        { arg0, arg1 });
    }

    /**
     * 字符串格式化
     *
     * @param str
     * @param arg0
     * @param arg1
     * @param arg2
     * @return result
     */
    public static String format(String str, String arg0, String arg1, String arg2)
    {
        return format(str, new String[]
        { arg0, arg1, arg2 });
    }

    /**
     * 字符串格式化
     *
     * @param str
     * @param arg0
     * @param arg1
     * @param arg2
     * @param arg3
     * @return result
     */
    public static String format(String str, String arg0, String arg1, String arg2, String arg3)
    {
        return format(str, new String[]
        { arg0, arg1, arg2, arg3 });
    }

    /**
     * 字符串格式化
     *
     * @param str
     *            ...
     * @param arg
     * @return string
     */
    public static String format(String str, String[] arg)
    {
        // Each "{i}" token is swapped through replace, which matches it literally and keeps '$'
        // literal in the value. Example: format("{0}-{1}", new String[]{"a", null}) gives "a-".
        // Placeholders with no matching argument are left in place, and a null str comes back as
        // null.
        String ostr = str;
        for (int i = 0; i < arg.length; i++)
            ostr = replace(ostr, "{" + i + "}", arg[i] == null ? "" : arg[i]);
        return ostr;
    }

    /**
     * 字符串格式化
     *
     * @param str
     *            ...
     * @param arg
     *            args
     * @return string
     */
    public static String format(String str, Object... arg)
    {
        // String.replace matches literally, so no regex escaping is needed here; each argument is
        // inserted via toString(), and null becomes "".
        String ostr = str;
        for (int i = 0; i < arg.length; i++)
            ostr = ostr.replace("{" + i + "}", arg[i] == null ? "" : arg[i].toString());
        return ostr;
    }

    /**
     * 格式化字符串
     *
     * @param str
     *            ...
     * @param length
     *            length
     * @param paddingChar
     *            char
     * @return left
     */
    public static String leftPad(String str, int length, char paddingChar)
    {
        // Delegates to commons-lang, which returns the string unchanged when it is already at
        // least length long.
        return StringUtils.leftPad(str, length, paddingChar);
    }

    /**
     * 字符串右对齐
     *
     * @param str
     *            ...
     * @param length
     *            ..
     * @param paddingChar
     * @return right
     */
    public static String rightPad(String str, int length, char paddingChar)
    {
        return StringUtils.rightPad(str, length, paddingChar);
    }

    /**
     * 替换字符串
     *
     * @param str
     *            ...
     * @param oldStr
     * @param newStr
     * @return r
     */
    public static String replace(String str, String oldStr, String newStr)
    {
        // A null source returns null. A null newStr fails at the indexOf below.
        if (str == null)
        {
            return null;
        }
        String repstr = str;
        // 处理$符号
        if (newStr.indexOf("$") != -1)
        {
            // Every '$' is changed into a marker, and each marker is then rewritten as
            // backslash-dollar so the final replaceAll inserts a literal '$' and does not read it
            // as a group reference. Example: "a$b" becomes "a\$b" and inserts "a$b". Any "<:s:>"
            // already present in newStr is turned into a literal '$' as well.
            while (newStr.indexOf("$") != -1)
            {
                newStr = newStr.replace("$", "<:s:>");
            }
            newStr = newStr.replaceAll("<:s:>", "\\\\\\$");
        }
        return repstr.replaceAll(toUnicode(oldStr), newStr);
    }

    /**
     * 字符串转换为Object数组
     *
     * @param str
     * @return result
     */
    public static Object[] strToArray(String str)
    {
        // Exactly one leading and one trailing double quote are removed before the remaining text
        // is parsed by BeanTool.parse.
        if (str == null)
            return null;
        if (str.startsWith("\""))
            str = str.substring(1, str.length());
        if (str.endsWith("\""))
            str = str.substring(0, str.length() - 1);
        Object obj = BeanTool.parse(str);
        Object[] array;
        if (obj == null)
            array = (Object[]) null;
        else if (!obj.getClass().isArray())
        {
            // A single parsed value is wrapped in a one-element array whose component type is the
            // value's own class, so a String result yields a String[]. Storing a different type
            // into that array later throws ArrayStoreException.
            array = (Object[]) Array.newInstance(obj.getClass(), 1);
            array[0] = obj;
        }
        else
        {
            array = (Object[]) obj;
        }
        return array;
    }

    /**
     * 字符串转换为数组
     *
     * @param text
     *            - 字符串
     * @param level
     *            - 层次
     * @return result
     */
    static List strToArray(String text, int level)
    {
        // 递归函数
        String str;
        // Reverses arrayToStr. The text is split at this level's separator, and each piece that
        // splits again at the next level becomes a sub-list; other pieces have "@@" turned back
        // into '@'. Example: "x@ay@bz" at level 0 gives ["x", ["y","z"]]. A one-element nested
        // list was encoded as its bare element, so it decodes as a plain string.
        List list;
        if (text == null)
            str = "";
        else
            str = text;
        list = new ArrayList();
        List curList = split(str, level);
        // 如果能够进行分割
        if (curList.size() > 1)
        {
            Iterator it = curList.iterator();
            String currentStr;
            List subList;
            // 继续递归分割
            while (it.hasNext())
            {
                currentStr = (String) it.next();
                // The recursive result is used only to decide whether the piece is itself a list;
                // a piece that does not split is unescaped directly.
                subList = strToArray(currentStr, level + 1);
                // 如果子列表存在多个元素
                if (subList.size() > 1)
                {
                    list.add(subList);
                }
                else
                {
                    list.add(replace(currentStr, replaceString, transString));
                }
            }
            return list;
        }
        else
        {
            // No separator for this level was found, so the whole text is one leaf and is returned
            // as a single unescaped element.
            list.add(replace(str, replaceString, transString));
            return list;
        }
    }

    /**
     * 分割字符串
     *
     * @param str
     *            ...
     * @param level
     * @return split
     */
    static List split(String str, int level)
    {

        // Scans the text while keeping the last two characters. '@' followed by this level's
        // letter is a separator unless that '@' is the second half of an escaped "@@". Example at
        // level 0: "@@a" stays one piece, while "@@@a" splits into ["@@", ""].
        char compartChar = compart[level];
        String input = str;
        List array = new ArrayList();
        char pre2 = emptyChar;
        char pre1 = emptyChar;
        int start = 0;
        for (int i = 0; i < input.length(); i++)
        {
            char cur = input.charAt(i);
            if (pre2 != transChar && pre1 == transChar && cur == compartChar)
            {
                // The piece stops before the '@', and the next piece starts after the separator
                // letter.
                array.add(input.substring(start, i - 1));
                start = i + 1;
            }
            // Once a "@@" pair is complete, pre2 is reset so a third '@' counts as the start of a
            // new separator and not as part of another escape.
            if (pre2 == transChar && pre1 == transChar)
                pre2 = emptyChar;
            else
                pre2 = pre1;
            pre1 = cur;
        }
        // The tail is always added, so the result has at least one element, and empty input gives
        // [""].
        array.add(input.substring(start, input.length()));
        return array;
    }

    /**
     * 转换为Unicode编码
     *
     * @param str
     *            ...
     * @return unicode
     */
    public static String toUnicode(String str)
    {
        if (str == null)
            return "";
        StringBuffer buffer = new StringBuffer(str.length() * 6);
        char[] c = str.toCharArray();
        for (int i = 0; i < c.length; i++)
        {
            buffer.append("\\u");
            buffer.append(leftPad(Integer.toHexString(c[i]), 4, '0'));
        }
        return buffer.toString();
    }

    /**
     * url字符串编码化（使用gbk编码）
     *
     * @param str
     *            : 待编码字符串
     * @return 编码后的字符串
     */
    public static String escapeUrl(String str)
    {
        try
        {
            // URLEncoder encodes a space as '+'. If the charset is not supported, the input is
            // returned unencoded.
            return URLEncoder.encode(str, "gbk");
        }
        catch (java.io.UnsupportedEncodingException exp)
        {
            return str;
        }
    }

    /**
     * url字符串反编码化（使用gbk编码）
     *
     * @param str
     *            : 待反编码字符串
     * @return 反编码后的字符串
     */
    public static String unescapeUrl(String str)
    {
        try
        {
            // '+' decodes to a space. If the charset is not supported, the input is returned as it
            // is.
            return URLDecoder.decode(str, "gbk");
        }
        catch (UnsupportedEncodingException exp)
        {
            return str;
        }
    }

    /**
     * 实现html特殊字符转换
     * "&" --->"&amp;", """ --->"&quot;", "<" --->"&lt;", ">" --->"&gt;"
     *
     * @param str
     *            str
     * @return escape
     */
    public static String escapeHtml(String str)
    {
        // Null returns null; the conversion is entirely that of commons-lang
        // StringEscapeUtils.escapeHtml.
        return StringEscapeUtils.escapeHtml(str);
    }

    public static String getPureText(String text)
    {
        // Removes every run from '<' to the next '>'; a '<' with no closing '>' after it is kept.
        return text.replaceAll("<[^>]*>", "");
    }

    /**
     * 实现SQL特殊字符转换 "'" ---> "''"
     *
     * @param str
     *            ...
     * @return escape
     */
    public static String escapeSql(String str)
    {
        // Null returns null; the commons-lang routine doubles single quotes.
        return StringEscapeUtils.escapeSql(str);
    }

    /**
     * 实现JavaScript特殊字符转换 "\"" --->"\\\"", "'" --->"\\'", "\\" --->"\\\\" "/" --->"\\/"
     *
     * @param str
     *            str
     * @return escape
     */
    public static String escapeJavaScript(String str)
    {
        return StringEscapeUtils.escapeJavaScript(str);
    }

    /**
     * 去除字符串左边的某些字符
     *
     * @param str
     *            原字符串
     * @param trimStr
     *            去掉的字符串
     * @return trimleft
     */
    public static String trimLeft(String str, String trimStr)
    {
        // Whole copies of trimStr are removed from the front again and again, e.g.
        // trimLeft("ababc","ab") gives "c". A null or empty trimStr returns str unchanged.
        if (trimStr != null)
        {
            int len = trimStr.length();
            if (len > 0)
            {
                StringBuffer sb = new StringBuffer(str);
                while ((len <= sb.length()) && ((sb.substring(0, len)).equals(trimStr)))
                {
                    sb.delete(0, len);
                }
                return sb.toString();
            }
            else
            {
                return str;
            }
        }
        else
        {
            return str;
        }
    }

    /**
     * 去除字符串右边的某些字符
     *
     * @param str
     *            原字符串
     * @param trimStr
     *            去掉的字符串
     * @return trimright
     */
    public static String trimRight(String str, String trimStr)
    {
        if (trimStr != null)
        {
            int len = trimStr.length();
            if (len > 0)
            {
                // newLen follows the shrinking length so each check looks at the current tail,
                // e.g. trimRight("xabab","ab") gives "x".
                int newLen = str.length();
                StringBuffer sb = new StringBuffer(str);
                while ((len <= newLen) && ((sb.substring(newLen - len, newLen)).equals(trimStr)))
                {
                    newLen -= len;
                    sb.setLength(newLen);
                }
                return sb.toString();
            }
            else
            {
                return str;
            }
        }
        else
        {
            return str;
        }
    }

    /**
     * 实现XML特殊字符转换 "&" --->"&amp;", """ --->"&quot;", "'" --->"&apos;", "<"
     * --->"&lt;", ">" --->"&gt;"
     *
     * @param str
     *            str
     * @return escape
     */
    public static String escapeXml(String str)
    {
        return StringEscapeUtils.escapeXml(str);
    }

    /**
     * 转换为Utf8编码*
     *
     * @param s
     * @return utf8 string
     */
    public static String toUtf8String(String s)
    {
        // Characters 0..255 are copied unchanged, so spaces and Latin-1 letters are not escaped.
        // Any other char is written as its UTF-8 bytes in %XX form, e.g. U+4E2D gives "%E4%B8%AD".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c >= 0 && c <= 255)
            {
                sb.append(c);
            }
            else
            {
                byte[] b;
                try
                {
                    b = Character.toString(c).getBytes("utf-8");
                }
                catch (Exception ex)
                {
                    b = new byte[0];
                }
                for (int j = 0; j < b.length; j++)
                {
                    // Java bytes are signed; adding 256 maps negative values into 0..255. Every
                    // UTF-8 byte of a char above 255 is at least 0x80, so each one prints as
                    // exactly two hex digits.
                    int k = b[j];
                    if (k < 0)
                    {
                        k += 256;
                    }
                    sb.append("%" + Integer.toHexString(k).toUpperCase());
                }
            }
        }
        String s_utf8 = sb.toString();
        sb.delete(0, sb.length());
        sb.setLength(0);
        sb = null;
        return s_utf8;
    }

    /**
     * 替换含有关键字的字符串（无参数）
     *
     * @param sstr
     *            : 要替换的字符串
     * @return 替换结果
     */
    public static String replaceKeyWord(String sstr)
    {
        // With no object, any [obj.x] token is resolved to itself and stays in the text.
        if (sstr == null || sstr.length() == 0)
            return sstr;
        return replaceKeyWord(sstr, null);
    }

    public static String replaceHTML(String str)
    {
        // '&' is replaced first so the '&' in the entities added afterwards is not escaped a
        // second time; single quotes are left as they are.
        str = str.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
        return str;

    }

    /**
     * 替换含有关键字的字符串
     *
     * @param sstr
     *            : 要替换的字符串,其中可能含有[user.?]，[req.?]，[sess.?]，[url.?]，[globalconfig.?]类的字符串
     * @param obj
     * @return 替换结果
     */
    public static String replaceKeyWord(String sstr, BaseObject obj)
    {
        // Each distinct [name.arg] token is resolved once and stored in replacement; all of them
        // are applied at the end. An unknown name, or a branch whose condition fails (no context,
        // no user, null obj), keeps the token text as its value, so it is replaced by itself.
        // Example: "[app.name]-[x.y]" becomes the platform name followed by "-[x.y]".
        if (sstr == null || sstr.length() == 0)
            return sstr;
        String ostr = sstr;
        // The name part is word characters only, so "[a.b.c]" gives name "a" and arg "b.c"; the
        // arg stops at the first ']'.
        String regex = "\\[(\\w+)\\.([^\\]]*)\\]";
        Pattern pattern = Pattern.compile(regex);
        Matcher m = pattern.matcher(ostr);
        Context context = Global.getContext();
        Map replacement = new HashMap();
        while (m.find())
        {
            String matchStr = m.group();
            String matchName = m.group(1);
            String matchArg = m.group(2);
            String matchValue = matchStr;
            // 已经处理过则跳过
            if (replacement.containsKey(matchStr))
                continue;
            // The request parameter named by arg is used. If it looks like a JSON object and
            // parses to a Map, it is passed to GlobalSql.getQuerySql; if that call fails, the raw
            // parameter text is kept.
            if (matchName.equals("url") && context != null)
            {
                matchValue = context.getParameter(matchArg);
                if (!isEmpty(matchValue) && matchValue.startsWith("{"))
                {
                    Object ob = BeanTool.parse(matchValue);
                    if (ob instanceof Map)
                    {
                        Map queryParam = (Map) ob;
                        try
                        {
                            matchValue = GlobalSql.getQuerySql(queryParam);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            }
            else if (matchName.equals("req") && context != null)
            {
                // The request value is cast to String, so an attribute of any other type throws
                // ClassCastException.
                matchValue = (String) context.getRequest(matchArg);
            }
            else if (matchName.equals("user") && User.getCurrentUser() != null)
            {
                // A few fixed args map to User getters; any other arg is read from the user by
                // field name through BeanTool.
                User user = User.getCurrentUser();
                if (matchArg.equals("id"))
                    matchValue = user.getId();
                else if (matchArg.equals("name"))
                    matchValue = user.getName();
                else if (matchArg.equals("code"))
                    matchValue = user.getCode();
                else if (matchArg.equals("org"))
                    matchValue = user.getDeptName();
                else if (matchArg.equals("orgid"))
                    matchValue = user.getDeptId();
                else if (matchArg.equals("comp"))
                    matchValue = user.getCompName();
                else if (matchArg.equals("compid"))
                    matchValue = user.getCompId();
                else if (matchArg.equals("roles"))
                    matchValue = user.getStrRoles();
                else matchValue = BeanTool.getFieldValueString(user, matchArg);
            }
            else if (matchName.equals("sess") && context != null)
            {
                matchValue = (String) context.getSession(matchArg);
            }
            else if (matchName.equals("globalconfig"))
            {
                matchValue = Global.getConfig(matchArg);
            }
            else if (matchName.equals("globalconfigMethod"))
            {
                // 根据globalconfig获取数据（从globalconfig中获取相应变量后，使用反射调用对应方法获取实际值，globalconfig格式必须是:package.classname.method字符串，调用时以匹配参数作为方法参数）。
                matchValue = Global.getConfig(matchArg);
                // The config value must look like package.Class.method: the last dot-separated
                // part is the method and the rest is the class. Example: "a.b.Cls.run" calls
                // a.b.Cls.run with matchArg as its one String argument. A value with no dot is
                // used as it is.
                String[] info = matchValue.split("\\.");
                String className, methodName;
                if (info != null && info.length > 1)
                {
                    // 获取className
                    className = info[0];
                    methodName = "";
                    if (info.length > 2)
                    {
                        for (int k = 1; k < info.length - 1; k++)
                        {
                            className = className + "." + info[k];
                        }
                    }
                    methodName = info[info.length - 1];
                    if (!className.equals("") && !methodName.equals(""))
                    {
                        String[] arg = new String[1];
                        arg[0] = matchArg;
                        try
                        {
                            Object data = BeanTool.invokeMethod(className, methodName, arg);
                            // If the call fails or returns null, the exception is only printed and
                            // matchValue stays the raw config string.
                            matchValue = data.toString();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();

                        }
                    }
                }
            }

            else if (matchName.equals("app"))
            {
                // 系统全局变量

                if (matchArg.equals("path"))
                    // 应用平台软件的路径
                    matchValue = Global.getPath();
                else if (matchArg.equals("name"))
                    // 应用平台名字
                    matchValue = Global.getName();
            }
            else if (matchName.equals("db"))
            {
                // 数据库全局变量
                if (matchArg.equals("mode"))
                    // 数据空间
                    matchValue = DataSource.getDataSource().getSchema();
            }
            else if (matchName.equals("now"))
            {
                // Fixed args compute week, month and quarter values from the current date; any
                // other arg is passed to DateTool.getNow as it is.
                Date curDate = new Date();
                // 时间相关
                if (matchArg.equals("weekth"))
                    // 当前周
                    matchValue = Integer.toString(DateTool.getWeekOfYear());
                else if (matchArg.equals("weekbegin"))
                {
                    Date beginDate = DateTool.getFirstDayOfWeek(curDate);
                    matchValue = DateTool.formatDateTime(beginDate);
                }
                else if (matchArg.equals("weekend"))
                {
                    Date endDate = DateTool.getLastDayOfWeek(curDate);
                    matchValue = DateTool.formatDateTime(endDate);
                }
                else if (matchArg.equals("preMonth"))
                {
                    Date preMonth = DateTool.getPreMonth(curDate);
                    matchValue = DateTool.formatDateTime(preMonth);
                }
                else if (matchArg.equals("quarter"))
                {
                    matchValue = String.valueOf(DateTool.getQuarter(curDate));
                }
                else
                    matchValue = DateTool.getNow(matchArg);
            }
            // 得到类obj的变量
            else if (matchName.equals("obj") && obj != null)
            {
                // The value is read from the object given by the caller, by field name.
                matchValue = obj.getFieldValueString(matchArg);
            }
            else if (matchName.equals("sql"))
            {
                // 按数据库类型获取对应的SQL语句，并对其中的参数进行替换
                matchValue = (String) BeanTool
                        .getFieldValue("com.dormetia.pms.platform.sqlOfDistinctDB.sql", matchArg + "_"
                                + DataSource.getDataSource().getDbType().getName());
                // A static field named arg + "_" + database type name is read from the
                // sqlOfDistinctDB sql class; for example "[sql.list]" reads field "list_" plus the
                // type name. That SQL is then expanded recursively without an object.
                matchValue = replaceKeyWord(matchValue);
            }
            else if (matchName.equals("organLimit"))
            {
                // 组织范围限制
                List organId = null;
                if (matchArg.equals("curUser"))
                {
                    // 当前用户的授权和默认组织
                    organId = Organ.getCurUserLimit();
                }
                else if (matchArg.equals("curOrgan"))
                {
                    // 当前用户的所有组织，包括授权和默认组织，以及下级组织
                    organId = Organ.getCurUserOrganLimit();
                }
                else if (matchArg.equals("curUserAndOrgan"))
                {
                    // 当前用户的授权和默认组织,以及下级组织
                    organId = Organ.getCurUserLimit();
                    // The two lists are merged with addAll into the first one, and duplicate ids
                    // are not removed.
                    List temp = Organ.getCurUserOrganLimit();
                    if (organId == null)
                    {
                        organId = temp;
                    }
                    else if (temp != null)
                    {
                        organId.addAll(temp);
                    }
                }
                // With no ids, or an unrecognised arg, the value is " 1=1 " so a WHERE clause
                // stays valid and has no restriction. Ids [1,2] give "T.ORGANISEID IN ('1','2')".
                if (organId == null || organId.size() == 0)
                {
                    matchValue = " 1=1 ";
                }
                else
                {
                    matchValue = "";
                    for (int i = 0; i < organId.size(); i++)
                    {
                        if (i > 0)
                            matchValue += ",";
                        matchValue += "'";
                        matchValue += organId.get(i);
                        matchValue += "'";
                    }
                    matchValue = "T.ORGANISEID IN (" + matchValue + ")";
                }
            }
            else if (matchName.equals("filt"))
            {

                // Filtering applies only when config isFilt equals "1"; otherwise " 1=1 " is used.
                // When filtering is on, an unrecognised arg gives "". The branches differ only in
                // the id source and in the column name, with or without the "T." alias.
                if (Global.getConfig("isFilt").equals("1") == true)
                {
                    matchValue = "";
                    if (matchArg.equals("curMenu"))
                    {
                        // 当前用户的所有菜单
                        List menuId = null;
                        menuId = ManageRole.getCurMenuLimit();
                        matchValue = DbOper.toIn1000Sql("T.MENUID", menuId);
                    }
                    else if (matchArg.equals("curMenus"))
                    {
                        // 当前用户的所有菜单
                        List menuId = null;
                        menuId = ManageRole.getCurMenuLimit();
                        matchValue = DbOper.toIn1000Sql("MENUID", menuId);
                    }
                    else if (matchArg.equals("curOrgan"))
                    {
                        // 当前用户的所有组织，包括 下级组织
                        List organId = null;
                        organId = ManageRole.getCurOrganLimit();
                        matchValue = DbOper.toIn1000Sql("T.ORGANISEID", organId);
                    }
                    else if (matchArg.equals("curOrgans"))
                    {
                        // 当前用户的所有组织，包括 下级组织
                        List organId = null;
                        organId = ManageRole.getCurOrganLimit();
                        matchValue = DbOper.toIn1000Sql("ORGANISEID", organId);
                    }
                    else if (matchArg.equals("curUserOrgans"))
                    {
                        // 当前用户的所有组织，包括 下级组织
                        List organId = null;
                        organId = ManageRole.getCurOrganLimit();
                        matchValue = DbOper.toIn1000Sql("DEPTID", organId);
                    }
                    else if (matchArg.equals("curOrganContentParent"))
                    {
                        // 当前用户的所有组织，包括上级与下级组织
                        List organId = null;
                        organId = ManageRole.getCurManageOrganWithParent();
                        matchValue = DbOper.toIn1000Sql("T.ORGANISEID", organId);
                    }
                    else if (matchArg.equals("curRole"))
                    {
                        // 当前用户的所有角色，包括 下级角色
                        List roleId = null;
                        roleId = ManageRole.getCurManagedRoleLimit();
                        matchValue = DbOper.toIn1000Sql("T.SHEETID", roleId);
                    }
                    else if (matchArg.equals("curRoles"))
                    {
                        // 当前用户的所有角色，包括 下级角色
                        List roleId = null;
                        roleId = ManageRole.getCurManagedRoleLimit();
                        matchValue = DbOper.toIn1000Sql("SHEETID", roleId);
                    }
                    else if (matchArg.equals("curMRole"))
                    {
                        // 当前用户所当前管理的角色
                        String MRoleID = ManageRole.getCurRoleLimit();
                        // Builds one equality condition from the single managed role id and does
                        // not go through toIn1000Sql.
                        matchValue = "T.SHEETID = '" + MRoleID + "'";
                    }

                }
                else
                {
                    matchValue = " 1=1 ";
                }
            }
            else if (matchName.equals("userParent"))
            {
                if (Global.getConfig("isFilt").equals("1") == true)
                {
                    matchValue = "";
                    // The request parameter named by arg is passed on; only "mroleid" produces a
                    // condition, and other args give "" when filtering is on.
                    String urlPara = context.getParameter(matchArg);
                    if (matchArg.equals("mroleid"))
                    {
                        List organId = null;
                        organId = ManageRole.getCurOrganLimi(urlPara);
                        matchValue = DbOper.toIn1000Sql("T.DEPTID", organId);
                    }
                }
                else
                {
                    matchValue = " 1=1 ";
                }

            }
            else if (matchName.equals("organParent"))
            {
                if (Global.getConfig("isFilt").equals("1") == true)
                {
                    matchValue = "";
                    String urlPara = context.getParameter(matchArg);
                    if (matchArg.equals("pid"))
                    {
                        List organId = null;
                        // "pid" and "mroleid" make the same call with their parameter value.
                        organId =  ManageRole.getCurManageOrganWithParent(urlPara);
                        matchValue = DbOper.toIn1000Sql("T.ORGANISEID", organId);
                    }
                    else if (matchArg.equals("mroleid"))
                    {
                        List organId = null;
                        organId =  ManageRole.getCurManageOrganWithParent(urlPara);
                        matchValue = DbOper.toIn1000Sql("T.ORGANISEID", organId);
                    }
                }
                else
                {
                    matchValue = " 1=1 ";
                }
            }
            else if (matchName.equals("custom"))
            {
                // 自定义标签，取配置值并递归替换其中的关键字
                matchValue = replaceKeyWord(Global.getConfig(matchArg));
            }
            // A resolved null becomes "" so the token disappears rather than failing in replace.
            if (matchValue == null)
                matchValue = "";
            replacement.put(matchStr, matchValue);
        }
        // "$appRoot" is added after the loop and is matched literally. Keys are applied in HashMap
        // order, which is not specified, so if a resolved value contains another key, whether that
        // key is also replaced depends on that order.
        replacement.put("$appRoot", Global.getName());
        return replace(ostr, replacement);
    }

    /**
     * 替换字符串
     *
     * @param sstr
     *            : 要处理的字符串
     * @param replacement
     *            ：要替换的字符对象
     * @return 处理后的字符串
     */
    public static String replace(String sstr, Map replacement)
    {
        // Entries are applied one after another, each on the output of the previous one; keys and
        // values must be Strings, and a null value fails inside replace.
        String ostr = sstr;
        Iterator it = replacement.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry entry = (Map.Entry) it.next();
            String oldStr = (String) entry.getKey();
            String newStr = (String) entry.getValue();
            ostr = replace(ostr, oldStr, newStr);
        }
        return ostr;
    }

    /**
     * 过滤字符串空格
     *
     * @param str
     * @return trim
     */
    public static String trim(String str)
    {
        // Null becomes "" so callers can chain string calls safely.
        if (str == null)
            return "";
        else
            return str.trim();
    }

    /**
     * 连接Map类型的键值
     *
     * @param map
     *            : Map
     * @return 连接后的字符串
     */
    public static String concatKey(Map map)
    {
        return concatKey(map, ",");
    }

    /**
     * 连接Map类型的键值
     *
     * @param map
     *            : Map
     * @param compart1
     * @return 连接后的字符串
     */
    public static String concatKey(Map map, String compart1)
    {
        // Keys are joined in the map's iteration order with no leading separator; an empty map
        // gives "".
        StringBuffer sb = new StringBuffer(128);
        Iterator it = map.keySet().iterator();
        if (it.hasNext())
            sb.append(it.next());
        while (it.hasNext())
        {
            sb.append(compart1).append(it.next());
        }
        return sb.toString();
    }

    /**
     * 连接数组数据
     *
     * @param array
     *            :数组对象
     * @return 连接后的字符串
     */
    public static String join(String[] array, String sep)
    {
        // A separator is put before every element and the first one is removed at the end, e.g.
        // ["a","b"] with "-" builds "-a-b" and returns "a-b". An empty array gives "", and null
        // elements appear as "null".
        StringBuffer sb = new StringBuffer(1024);
        for (int i = 0; i < array.length; i++)
        {
            sb.append(sep);
            sb.append(array[i]);
        }
        if (sb.length() > 0)
        {
            return sb.substring(sep.length());
        }
        else
            return sb.toString();
    }

    /**
     * 连接数组数据
     *
     * @param array
     *            :数组对象
     * @return 连接后的字符串
     */
    public static String join(int[] array, String sep)
    {
        // Same prepend-then-strip scheme as the String[] version, e.g. [1,2] with "," gives "1,2".
        StringBuffer sb = new StringBuffer(1024);
        for (int i = 0; i < array.length; i++)
        {
            sb.append(sep);
            sb.append(array[i]);
        }
        if (sb.length() > 0)
        {
            return sb.substring(sep.length());
        }
        else
            return sb.toString();
    }

    /**
     * 连接数组数据，使用默认","分隔
     *
     * @param array
     *            ：数组对象
     * @return 连接后的字符串
     */
    public static String concat(Object[] array)
    {
        return concat(array, ",");
    }

    /**
     * 连接数组数据，使用默认","分隔
     *
     * @param array
     *            ：数组对象
     * @return 连接后的字符串
     */
    public static String concat(Object[] array, int start, int end)
    {
        return concat(array, ",", start, end);
    }

    /**
     * 连接数组数据
     *
     * @param array
     *            ：数组对象
     * @param s
     *            ：分隔符
     * @return 连接后的字符串
     */
    public static String concat(Object[] array, String s)
    {
        return concat(array, s, 0, array.length);
    }

    /**
     * 连接数组数据
     *
     * @param array
     *            ：数组对象
     * @param s
     *            ：分隔符
     * @return 连接后的字符串
     */
    public static String concat(Object[] array, String s, int start, int end)
    {
        // Joins indexes from start up to end, clamped to the array length; a negative start adds
        // nothing. Example: ["a","b","c"] with ",", 1, 5 gives "b,c".
        StringBuffer r = new StringBuffer(array.length * 2);
        for (int i = start; i >= 0 && i < end && i < array.length; i++)
            r.append(s).append(array[i]);
        if (r.length() >= s.length())
        {
            return r.substring(s.length());
        }
        else
            return "";
    }

    /**
     * 连接数组数据，使用默认","分隔
     *
     * @param array
     *            ：数组对象
     * @return 连接后的字符串
     */
    public static String concat(int[] array)
    {
        return concat(array, ",");
    }

    /**
     * 连接数组数据
     *
     * @param array
     *            ：数组对象
     * @param s
     *            ：分隔符
     * @return 连接后的字符串
     */
    public static String concat(int[] array, String s)
    {
        // An empty array leaves r empty; with a non-empty separator the length check then returns
        // "".
        StringBuffer r = new StringBuffer(array.length * 2);
        for (int i = 0; i < array.length; i++)
            r.append(s).append(array[i]);
        return r.length() >= s.length() ? r.substring(s.length()) : "";
    }

    public static String encryptStr2(String str, String key)
    {
        // str is cut into four chunks of length str.length()/4, and key characters 0..3 are
        // appended one after each chunk, so key needs at least four characters. Characters past
        // 4*(length/4) are not included. Example: "abcdefghij" with key "WXYZ" hashes
        // "abWcdXefYghZ".
        char[] charArray = key.toCharArray();
        StringBuffer sbf = new StringBuffer();
        for (int i = 0; i < 4; i++)
        {
            sbf.append(str.substring(i * (str.length() / 4), (i + 1) * (str.length() / 4)) + charArray[i]);

        }

        return StringTool.encryptStr(sbf.toString());
    }

    /**
     * 把字符串用MD5算法进行加密
     *
     * @param str
     *            - 需要加密的字符串
     * @return 加密后的字符串
     */

    public static String encryptStr(String str)
    {
        // getBytes() uses the platform default charset, so the digest of non-ASCII text depends on
        // that setting. The result is 32 upper-case hex digits.
        byte[] digest = (byte[]) null;
        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(str.getBytes());
            digest = messageDigest.digest();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return byte2hex(digest);
    }

    /**
     * 字节转化为字符
     *
     * @param b
     *            : 字节
     * @return 转化后的字符
     */

    public static String byte2hex(byte[] b)
    {
        // Each byte is masked to 0..255 and padded to two digits, e.g. {0x0A, (byte)0xFF} gives
        // "0AFF".
        String hs = "";
        String stmp = "";
        for (int n = 0; n < b.length; n++)
        {
            stmp = Integer.toHexString(b[n] & 0xFF);
            if (stmp.length() == 1)
            {
                hs = hs + "0" + stmp;
            }
            else
                hs = hs + stmp;
        }
        return hs.toUpperCase();
    }

    /**
     * 从sstr中匹配出符合regex的第一个子字符串
     *
     * @param sstr
     * @param regex
     * @return string
     */
    public static String match(String sstr, String regex)
    {
        // Returns the last capturing group of the first match, or the whole match if the pattern
        // has no groups. Example: "id=42;" with "id=(\\d+)" gives "42". No match, a bad pattern or
        // null input gives "".
        try
        {
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(sstr);
            if (!m.find())
                return "";
            return m.group(m.groupCount());
        }
        catch (Exception exp)
        {
            return "";
        }
    }

    /**
     * 判断字符串是否为空,若为空,则将其转化为空字符串
     *
     * @param str
     *            - 待处理的字符
     * @return 转化后的字符
     */
    public static String nullToStr(String str)
    {
        if (str == null)
            return "";
        else
            return str;
    }

    /**
     * 判断字符串是否为空
     *
     * @param str
     * @return boolean
     */
    public static boolean isEmpty(String str)
    {
        // Only null and length zero count as empty; whitespace does not.
        if (str == null || str.length() == 0)
            return true;
        else
            return false;
    }

    /**
     * 生成Json字符串
     *
     * @param sstr
     *            : 待转化的字符串
     * @return 转化后的字符串
     */
    public static String toJson(String sstr)
    {
        // Prepares text for a double-quoted JSON or JavaScript string. The replacement strings
        // carry doubled backslashes because replace hands them to replaceAll. Backslashes are
        // escaped first so the ones added later are not doubled again. The two-character line
        // breaks are handled before the single ones, so each pair becomes one \n, and "</" becomes
        // "<\/" so the text cannot close an enclosing script element.
        if (sstr == null)
            return "";
        String ostr = replace(sstr, "\\", "\\\\\\\\");
        ostr = replace(ostr, "\n\r", "\\\\n");
        ostr = replace(ostr, "\r\n", "\\\\n");
        ostr = replace(ostr, "\n", "\\\\n");
        ostr = replace(ostr, "\r", "\\\\n");
        ostr = replace(ostr, "\"", "\\\\\"");
        ostr = replace(ostr, "</", "<\\\\/");
        return ostr;
    }

    /**
     * 解码URL参数
     *
     * @param str
     * @param charSet
     * @return decode
     */
    public static String decodeUrlParam(String str, String charSet)
    {
        // If the charset is not supported, the stack trace is printed and "" is returned.
        String value = "";
        try
        {
            value = URLDecoder.decode(str, charSet);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return value;
    }
}
