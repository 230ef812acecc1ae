/*
 * Turns a gateway error answer into a short text. The body is first parsed as XML; a Detail
 * element wins, otherwise failed Mapping elements are listed one per line. A body that is not XML
 * is returned as is, after trimming.
 */
package com.ca.gateway.rest.api.response;

import com.ca.gateway.rest.api.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.core.Response;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the detail of the gateway's error answers.
 */
public class ResponseParser {

    public String parseErrorDetail(Response response) {
        try {
            // Any failure reading the entity, such as a stream already consumed, gives null rather
            // than an exception.
            return parseErrorDetail(response.readEntity(String.class));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * @return the Detail of an Error body; for a body with mappings, each failing mapping's type, srcId and
     * errorType; the body itself when it is not XML; null when there is nothing to tell
     */
    public String parseErrorDetail(String body) {
        if (body == null || body.trim().isEmpty()) return null;
        Document document;
        try {
            document = XmlUtils.getDocument(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
        } catch (IOException e) {
            return body.trim();
        }
        // The first element whose tag name is Detail at any depth is used; later ones are ignored.
        NodeList details = document.getElementsByTagName("Detail");
        if (details.getLength() > 0) return details.item(0).getTextContent();
        StringBuilder failures = new StringBuilder();
        NodeList mappings = document.getElementsByTagName("Mapping");
        for (int i = 0; i < mappings.getLength(); i++) {
            Element mapping = (Element) mappings.item(i);
            // Only mappings carrying an errorType attribute count as failures.
            if (!mapping.hasAttribute("errorType")) continue;
            if (failures.length() > 0) failures.append(System.lineSeparator());
            // Each failure reads as type, srcId and errorType joined by spaces. For example, a
            // Mapping with type SERVICE, srcId 7 and errorType TargetNotFound gives "SERVICE 7
            // TargetNotFound".
            failures.append(mapping.getAttribute("type")).append(' ').append(mapping.getAttribute("srcId"))
                    .append(' ').append(mapping.getAttribute("errorType"));
        }
        return failures.length() == 0 ? null : failures.toString();
    }
}
