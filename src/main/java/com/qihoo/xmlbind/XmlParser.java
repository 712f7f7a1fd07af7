/*
 * Binds an XML document onto annotated Java objects by reflection. parse builds a DOM tree and
 * passes its root to parseElement, which finds the element whose tag equals the class's root name,
 * creates the object and calls bindFields. bindFields fills text fields, then attribute fields,
 * then element fields, recursing through bindElement for nested objects. Every lookup uses
 * getElementsByTagName, which searches all descendants in document order, not only direct
 * children. Bound classes need a no-argument constructor that newInstance can reach.
 */
package com.qihoo.xmlbind;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@SuppressLint("DefaultLocale")
public class XmlParser {

    /**
     * Returns null when the builder cannot be created, the stream fails to parse or read, no
     * element matches the root name, or instantiation fails; each failure's stack trace is
     * printed. Runtime exceptions thrown while converting values, such as NumberFormatException,
     * are not caught here and reach the caller.
     */
    public static <T> T parse(Class<T> objClass, InputStream inStream) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities where the parser supports switching them off
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
        }
        DocumentBuilder db = null;
        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e1) {
            e1.printStackTrace();
            return null;
        }
        Document doc = null;

        try {
            doc = db.parse(inStream);
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // doc stays null after a caught parse or read failure.
        if (doc == null) {
            return null;
        }
        Element docElement = doc.getDocumentElement();

        T object = null;
        try {
            object = parseElement(objClass, docElement);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return object;

    }

    /**
     * instantiateMatching only decides whether some element carries the root tag and creates the
     * object; findElement then locates that element separately so bindFields reads from it. With
     * no match the result is null and no fields are bound.
     */
    private static <T> T parseElement(Class<T> objClass, Element docElement) throws IllegalAccessException, InstantiationException {
        T resultObj = null;
        String rootName = XmlReflect.getRootName(objClass);
        T instance = instantiateMatching(objClass, docElement, rootName);

        if (instance != null) {
            resultObj = instance;
            Element element = findElement(docElement, rootName);
            if (element != null) {
                bindFields(resultObj, element);
            } else {
                return null;
            }
        }

        return resultObj;
    }

    /**
     * Returns the element itself if its tag matches, otherwise the first matching descendant in
     * document order; for <a><b><c/></b><c/></a> searched from a for tag c, the c inside b is
     * returned.
     */
    private static Element findElement(Element element, String elementTag) {
        Element resultElem = null;
        if (!element.getTagName().equals(elementTag)) {
            NodeList nodes = element.getElementsByTagName(elementTag);
            if (nodes == null || nodes.getLength() <= 0) {
                NodeList childNodes = element.getChildNodes();
                if (childNodes != null) {
                    final int NODE_SIZE = childNodes.getLength();
                    if (NODE_SIZE > 0) {
                        Element childElem = null;
                        for (int i = 0; i < NODE_SIZE; i++) {
                            childElem = findElement((Element) childNodes.item(i), elementTag);
                            if (childElem != null) {
                                resultElem = childElem;
                                break;
                            }
                        }

                    }
                }
            } else {
                resultElem = (Element) nodes.item(0);
            }
        } else {
            resultElem = element;
        }

        return resultElem;
    }

    /**
     * Creates one instance when docElement or any descendant has the root tag, else returns null;
     * the recursive call on a matching descendant succeeds at its first check, so the loop stops
     * at the first match.
     */
    private static <T> T instantiateMatching(Class<T> myClass, Element docElement, String rootName)
            throws IllegalAccessException, InstantiationException {
        T instance = null;
        if (rootName.equals(docElement.getTagName())) {
            instance = myClass.newInstance();
        } else {
            NodeList nodeList = docElement.getElementsByTagName(rootName);
            if (nodeList != null) {
                final int NODE_SIZE = nodeList.getLength();
                if (NODE_SIZE > 0) {
                    T match = null;
                    for (int i = 0; i < NODE_SIZE; i++) {
                        match = instantiateMatching(myClass,
                                (Element) nodeList.item(i), rootName);
                        if (match != null) {
                            instance = match;
                            break;
                        }
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Only fields declared on the object's own class are bound, not inherited ones. A null element
     * binds nothing and leaves every field at its constructed value, which bindElement relies on
     * when a single child element is absent.
     */
    private static void bindFields(Object t, Element docElement) throws IllegalAccessException,
            InstantiationException {
        List<Field> textFields = XmlReflect.getTextFields(t.getClass());
        if (docElement != null) {

            // A field carrying several binding annotations appears in several lists and is written
            // once per list, so the later write in this order wins.
            for (Field f : textFields) {
                bindText(t, f, docElement, XmlReflect.getTextTag(f), XmlReflect.isTextList(f));
            }

            Field f;

            List<Field> attrFields = XmlReflect.getAttributeFields(t.getClass());

            Iterator<Field> attrIterator = attrFields.iterator();
            while (attrIterator.hasNext()) {
                f = attrIterator.next();
                bindAttribute(t, f, docElement, XmlReflect.getAttributeName(f));
            }

            List<Field> fields = XmlReflect.getElementFields(t.getClass());
            final int FIELD_SIZE = fields.size();

            for (int i = 0; i < FIELD_SIZE; i++) {
                f = fields.get(i);
                bindElement(t, f, docElement, XmlReflect.getElementName(f), XmlReflect.isElementList(f));
            }

        }

    }

    private static void bindAttribute(Object t, Field f, Element docElement, String attrTag)
            throws IllegalAccessException {
        bindAttributeValue(t, f, docElement, attrTag, false);
    }

    /**
     * DOM getAttribute returns an empty string for a missing attribute, so setFieldValue leaves
     * primitive and numeric fields unchanged but sets a String field to the empty string.
     */
    private static void bindAttributeValue(Object t, Field f, Element docElement, String attrTag,
                                           boolean listAttr) throws IllegalAccessException {

        XmlReflect.setFieldValue(t, f, docElement.getAttribute(attrTag));

    }

    /**
     * For a list, each matching descendant becomes a new instance of the annotated type filled by
     * bindFields, and the field is replaced by an ArrayList even when nothing matches. Because
     * matches come from any depth, same-named elements nested inside an item also join the list.
     */
    private static void bindElement(Object t, Field f, Element docElement, String elemTag,
                                    boolean list) throws IllegalAccessException, InstantiationException {

        f.setAccessible(true);
        if (list) {
            Class<?> typeClass = XmlReflect.getElementType(f);
            List tempList = new ArrayList();

            Node tempNode = null;
            Object tempObject = null;
            NodeList nodeList = docElement.getElementsByTagName(elemTag);
            int nodeLen = nodeList.getLength();
            Element elem = null;
            for (int i = 0; i < nodeLen; i++) {
                tempNode = nodeList.item(i);
                elem = (Element) tempNode;
                // With the annotation's default type Object.class each entry is a bare Object,
                // since Object declares no annotated fields to bind.
                tempObject = typeClass.newInstance();

                bindFields(tempObject, elem);

                tempList.add(tempObject);
            }
            f.set(t, tempList);
        } else {
            // The field gets a new instance of its declared type before binding, so it is not left
            // null; if no element has the tag, item(0) is null and the object keeps its
            // constructed values.
            Object pojo = f.getType().newInstance();
            f.set(t, pojo);
            Element fieldElement = (Element) docElement.getElementsByTagName(elemTag).item(0);

            bindFields(pojo, fieldElement);
        }
    }

    /**
     * For a single field, the text content of the first match, including text of its nested
     * elements, is converted by setFieldValue; with no match the field is left untouched. For a
     * list, each match's raw text is added without conversion, and an empty list is assigned when
     * nothing matches.
     */
    private static void bindText(Object t, Field f, Element docElement, String contentTag,
                                 boolean list) throws IllegalAccessException {
        NodeList nodeList = docElement.getElementsByTagName(contentTag);
        if (!list) {
            int length = nodeList.getLength();
            if (length > 0) {
                Node item = nodeList.item(0);
                String content = item.getTextContent();
                XmlReflect.setFieldValue(t, f, content);
            }
        } else {
            List lstTextVal = new ArrayList();
            if (nodeList != null) {

                int NODE_SIZE = nodeList.getLength();
                if (NODE_SIZE > 0) {
                    Node node = null;
                    for (int i = 0; i < NODE_SIZE; i++) {
                        node = nodeList.item(i);

                        lstTextVal.add(node.getTextContent());
                    }

                }

            }
            f.setAccessible(true);
            f.set(t, lstTextVal);
        }
    }

}
