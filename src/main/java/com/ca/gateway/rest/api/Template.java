/*
 * Moves service and policy property values out of DOM documents and back, changing the documents
 * in place. Templatizing picks the elements whose upper-cased tag name is in the client's entity
 * type list. It records each Property's StringValue under name.key in one Properties object per
 * entity name, and writes {{name.key}} in the value's place. detemplatize substitutes values from
 * a Properties object, and checkTemplateReferences reports every reference still left.
 */
package com.ca.gateway.rest.api;

import com.ca.gateway.rest.api.resource.RESTManClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/** Replaces service and policy property values by {{name.key}} references and back. */
public final class Template {
    /**
     * Group 1 is the key between the double braces and may not contain a brace; for
     * {{Svc.timeout}} it is Svc.timeout.
     */
    private static final Pattern REF = Pattern.compile("\\{\\{([^{}]+)\\}\\}");

    private Template() {
    }

    /** Templatizes every service and policy in the bundle; returns the values per entity name. */
    public static Map<String, Properties> templatizeBundle(Document bundle, RESTManClient client) {
        Set<String> types = types(client);
        Map<String, Properties> map = new LinkedHashMap<>();
        // Takes every element in document order, so services and policies nested inside Item
        // resources are reached too. The LinkedHashMap keeps entity names in the order they are
        // first seen.
        NodeList all = bundle.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) templatize((Element) all.item(i), types, map);
        return map;
    }

    /** Templatizes each document whose root is a service or policy; returns the values per entity name. */
    public static Map<String, Properties> templatizeFiles(Collection<Document> docs, RESTManClient client) {
        Set<String> types = types(client);
        Map<String, Properties> map = new LinkedHashMap<>();
        // Only each root element is checked, so an entity nested deeper in a file is not
        // templatized.
        for (Document d : docs) templatize(d.getDocumentElement(), types, map);
        return map;
    }

    /** Replaces each {{key}} with a key in props by its value in every text node; returns the count. */
    public static int detemplatize(Document doc, Properties props) {
        int count = 0;
        for (Text t : texts(doc, new ArrayList<>())) {
            Matcher m = REF.matcher(t.getData());
            StringBuilder sb = new StringBuilder();
            int n = 0;
            while (m.find()) {
                String v = props.getProperty(m.group(1));
                // Skipping an unknown key leaves its reference in place, because appendTail copies
                // everything after the last replaced match. For "a {{x}} b {{y}}" with only x=1
                // known, the text becomes "a 1 b {{y}}".
                if (v == null) continue;
                // quoteReplacement keeps any $ or backslash in a value literal.
                m.appendReplacement(sb, Matcher.quoteReplacement(v));
                n++;
            }
            if (n > 0) {
                m.appendTail(sb);
                t.setData(sb.toString());
                count += n;
            }
        }
        return count;
    }

    /** Every {{...}} reference left in the document's text, in document order. */
    public static List<String> checkTemplateReferences(Document doc) {
        List<String> refs = new ArrayList<>();
        for (Text t : texts(doc, new ArrayList<>())) {
            Matcher m = REF.matcher(t.getData());
            while (m.find()) refs.add(m.group());
        }
        return refs;
    }

    private static Set<String> types(RESTManClient client) {
        return new HashSet<>(client.getApiEntityResourcesItemTypes());
    }

    private static void templatize(Element e, Set<String> types, Map<String, Properties> map) {
        if (e == null || !types.contains(e.getTagName().toUpperCase())) return;
        NodeList ps = e.getElementsByTagName("Properties");
        if (ps.getLength() == 0) return;
        // The first Properties element's parent is taken as the detail that holds Name. An entity
        // without a Name gets the empty name, giving keys such as .timeout.
        Element detail = (Element) ps.item(0).getParentNode();
        Element nameEl = child(detail, "Name");
        String name = nameEl == null ? "" : nameEl.getTextContent();
        // Entities that share a name share one Properties object, so a later value replaces an
        // earlier one under the same key.
        Properties props = map.computeIfAbsent(name, k -> new Properties());
        NodeList list = e.getElementsByTagName("Property");
        for (int i = 0; i < list.getLength(); i++) {
            Element p = (Element) list.item(i);
            Element sv = child(p, "StringValue");
            // A value that is already a whole reference is skipped, so templatizing a second time
            // leaves the references as they were.
            if (sv == null || REF.matcher(sv.getTextContent()).matches()) continue;
            String key = name + "." + p.getAttribute("key");
            // For a service named Svc with key timeout and value 30, this stores Svc.timeout=30
            // and writes {{Svc.timeout}} in the value's place.
            props.setProperty(key, sv.getTextContent());
            sv.setTextContent("{{" + key + "}}");
        }
    }

    private static Element child(Element parent, String name) {
        // Looks at direct children only, unlike getElementsByTagName, which searches all
        // descendants.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && name.equals(n.getNodeName())) return (Element) n;
        return null;
    }

    private static List<Text> texts(Node node, List<Text> out) {
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Collects text nodes depth first. CDATA sections count as Text, while attribute
            // values are not children and so are never scanned.
            if (n instanceof Text) out.add((Text) n);
            else texts(n, out);
        }
        return out;
    }
}
