/*
 * Holds one provider element: its attributes as strings and three child lists. It relays identity
 * downward. process copies pkgName from the parent application, and its meta-data, path-permission
 * and grant-uri-permission children copy this object's pkgName and name in their own process. So
 * this one has to run after the application's and before theirs.
 */
package com.qihoo.plugin.infos;

import com.qihoo.xmlorm.db.BaseXmlInfo;
import com.qihoo.xmlorm.db.XmlField;
import com.qihoo.xmlbind.XmlAttribute;
import com.qihoo.xmlbind.XmlElement;

import java.util.List;

//<provider >
//<path-permission  android_pathPrefix="avatar" /> 
//<grant-uri-permission  android_path="/files" /> 
//<grant-uri-permission  android_pathPrefix="/files" />
//</provider>
public class XmlProvider extends BaseXmlInfo {
	
    /**
     * authorities is kept as the single raw attribute string; nothing here splits it into separate
     * authorities.
     */
    @XmlField @XmlAttribute
    public String authorities;
    @XmlField @XmlAttribute
    public String description;
    @XmlField @XmlAttribute
    public String enabled;
    @XmlField @XmlAttribute
    public String exported;
    @XmlField @XmlAttribute
    public String grantUriPermissions;
    @XmlField @XmlAttribute
    public String icon;
    @XmlField @XmlAttribute
    public String initOrder;
    @XmlField @XmlAttribute
    public String label;
    @XmlField @XmlAttribute
    public String logo;
    @XmlField @XmlAttribute
    public String multiprocess;
    /**
     * name has no key flag here, yet three child classes copy it as their link back to this
     * provider.
     */
    @XmlField @XmlAttribute
    public String name;
    @XmlField @XmlAttribute
    public String permission;
    @XmlField @XmlAttribute
    public String process;
    @XmlField @XmlAttribute
    public String readPermission;
    @XmlField @XmlAttribute
    public String singleUser;
    @XmlField @XmlAttribute
    public String syncable;
    @XmlField @XmlAttribute
    public String writePermission;

    @XmlElement(name = "meta-data",list=true,type=XmlMetaData.class)
    public List<XmlMetaData> metaDatas;
    @XmlElement(name = "path-permission",list=true,type=XmlPathPermission.class)
    public List<XmlPathPermission> pathPermissions;
    @XmlElement(name = "grant-uri-permission",list=true,type=XmlGrantUriPermission.class)
    public List<XmlGrantUriPermission> grantUriPermission;
    

    /**
     * Only an XmlApplication parent is read; otherwise pkgName stays as before.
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
