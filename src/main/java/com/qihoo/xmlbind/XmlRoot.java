/*
 * Marks a class bindable from the element named by name; when name is empty the parser looks for
 * the class's fully qualified name.
 */
package com.qihoo.xmlbind;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface XmlRoot {

    public String name() default "";

}
