/*
 * Reflection helpers that decide which fields of a row class are stored as columns and which hold
 * nested elements. DbTable builds its table from the column list, and ManiFestUpdateHandler walks
 * the child list.
 */
package com.qihoo.orm.reflect;

import com.qihoo.orm.core.DbTable;
import com.qihoo.xmlbind.XmlElement;
import com.qihoo.xmlorm.db.XmlField;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Field lookups of the ORM: columns are pkgName and the @XmlField fields; children are the
 * @XmlElement fields (a single object, or a list when XmlElement.list() is set).
 */
public class FieldUtils {

    /**
     * The column name is the Java field name, unchanged.
     */
    public static String getColumnName(Field field) {
        return field.getName();
    }

    public static List<Field> getColumnFields(Class<?> clazz) {
        List<Field> list = new ArrayList<Field>();
        // getFields returns public fields, including inherited ones, so pkgName declared in
        // DbTable is seen from any subclass; static fields are skipped because they do not belong
        // to a row.
        for (Field f : clazz.getFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            if (f.getAnnotation(XmlField.class) != null
                    || (f.getName().equals("pkgName") && f.getDeclaringClass() == DbTable.class)) {
                list.add(f);
            }
        }
        return list;
    }

    public static List<Field> getChildFields(Class<?> clazz) {
        List<Field> list = new ArrayList<Field>();
        // getDeclaredFields returns only the class's own fields, of any visibility, and no
        // inherited ones. Callers must make them accessible before reading them.
        for (Field f : clazz.getDeclaredFields()) {
            if (f.getAnnotation(XmlElement.class) != null) {
                list.add(f);
            }
        }
        return list;
    }
}
