/*
 * Holds one data element of an intent filter. Each URI or type attribute is a separate string, so
 * scheme, host, port and path parts are neither combined nor checked here. process ties the entry
 * to its owner by copying the parent filter's scope and the owner name that matches it, the same
 * way XmlAction and XmlCategory do.
 */
package com.qihoo.plugin.infos;

import com.qihoo.xmlorm.db.BaseXmlInfo;
import com.qihoo.xmlorm.db.XmlField;
import com.qihoo.xmlbind.XmlAttribute;

/**
 * The data element of an intent filter.
 */
public class XmlData extends BaseXmlInfo {
    @XmlField
    @XmlAttribute
    public String host;
    @XmlField
    @XmlAttribute
    public String mimeType;
    @XmlField
    @XmlAttribute
    public String path;
    @XmlField
    @XmlAttribute
    public String pathPattern;
    @XmlField
    @XmlAttribute
    public String pathPrefix;
    /**
     * port stays the raw attribute text, not a number, so "8080" is stored as that string.
     */
    @XmlField
    @XmlAttribute
    public String port;
    @XmlField
    @XmlAttribute
    public String scheme;
    @XmlField
    @XmlAttribute
    public String ssp;
    
    @XmlField
    @XmlAttribute
    public String sspPattern;
    @XmlField
    @XmlAttribute
    public String sspPrefix;
    
    @XmlField(key=true)
    public String scope;
    @XmlField
    public String activityName;
    @XmlField
    public String serviceName;
    @XmlField
    public String receiverName;

    /**
     * Example: a filter under activity "A" has scope "ACTIVITY" and activityName "A", so this
     * entry copies both and leaves serviceName and receiverName as they were.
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
