/*
 * Stand-in for Google's servers (sheets.googleapis.com and oauth2.googleapis.com), which cannot be
 * reached here; for the tests and the example only. GoogleSheetsToCSV calls the real client
 * libraries, which reach this server through a hosts file (see README.md).
 *
 * - POST /token answers with an access token: Google's sign-in is not rebuilt.
 * - GET /v4/spreadsheets/{spreadsheetId}/values/{range} answers the cells of the A1 range
 *   ("Sheet1!A1:C", "A1:C10", "Sheet1") from <sheets-dir>/{spreadsheetId}.csv, read on every call;
 *   an unknown id answers 404.
 *
 * Usage: java SheetsStandIn.java <sheets-dir> <key.json to write> <keystore.p12> (HTTPS on
 * 127.0.0.1:443). At start it writes a service-account key.json with a freshly made private key.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SheetsStandIn {

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Pattern A1 = Pattern.compile("([A-Za-z]*)(\\d*)(?::([A-Za-z]*)(\\d*))?");

    public static void main(String[] args) throws Exception {
        Path sheets = Paths.get(args[0]);
        writeKey(Paths.get(args[1]));

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(args[2]))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/token", exchange -> send(exchange, 200,
                "{\"access_token\": \"stand-in-token\", \"token_type\": \"Bearer\", \"expires_in\": 3600}"));
        server.createContext("/v4/spreadsheets/", exchange -> values(exchange, sheets));
        server.start();
        System.out.println("Sheets stand-in on https://127.0.0.1:443, sheets from " + sheets.toAbsolutePath());
    }

    private static void writeKey(Path file) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        String key = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
        Files.writeString(file, "{\"type\": \"service_account\", \"project_id\": \"stand-in\", \"private_key_id\": \"stand-in\","
                + " \"private_key\": \"-----BEGIN PRIVATE KEY-----\\n" + key + "\\n-----END PRIVATE KEY-----\\n\","
                + " \"client_email\": \"stand-in@stand-in.iam.gserviceaccount.com\", \"client_id\": \"1\","
                + " \"token_uri\": \"https://oauth2.googleapis.com/token\"}");
    }

    private static void values(HttpExchange exchange, Path sheets) throws IOException {
        // "", "v4", "spreadsheets", id, "values", range
        String[] parts = exchange.getRequestURI().getRawPath().split("/");
        String id = parts.length == 6 && parts[4].equals("values") ? URLDecoder.decode(parts[3], StandardCharsets.UTF_8) : "";
        Path file = sheets.resolve(id + ".csv");
        if (id.isEmpty() || id.contains("/") || id.contains("..") || !Files.isRegularFile(file)) {
            send(exchange, 404, "{\"error\": {\"code\": 404, \"message\": \"Requested entity was not found.\", \"status\": \"NOT_FOUND\"}}");
            return;
        }
        String range = URLDecoder.decode(parts[5], StandardCharsets.UTF_8);
        List<List<String>> rows = parse(Files.readString(file));

        // a range without "!" or ":" names the whole sheet
        String cells = range.contains("!") ? range.substring(range.indexOf('!') + 1) : range.contains(":") ? range : "";
        Matcher a1 = A1.matcher(cells);
        if (!a1.matches()) {
            send(exchange, 400, "{\"error\": {\"code\": 400, \"message\": \"Unable to parse range: " + escape(range) + "\", \"status\": \"INVALID_ARGUMENT\"}}");
            return;
        }
        boolean single = a1.group(3) == null;
        int firstColumn = column(a1.group(1), 0);
        int firstRow = a1.group(2).isEmpty() ? 0 : Integer.parseInt(a1.group(2)) - 1;
        int lastColumn = single ? (a1.group(1).isEmpty() ? Integer.MAX_VALUE : firstColumn) : column(a1.group(3), Integer.MAX_VALUE);
        int lastRow = single ? (a1.group(2).isEmpty() ? Integer.MAX_VALUE : firstRow) : a1.group(4).isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(a1.group(4)) - 1;

        // as the API does, trailing empty cells and rows are left out
        List<String> values = new ArrayList<>();
        int kept = 0;
        for (int r = firstRow; r < rows.size() && r <= lastRow; r++) {
            List<String> row = rows.get(r);
            int end = Math.min(row.size() - 1, lastColumn);
            while (end >= firstColumn && row.get(end).isEmpty()) {
                end--;
            }
            List<String> quoted = new ArrayList<>();
            for (int c = firstColumn; c <= end; c++) {
                quoted.add("\"" + escape(row.get(c)) + "\"");
            }
            values.add("[" + String.join(", ", quoted) + "]");
            if (!quoted.isEmpty()) {
                kept = values.size();
            }
        }
        String json = "{\"range\": \"" + escape(range) + "\", \"majorDimension\": \"ROWS\""
                + (kept == 0 ? "" : ", \"values\": [" + String.join(", ", values.subList(0, kept)) + "]") + "}";
        send(exchange, 200, json);
    }

    // "A" is 0, "Z" 25, "AA" 26
    private static int column(String letters, int none) {
        if (letters.isEmpty()) {
            return none;
        }
        int index = 0;
        for (char letter : letters.toUpperCase().toCharArray()) {
            index = index * 26 + (letter - 'A' + 1);
        }
        return index - 1;
    }

    private static List<List<String>> parse(String csv) {
        List<List<String>> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < csv.length(); i++) {
            char c = csv.charAt(i);
            if (quoted && c == '"' && i + 1 < csv.length() && csv.charAt(i + 1) == '"') {
                cell.append('"');
                i++;
            } else if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && (c == ',' || c == '\n')) {
                row.add(cell.toString());
                cell.setLength(0);
                if (c == '\n') {
                    rows.add(row);
                    row = new ArrayList<>();
                }
            } else if (quoted || c != '\r') {
                cell.append(c);
            }
        }
        if (cell.length() > 0 || !row.isEmpty()) {
            row.add(cell.toString());
            rows.add(row);
        }
        return rows;
    }

    private static String escape(String text) {
        StringBuilder escaped = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                escaped.append('\\').append(c);
            } else if (c < 0x20) {
                escaped.append(String.format("\\u%04x", (int) c));
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
