/*
 * Marks a field filled from the text of a descendant element named by name or the field name; list
 * collects every match as strings.
 */
package com.qihoo.xmlbind;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XmlText {

	public String name() default "";

	public boolean list() default false;

}
