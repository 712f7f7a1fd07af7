/*
 * Declares a field annotation kept at run time so it can be read by reflection while the app runs.
 * A bare @XmlField stores the field as a non-key, non-unique text column.
 */
package com.qihoo.xmlorm.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field stored as a column of its class's table. key marks a field used to look rows up
 * (it is not a primary key), unique adds a UNIQUE constraint, type is the SQLite column type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XmlField {

    boolean key() default false;

    boolean unique() default false;

    String type() default "text";
}
