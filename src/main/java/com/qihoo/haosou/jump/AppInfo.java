/*
 * Plain holder for one installed package's name, label and version.
 */
package com.qihoo.haosou.jump;

public class AppInfo {
    public String packageName;
    public String label;
    public int versionCode;
    public String versionName;
}
