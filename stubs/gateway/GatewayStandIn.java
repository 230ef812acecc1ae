// A plain stand-in for the gateway's REST management API (restman/1.0) for tests and demos, not the gateway itself.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * In-memory HTTPS server answering the management calls of DESIGN.md section 4 below /restman/1.0/.
 * Entities are kept as DOM elements, exactly as they travel (Folder, Service, Policy, User); stored elements are
 * never changed in place, so a shallow copy of the state is a snapshot (imports work on a copy and keep it on success).
 * Run: java GatewayStandIn.java &lt;port&gt; &lt;keystore.p12&gt; &lt;user&gt; &lt;password&gt;
 */
public class GatewayStandIn {
    static final String ROOT = "0000000000000000000000000000ffff", BASE = "/restman/1.0/", STORE_PASS = "changeit";
    static final List<String> TYPES = List.of("FOLDER", "SERVICE", "POLICY", "USER"),
            COLLS = List.of("folders", "services", "policies", "users"),
            ELEMS = List.of("Folder", "Service", "Policy", "User");
    static final SecureRandom RANDOM = new SecureRandom();

    /** An error answer: HTTP status, Error Type and Detail (in imports the type becomes the mapping's errorType). */
    static class Fail extends RuntimeException {
        static final long serialVersionUID = 1L;
        final int code;
        final String type;

        Fail(int code, String type, String detail) {
            super(detail);
            this.code = code;
            this.type = type;
        }
    }

    record Res(int code, Document doc) {}

    record Part(String name, String file, byte[] data) {}

    /** The entities by type name, each in creation order. */
    static class State {
        final Map<String, LinkedHashMap<String, Element>> m = new LinkedHashMap<>();

        State() {
            for (String t : TYPES) m.put(t, new LinkedHashMap<>());
        }

        State copy() {
            State s = new State();
            m.forEach((t, es) -> s.m.get(t).putAll(es));
            return s;
        }

        LinkedHashMap<String, Element> of(String t) {
            return m.get(t);
        }

        Element get(String t, String id) {
            return id == null ? null : m.get(t).get(id);
        }

        boolean taken(String id) {
            return m.values().stream().anyMatch(es -> es.containsKey(id));
        }
    }

    /** An installed solution kit: the entities its import created (type, id), and for a collection its children. */
    static class Kit {
        final String id, name;
        final boolean collection;
        final List<String[]> made = new ArrayList<>();
        final List<Kit> kids = new ArrayList<>();

        Kit(String id, String name, boolean collection) {
            this.id = id;
            this.name = name;
            this.collection = collection;
        }
    }

    /** A .skar read from its zip: SolutionKit.xml's Id and Name (+ "-" + instance modifier), InstallBundle.xml, child kits. */
    static class Skar {
        String id, name;
        byte[] bundle;
        final List<Skar> kids = new ArrayList<>();
    }

