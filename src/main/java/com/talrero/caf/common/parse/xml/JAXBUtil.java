/*
 * Marshals and unmarshals XML with a JAXB context built on each call from the caller's classes
 * plus the default wrapper set. unmarshal reads through a StAX reader with DTDs and external
 * entities off and aborts on the first validation event. It then unwraps a wrapper root into its
 * plain value through convert.
 */
package com.talrero.caf.common.parse.xml;

import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.stream.Stream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

public class JAXBUtil {

    /**
     * Wrapper types that are always bound, so the collection elements they describe are recognised
     * whatever classes a caller adds.
     */
    private Class<?>[] defaultSet = { StringType.class,
            MapArrayType.class,
            MapType.class,
            HashTableType.class,
            EntryType.class,
            ListType.class,
            HashMapArrayType.class
    };
    private Class<?>[] classes = null;

    public JAXBUtil() {
    }

    public JAXBUtil(Class<?>... clazz) {
        this.setClasses(clazz);
    }

    public static JAXBUtil getInstance(Class<?>... clazz) {
        return new JAXBUtil(clazz);
    }

    public Class<?>[] getClasses() {
        if (this.classes != null) {
            // Caller classes come first, then the defaults; with no caller classes the defaults
            // are used alone.
            return Stream.of(new Class<?>[][] { this.classes, this.defaultSet }).flatMap(Stream::of).toArray(Class<?>[]::new);
        } else
            return this.defaultSet;
    }

    public void setClasses(Class<?>[] classes) {
        this.classes = classes;
    }

    public Object unmarshal(String xml) throws JAXBException {
        JAXBContext context = JAXBContext.newInstance(this.getClasses());
        Unmarshaller um = context.createUnmarshaller();
        // Throwing rather than returning makes every validation event end the call with an
        // unchecked exception carrying its message and linked cause.
        um.setEventHandler(new ValidationEventHandler() {
            public boolean handleEvent(ValidationEvent event) {
                throw new RuntimeException(event.getMessage(), event.getLinkedException());
            }
        });
        // read without DTDs or external entities
        XMLInputFactory xif = XMLInputFactory.newFactory();
        xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        Object out;
        try {
            out = um.unmarshal(xif.createXMLStreamReader(new StringReader(xml)));
        } catch (XMLStreamException e) {
            // Reader setup failures are rethrown as JAXBException, so callers handle a single
            // checked type.
            throw new JAXBException(e);
        }
        return convert(out);
    }

    public String marshal(Object obj) throws JAXBException {
        JAXBContext jaxbContext = JAXBContext.newInstance(this.getClasses());
        Marshaller m = jaxbContext.createMarshaller();
        Writer xml = new StringWriter();
        m.setEventHandler(new ValidationEventHandler() {
            public boolean handleEvent(ValidationEvent event) {
                throw new RuntimeException(event.getMessage(), event.getLinkedException());
            }
        });
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        m.marshal(obj, xml);
        return xml.toString();
    }

    public static Object handleNestedMap(Object input) {
        return convert(input);
    }

    /**
     * Unwraps one level only; values that are not IUnmarshalType, including null, come back
     * unchanged, and nested wrappers are unwrapped by their own getRawValue.
     */
    static Object convert(Object value) {
        if (value instanceof IUnmarshalType) {
            value = ((IUnmarshalType) value).getRawValue();
        }
        return value;
    }
}
