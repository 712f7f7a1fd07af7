/*
 * Holds one activity-alias element: its attributes as strings plus meta-data and intent-filter
 * children. Given its parent application, process copies the application's pkgName, which child
 * meta-data entries later copy from here.
 */
package com.qihoo.plugin.infos;

import com.qihoo.xmlorm.db.BaseXmlInfo;
import com.qihoo.xmlorm.db.XmlField;
import com.qihoo.xmlbind.XmlAttribute;
import com.qihoo.xmlbind.XmlElement;

import java.util.List;

//<activity-alias >
//<meta-data  android_name="IS_GAME_CENTER" />
//<intent-filter  >
//<action  android_name="com.android.launcher.action.INSTALL_SHORTCUT" />
//</intent-filter>
//</activity-alias>
public class XmlActivityAlias extends BaseXmlInfo {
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
    /**
     * Unlike in XmlActivity, name carries no key flag here. XmlMetaData copies it into
     * activityAliasName when an alias is its parent.
     */
    @XmlField @XmlAttribute
    public String name;
    @XmlField @XmlAttribute
    public String parentActivityName;
    @XmlField @XmlAttribute
    public String permission;
    @XmlField @XmlAttribute
    public String targetActivity;

    @XmlElement(name ="meta-data",list=true,type=XmlMetaData.class)
    public List<XmlMetaData> metaDatas;

    @XmlElement(name ="intent-filter",list=true,type=XmlIntentFilter.class)
    public List<XmlIntentFilter> intentFilters;

    
    /**
     * Only an XmlApplication parent is read; a null or any other parent leaves pkgName unchanged.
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
