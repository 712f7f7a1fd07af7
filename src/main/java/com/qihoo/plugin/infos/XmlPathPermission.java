/*
 * Holds one path-permission element of a provider: path selectors and the permissions that guard
 * them, all as strings. Like XmlGrantUriPermission, process copies the parent provider's name into
 * providerName and copies its pkgName, so the provider must be processed first. Any other parent
 * changes nothing.
 */
package com.qihoo.plugin.infos;

import com.qihoo.xmlorm.db.BaseXmlInfo;
import com.qihoo.xmlorm.db.XmlField;
import com.qihoo.xmlbind.XmlAttribute;

//<path-permission  android_pathPrefix="avatar" /> 
//<path-permission  android_pathPrefix="avatar" android_permission="" readPermission="xxx" writePermission="xxx"/> 

public class XmlPathPermission extends BaseXmlInfo {
	 @XmlField @XmlAttribute
	 public String path;
	 @XmlField @XmlAttribute
	 public String pathPattern;
	 @XmlField @XmlAttribute
	 public String pathPrefix;
	 @XmlField @XmlAttribute
	 public String permission;
	 @XmlField @XmlAttribute
	 public String readPermission;
	 @XmlField @XmlAttribute
	 public String writePermission;

	 @XmlField(key=true)
	 public String providerName;

     @Override
     public void process(Object parent) {
         if(parent != null){
         	if(parent instanceof XmlProvider){
                 XmlProvider	provider = (XmlProvider) parent;
                 providerName = provider.name;
                 pkgName = provider.pkgName;
             }
         }
     }
}
