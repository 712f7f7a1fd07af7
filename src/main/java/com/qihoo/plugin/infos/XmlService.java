/*
 * Holds one service element with its attributes as strings and its meta-data and intent-filter
 * children. process copies pkgName from a parent XmlApplication. Child intent filters then record
 * scope "SERVICE" with this name, and child meta-data entries copy pkgName and name. So the
 * application must be processed before this one, and this one before the children.
 */
package com.qihoo.plugin.infos;

import com.qihoo.xmlorm.db.BaseXmlInfo;
import com.qihoo.xmlorm.db.XmlField;
import com.qihoo.xmlbind.XmlAttribute;
import com.qihoo.xmlbind.XmlElement;

import java.util.List;

/**
* 
* <service android_name="com.push.PushService" android_process=":play.service" android_singleUser="true"/>
*/
public class XmlService extends BaseXmlInfo {

    @XmlField @XmlAttribute
    public String description;
    @XmlField @XmlAttribute
    public String enabled;
    @XmlField @XmlAttribute
    public String exported;
    @XmlField @XmlAttribute
    public String icon;
    /**
     * Boolean-like flags such as isolatedProcess and stopWithTask are stored as their attribute
     * text, not parsed into booleans.
     */
    @XmlField @XmlAttribute
    public String isolatedProcess;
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
    @XmlField @XmlAttribute
    public String stopWithTask;

    
    @XmlElement(name ="meta-data",list=true,type=XmlMetaData.class)
    public List<XmlMetaData> metaDatas;
    @XmlElement(name ="intent-filter",list=true,type=XmlIntentFilter.class)
    public List<XmlIntentFilter> intentFilter;


    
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
