/*
 * Row for a uses-library element, which sits inside application and not directly under manifest,
 * so process copies pkgName from the XmlApplication parent. That parent must already have its own
 * pkgName when this runs.
 */
package com.qihoo.plugin.infos;

import com.qihoo.xmlorm.db.BaseXmlInfo;
import com.qihoo.xmlorm.db.XmlField;
import com.qihoo.xmlbind.XmlAttribute;

/**
 * <uses-library android_name="com.google.android.maps" android_required="false" />
 * */
public class XmlUsesLibrary extends BaseXmlInfo {
    @XmlField @XmlAttribute
    public String name;
    @XmlField @XmlAttribute
    public String required;

    /**
     * Takes pkgName from the enclosing XmlApplication; any other parent changes nothing.
     */
    @Override
    public void process(Object parent) {
        if (parent instanceof XmlApplication) {
            pkgName = ((XmlApplication) parent).pkgName;
        }
    }
}
