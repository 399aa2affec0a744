/*
 * Stand-in for the handset's WAP gateway (10.0.0.172) and the billing portal behind it, which
 * cannot be had here. It listens on loopback only, at http.proxyPort; the game's JVM sends its
 * HTTP there by http.proxyHost/http.proxyPort. It answers the verification POST that
 * unnamed.AuthClient sends: a writeUTF body "uid=...&pwd=<code>&aid=...&iss=...", answered by
 * writeInt(status) and writeUTF(message). Status 0 (paid) is given only for a code that a test
 * marked paid with markPaid, and only once; nothing is paid at start.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.sun.net.httpserver.HttpServer;

public final class PayPortal {
    private static final Set<String> paidCodes = Collections.synchronizedSet(new HashSet<String>());

    private PayPortal() {
    }

    /** A test's own call: the portal has sold this code. */
    public static void markPaid(String code) {
        paidCodes.add(code);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/spi/auth/", exchange -> {
            String body = new DataInputStream(exchange.getRequestBody()).readUTF();
            String code = "";
            for (String field : body.split("&")) {
                if (field.startsWith("pwd=")) {
                    code = field.substring(4);
                }
            }
            // A code works once.
            boolean paid = paidCodes.remove(code);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(paid ? 0 : 1);
            out.writeUTF(paid ? "ok" : "unknown or used code");
            exchange.sendResponseHeaders(200, bytes.size());
            try (OutputStream response = exchange.getResponseBody()) {
                response.write(bytes.toByteArray());
            }
        });
        server.start();
        return server;
    }

    /** Starts the stand-in, then MicroEmulator's window with the given arguments. */
    public static void main(String[] args) throws Exception {
        start(Integer.getInteger("http.proxyPort"));
        org.microemu.app.Main.main(args);
    }
}
