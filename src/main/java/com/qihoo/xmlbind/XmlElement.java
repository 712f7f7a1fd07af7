/*
 * Marks a field bound to a child element, or, with list set, to a List of all matching elements,
 * each created as type.
 */
package com.qihoo.xmlbind;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XmlElement {

	public String name() default "";

	public boolean list() default false;

	public Class<?> type() default Object.class;

}