    final HttpsServer server;
    final String user, password;
    final Document store;
    final Map<String, Kit> kits = new LinkedHashMap<>();
    State state = new State();

    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("usage: java GatewayStandIn.java <port> <keystore.p12> <user> <password>");
            System.exit(2);
        }
        Path keystore = Paths.get(args[1]).toAbsolutePath();
        GatewayStandIn g = start(Integer.parseInt(args[0]), keystore, args[2], args[3]);
        System.err.println("Gateway stand-in listening on https://localhost:" + g.port() + BASE + "; client JVM flags:");
        System.out.println("-Djavax.net.ssl.trustStore=" + keystore + " -Djavax.net.ssl.trustStorePassword=" + STORE_PASS);
    }

    /** Starts a stand-in; port 0 takes a free port (see {@link #port()}); makes the keystore when the file is missing. */
    public static GatewayStandIn start(int port, Path keystore, String user, String password) throws Exception {
        return new GatewayStandIn(port, keystore, user, password);
    }

    GatewayStandIn(int port, Path keystore, String user, String password) throws Exception {
        this.user = user;
        this.password = password;
        if (!Files.exists(keystore)) makeKeystore(keystore);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, STORE_PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASS.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        store = newDoc();
        Element root = store.createElement("Folder");
        root.setAttribute("id", ROOT);
        add(store, root, "Name", "Root Node");
        state.of("FOLDER").put(ROOT, root);
        server = HttpsServer.create(new InetSocketAddress(port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    static void makeKeystore(Path file) throws IOException, InterruptedException {
        if (file.toAbsolutePath().getParent() != null) Files.createDirectories(file.toAbsolutePath().getParent());
        Path bin = Paths.get(System.getProperty("java.home"), "bin");
        Path keytool = bin.resolve(Files.exists(bin.resolve("keytool.exe")) ? "keytool.exe" : "keytool");
        Process p = new ProcessBuilder(keytool.toString(), "-genkeypair", "-keystore", file.toString(), "-storetype", "PKCS12",
                "-storepass", STORE_PASS, "-keypass", STORE_PASS, "-alias", "gateway-stand-in", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,ip:127.0.0.1").redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }

    // ---------------------------------------------------------------- dispatch

    synchronized void handle(HttpExchange x) throws IOException {
        Res r;
        try {
            if (!authorized(x.getRequestHeaders().getFirst("Authorization"))) {
                x.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"restman\"");
                throw new Fail(401, "AuthenticationFailed", "Wrong user name or password");
            }
            r = route(x);
        } catch (Fail f) {
            r = new Res(f.code, error(f.type, f.getMessage()));
        } catch (Exception e) {
            r = new Res(500, error("ServerError", String.valueOf(e)));
        }
        byte[] b = r.doc() == null ? new byte[0] : xml(r.doc());
        if (b.length > 0) x.getResponseHeaders().set("Content-Type", "application/xml;charset=UTF-8");
        x.sendResponseHeaders(r.code(), b.length == 0 ? -1 : b.length);
        if (b.length > 0) x.getResponseBody().write(b);
        x.close();
    }

    boolean authorized(String header) {
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) return false;
        try {
            return new String(Base64.getDecoder().decode(header.substring(6).trim()), UTF_8).equals(user + ":" + password);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    Res route(HttpExchange x) throws IOException {
        String m = x.getRequestMethod(), path = x.getRequestURI().getPath();
        Map<String, List<String>> q = query(x.getRequestURI().getRawQuery());
        String[] s = path.startsWith(BASE) ? path.substring(BASE.length()).split("/") : new String[] {"", "", ""};
        int c = COLLS.indexOf(s[0]);
        String t = c < 0 ? null : TYPES.get(c);
        if (c >= 0 && s.length == 1 && m.equals("GET")) return list(t, q);
        if (c >= 0 && s.length == 1 && m.equals("POST")) {
            allow(q);
            Element in = body(x, ELEMS.get(c));
            String id = attr(in, "id");
            if (id == null || state.taken(id)) id = newId();
            Element e = prepare(state, t, in, id, Map.of(), null);
            state.of(t).put(id, e);
            x.getResponseHeaders().set("Location", BASE + s[0] + "/" + id);
            return new Res(201, itemDoc(t, e));
        }
        if (c >= 0 && s.length == 2 && List.of("GET", "PUT", "DELETE").contains(m)) {
            allow(q);
            String id = s[1];
            Element e = state.get(t, id);
            if (e == null) throw notFound(t + " " + id + " not found");
            if (m.equals("PUT")) state.of(t).put(id, e = prepare(state, t, body(x, ELEMS.get(c)), id, Map.of(), null));
            if (!m.equals("DELETE")) return new Res(200, itemDoc(t, e));
            checkDelete(state, t, id);
            state.of(t).remove(id);
            return new Res(204, null);
        }
        if (s[0].equals("bundle") && m.equals("GET") && (s.length == 1 || s.length == 2 && s[1].equals("dependencies"))) {
            List<String[]> sel = select(state, q);
            return new Res(200, s.length == 1 ? bundle(state, sel) : dependencies(state, sel));
        }
        if (s[0].equals("bundle") && s.length == 1 && m.equals("PUT")) {
            allow(q, "test", "versionComment");
            Element b = body(x, "Bundle");
            State st = state.copy();
            Document d = newDoc();
            boolean ok = apply(st, b, one(q, "versionComment"), false, mappingsItem(d), new ArrayList<>());
            if (ok && !"true".equalsIgnoreCase(one(q, "test"))) state = st;
            return new Res(ok ? 200 : 409, d);
        }
        if (s[0].equals("solutionKitManagers") && s.length == 1) {
            if (m.equals("DELETE")) {
                allow(q, "id", "childId");
                return uninstall(one(q, "id"), q.getOrDefault("childId", List.of()));
            }
            if (m.equals("POST")) allow(q);
            if (m.equals("PUT")) allow(q, "id");
            if (m.equals("POST") || m.equals("PUT")) return installOrUpgrade(multipart(x), m.equals("PUT") ? one(q, "id") : null);
        }
        throw notFound("No such call: " + m + " " + path);
    }

    // ---------------------------------------------------------------- entities

    Res list(String t, Map<String, List<String>> q) {
        allow(q, "name", "sort", "order");
        String name = one(q, "name"), sort = one(q, "sort"), order = one(q, "order");
        if (sort != null && !sort.equals("name")) throw bad("Unknown sort field: " + sort);
        if (order != null && !order.matches("asc|desc")) throw bad("Unknown order: " + order);
        List<Element> es = new ArrayList<>(state.of(t).values());
        if (name != null) es.removeIf(e -> !name.equals(name(t, e)));
        if (sort != null || order != null) es.sort(Comparator.comparing(e -> name(t, e)));
        if ("desc".equals(order)) Collections.reverse(es);
        Document d = newDoc();
        Element l = add(d, d, "List", null);
        for (Element e : es) l.appendChild(item(d, t, e));
        return new Res(200, d);
    }

    /**
     * The stored form of an incoming entity: a copy with the given id, its folderId (missing = root) and the ids in
     * its PolicyXml mapped through ids, and versionComment on services and policies when given.
     */
    Element prepare(State st, String t, Element in, String id, Map<String, String> ids, String comment) {
        Element e = (Element) store.importNode(in, true), h = holder(t, e);
        e.setAttribute("id", id);
        if (h == null && !t.equals("USER")) throw bad(ELEMS.get(TYPES.indexOf(t)) + " " + id + " has no " + t.charAt(0) + t.substring(1).toLowerCase() + "Detail");
        if (id.equals(ROOT) && t.equals("FOLDER")) h.removeAttribute("folderId");
        else if (h != null) {
            String f = attr(h, "folderId");
            f = f == null ? ROOT : ids.getOrDefault(f, f);
            if (st.get("FOLDER", f) == null) throw bad("Folder " + f + " not found");
            for (String a = f; t.equals("FOLDER") && a != null; a = folderId("FOLDER", st.get("FOLDER", a)))
                if (a.equals(id)) throw bad("Folder " + id + " cannot be placed inside itself");
            h.setAttribute("folderId", f);
        }
        Element px = child(e, "PolicyXml");
        if (px != null) px.setTextContent(mapIds(px.getTextContent(), ids));
        if (comment != null && !t.equals("FOLDER") && !t.equals("USER")) e.setAttribute("versionComment", comment);
        return e;
    }

    static void checkDelete(State st, String t, String id) {
        if (!t.equals("FOLDER")) return;
        if (id.equals(ROOT)) throw new Fail(409, "Conflict", "The root folder cannot be deleted");
        for (String u : TYPES)
            for (Element e : st.of(u).values())
                if (id.equals(folderId(u, e))) throw new Fail(409, "Conflict", "Folder " + id + " is not empty");
    }

    /** The element holding folderId and Name: the Folder itself, ServiceDetail, PolicyDetail; null for a User. */
    static Element holder(String t, Element e) {
        return switch (t) {
            case "FOLDER" -> e;
            case "SERVICE" -> child(e, "ServiceDetail");
            case "POLICY" -> child(e, "PolicyDetail");
            default -> null;
        };
    }

    static String name(String t, Element e) {
        String n = t.equals("USER") ? text(child(e, "Login")) : text(child(holder(t, e), "Name"));
        return n == null ? "" : n;
    }

    static String folderId(String t, Element e) {
        Element h = e == null ? null : holder(t, e);
        return h == null ? null : attr(h, "folderId");
    }

    /** Ids of the policies (other than e) whose id the PolicyXml of e holds. */
    static List<String> refs(State st, Element e) {
        String px = text(child(e, "PolicyXml"));
        if (px == null) return List.of();
        return st.of("POLICY").keySet().stream().filter(id -> px.contains(id) && !id.equals(e.getAttribute("id"))).collect(Collectors.toList());
    }

    static Element item(Document d, String t, Element e) {
        Element it = d.createElement("Item");
        add(d, it, "Name", name(t, e));
        add(d, it, "Id", e.getAttribute("id"));
        add(d, it, "Type", t);
        add(d, it, "Resource", null).appendChild(d.importNode(e, true));
        return it;
    }

    static Document itemDoc(String t, Element e) {
        Document d = newDoc();
        d.appendChild(item(d, t, e));
        return d;
    }

    // ---------------------------------------------------------------- export

    /** The exported entities (type, id): folders in tree order, then policies (referenced ones first), services, users. */
    static List<String[]> select(State st, Map<String, List<String>> q) {
        allow(q, "all", "folder", "service", "policy");
        boolean all = "true".equalsIgnoreCase(one(q, "all"));
        if (!all && !q.containsKey("folder") && !q.containsKey("service") && !q.containsKey("policy"))
            throw bad("Select all=true or folder, service or policy ids");
        Set<String> pick = new HashSet<>();
        if (all) st.m.values().forEach(es -> pick.addAll(es.keySet()));
        pick.remove(ROOT);
        for (String f : q.getOrDefault("folder", List.of())) {
            need(st, "FOLDER", f);
            if (!f.equals(ROOT)) pick.add(f);
            below(st, f, pick);
        }
        for (String s : q.getOrDefault("service", List.of())) pick.add(need(st, "SERVICE", s));
        for (String p : q.getOrDefault("policy", List.of())) pick.add(need(st, "POLICY", p));
        Deque<String> todo = new ArrayDeque<>(pick);
        while (!todo.isEmpty()) {
            String id = todo.pop();
            Element e = st.get("POLICY", id) != null ? st.get("POLICY", id) : st.get("SERVICE", id);
            if (e != null) for (String r : refs(st, e)) if (pick.add(r)) todo.push(r);
        }
        List<String[]> out = new ArrayList<>();
        tree(st, ROOT, pick, out);
        Set<String> seen = new HashSet<>();
        for (String id : st.of("POLICY").keySet()) if (pick.contains(id)) policiesFirst(st, id, pick, seen, out);
        for (String t : List.of("SERVICE", "USER"))
            for (String id : st.of(t).keySet()) if (pick.contains(id)) out.add(new String[] {t, id});
        return out;
    }

    static String need(State st, String t, String id) {
        if (st.get(t, id) == null) throw notFound(t + " " + id + " not found");
        return id;
    }

    static void below(State st, String folder, Set<String> pick) {
        for (String t : List.of("FOLDER", "SERVICE", "POLICY"))
            st.of(t).forEach((id, e) -> {
                if (folder.equals(folderId(t, e)) && pick.add(id) && t.equals("FOLDER")) below(st, id, pick);
            });
    }

    static void tree(State st, String parent, Set<String> pick, List<String[]> out) {
        st.of("FOLDER").forEach((id, e) -> {
            if (!parent.equals(folderId("FOLDER", e))) return;
            if (pick.contains(id)) out.add(new String[] {"FOLDER", id});
            tree(st, id, pick, out);
        });
    }

    static void policiesFirst(State st, String id, Set<String> pick, Set<String> seen, List<String[]> out) {
        if (!seen.add(id)) return;
        for (String r : refs(st, st.get("POLICY", id))) if (pick.contains(r)) policiesFirst(st, r, pick, seen, out);
        out.add(new String[] {"POLICY", id});
    }

    static Document bundle(State st, List<String[]> sel) {
        Document d = newDoc();
        Element b = add(d, d, "Bundle", null), refs = add(d, b, "References", null), maps = add(d, b, "Mappings", null);
        Set<String> in = sel.stream().map(s -> s[1]).collect(Collectors.toSet()), parents = new LinkedHashSet<>();
        for (String[] s : sel) {
            Element e = st.get(s[0], s[1]);
            refs.appendChild(item(d, s[0], e));
            String f = folderId(s[0], e);
            if (f != null && !in.contains(f)) parents.add(f);
        }
        for (String f : parents) {
            Element p = add(d, add(d, mapping(d, maps, "FOLDER", f), "Properties", null), "Property", null);
            p.setAttribute("key", "FailOnNew");
            add(d, p, "StringValue", "true");
        }
        for (String[] s : sel) mapping(d, maps, s[0], s[1]);
        return d;
    }

    static Element mapping(Document d, Element maps, String t, String id) {
        Element m = add(d, maps, "Mapping", null);
        m.setAttribute("type", t);
        m.setAttribute("srcId", id);
        m.setAttribute("action", "NewOrExisting");
        return m;
    }

    static Document dependencies(State st, List<String[]> sel) {
        Document d = newDoc();
        Element top = add(d, add(d, d, "DependencyList", null), "Dependencies", null);
        for (String[] s : sel) {
            Element e = st.get(s[0], s[1]), sub = add(d, dependency(d, top, s[0], e), "Dependencies", null);
            if (s[0].equals("FOLDER")) {
                for (String t : List.of("FOLDER", "SERVICE", "POLICY"))
                    for (Element c : st.of(t).values()) if (s[1].equals(folderId(t, c))) dependency(d, sub, t, c);
            } else for (String r : refs(st, e)) dependency(d, sub, "POLICY", st.get("POLICY", r));
        }
        return d;
    }

    static Element dependency(Document d, Element parent, String t, Element e) {
        Element dep = add(d, parent, "Dependency", null);
        dep.setAttribute("type", t);
        dep.setAttribute("id", e.getAttribute("id"));
        dep.setAttribute("name", name(t, e));
        return dep;
    }

    // ---------------------------------------------------------------- import

    /** The Mappings element of a fresh {@code <Item>} of type BUNDLE MAPPINGS, the document element of d. */
    static Element mappingsItem(Document d) {
        Element it = add(d, d, "Item", null);
        add(d, it, "Name", "Bundle mappings");
        add(d, it, "Type", "BUNDLE MAPPINGS");
        return add(d, add(d, it, "Resource", null), "Mappings", null);
    }

    /**
     * Applies a bundle's mappings to st: all but Delete in order, then the Deletes in reverse order. Appends a copy of
     * each mapping with actionTaken and targetId (or errorType) to out; adds created entities to made.
     * In an upgrade NewOrExisting acts as NewOrUpdate for the entities the bundle holds. Returns whether every mapping succeeded.
     */
    boolean apply(State st, Element bundle, String comment, boolean upgrade, Element out, List<String[]> made) {
        Map<String, Element> refs = new HashMap<>();
        for (Element it : kids(child(bundle, "References"), "Item")) {
            Element r = kids(child(it, "Resource"), null).stream().findFirst().orElse(null);
            if (r == null || !ELEMS.contains(r.getNodeName())) continue;
            String id = attr(r, "id");
            refs.put(TYPES.get(ELEMS.indexOf(r.getNodeName())) + " " + (id != null ? id : text(child(it, "Id"))), r);
        }
        List<Element> ms = kids(child(bundle, "Mappings"), "Mapping"), results = new ArrayList<>();
        List<Integer> order = new ArrayList<>(), deletes = new ArrayList<>();
        for (Element m : ms) {
            (m.getAttribute("action").equals("Delete") ? deletes : order).add(results.size());
            results.add((Element) out.getOwnerDocument().importNode(m, true));
        }
        Collections.reverse(deletes);
        order.addAll(deletes);
        Map<String, String> ids = new HashMap<>();
        boolean ok = true;
        for (int i : order) ok &= map(st, refs, ms.get(i), results.get(i), ids, comment, upgrade, made);
        results.forEach(out::appendChild);
        return ok;
    }

    boolean map(State st, Map<String, Element> refs, Element m, Element r, Map<String, String> ids, String comment,
                boolean upgrade, List<String[]> made) {
        String t = m.getAttribute("type"), src = attr(m, "srcId"), act = m.getAttribute("action"), tid = attr(m, "targetId");
        Map<String, String> p = new HashMap<>();
        for (Element e : kids(child(m, "Properties"), "Property")) p.put(e.getAttribute("key"), text(child(e, "StringValue")));
        Element res = refs.get(t + " " + src);
        if (upgrade && res != null && act.equals("NewOrExisting")) {
            act = "NewOrUpdate";
            p.remove("FailOnExisting");
        }
        boolean failNew = "true".equalsIgnoreCase(p.get("FailOnNew")), failExisting = "true".equalsIgnoreCase(p.get("FailOnExisting"));
        String err = null, taken = null, id = null;
        try {
            if (!TYPES.contains(t)) throw bad("Unknown type " + t);
            Element target = "name".equalsIgnoreCase(p.get("MapBy")) ? byName(st, t, p.get("MapTo"), res, ids) : st.get(t, tid != null ? tid : src);
            String found = target == null ? null : target.getAttribute("id");
            switch (act) {
                case "NewOrExisting", "NewOrUpdate" -> {
                    if (target != null && failExisting) err = "TargetExists";
                    else if (target != null && act.equals("NewOrExisting")) { id = found; taken = "UsedExisting"; }
                    else if (target != null) {
                        Element e = prepare(st, t, resource(res, t, src), found, ids, comment);
                        st.of(t).put(id = found, e);
                        taken = "UpdatedExisting";
                    } else if (failNew) err = "TargetNotFound";
                    else { id = create(st, t, res, tid != null ? tid : src, ids, comment, made); taken = "CreatedNew"; }
                }
                case "AlwaysCreateNew" -> { id = create(st, t, res, tid != null ? tid : src, ids, comment, made); taken = "CreatedNew"; }
                case "Delete" -> {
                    if (target != null) {
                        checkDelete(st, t, found);
                        st.of(t).remove(id = found);
                        taken = "Deleted";
                    } else if (failNew) err = "TargetNotFound";
                    else taken = "Ignored";
                }
                case "Ignore" -> taken = "Ignored";
                default -> throw bad("Unknown action " + act);
            }
        } catch (Fail f) {
            err = "InvalidResource";
        }
        if (id != null) {
            r.setAttribute("targetId", id);
            if (!"Deleted".equals(taken)) ids.put(src, id);
        }
        r.setAttribute(err != null ? "errorType" : "actionTaken", err != null ? err : taken);
        return err == null;
    }

    String create(State st, String t, Element res, String want, Map<String, String> ids, String comment, List<String[]> made) {
        String id = want == null || want.isBlank() || st.taken(want) ? newId() : want;
        st.of(t).put(id, prepare(st, t, resource(res, t, want), id, ids, comment));
        made.add(new String[] {t, id});
        return id;
    }

    static Element resource(Element res, String t, String id) {
        if (res == null) throw bad("The bundle has no " + t + " " + id);
        return res;
    }

    /** The entity of type t named n (default: the source's name); a folder only inside its resolved parent folder when known. */
    static Element byName(State st, String t, String n, Element res, Map<String, String> ids) {
        if (n == null && res != null) n = name(t, res);
        String parent = t.equals("FOLDER") && res != null ? folderId(t, res) : null;
        if (parent != null) parent = ids.getOrDefault(parent, parent);
        for (Element e : st.of(t).values())
            if (name(t, e).equals(n) && (parent == null || parent.equals(folderId(t, e)))) return e;
        return null;
    }

    // ---------------------------------------------------------------- solution kits

    Res installOrUpgrade(List<Part> form, String target) throws IOException {
        Kit old = null;
        if (target != null && (old = kits.get(target)) == null) throw notFound("Solution kit " + target + " is not installed");
        Part file = form.stream().filter(f -> f.name().equals("file")).findFirst().orElseThrow(() -> bad("No file part"));
        String mod = field(form, "instanceModifier");
        Skar s = read(file.data(), mod, file.file(), true);
        List<String> select = fields(form, "solutionKitSelect");
        List<Skar> todo = new ArrayList<>(s.kids.isEmpty() ? List.of(s) : s.kids);
        for (String sel : select)
            if (todo.stream().noneMatch(k -> sel.equals(k.id))) throw bad("No solution kit with id " + sel + " in the archive");
        if (!select.isEmpty()) todo.removeIf(k -> !select.contains(k.id));
        for (Skar k : todo)
            if (old == null && kits.containsKey(k.name)) throw new Fail(409, "Conflict", "Solution kit " + k.name + " is already installed");
        Map<String, String> replace = new LinkedHashMap<>();
        for (String e : fields(form, "entityIdReplace")) {
            int i = e.indexOf("::");
            if (i > 0) replace.put(e.substring(0, i), e.substring(i + 2));
        }
        String resolver = field(form, "resolverMap");
        if (resolver != null) {
            Properties props = new Properties();
            props.load(new StringReader(resolver));
            props.forEach((k, v) -> replace.put((String) k, (String) v));
        }
        State st = state.copy();
        Document d = newDoc();
        Element out = mappingsItem(d);
        Map<Skar, List<String[]>> made = new HashMap<>();
        boolean ok = true;
        for (Skar k : todo) {
            String text = new String(k.bundle, UTF_8);
            for (Part f : form)
                if (f.name().startsWith("param.")) text = text.replace("{{" + f.name().substring(6) + "}}", escape(new String(f.data(), UTF_8)));
            Element b = parse(new ByteArrayInputStream(mapIds(text, replace).getBytes(UTF_8))).getDocumentElement();
            if (!b.getNodeName().equals("Bundle")) throw bad("InstallBundle.xml of " + k.name + " is not a Bundle");
            made.put(k, new ArrayList<>());
            ok &= apply(st, b, null, old != null, out, made.get(k));
        }
        if (!ok) return new Res(409, d);
        state = st;
        record(s, todo, made, old);
        return new Res(200, d);
    }

    /** Records installed kits; an upgrade replaces the old record and keeps what the old kit (or same-Id child) created. */
    void record(Skar s, List<Skar> todo, Map<Skar, List<String[]>> made, Kit old) {
        if (old != null) kits.remove(old.name);
        if (s.kids.isEmpty()) {
            Kit k = new Kit(s.id, s.name, false);
            if (old != null) {
                k.made.addAll(old.made);
                old.kids.forEach(o -> { k.made.addAll(o.made); kits.remove(o.name); });
            }
            k.made.addAll(made.get(s));
            kits.put(k.name, k);
            return;
        }
        Kit c = new Kit(s.id, s.name, true), prev = old != null ? old : kits.get(s.name);
        if (prev != null) c.kids.addAll(prev.kids);
        for (Skar child : todo) {
            Kit k = new Kit(child.id, child.name, false);
            c.kids.removeIf(o -> {
                if (!Objects.equals(o.id, child.id)) return false;
                k.made.addAll(o.made);
                kits.remove(o.name);
                return true;
            });
            k.made.addAll(made.get(child));
            c.kids.add(k);
            kits.put(k.name, k);
        }
        kits.put(c.name, c);
    }

    /** Deletes what the kit (or the chosen children) created, newest first; folders still holding other entities stay. */
    Res uninstall(String name, List<String> childIds) {
        Kit k = name == null ? null : kits.get(name);
        if (k == null) throw notFound("Solution kit " + name + " is not installed");
        List<Kit> gone = new ArrayList<>();
        for (String c : childIds)
            gone.add(k.kids.stream().filter(o -> c.equals(o.id)).findFirst().orElseThrow(() -> notFound("Solution kit " + name + " has no child " + c)));
        if (childIds.isEmpty()) {
            gone.addAll(k.kids);
            gone.add(k);
        }
        State st = state.copy();
        Document d = newDoc();
        Element out = mappingsItem(d);
        for (Kit g : gone) {
            for (int i = g.made.size() - 1; i >= 0; i--) {
                String[] e = g.made.get(i);
                if (st.get(e[0], e[1]) == null) continue;
                Element m = add(d, out, "Mapping", null);
                m.setAttribute("type", e[0]);
                m.setAttribute("srcId", e[1]);
                m.setAttribute("targetId", e[1]);
                m.setAttribute("action", "Delete");
                try {
                    checkDelete(st, e[0], e[1]);
                    st.of(e[0]).remove(e[1]);
                    m.setAttribute("actionTaken", "Deleted");
                } catch (Fail f) {
                    m.setAttribute("actionTaken", "Ignored");
                }
            }
            kits.remove(g.name);
            kits.values().forEach(o -> o.kids.remove(g));
        }
        kits.values().removeIf(o -> o.collection && o.kids.isEmpty());
        state = st;
        return new Res(200, d);
    }

    /** Reads a .skar: SolutionKit.xml + InstallBundle.xml, or (top level only) child .skar entries. */
    static Skar read(byte[] data, String mod, String fileName, boolean top) throws IOException {
        Map<String, byte[]> z = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(data))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; )
                if (!e.isDirectory()) z.put(e.getName().substring(e.getName().lastIndexOf('/') + 1), in.readAllBytes());
        } catch (IOException e) {
            throw bad("Bad solution kit archive: " + e.getMessage());
        }
        Skar s = new Skar();
        if (z.containsKey("SolutionKit.xml")) {
            Element e = parse(new ByteArrayInputStream(z.get("SolutionKit.xml"))).getDocumentElement();
            s.id = text(child(e, "Id"));
            s.name = text(child(e, "Name"));
        }
        if (top) for (Map.Entry<String, byte[]> e : z.entrySet()) if (e.getKey().endsWith(".skar")) s.kids.add(read(e.getValue(), mod, e.getKey(), false));
        s.bundle = z.get("InstallBundle.xml");
        if (s.kids.isEmpty() && (s.name == null || s.bundle == null))
            throw bad("Bad solution kit archive " + (fileName == null ? "" : fileName) + ": it needs SolutionKit.xml with a Name and InstallBundle.xml, or child .skar files");
        if (s.name == null) s.name = fileName == null || fileName.isBlank() ? "collection" : fileName.replaceAll("\\.skar$", "");
        if (s.id == null) s.id = s.name;
        if (mod != null && !mod.isBlank()) s.name += "-" + mod;
        return s;
    }

    static List<Part> multipart(HttpExchange x) throws IOException {
        String ct = x.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct == null ? "" : ct);
        if (ct == null || !ct.toLowerCase().startsWith("multipart/form-data") || !b.find()) throw bad("Expected multipart/form-data");
        byte[] body = x.getRequestBody().readAllBytes(), all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        byte[] delim = ("\r\n--" + b.group(1)).getBytes(ISO_8859_1), blank = "\r\n\r\n".getBytes(ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        for (int i = indexOf(all, delim, 0); i >= 0; ) {
            int s = i + delim.length, h = indexOf(all, blank, s), next = h < 0 ? -1 : indexOf(all, delim, h + 4);
            if (s + 1 < all.length && all[s] == '-' && all[s + 1] == '-' || next < 0) break;
            String head = new String(all, s, h - s, ISO_8859_1);
            Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head), f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            parts.add(new Part(n.find() ? n.group(1) : "", f.find() ? f.group(1) : null, Arrays.copyOfRange(all, h + 4, next)));
            i = next;
        }
        return parts;
    }

    static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    static List<String> fields(List<Part> form, String name) {
        return form.stream().filter(f -> f.name().equals(name)).map(f -> new String(f.data(), UTF_8)).collect(Collectors.toList());
    }

    static String field(List<Part> form, String name) {
        List<String> v = fields(form, name);
        return v.isEmpty() ? null : v.get(0);
    }

    // ---------------------------------------------------------------- helpers

    /** Replaces every occurrence of a key of ids by its value in one pass (longest key first). */
    static String mapIds(String s, Map<String, String> ids) {
        List<String> keys = ids.keySet().stream().filter(k -> !k.isEmpty() && !k.equals(ids.get(k)))
                .sorted(Comparator.comparing(String::length).reversed()).collect(Collectors.toList());
        if (s == null || keys.isEmpty()) return s;
        Pattern p = Pattern.compile(keys.stream().map(Pattern::quote).collect(Collectors.joining("|")));
        return p.matcher(s).replaceAll(r -> Matcher.quoteReplacement(ids.get(r.group())));
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String newId() {
        return String.format("%032x", new BigInteger(128, RANDOM));
    }

    static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new LinkedHashMap<>();
        if (raw != null)
            for (String kv : raw.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                q.computeIfAbsent(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), k -> new ArrayList<>())
                        .add(i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        return q;
    }

    static void allow(Map<String, List<String>> q, String... fields) {
        for (String k : q.keySet()) if (!Arrays.asList(fields).contains(k)) throw bad("Unknown query field: " + k);
    }

    static String one(Map<String, List<String>> q, String k) {
        List<String> v = q.get(k);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    static Fail bad(String detail) {
        return new Fail(400, "BadRequest", detail);
    }

    static Fail notFound(String detail) {
        return new Fail(404, "ResourceNotFound", detail);
    }

    static Document error(String type, String detail) {
        Document d = newDoc();
        Element e = add(d, d, "Error", null);
        add(d, e, "Type", type);
        add(d, e, "Detail", detail);
        return d;
    }

    static Element body(HttpExchange x, String expected) throws IOException {
        Element e = parse(x.getRequestBody()).getDocumentElement();
        if (!e.getNodeName().equals(expected)) throw bad("Expected a " + expected + " element, not " + e.getNodeName());
        return e;
    }

    static Document newDoc() {
        try {
            Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            d.setXmlStandalone(true);
            return d;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Document parse(InputStream in) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return f.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw bad("Not well-formed XML: " + e.getMessage());
        }
    }

    static byte[] xml(Document d) {
        try {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(d), new StreamResult(o));
            return o.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Element add(Document d, Node parent, String name, String text) {
        Element e = d.createElement(name);
        if (text != null) e.setTextContent(text);
        parent.appendChild(e);
        return e;
    }

    static Element child(Element e, String name) {
        List<Element> k = kids(e, name);
        return k.isEmpty() ? null : k.get(0);
    }

    /** The child elements of e named name (all when name is null); empty when e is null. */
    static List<Element> kids(Element e, String name) {
        List<Element> l = new ArrayList<>();
        for (Node c = e == null ? null : e.getFirstChild(); c != null; c = c.getNextSibling())
            if (c instanceof Element && (name == null || c.getNodeName().equals(name))) l.add((Element) c);
        return l;
    }

    static String text(Element e) {
        return e == null ? null : e.getTextContent();
    }

    /** The attribute's value, null when absent or empty. */
    static String attr(Element e, String name) {
        String v = e.getAttribute(name);
        return v.isEmpty() ? null : v;
    }
}
