/*
 * Row and XML binding for a manifest supports-screens element. Each attribute is kept as a String
 * in its own column, and process links the row to its package by copying pkgName from the manifest
 * element above it.
 */
package com.qihoo.plugin.infos;

import com.qihoo.xmlorm.db.BaseXmlInfo;
import com.qihoo.xmlorm.db.XmlField;
import com.qihoo.xmlbind.XmlAttribute;

/**
 * <supports-screens android_anyDensity="true" android_largeScreens="true" />
 * */
public class XmlSupportsScreens extends BaseXmlInfo {
    /**
     * Values stay exactly as written in the XML, e.g. "true", and are not parsed into booleans.
     */
    @XmlField @XmlAttribute
    public String anyDensity;
    @XmlField @XmlAttribute
    public String smallScreens;
    @XmlField @XmlAttribute
    public String normalScreens;
    @XmlField @XmlAttribute
    public String largeScreens;
    @XmlField @XmlAttribute
    public String xlargeScreens;
    @XmlField @XmlAttribute
    public String resizeable;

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
