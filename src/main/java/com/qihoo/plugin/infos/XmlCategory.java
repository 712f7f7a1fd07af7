/*
 * Models one category entry of an intent filter and mirrors XmlAction: process copies the filter's
 * scope and the one owner-name field that matches it. The filter must be processed first, since
 * its scope and names are read as they stand at call time.
 */
package com.qihoo.plugin.infos;

import com.qihoo.xmlorm.db.BaseXmlInfo;
import com.qihoo.xmlorm.db.XmlField;
import com.qihoo.xmlbind.XmlAttribute;

/**
 <category  android_name="android.intent.category.DEFAULT" />
 * */
public class XmlCategory extends BaseXmlInfo {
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
     * For an ACTIVITYALIAS scope none of the three branches matches, so only scope is copied.
     */
    @Override
    public void process(Object parent) {
        if(parent != null){
            if(parent instanceof XmlIntentFilter){
                XmlIntentFilter filter = (XmlIntentFilter) parent;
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
