/*
 * Holds one receiver element with its attributes as strings plus meta-data and intent-filter
 * children. process copies pkgName from a parent XmlApplication. XmlIntentFilter then sets scope
 * "RECEIVER" and copies name from here, and XmlMetaData copies both pkgName and name.
 */
package com.qihoo.plugin.infos;

import com.qihoo.xmlorm.db.BaseXmlInfo;
import com.qihoo.xmlorm.db.XmlField;
import com.qihoo.xmlbind.XmlAttribute;
import com.qihoo.xmlbind.XmlElement;

import java.util.List;

/**
 *	<receiver android_name="com.qihoo.plugin.PluginReceiver"/>
 * */
public class XmlReceiver extends BaseXmlInfo {
    @XmlField @XmlAttribute
    public String description;
    @XmlField @XmlAttribute
    public String enabled;
    @XmlField @XmlAttribute
    public String exported;
    @XmlField @XmlAttribute
    public String icon;
    @XmlField @XmlAttribute
    public String label;
    @XmlField @XmlAttribute
    public String logo;
    @XmlField @XmlAttribute
    public String name;
    @XmlField @XmlAttribute
    public String permission;
    @XmlField @XmlAttribute
    public String process;
    @XmlField @XmlAttribute
    public String singleUser;

    @XmlElement(name = "meta-data",list=true,type=XmlMetaData.class)
    public List<XmlMetaData> metaDatas;
    @XmlElement(name = "intent-filter",list=true,type=XmlIntentFilter.class)
	public List<XmlIntentFilter> intentFilter;

    /**
     * A null or non-application parent leaves pkgName unchanged, so children would copy whatever
     * it held before.
     */
    @Override
    public void process(Object parent) {
        if(parent != null){
        	if(parent instanceof XmlApplication){
        		XmlApplication app = (XmlApplication) parent;
                pkgName = app.pkgName;
        	}
        }
    }

}
