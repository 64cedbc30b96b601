/*
 * Reuses JavaToWPS unchanged and only passes the Word.Application program id to its constructor.
 */
package com.dormetia.pms.platform.form.service.word;

/**
 * 通过jacob操作Word（Word.Application）填充模板，同JavaToWPS
 */
public class JavaToWord extends JavaToWPS {

    public JavaToWord() {
        super("Word.Application");
    }
}
