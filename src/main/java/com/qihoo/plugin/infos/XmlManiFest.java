/*
 * Root of the bound tree, tied to the manifest tag, holding the package identity, version and
 * top-level child elements. process ignores its parent and copies packageName into pkgName, which
 * starts the chain. XmlApplication copies pkgName from here, the components copy it from the
 * application, and their meta-data and permission entries copy it from them. Because each step
 * reads the value as it stands, this process has to run before any descendant's.
 */
package com.qihoo.plugin.infos;

import com.qihoo.xmlorm.db.BaseXmlInfo;
import com.qihoo.xmlorm.db.XmlField;
import com.qihoo.xmlbind.XmlAttribute;
import com.qihoo.xmlbind.XmlElement;
import com.qihoo.xmlbind.XmlRoot;

import java.util.List;

@XmlRoot(name = "manifest")
public class XmlManiFest extends BaseXmlInfo {

    @XmlField @XmlAttribute(name = "android")
    public String android;
    
    @XmlField(key = true) // 安装的apk地址
    public String apkPath;
    
    /**
     * packageName is the only field marked unique as well as key; process copies it into pkgName.
     */
    @XmlField(unique=true,key=true) @XmlAttribute(name = "package") 
    public String packageName;
    
    @XmlField @XmlAttribute(name = "sharedUserId")
    public String sharedUserId;
    
    @XmlField @XmlAttribute(name = "sharedUserLabel")
    public String sharedUserLabel;
    
    @XmlField @XmlAttribute(name = "tools")
    public String tools;
    
    /**
     * versionCode is a primitive int, so an absent or unset value reads as 0 rather than null.
     */
    @XmlField(key=true,type = "integer") @XmlAttribute(name = "versionCode")
    public int versionCode;
    
    @XmlField(key=true) @XmlAttribute(name = "versionName")
    public String versionName;
    
    @XmlField
    public String tag;
    
    
    @XmlElement(name = "supports-screens",list=true,type=XmlSupportsScreens.class)
    public List<XmlSupportsScreens> xmlSupportsScreens;
    
    
    @XmlElement(name ="uses-sdk")
	public XmlUsesSdk xmlUsesSdk;
    
    @XmlElement(name ="uses-permission",list=true,type=XmlUsesPermission.class)
    public List<XmlUsesPermission> xmlUsesPermission;
    
    
    @XmlElement(name ="uses-feature",list=true,type=XmlUsesFeature.class)
    public List<XmlUsesFeature> usesFeatures;

    
    @XmlElement(name = "application" , type=XmlApplication.class)
    public XmlApplication xmlApplication;

    @Override
    public void process(Object parent) {
    	pkgName = packageName;
    }

    /**
     * apkPath and tag are left out of this text; nested objects and lists are rendered by their
     * own toString.
     */
    @Override
    public String toString() {
        return "XmlManiFest [packageName=" + packageName + ", tools=" + tools
                + ", android=" + android + ", versionCode=" + versionCode
                + ", versionName=" + versionName 
                + ", sharedUserId=" + sharedUserId + ", sharedUserLabel="
                + sharedUserLabel + ", xmlSupportsScreens=" + xmlSupportsScreens
                + ", xmlUsesSdk=" + xmlUsesSdk + ", xmlUsesPermission="
                + xmlUsesPermission + ", usesFeatures=" + usesFeatures
                + ", xmlApplication=" + xmlApplication + "]";
    }

}
