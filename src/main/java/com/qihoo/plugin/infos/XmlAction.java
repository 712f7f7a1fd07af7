/*
 * Models one action entry of an intent filter and, once given its parent, records which component
 * the filter belongs to. process copies the filter's scope, then picks the one owner-name field
 * that matches that scope. The filter's own process must have run first, or both values come
 * across as null.
 */
package com.qihoo.plugin.infos;

import com.qihoo.xmlorm.db.BaseXmlInfo;
import com.qihoo.xmlorm.db.XmlField;
import com.qihoo.xmlbind.XmlAttribute;

/**
 * <action  android_name="com.TRANSACT_H5_SHARE" />
 * */
public class XmlAction extends BaseXmlInfo {
    @XmlField
    @XmlAttribute
    public String name;
    @XmlField(key=true)
    public String scope;
    @XmlField
    public String activityName;
    @XmlField
    public String serviceName;
    @XmlField
    public String receiverName;

    /**
     * scope is compared against the enum constant names, so an ACTIVITYALIAS scope, or any other
     * value, copies only scope and sets no name field.
     */
    @Override
    public void process(Object parent) {
        if(parent != null){
            if(parent instanceof XmlIntentFilter){
                XmlIntentFilter filter = (XmlIntentFilter)parent;
                scope = filter.scope;
                if(XmlIntentFilter.IntentFilterScope.ACTIVITY.name().equals(scope)){
                    activityName = filter.activityName;
                }else if(XmlIntentFilter.IntentFilterScope.SERVICE.name().equals(scope)){
                    serviceName = filter.serviceName;
                }else if(XmlIntentFilter.IntentFilterScope.RECEIVER.name().equals(scope)){
                    receiverName = filter.receiverName;
                }
            }
        }
    }
}
