/*
 * Supplies fixed default colors for notification templates. The template beans override these
 * getters to return their parsed values.
 */
package com.qihoo.haosou.service.notify.model;

public abstract class NotifyTemplate {

    public int getIconBgColor() {

        return 0xffd5dbe4;
    }

    public int getTitleFontColor() {

        return 0xff525c63;
    }

    public int getTemplateBgColor() {

        return 0xffeaeef3;
    }

    public int getTimeFontColor() {

        return 0xff717f89;
    }

    public int getSnippetFontColor() {

        return 0xff717f89;
    }
}
