/*
 * Holds the attributes of one activity element as strings, its meta-data and intent-filter
 * children as lists, and the package it belongs to. When given its parent application, process
 * copies that application's pkgName, so the application must already hold its package before this
 * runs. The child meta-data and intent filters in turn read this object's pkgName and name in
 * their own process.
 */
package com.qihoo.plugin.infos;

import com.qihoo.xmlorm.db.BaseXmlInfo;
import com.qihoo.xmlorm.db.XmlField;
import com.qihoo.xmlbind.XmlAttribute;
import com.qihoo.xmlbind.XmlElement;

import java.util.List;

/**
 <activity >
 <meta-data  android_name="IS_GAME_CENTER" />
 <intent-filter  >
 <action  android_name="com.TRANSACT_H5_SHARE" />
 <category  android_name="android.intent.category.DEFAULT" />
 <category  android_name="android.intent.category.BROWSABLE" />
 </intent-filter>
 </activity>
 * */
public class XmlActivity extends BaseXmlInfo {
	
    /**
     * Every attribute is kept as its raw string text, so flags such as exported or enabled stay
     * strings like "true", and an attribute the binder does not fill stays null.
     */
    @XmlField @XmlAttribute
    public String allowTaskReparenting;
    @XmlField @XmlAttribute
    public String alwaysRetainTaskState;
    @XmlField @XmlAttribute
    public String clearTaskOnLaunch;
    @XmlField @XmlAttribute
    public String configChanges;
    @XmlField @XmlAttribute
    public String description;
    @XmlField @XmlAttribute
    public String enabled;
    @XmlField @XmlAttribute
    public String excludeFromRecents;
    @XmlField @XmlAttribute
    public String exported;
    @XmlField @XmlAttribute
    public String finishOnCloseSystemDialogs;
    @XmlField @XmlAttribute
    public String finishOnTaskLaunch;
    @XmlField @XmlAttribute
    public String hardwareAccelerated;
    @XmlField @XmlAttribute
    public String icon;
    @XmlField @XmlAttribute
    public String immersive;
    @XmlField @XmlAttribute
    public String label;
    @XmlField @XmlAttribute
    public String launchMode;
    @XmlField @XmlAttribute
    public String logo;
    @XmlField @XmlAttribute
    public String multiprocess;
    /**
     * name is the only field here marked as key, and child intent filters and meta-data entries
     * copy it into their activityName.
     */
    @XmlField(key=true) @XmlAttribute
    public String name;
    @XmlField @XmlAttribute
    public String noHistory;
    @XmlField @XmlAttribute
    public String parentActivityName;
    @XmlField @XmlAttribute
    public String permission;
    @XmlField @XmlAttribute
    public String process;
    @XmlField @XmlAttribute
    public String screenOrientation;
    @XmlField @XmlAttribute
    public String showOnLockScreen;
    @XmlField @XmlAttribute
    public String singleUser;
    
    @XmlField @XmlAttribute
    public String stateNotNeeded;
    @XmlField @XmlAttribute
    public String taskAffinity;
    @XmlField @XmlAttribute
    public String theme;
    
    @XmlField @XmlAttribute
    public String uiOptions;
    @XmlField @XmlAttribute
    public String windowSoftInputMode;

    /**
     * XmlMetaData and XmlIntentFilter both recognise this class as a parent in their process
     * methods and read its name from there.
     */
    @XmlElement(name ="meta-data",list=true,type=XmlMetaData.class)
    public List<XmlMetaData> metaDatas;

    @XmlElement(name ="intent-filter",list=true,type=XmlIntentFilter.class)
    public List<XmlIntentFilter> intentFilter;
    
    
    /**
     * Any parent other than an XmlApplication, including null, leaves pkgName as it was.
     */
    @Override
    public void process(Object parent) {
        if(parent != null){
        	if(parent instanceof XmlApplication){
        		XmlApplication app = (XmlApplication)parent;
                pkgName = app.pkgName;
        	}
        }
        
    }
}
