/*
 * Stand-in for the app's remote services (its backend API, the related-offers API, the GS1 GEPIR
 * SOAP router and GEPIR web page, and an image host): a small working replacement written for this
 * project. It runs on 127.0.0.1 with the JDK's com.sun.net.httpserver and computes every answer
 * from the TSV files in stubs/data (products, offers, parties, addresses) plus what the app posts
 * back to /xml and /gepir, which is kept in memory.
 */
package com.fendatia.countrychecker.stub;

import com.fendatia.countrychecker.utils.MCrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers HTTP requests on a random loopback port from four tab-separated tables read once at
 * construction, each lookup being a linear scan of rows keyed by the header names. One handler
 * routes by path and turns any exception into a plain-text 500, always closing the exchange. JSON
 * code lookups merge a product row, its matching offer rows and any party learned from earlier
 * /xml or /gepir posts. A SOAP route and an HTML form find the party whose prefix is the longest
 * match for a GTIN, and the form accepts a POST only with a __VIEWSTATE token issued by an earlier
 * GET. The learned parties, issued tokens and solid-colour PNGs cached by name sit in concurrent
 * maps shared by the daemon handler threads. start() builds the server once and on every call
 * re-sets the countrychecker and http.proxy system properties to its address.
 */
public final class StubServer {

    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String GEPIR_NS = "http://www.gepir.org/";
    private static final String GEPIR_ACTION = "http://www.gepir.org/GetPartyByGTIN";

    /** Field names marked the same way in the SOAP answer (elements) and the party page (span ids). */
    private static final String[] PARTY_FIELDS = {
            "partyName", "streetAddress", "postalCode", "city", "country", "contactName", "telephone", "email"};

    private static final Pattern IMG_PATH = Pattern.compile("/img/([A-Za-z0-9_-]+)\\.png");

    private static StubServer instance;

