/*
 * Builds the SQLite statements for a row class from its runtime type, so every subclass gets its
 * own table named by its simple class name. Two classes with the same simple name in different
 * packages therefore share one table. CREATE asks FieldUtils which fields are columns and lists
 * them after an auto-increment _id key, and DROP removes the same table.
 */
package com.qihoo.orm.core;

import com.qihoo.orm.reflect.FieldUtils;
import com.qihoo.xmlorm.db.XmlField;

import java.lang.reflect.Field;

/**
 * A row type: its table is named after the class, with one column for pkgName and one for each
 * public field marked @XmlField.
 */
public abstract class DbTable {

    /** Package of the plugin the row belongs to. */
    public String pkgName;

    public String getTabName() {
        return getClass().getSimpleName();
    }

    public String CREATE() {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTabName())
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : FieldUtils.getColumnFields(getClass())) {
            XmlField xf = f.getAnnotation(XmlField.class);
            sb.append(", ").append(FieldUtils.getColumnName(f)).append(' ')
                    .append(xf == null ? "text" : xf.type());
            if (xf != null && xf.unique()) {
                sb.append(" UNIQUE");
            }
        }
        return sb.append(')').toString();
    }

    public String DROP() {
        return "DROP TABLE IF EXISTS " + getTabName();
    }
}
