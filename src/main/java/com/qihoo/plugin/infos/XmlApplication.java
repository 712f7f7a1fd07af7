/*
 * Holds the application element: its attributes as strings and one list for each kind of child
 * component. It sits between the manifest and the components. process copies pkgName from an
 * XmlManiFest parent, and XmlActivity, XmlActivityAlias, XmlProvider, XmlReceiver, XmlService and
 * XmlMetaData each copy pkgName from here in their own process. So the manifest's process, which
 * fills its pkgName, has to run before this one, and this one before its children, or null is
 * passed down.
 */
package com.qihoo.plugin.infos;

import com.qihoo.xmlorm.db.BaseXmlInfo;
import com.qihoo.xmlorm.db.XmlField;
import com.qihoo.xmlbind.XmlAttribute;
import com.qihoo.xmlbind.XmlElement;

import java.util.List;

public class XmlApplication extends BaseXmlInfo {

	/**
	 * Some attributes give their XML name explicitly and others leave it to the annotation's
	 * default; every explicit name here matches its field name.
	 */
	@XmlField @XmlAttribute(name="allowBackup")
	public String allowBackup;
	@XmlField @XmlAttribute
	public String allowClearUserData;
	@XmlField @XmlAttribute
	public String backupAgent;
	@XmlField @XmlAttribute(name="debuggable")
	public String debuggable;

	@XmlField @XmlAttribute
	public String description;
	@XmlField @XmlAttribute
	public String enabled;

	@XmlField @XmlAttribute(name="hardwareAccelerated")
	public String hardwareAccelerated;

	@XmlField @XmlAttribute
	public String hasCode;

	@XmlField @XmlAttribute(name="icon")
	public String icon;
	@XmlField @XmlAttribute
	public String killAfterRestore;
	@XmlField @XmlAttribute(name="label")
	public String label;
	@XmlField @XmlAttribute(name="largeHeap")
	public String largeHeap;
	@XmlField @XmlAttribute
	public String logo;
	@XmlField @XmlAttribute
	public String manageSpaceActivity;
	@XmlField @XmlAttribute(name="name")
	public String name;
	@XmlField @XmlAttribute
	public String permission;
	@XmlField @XmlAttribute
	public String persistent;
	@XmlField @XmlAttribute
	public String process;
	@XmlField @XmlAttribute
	public String requiredAccountType;
	@XmlField @XmlAttribute
	public String requiredForAllUsers;
	@XmlField @XmlAttribute
	public String restoreAnyVersion;
	@XmlField @XmlAttribute
	public String restoreNeedsApplication;
	@XmlField @XmlAttribute
	public String restrictedAccountType;
	@XmlField @XmlAttribute
	public String supportsRtl;
	@XmlField @XmlAttribute
	public String taskAffinity;
	@XmlField @XmlAttribute(name="theme")
	public String theme;
	
	@XmlField @XmlAttribute
	public String uiOptions;
	@XmlField @XmlAttribute
	public String vmSafeMode;

	/**
	 * Each list maps one repeated child tag to its class. The classes in the first six lists
	 * recognise XmlApplication as a parent in their process methods.
	 */
	@XmlElement(name ="activity",list=true,type=XmlActivity.class)
	public List<XmlActivity> xmlActivities;
    @XmlElement(name ="activity-alias", list=true,type=XmlActivityAlias.class)
    public List<XmlActivityAlias> xmlActivityAliases;
    @XmlElement(name ="meta-data",list=true,type=XmlMetaData.class)
	public List<XmlMetaData> xmlMetaDatas;
    @XmlElement(name ="provider",list=true,type=XmlProvider.class)
    public List<XmlProvider> providers;
    @XmlElement(name ="receiver",list=true,type=XmlReceiver.class)
	public List<XmlReceiver> receivers;
    @XmlElement(name ="service",list=true,type=XmlService.class)
	public List<XmlService> services;
    @XmlElement(name ="uses-library",list=true,type=XmlUsesLibrary.class)
	public List<XmlUsesLibrary> usesLibraries;

    /**
     * A null or non-manifest parent leaves pkgName untouched.
     */
    @Override
    public void process(Object parent) {
        if(parent != null){
        	if(parent instanceof XmlManiFest){
        		XmlManiFest manifest = (XmlManiFest)parent;
                pkgName = manifest.pkgName;
        	}
        }
        
    }
}
