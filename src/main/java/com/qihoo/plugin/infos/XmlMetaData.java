/*
 * Holds one meta-data element, which may sit under the application or under any single component,
 * and records where it sits. process picks a MeTaDataScrop constant by the parent's class and
 * stores its name() in scope. It also copies the parent's pkgName and, for components, copies the
 * parent's name into the matching owner field. Because it reads the parent's pkgName as it stands,
 * the parent must be processed first.
 */
package com.qihoo.plugin.infos;

import com.qihoo.xmlorm.db.BaseXmlInfo;
import com.qihoo.xmlorm.db.XmlField;
import com.qihoo.xmlbind.XmlAttribute;

/**
 * 
 * <meta-data android_name="IS_GAME_CENTER" />
 * <meta-data android_name="ADR_UPDATE_ID" android_value="91"/>
 * **/
public class XmlMetaData extends BaseXmlInfo {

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
    public String providerName;
    @XmlField
    public String receiverName;
    @XmlField
    public String activityAliasName;
    
    @XmlField
    @XmlAttribute
    public String value;
    @XmlField
    @XmlAttribute
    public String resource;


    /**
     * Example: under a provider named "p" in package "x", the entry ends with pkgName "x", scope
     * "PROVIDER" and providerName "p", while the other four name fields are left as they were. For
     * an application parent only pkgName and scope are set. A null parent or any other parent type
     * changes nothing.
     */
    @Override
    public void process(Object parent) {
        if (parent != null) {
            if (parent instanceof XmlApplication) {
            	XmlApplication application = (XmlApplication) parent;
                pkgName = application.pkgName;
                scope = MeTaDataScrop.APP.name();
            } else if (parent instanceof XmlActivity) {
                XmlActivity activity = (XmlActivity) parent;
                pkgName = activity.pkgName;
                scope = MeTaDataScrop.ACTIVITY.name();
                activityName = activity.name;
            } else if (parent instanceof XmlService) {
                XmlService service = (XmlService) parent;
                pkgName = service.pkgName;
                scope = MeTaDataScrop.SERVICE.name();
                serviceName = service.name;
            } else if (parent instanceof XmlProvider) {
                XmlProvider provider= (XmlProvider) parent;
                pkgName = provider.pkgName;
                scope = MeTaDataScrop.PROVIDER.name();
                providerName = provider.name;
            } else if (parent instanceof XmlReceiver) {
                XmlReceiver receiver= (XmlReceiver) parent;
                pkgName = receiver.pkgName;
                scope = MeTaDataScrop.RECEIVER.name();
                receiverName = receiver.name;
            } else if (parent instanceof XmlActivityAlias) {
            	XmlActivityAlias activityAlias= (XmlActivityAlias) parent;
                pkgName = activityAlias.pkgName;
                scope = MeTaDataScrop.ACTIVITYALIAS.name();
                activityAliasName = activityAlias.name;
            }
        }
    }
    
    /**
     * The enum is used only for its constant names; the stored scope is a String.
     */
    public enum MeTaDataScrop {APP , ACTIVITY , SERVICE , RECEIVER , PROVIDER , ACTIVITYALIAS}

}
