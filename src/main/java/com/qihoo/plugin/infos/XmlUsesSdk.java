/*
 * Row for a uses-sdk element whose SDK levels stay strings as written, e.g. "8". process gives it
 * the manifest's pkgName so it is stored with that package's other rows.
 */
package com.qihoo.plugin.infos;

import com.qihoo.xmlorm.db.BaseXmlInfo;
import com.qihoo.xmlorm.db.XmlField;
import com.qihoo.xmlbind.XmlAttribute;

/**
 * <uses-sdk android_minSdkVersion="8" android_targetSdkVersion="19" />
 * */
public class XmlUsesSdk extends BaseXmlInfo {
    @XmlField @XmlAttribute
    public String minSdkVersion;
    @XmlField @XmlAttribute
    public String targetSdkVersion;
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
