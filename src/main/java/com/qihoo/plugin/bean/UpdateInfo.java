/*
 * One update entry bound from XML attributes: the plugin tag, the version code on offer and the
 * download url, each read through a getter.
 */
package com.qihoo.plugin.bean;

import com.qihoo.xmlbind.XmlAttribute;

/**
 * One plugin entry of files/plugin/config/update.xml:
 * <plugin tag="qihoo_plugin_MMapPlugin.apk" versionCode="3" url="http://..."/>
 */
public class UpdateInfo {

    @XmlAttribute
    public String tag;

    @XmlAttribute
    public int versionCode;

    @XmlAttribute
    public String url;

    public String getTag() {
        return tag;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "UpdateInfo [tag=" + tag + ", versionCode=" + versionCode + ", url=" + url + "]";
    }
}
