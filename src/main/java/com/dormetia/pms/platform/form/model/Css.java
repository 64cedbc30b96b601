/*
 * Holds one named style whose raw declaration text is parsed on first use into a sorted
 * property-to-value map and cached in that map. Either getStyleMap or getValue builds the cache.
 * The static toString renders a map of such styles as class rules and passes the result through
 * StringTool.replaceKeyWord.
 */
package com.dormetia.pms.platform.form.model;

import com.dormetia.pms.platform.tool.StringTool;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 样式表类
 */
public class Css {
    private String stylecode;
    private String stylename;
    private String styletext;
    /**
     * Stays null until the first getStyleMap or getValue call, and a later setStyletext does not
     * rebuild it.
     */
    private TreeMap styles;

    public Css() {
        stylecode = "";
        stylename = "";
        styletext = "";
    }

    public String getStylecode() {
        return stylecode;
    }

    public void setStylecode(String stylecode) {
        this.stylecode = stylecode;
    }

    public String getStylename() {
        return stylename;
    }

    public void setStylename(String stylename) {
        this.stylename = stylename;
    }

    public String getStyletext() {
        return styletext;
    }

    public void setStyletext(String styletext) {
        this.styletext = styletext;
    }

    public TreeMap getStyleMap() // 根据Styletext文本转换得到StyleMap
    {
        if (styles == null) {
            styles = new TreeMap();
            String temp[] = styletext.toLowerCase().split(";");
            for (int i = 0; i < temp.length; i++) {
                if (temp[i].length() == 0)
                    continue;
                // Splitting at the first colon only keeps colons inside values, so
                // "Background:url(a:b)" becomes "background" mapped to "url(a:b)". A segment with
                // no colon is skipped, and a repeated key keeps its last value.
                String temp2[] = temp[i].split(":", 2);
                if (temp2.length < 2)
                    continue;
                styles.put(temp2[0].trim(), temp2[1].trim());
            }
        }
        return styles;
    }

    public String getValue(String key) {   // 根据指定关键字得到对应的值
        if (styles == null) {
            this.styles = new TreeMap();
            String temp[] = styletext.toLowerCase().split(";");
            for (int i = 0; i < temp.length; i++) {
                if (temp[i].length() == 0)
                    continue;
                String temp2[] = temp[i].split(":", 2);
                if (temp2.length < 2)
                    continue;
                styles.put(temp2[0].trim(), temp2[1].trim());
            }
        }
        // The key is lowercased to match the lowercased stored keys, and an absent property
        // returns null.
        return (String) styles.get(key.toLowerCase());
    }

    public static String toString(TreeMap showCss) {
        StringBuffer temp = new StringBuffer(1024);
        // A null map yields an empty text, and entries are emitted in ascending key order.
        if(showCss != null){
        	Css css = null;
        	Set entries = showCss.entrySet();
        Iterator it = entries.iterator();
        while (it.hasNext()) {
            Map.Entry entry =  (Map.Entry) it.next();
            css = (Css) entry.getValue();
            temp.append(".");
            temp.append(css.getStylecode());
            temp.append("{\r\n");
            temp.append(css.getStyletext());
            temp.append("\r\n");
            temp.append("}\r\n");
        }
        }
        return StringTool.replaceKeyWord(temp.toString());
    }
}
