/*
 * Holds one grant-uri-permission element of a provider, with its path, pattern and prefix as
 * strings. process copies the parent provider's name and pkgName, so the provider must already
 * have taken its pkgName from the application.
 */
package com.qihoo.plugin.infos;

import com.qihoo.xmlorm.db.BaseXmlInfo;
import com.qihoo.xmlorm.db.XmlField;
import com.qihoo.xmlbind.XmlAttribute;

//<grant-uri-permission  android_path="/files" /> 
//<grant-uri-permission  android_pathPrefix="/files" />


public class XmlGrantUriPermission extends BaseXmlInfo {

    @XmlField @XmlAttribute
    public String path;
    @XmlField @XmlAttribute
    public String pathPattern;
    @XmlField @XmlAttribute
    public String pathPrefix;
    
    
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
