/*
 * Row for a uses-permission element: the permission name and an optional maxSdkVersion as strings,
 * with pkgName copied from the enclosing manifest by process.
 */
package com.qihoo.plugin.infos;

import com.qihoo.xmlorm.db.BaseXmlInfo;
import com.qihoo.xmlorm.db.XmlField;
import com.qihoo.xmlbind.XmlAttribute;

/**
 * <uses-permission android_name="android.permission.INTERNET" />
 * */
public class XmlUsesPermission extends BaseXmlInfo {
    @XmlField @XmlAttribute
    public String name;
    @XmlField @XmlAttribute
    public String maxSdkVersion;

    /**
     * Takes pkgName from the enclosing XmlManiFest; any other parent changes nothing.
     */
    @Override
    public void process(Object parent) {
        if (parent instanceof XmlManiFest) {
            pkgName = ((XmlManiFest) parent).pkgName;
        }
    }
}