    private final HttpServer server;
    private final String base;
    private final List<Map<String, String>> products;
    private final List<Map<String, String>> offers;
    private final List<Map<String, String>> parties;
    private final List<Map<String, String>> addresses;
    /** code -> {company, contact} learned from /xml and /gepir posts. */
    private final Map<String, String[]> learned = new ConcurrentHashMap<>();
    /** __VIEWSTATE tokens this server handed out. */
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private StubServer(Path dataDir) throws IOException {
        products = readTsv(dataDir.resolve("products.tsv"));
        offers = readTsv(dataDir.resolve("offers.tsv"));
        parties = readTsv(dataDir.resolve("parties.tsv"));
        addresses = readTsv(dataDir.resolve("addresses.tsv"));
        InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Starts the server once per class loader (later calls return the same one) and points the
     * app's hosts and the JVM's HTTP proxy at it.
     */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer(Paths.get(System.getProperty("user.dir"), "stubs", "data"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        String port = String.valueOf(instance.server.getAddress().getPort());
        System.setProperty("countrychecker.backend", instance.base);
        System.setProperty("countrychecker.api", instance.base);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        return instance;
    }

    /** http://127.0.0.1:PORT, no trailing slash. */
    public String baseUrl() {
        return base;
    }

    // ---------------------------------------------------------------------------------------------
    // Dispatch

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            String text = new String(body, StandardCharsets.UTF_8);
            if (path == null) {
                path = "";
            }
            switch (path) {
                case "/app/cc/api/v1/codeInfo":
                    codeInfo(exchange, text);
                    break;
                case "/app/cc/api/v1/xml":
                    learn(exchange, text, "xml");
                    break;
                case "/app/cc/api/v1/gepir":
                    learn(exchange, text, "page");
                    break;
                case "/app/discount/ping2.php":
                    ping(exchange);
                    break;
                case "/app/discount/api/v2/related":
                    related(exchange, text);
                    break;
                case "/v31/router.asmx":
                    if (!"POST".equals(method)) {
                        send(exchange, 405, "text/plain; charset=utf-8", "POST only");
                    } else {
                        router(exchange, text);
                    }
                    break;
                case "/v32/xx/gtin.aspx":
                    if ("POST".equals(method)) {
                        gtinLookup(exchange, text);
                    } else {
                        gtinForm(exchange);
                    }
                    break;
                default:
                    Matcher img = IMG_PATH.matcher(path);
                    if (img.matches()) {
                        png(exchange, img.group(1));
                    } else {
                        send(exchange, 404, "text/plain; charset=utf-8", "not found: " + path);
                    }
            }
        } catch (Exception e) {
            try {
                send(exchange, 500, "text/plain; charset=utf-8", "stub server error: " + e);
            } catch (IOException | RuntimeException alreadyAnswered) {
                // The status line was already sent; closing the exchange is all that is left.
            }
        } finally {
            exchange.close();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Backend API

    private void codeInfo(HttpExchange exchange, String body) throws Exception {
        JSONObject request = parseJson(body);
        if (request == null) {
            sendJson(exchange, 400, new JSONObject().put("result", "error").toString());
            return;
        }
        String code = request.optString("code", "");
        if (request.has("secret")) {
            String expected = MCrypt.bytesToHex(new MCrypt().encrypt(
                    request.optString("package", "") + request.opt("version") + code));
            if (!expected.equals(request.optString("secret"))) {
                sendJson(exchange, 200, new JSONObject().put("result", "error").toString());
                return;
            }
        }

        JSONArray merchants = new JSONArray();
        for (Map<String, String> offer : offers) {
            if (offer.get("code").equals(code)) {
                merchants.put(new JSONObject()
                        .put("merchant", offer.get("merchant"))
                        .put("logo", absolute(offer.get("logo")))
                        .put("title", offer.get("title"))
                        .put("price", formatPrice(offer.get("price"), offer.get("currency")))
                        .put("sales", toInt(offer.get("sales"), 0))
                        .put("url", offer.get("url")));
            }
        }

        Map<String, String> product = findProduct(code);
        String company = product == null ? "" : product.get("company");
        String contact = product == null ? "" : product.get("contact");
        if (company.isEmpty() && learned.containsKey(code)) {
            company = learned.get(code)[0];
            contact = learned.get(code)[1];
        }
        JSONObject info = new JSONObject()
                .put("title", product == null ? "" : product.get("title"))
                .put("html", product == null ? "" : absoluteInHtml(product.get("html")))
                .put("link", product == null ? "" : product.get("link"))
                .put("image", product == null ? "" : absolute(product.get("image")))
                .put("company", company)
                .put("contact", contact)
                .put("isGepirEnabled", product == null ? 1 : toInt(product.get("isGepirEnabled"), 1))
                .put("showAdvertise", product == null ? 5 : toInt(product.get("showAdvertise"), 5));
        sendJson(exchange, 200, new JSONObject().put("merchants", merchants).put("info", info).toString());
    }

    /** /xml and /gepir: read the party out of the posted text and remember it for the code. */
    private void learn(HttpExchange exchange, String body, String textField) throws Exception {
        JSONObject request = parseJson(body);
        String[] party = request == null ? null : extractParty(request.optString(textField, ""));
        String code = request == null ? "" : request.optString("code", "");
        if (party == null || code.isEmpty()) {
            sendJson(exchange, 200, new JSONObject().put("result", "error").toString());
            return;
        }
        learned.put(code, party);
        sendJson(exchange, 200, new JSONObject().put("result", "ok").toString());
    }

    /**
     * The one routine for both a SOAP answer (&lt;partyName&gt;..&lt;/partyName&gt;) and a party
     * page (&lt;span id="partyName"&gt;..&lt;/span&gt;). Returns {company, contact} or null.
     */
    static String[] extractParty(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String field : PARTY_FIELDS) {
            Pattern asElement = Pattern.compile("<(?:[A-Za-z_][\\w.-]*:)?" + field + "(?:\\s[^>]*)?>([^<]*)<");
            Pattern asId = Pattern.compile("<[A-Za-z][\\w]*\\s[^>]*\\bid=\"" + field + "\"[^>]*>([^<]*)<");
            Matcher m = asElement.matcher(text);
            if (!m.find()) {
                m = asId.matcher(text);
                if (!m.find()) {
                    fields.put(field, "");
                    continue;
                }
            }
            fields.put(field, unescape(m.group(1)).trim());
        }
        if (fields.get("partyName").isEmpty()) {
            return null;
        }
        String place = (fields.get("postalCode") + " " + fields.get("city")).trim();
        String company = joinLines(fields.get("partyName"), fields.get("streetAddress"), place, fields.get("country"));
        String contact = joinLines(fields.get("contactName"), fields.get("telephone"), fields.get("email"));
        return new String[] {company, contact};
    }

    private void ping(HttpExchange exchange) throws IOException {
        String address = exchange.getRemoteAddress().getAddress().getHostAddress();
        String best = "";
        String country = "";
        for (Map<String, String> row : addresses) {
            String prefix = row.get("prefix");
            if (!prefix.isEmpty() && address.startsWith(prefix) && prefix.length() > best.length()) {
                best = prefix;
                country = row.get("country");
            }
        }
        send(exchange, 200, "text/plain; charset=utf-8", country);
    }

    // ---------------------------------------------------------------------------------------------
    // Related-offers API

    private void related(HttpExchange exchange, String body) throws Exception {
        JSONObject request = parseJson(body);
        if (request == null) {
            sendJson(exchange, 400, new JSONObject().put("result", "error").toString());
            return;
        }
        int count = request.optInt("count", 20);
        Set<String> queryWords = words(request.optString("query", ""));
        JSONArray items = new JSONArray();
        for (Map<String, String> offer : offers) {
            if (items.length() >= count) {
                break;
            }
            Set<String> common = words(offer.get("title"));
            common.retainAll(queryWords);
            if (common.isEmpty()) {
                continue;
            }
            Map<String, String> product = findProduct(offer.get("code"));
            String currency = offer.get("currency");
            String oldPrice = offer.get("old_price");
            boolean hasOld = !oldPrice.isEmpty() && !oldPrice.equals("0");
            items.put(new JSONObject()
                    .put("title", offer.get("title"))
                    .put("formatedPrice", formatPrice(offer.get("price"), currency))
                    .put("picture", product == null ? "" : absolute(product.get("image")))
                    .put("link", offer.get("url"))
                    .put("old_price", hasOld ? oldPrice : "0")
                    .put("formatedOldPrice", hasOld ? formatPrice(oldPrice, currency) : "")
                    .put("shopInfo", new JSONObject()
                            .put("name", offer.get("merchant"))
                            .put("logo", absolute(offer.get("logo")))
                            .put("currency", currency)));
        }
        sendJson(exchange, 200, items.toString());
    }

    /** Lower-case words of letters/digits, at least 3 characters long. */
    private static Set<String> words(String text) {
        Set<String> result = new HashSet<>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{Nd}]+")) {
            if (word.length() >= 3) {
                result.add(word);
            }
        }
        return result;
    }

    // ---------------------------------------------------------------------------------------------
    // GEPIR: SOAP router and web page

    private void router(HttpExchange exchange, String body) throws IOException {
        String action = exchange.getRequestHeaders().getFirst("SOAPAction");
        action = action == null ? "" : action.trim();
        if (action.length() >= 2 && action.startsWith("\"") && action.endsWith("\"")) {
            action = action.substring(1, action.length() - 1);
        }
        if (!GEPIR_ACTION.equals(action)) {
            soapFault(exchange, "soap:Client", "Unknown SOAPAction: " + action);
            return;
        }
        String gtin;
        try {
            gtin = requestedGtin(body);
        } catch (Exception e) {
            soapFault(exchange, "soap:Client", "Request is not a readable SOAP envelope");
            return;
        }
        if (gtin == null || gtin.isEmpty()) {
            soapFault(exchange, "soap:Client", "No requestedGtin in the request");
            return;
        }
        Map<String, String> party = findParty(gtin);
        if (party == null) {
            soapFault(exchange, "soap:Server", "No party found for GTIN " + gtin);
            return;
        }
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:soap=\"").append(SOAP_ENV).append("\">");
        xml.append("<soap:Body><GetPartyByGTINResponse xmlns=\"").append(GEPIR_NS).append("\">");
        xml.append("<GetPartyByGTINResult><requestedGtin>").append(escape(gtin)).append("</requestedGtin>");
        xml.append("<party><gln>").append(escape(party.get("gln"))).append("</gln>");
        String[] values = partyValues(party);
        for (int i = 0; i < PARTY_FIELDS.length; i++) {
            xml.append('<').append(PARTY_FIELDS[i]).append('>').append(escape(values[i]))
                    .append("</").append(PARTY_FIELDS[i]).append('>');
        }
        xml.append("</party></GetPartyByGTINResult></GetPartyByGTINResponse></soap:Body></soap:Envelope>");
        send(exchange, 200, "text/xml; charset=utf-8", xml.toString());
    }

    /**
     * The text of the request's requestedGtin element (any prefix), or null. A regular expression
     * rather than a DOM parser, so the answer does not depend on which XML parser the class path
     * (e.g. Robolectric's android-all) provides.
     */
    private static String requestedGtin(String body) {
        Matcher envelope = Pattern.compile("<(?:[A-Za-z_][\\w.-]*:)?Envelope\\b").matcher(body);
        if (!envelope.find() || !body.contains(SOAP_ENV)) {
            throw new IllegalArgumentException("not a SOAP 1.1 envelope");
        }
        Matcher gtin = Pattern.compile("<(?:[A-Za-z_][\\w.-]*:)?requestedGtin(?:\\s[^>]*)?>([^<]*)<").matcher(body);
        return gtin.find() ? unescape(gtin.group(1)).trim() : null;
    }

    private void soapFault(HttpExchange exchange, String code, String message) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\"><soap:Body><soap:Fault>"
                + "<faultcode>" + code + "</faultcode><faultstring>" + escape(message) + "</faultstring>"
                + "</soap:Fault></soap:Body></soap:Envelope>";
        send(exchange, 500, "text/xml; charset=utf-8", xml);
    }

    private void gtinForm(HttpExchange exchange) throws IOException {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b & 0xff));
        }
        tokens.add(token.toString());
        send(exchange, 200, "text/html; charset=utf-8", page("GEPIR - search by GTIN", token.toString(),
                "<p>Enter a GTIN to find the company that owns it.</p>"));
    }

    private void gtinLookup(HttpExchange exchange, String body) throws IOException {
        Map<String, String> form = parseForm(body);
        String token = form.getOrDefault("__VIEWSTATE", "");
        if (!tokens.contains(token)) {
            send(exchange, 403, "text/html; charset=utf-8",
                    "<html><body><p>Forbidden: the page state is missing or was not issued by this server.</p></body></html>");
            return;
        }
        String gtin = form.getOrDefault("gtin", "").trim();
        Map<String, String> party = gtin.isEmpty() ? null : findParty(gtin);
        String content;
        if (party == null) {
            content = "<p id=\"noResult\">No party found for GTIN " + escape(gtin) + ".</p>";
        } else {
            String[] labels = {"Company", "Address", "Postal code", "City", "Country", "Contact", "Telephone", "E-mail"};
            String[] values = partyValues(party);
            StringBuilder table = new StringBuilder();
            table.append("<h2>Party for GTIN ").append(escape(gtin)).append("</h2>\n<table>\n");
            table.append("<tr><th>GLN</th><td><span id=\"gln\">").append(escape(party.get("gln"))).append("</span></td></tr>\n");
            for (int i = 0; i < PARTY_FIELDS.length; i++) {
                table.append("<tr><th>").append(labels[i]).append("</th><td><span id=\"").append(PARTY_FIELDS[i])
                        .append("\">").append(escape(values[i])).append("</span></td></tr>\n");
            }
            table.append("</table>");
            content = table.toString();
        }
        send(exchange, 200, "text/html; charset=utf-8", page("GEPIR - result", token, content));
    }

    private static String page(String title, String token, String content) {
        return "<!DOCTYPE html>\n<html>\n<head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body>\n"
                + "<form method=\"post\" action=\"/v32/xx/gtin.aspx?Lang=en-US\">\n"
                + "<input type=\"hidden\" name=\"__VIEWSTATE\" id=\"__VIEWSTATE\" value=\"" + token + "\" />\n"
                + "<label for=\"gtin\">GTIN</label> <input type=\"text\" name=\"gtin\" id=\"gtin\" />\n"
                + "<input type=\"submit\" value=\"Search\" />\n</form>\n"
                + content + "\n</body>\n</html>\n";
    }

    /** Values in PARTY_FIELDS order. */
    private static String[] partyValues(Map<String, String> party) {
        return new String[] {party.get("name"), party.get("street"), party.get("postal_code"), party.get("city"),
                party.get("country"), party.get("contact_name"), party.get("phone"), party.get("email")};
    }

    /** The party whose prefix is the longest prefix of the GTIN (14 digits: indicator dropped; 12: 0 added). */
    private Map<String, String> findParty(String gtin) {
        String key = gtin;
        if (key.length() == 14) {
            key = key.substring(1);
        } else if (key.length() == 12) {
            key = "0" + key;
        }
        Map<String, String> best = null;
        for (Map<String, String> party : parties) {
            String prefix = party.get("prefix");
            if (!prefix.isEmpty() && key.startsWith(prefix)
                    && (best == null || prefix.length() > best.get("prefix").length())) {
                best = party;
            }
        }
        return best;
    }

    // ---------------------------------------------------------------------------------------------
    // Images

    private void png(HttpExchange exchange, String name) throws IOException {
        byte[] bytes = pngs.get(name);
        if (bytes == null) {
            System.setProperty("java.awt.headless", "true");
            int hash = name.hashCode();
            Color color = new Color(64 + (hash & 0x7f), 64 + ((hash >> 8) & 0x7f), 64 + ((hash >> 16) & 0x7f));
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 64; x++) {
                    image.setRGB(x, y, color.getRGB());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            bytes = out.toByteArray();
            pngs.put(name, bytes);
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers

    private Map<String, String> findProduct(String code) {
        for (Map<String, String> product : products) {
            if (product.get("code").equals(code)) {
                return product;
            }
        }
        return null;
    }

    /** "/img/x.png" -> "http://127.0.0.1:PORT/img/x.png"; anything else unchanged. */
    private String absolute(String value) {
        return value != null && value.startsWith("/img/") ? base + value : value;
    }

    private String absoluteInHtml(String html) {
        return html.replace("\"/img/", "\"" + base + "/img/");
    }

    private static String formatPrice(String price, String currency) {
        return currency.isEmpty() ? price : price + " " + currency;
    }

    private static int toInt(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String joinLines(String... lines) {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            if (!line.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append('|');
                }
                sb.append(line);
            }
        }
        return sb.toString();
    }

    private static JSONObject parseJson(String body) {
        try {
            return new JSONObject(body);
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.trim().split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    static String unescape(String text) {
        Matcher m = Pattern.compile("&(#x[0-9A-Fa-f]+|#[0-9]+|amp|lt|gt|quot|apos);").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String entity = m.group(1);
            String replacement;
            switch (entity) {
                case "amp": replacement = "&"; break;
                case "lt": replacement = "<"; break;
                case "gt": replacement = ">"; break;
                case "quot": replacement = "\""; break;
                case "apos": replacement = "'"; break;
                default:
                    int codePoint = entity.startsWith("#x")
                            ? Integer.parseInt(entity.substring(2), 16) : Integer.parseInt(entity.substring(1));
                    replacement = new String(Character.toChars(codePoint));
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Rows of a tab-separated file keyed by the header line's column names; missing cells are "". */
    private static List<Map<String, String>> readTsv(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        List<Map<String, String>> rows = new ArrayList<>();
        if (lines.isEmpty()) {
            return rows;
        }
        String[] header = lines.get(0).split("\t", -1);
        for (String line : lines.subList(1, lines.size())) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++) {
                row.put(header[i].trim(), i < cells.length ? cells[i].trim() : "");
            }
            rows.add(row);
        }
        return rows;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json);
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        }
    }
}
