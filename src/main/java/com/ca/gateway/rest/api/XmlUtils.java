/*
 * Turns an XML stream into a DOM document and always closes the stream. Parser and configuration
 * errors are folded into IOException, so callers handle a single checked type.
 */
package com.ca.gateway.rest.api;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public final class XmlUtils {

    private XmlUtils() {
    }

    /** Parses the stream into a DOM document and closes it. */
    public static Document getDocument(InputStream in) throws IOException {
        try (InputStream input = in) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input);
        } catch (SAXException | ParserConfigurationException e) {
            // The message and cause are kept. ResponseParser relies on this IOException to decide
            // that a body is not XML.
            throw new IOException(e.getMessage(), e);
        }
    }
}
