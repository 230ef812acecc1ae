/*
 * Converts between the API's XML and its bound objects through a single JAXB context built from
 * ObjectFactory. Reading goes from a source through an Unmarshaller to an object. Writing goes
 * from an element through a Marshaller to a new DOM Document, which toXml and printXML then pass
 * through an indenting Transformer to a string or a stream. JAXB failures come back as
 * IllegalArgumentException carrying the reason.
 */
package com.ca.gateway.rest.api;

import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Reads and writes the API's XML documents through JAXB.
 */
public final class ManagedObjectUtils {

    public static final ObjectFactory objectFactory = new ObjectFactory();

    /**
     * Created on first use by context() and then kept. A JAXBContext may be shared across threads,
     * but the marshallers and unmarshallers made from it may not, so each call makes its own.
     */
    private static JAXBContext context;

    private ManagedObjectUtils() {
    }

    /**
     * Synchronized so that concurrent first calls build the context only once.
     */
    private static synchronized JAXBContext context() throws JAXBException {
        if (context == null) context = JAXBContext.newInstance(ObjectFactory.class);
        return context;
    }

    /** @return the object of the given type that the source holds */
    public static Object unmarshal(Class<?> type, Source source) {
        try {
            // Passing the type makes JAXB bind the root to it whatever the root element is called;
            // the JAXBElement wrapper is then dropped.
            return context().createUnmarshaller().unmarshal(source, type).getValue();
        } catch (JAXBException e) {
            throw new IllegalArgumentException("Unable to read " + type.getSimpleName() + ": " + describe(e), e);
        }
    }

    /** @return the JAXBElement of the document's root element */
    public static Object unmarshal(Source source) {
        try {
            return context().createUnmarshaller().unmarshal(source);
        } catch (JAXBException e) {
            throw new IllegalArgumentException("Unable to read the document: " + describe(e), e);
        }
    }

    public static <T> T unmarshal(Class<T> type, String xml) {
        return type.cast(unmarshal(type, new StreamSource(new StringReader(xml))));
    }

    public static Document write(JAXBElement<?> element) {
        try {
            // The marshaller writes into an empty document that this method creates, so each call
            // returns a new tree.
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            context().createMarshaller().marshal(element, document);
            return document;
        } catch (JAXBException | ParserConfigurationException e) {
            throw new IllegalArgumentException("Unable to write " + element.getName() + ": " + e.getMessage(), e);
        }
    }

    public static String toXml(JAXBElement<?> element) {
        StringWriter writer = new StringWriter();
        try {
            transform(new DOMSource(write(element)), new StreamResult(writer));
        } catch (TransformerException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return writer.toString();
    }

    public static void printXML(Document document, OutputStream out) throws TransformerException {
        // Blank text is dropped first, because the indenting transformer adds its own line breaks
        // on top of the ones a parsed document already keeps. The document passed in is changed in
        // place.
        dropBlankText(document);
        transform(new DOMSource(document), new StreamResult(out));
    }

    /** Removes white space between elements, so that indenting a parsed document adds no blank lines. */
    private static void dropBlankText(Node node) {
        for (Node child = node.getFirstChild(); child != null; ) {
            // The next sibling is read before any removal, because a removed node no longer links
            // to its siblings.
            Node next = child.getNextSibling();
            // Only white space that has a sibling is removed; a lone blank text is kept as its
            // element's content.
            if (child.getNodeType() == Node.TEXT_NODE && child.getTextContent().trim().isEmpty()
                    && (child.getPreviousSibling() != null || next != null)) {
                node.removeChild(child);
            } else {
                dropBlankText(child);
            }
            child = next;
        }
    }

    public static void printXML(JAXBElement<?> element, OutputStream out) throws TransformerException {
        printXML(write(element), out);
    }

    /** @return the managed object wrapped in the element of its type */
    public static JAXBElement<?> toElement(ManagedObjectType object) {
        // The three checks test separate subclasses, so their order does not matter; anything left
        // over is passed on as a user.
        if (object instanceof FolderType) return objectFactory.createFolder((FolderType) object);
        if (object instanceof ServiceType) return objectFactory.createService((ServiceType) object);
        if (object instanceof PolicyType) return objectFactory.createPolicy((PolicyType) object);
        return objectFactory.createUser((UserType) object);
    }

    private static void transform(Source source, StreamResult result) throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // Sets an indent width of two spaces through the transformer-specific indent-amount
        // property, which OutputKeys does not cover.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        transformer.transform(source, result);
    }

    private static String describe(JAXBException e) {
        // A JAXBException that wraps a lower-level error may carry no message of its own, so the
        // linked exception stands in. If both are missing, the text is "null".
        return e.getMessage() != null ? e.getMessage() : String.valueOf(e.getLinkedException());
    }
}
