/*
 * Row for a manifest uses-feature element, holding the name, the required flag and the GL ES
 * version as strings. process copies the package name from the enclosing manifest so the row is
 * stored with that package's other rows.
 */
package com.qihoo.plugin.infos;

import com.qihoo.xmlorm.db.BaseXmlInfo;
import com.qihoo.xmlorm.db.XmlField;
import com.qihoo.xmlbind.XmlAttribute;

/**
 * <uses-feature android_name="android.hardware.camera" android_required="false" />
 * */
public class XmlUsesFeature extends BaseXmlInfo {
    @XmlField @XmlAttribute
    public String name;
    @XmlField @XmlAttribute
    public String required;
    @XmlField @XmlAttribute
    public String glEsVersion;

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
