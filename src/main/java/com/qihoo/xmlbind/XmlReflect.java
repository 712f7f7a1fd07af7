/*
 * Reads the binding annotations by reflection for XmlParser. It resolves the tag or attribute name
 * for a class or field, falling back to the class's fully qualified name or the field's name when
 * the annotation is absent or its name is empty. It also collects the annotated fields of a class
 * and writes string values into fields, converting them to numeric types where the field needs it.
 */
package com.qihoo.xmlbind;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class XmlReflect {

	/**
	 * Example: a class com.example.Config without XmlRoot, or with an XmlRoot whose name is empty,
	 * yields "com.example.Config"; with name "config" it yields "config".
	 */
	public static String getRootName(Class<?> myClass) {

		String rootName = myClass.getName();
		XmlRoot xmlRoot = myClass.getAnnotation(XmlRoot.class);
		if (xmlRoot != null) {
			if (!"".equals(xmlRoot.name())) {
				rootName = xmlRoot.name();
			}
		}
		return rootName;
	}

	public static String getTextTag(Field f) {
		String tagName = f.getName();
		XmlText textAnno = f.getAnnotation(XmlText.class);
		if (textAnno != null) {
			if (!"".equals(textAnno.name())) {
				tagName = textAnno.name();
			}

		}
		return tagName;
	}

	public static String getAttributeName(Field f) {
		String attrName = f.getName();
		XmlAttribute attrAnno = f.getAnnotation(XmlAttribute.class);
		if (attrAnno != null) {
			if (!"".equals(attrAnno.name())) {
				attrName = attrAnno.name();
			}
		}
		return attrName;
	}

	public static String getElementName(Field f) {
		String elemName = f.getName();
		XmlElement elemAnno = f.getAnnotation(XmlElement.class);
		if (elemAnno != null) {
			if (!"".equals(elemAnno.name())) {
				elemName = elemAnno.name();
			}
		}
		return elemName;
	}

	/**
	 * A field without XmlText counts as a single value, so isTextList and isElementList both
	 * default to false.
	 */
	public static boolean isTextList(Field f) {
		boolean valueList = false;
		XmlText textAnno = f.getAnnotation(XmlText.class);
		if (textAnno != null) {
			valueList = textAnno.list();
		}
		return valueList;
	}

	public static boolean isElementList(Field f) {
		boolean listVal = false;
		XmlElement elemAnno = f.getAnnotation(XmlElement.class);
		if (elemAnno != null) {
			listVal = elemAnno.list();
		}
		return listVal;
	}

	/**
	 * Element class for list fields; without the annotation it is Object.class, matching the
	 * annotation's own default.
	 */
	public static Class<?> getElementType(Field f) {
		Class<?> typeClass = Object.class;
		XmlElement elemAnno = f.getAnnotation(XmlElement.class);
		if (elemAnno != null) {
			typeClass = elemAnno.type();
		}
		return typeClass;
	}

	/**
	 * Uses getDeclaredFields, which covers private fields but not inherited ones, in the order
	 * reflection returns, which is not guaranteed to be declaration order; getAttributeFields and
	 * getTextFields follow the same rule.
	 */
	public static List<Field> getElementFields(Class<?> myClass) {
		List<Field> fields = new ArrayList<Field>();

		Field[] classFields = myClass.getDeclaredFields();

		Field f = null;
		if (classFields != null) {

			final int FIELD_SIZE = classFields.length;

			if (FIELD_SIZE > 0) {

				for (int i = 0; i < FIELD_SIZE; i++) {

					f = classFields[i];

					if (f.getAnnotation(XmlElement.class) != null) {
						fields.add(f);
					}

				}

			}
		}
		return fields;
	}

	public static List<Field> getAttributeFields(Class<?> myClass) {

		List<Field> fields = new ArrayList<Field>();

		Field[] classFields = myClass.getDeclaredFields();

		Field f = null;
		if (classFields != null) {

			final int FIELD_SIZE = classFields.length;

			if (FIELD_SIZE > 0) {

				for (int i = 0; i < FIELD_SIZE; i++) {

					f = classFields[i];

					if (f.getAnnotation(XmlAttribute.class) != null) {
						fields.add(f);
					}

				}

			}
		}
		return fields;
	}

	// Converts the string to the field's numeric type; integral types accept a "0x" hex prefix
	public static void setFieldValue(Object t, Field f, String attrValue)
			throws IllegalAccessException {

		// Types are compared by name, so a primitive and its boxed class take the same branch: int
		// and java.lang.Integer both parse as an Integer.
		String typeVal = f.getType().getName();
		f.setAccessible(true);

		// Only non-empty text is converted; null or empty is passed through unchanged, except that a
		// field that cannot hold a String, such as a primitive or a boxed number, keeps its value.
		if (!TextUtils.isEmpty(attrValue)) {

			if (Integer.class.getName().equals(typeVal) || "int".equals(typeVal)) {
				Integer i = 0;
				// Hex example: "0x1F" and "0X1F" both lower-case to a 0x prefix, lose it through
				// the two replace calls and parse base 16 to 31; malformed or out-of-range text
				// throws NumberFormatException to the caller.
				if (attrValue.toLowerCase().startsWith("0x")) {
					i = Integer.parseInt(attrValue.replace("0x", "")
                            .replace("0X", ""), 16);
				} else {
					i = Integer.parseInt(attrValue);
				}
				f.set(t, i);
			} else if (Short.class.getName().equals(typeVal) || "short".equals(typeVal)) {

				Short s = 0;
				if (attrValue.toLowerCase().startsWith("0x")) {
					s = Short.parseShort(attrValue.replace("0x", "")
                            .replace("0X", ""), 16);
				} else {
					s = Short.parseShort(attrValue);
				}
				f.set(t, s);
			} else if (Byte.class.getName().equals(typeVal) || "byte".equals(typeVal)) {
				Byte b = 0;
				if (attrValue.toLowerCase().startsWith("0x")) {
					// "0x7F" gives 127, while "0xFF" gives 255, which is outside byte range, so
					// parseByte throws NumberFormatException.
					b = Byte.parseByte(attrValue.replace("0x", "")
                            .replace("0X", ""), 16);
				} else {
					b = Byte.parseByte(attrValue);
				}
				f.set(t, b);
			} else if (Long.class.getName().equals(typeVal) || "long".equals(typeVal)) {
				Long l = 0L;
				if (attrValue.toLowerCase().startsWith("0x")) {
					l = Long.parseLong(attrValue.replace("0x", "")
                            .replace("0X", ""), 16);
				} else {
					l = Long.parseLong(attrValue);
				}
				f.set(t, l);
			} else if (Float.class.getName().equals(typeVal) || "float".equals(typeVal)) {
				// Float and double have no hex branch; the text goes straight to parseFloat or
				// parseDouble.
				f.set(t, Float.parseFloat(attrValue));
			} else if (Double.class.getName().equals(typeVal) || "double".equals(typeVal)) {
				f.set(t, Double.parseDouble(attrValue));
			} else {
				// Any other type receives the String itself; Field.set throws
				// IllegalArgumentException unless the field can hold a String, as with a boolean
				// field.
				f.set(t, attrValue);
			}

		} else if (!f.getType().isPrimitive() && (attrValue == null || f.getType().isInstance(attrValue))) {
			f.set(t, attrValue);
		}
	}

	public static List<Field> getTextFields(Class<?> myClass) {

		List<Field> fields = new ArrayList<Field>();
		Field[] classFields = myClass.getDeclaredFields();

		Field f = null;
		if (classFields != null) {
			final int FIELD_SIZE = classFields.length;

			if (FIELD_SIZE > 0) {
				for (int i = 0; i < FIELD_SIZE; i++) {
					f = classFields[i];
					if (f.getAnnotation(XmlText.class) != null) {
						fields.add(f);
					}
				}
			}
		}
		return fields;
	}

}
