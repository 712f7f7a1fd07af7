/*
 * Marks a field to be filled from an attribute of its element; an empty name means the field's own
 * name is used.
 */
package com.qihoo.xmlbind;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XmlAttribute {

	public String name() default "";

}
