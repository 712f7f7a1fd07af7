/*
 * Groups the action, category and data children of one component's intent filter and records which
 * component owns it. process sets scope to an IntentFilterScope constant name chosen by the
 * parent's class and copies the parent's name. Each child action, category and data entry then
 * copies these values in its own process, so this one must run before theirs.
 */
package com.qihoo.plugin.infos;

import com.qihoo.xmlorm.db.BaseXmlInfo;
import com.qihoo.xmlorm.db.XmlField;
import com.qihoo.xmlbind.XmlElement;

import java.util.List;

public class XmlIntentFilter extends BaseXmlInfo {

    @XmlElement(name ="action",list=true,type=XmlAction.class)
    public List<XmlAction> actions;

    @XmlElement(name ="category",list=true,type=XmlCategory.class)
    public List<XmlCategory> categories;

    @XmlElement(name ="data",list=true,type=XmlData.class)
    public List<XmlData> datas;
    
    @XmlField(key=true)
    public String scope;
    @XmlField
    public String activityName;
    @XmlField
    public String serviceName;
    @XmlField
    public String receiverName;

    /**
     * The instanceof checks are tried in order and the first match wins; a null or unrecognised
     * parent leaves scope and all three names unchanged.
     */
    @Override
    public void process(Object parent) {
        if(parent != null){
            if(parent instanceof XmlActivity){
                XmlActivity activity = (XmlActivity) parent;
                scope = IntentFilterScope.ACTIVITY.name();
                activityName = activity.name;
            }else if(parent instanceof XmlService){
                XmlService service = (XmlService) parent;
                scope = IntentFilterScope.SERVICE.name();
                serviceName = service.name;
            }else if(parent instanceof XmlReceiver){
                XmlReceiver receiver = (XmlReceiver) parent;
                scope = IntentFilterScope.RECEIVER.name();
                receiverName = receiver.name;
            }else if(parent instanceof XmlActivityAlias){
                XmlActivityAlias alias = (XmlActivityAlias) parent;
                scope = IntentFilterScope.ACTIVITYALIAS.name();
                receiverName = alias.name;
            }
        }
    }

    /**
     * Values are stored as name() strings such as "SERVICE", which is what the child entries
     * compare against.
     */
    public enum IntentFilterScope {ACTIVITY, SERVICE, RECEIVER , ACTIVITYALIAS}
}
