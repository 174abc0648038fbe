// Stand-in for the app's server (the API host and the dev server's dist folder): a loopback HTTP server that answers every path from the file of the same name under its data folder.
package com.app.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * GET /dist/app.json serves dataDir/dist/app.json; a path without an extension, such as
 * /api/adverts, serves dataDir/api/adverts.json; a .zip path that names a folder, such as
 * /dist.zip, serves that folder zipped; a missing file gives 404. POST requests are answered the
 * same way and recorded (path, query and body) for requests().
 */
public class StubServer {

    private final HttpServer server;
    private final File dataDir;
    private final List<String> requests = new ArrayList<String>();

    private StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    /** Starts serving dataDir; port 0 picks a free port. */
    public static StubServer start(int port, File dataDir) throws IOException {
        StubServer stub = new StubServer(port, dataDir);
        stub.server.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The POST requests so far, each as "path?query" followed by " " and the body when there is one. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
        if ("POST".equals(exchange.getRequestMethod())) {
            synchronized (requests) {
                requests.add(path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body));
            }
        }
        String name = path.substring(1);
        File file = new File(dataDir, name.contains(".") ? name : name + ".json");
        File folder = new File(dataDir, name.replaceFirst("\\.zip$", ""));
        byte[] bytes;
        if (name.endsWith(".zip") && folder.isDirectory()) {
            bytes = zip(folder);
        } else if (file.isFile()) {
            bytes = Files.readAllBytes(file.toPath());
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The folder's files as a zip, each entry named by its path from the data folder (dist/app.json). */
    private byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(folder.toPath())) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                out.putNextEntry(new ZipEntry(dataDir.toPath().relativize(file).toString().replace(File.separatorChar, '/')));
                Files.copy(file, out);
            }
        }
        return bytes.toByteArray();
    }

    /** Arguments: [port (default 8081)] [data folder (default stubs/server)]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server");
        StubServer stub = start(port, dataDir);
        System.out.println("Serving " + dataDir.getAbsolutePath() + " on http://127.0.0.1:" + stub.getPort());
    }
}
