/*
 * Replacement of the app's backend for this machine: a small HTTP server that does the backend's
 * work for real from its own data folder. It is not the maker's server; it speaks the protocol of
 * the app's InterfaceHandler: a POST to /<request class name> carries a line of the request's
 * JSON, then the uploaded file, if any; the answer is a line of JSON with StatusCode (0 is
 * success), then the downloaded file, if any.
 *
 * The data folder:
 *   accounts.json                      [{Mail, Password, IdentifierUser, IdentifierProject}, ...]
 *   projects/<project>/project.json    {"Timestamp": n}
 *   projects/<project>/content/        the project's content (data.xml at its root), sent zipped
 *   projects/<project>/resources/      resources sent one by one
 *   received/leads/<lead>.json         leads received, with all their values
 *   received/photos/<file name>        photos received
 *
 * Start: java -cp <classes and gson> stubserver.StubServer [data folder] [port]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {
    public static final int StatusOk = 0;
    public static final int StatusLoginRefused = 1;
    public static final int StatusNotFound = 2;
    public static final int StatusUnknownUserOrProject = 3;
    public static final int StatusUnknownRequest = 4;

    private final File _data;
    private final Gson _gson = new Gson();
    private HttpServer _http;

    public StubServer(File data) {
        _data = data;
    }

    public static void main(String[] args) throws IOException {
        File data = new File(args.length > 0 ? args[0] : "stubs/server/data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8421;
        new StubServer(data).start(port);
        System.out.println("Server replacement on http://localhost:" + port + "/ with data in " + data);
    }

    /**
     * Listens on this machine only.
     */
    public void start(int port) throws IOException {
        _http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _http.createContext("/", this::handle);
        _http.start();
    }

    public void stop() {
        _http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        InputStream input = exchange.getRequestBody();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = input.read(); b != -1 && b != '\n'; b = input.read())
            line.write(b);
        JsonObject request = _gson.fromJson(line.toString("UTF-8"), JsonObject.class);
        byte[] upload = input.readAllBytes();

        JsonObject answer = new JsonObject();
        byte[] download = null;
        String name = exchange.getRequestURI().getPath().substring(1);
        File project = new File(_data, "projects/" + string(request, "IdentifierProject"));

        if (name.equals("RequestLogin")) {
            JsonObject account = account(string(request, "Mail"), string(request, "Password"));
            if (account == null) {
                answer.addProperty("StatusCode", StatusLoginRefused);
            } else {
                answer.addProperty("StatusCode", StatusOk);
                answer.add("IdentifierUser", account.get("IdentifierUser"));
                answer.add("IdentifierProject", account.get("IdentifierProject"));
            }
        } else if (!known(string(request, "IdentifierUser"), string(request, "IdentifierProject"))) {
            answer.addProperty("StatusCode", StatusUnknownUserOrProject);
        } else if (name.equals("RequestProjectPackage")) {
            answer.addProperty("StatusCode", StatusOk);
            if (request.has("IsFileRequest") && request.get("IsFileRequest").getAsBoolean())
                download = zip(new File(project, "content"));
            else
                answer.add("Timestamp", read(new File(project, "project.json")).getAsJsonObject().get("Timestamp"));
        } else if (name.equals("RequestResource")) {
            File resource = new File(project, "resources/" + new File(string(request, "HashWithExtension")).getName());
            answer.addProperty("StatusCode", resource.isFile() ? StatusOk : StatusNotFound);
            download = resource.isFile() ? Files.readAllBytes(resource.toPath()) : null;
        } else if (name.equals("RequestLead")) {
            write(new File(_data, "received/leads/" + new File(string(request, "Identifier")).getName() + ".json"),
                    _gson.toJson(request).getBytes(StandardCharsets.UTF_8));
            answer.addProperty("StatusCode", StatusOk);
        } else if (name.equals("RequestResourceUpload")) {
            String query = exchange.getRequestURI().getRawQuery();
            String fileName = URLDecoder.decode(query.substring(query.indexOf('=') + 1), "UTF-8");
            write(new File(_data, "received/photos/" + new File(fileName).getName()), upload);
            answer.addProperty("StatusCode", StatusOk);
        } else {
            answer.addProperty("StatusCode", StatusUnknownRequest);
        }

        exchange.sendResponseHeaders(200, 0);
        OutputStream output = exchange.getResponseBody();
        output.write((_gson.toJson(answer) + "\n").getBytes(StandardCharsets.UTF_8));
        if (download != null)
            output.write(download);
        output.close();
    }

    private JsonObject account(String mail, String password) throws IOException {
        for (JsonElement element : (JsonArray) read(new File(_data, "accounts.json"))) {
            JsonObject account = element.getAsJsonObject();
            if (string(account, "Mail").equalsIgnoreCase(String.valueOf(mail)) && string(account, "Password").equals(password))
                return account;
        }
        return null;
    }

    /**
     * True when an account has this user in this project.
     */
    private boolean known(String user, String project) throws IOException {
        for (JsonElement element : (JsonArray) read(new File(_data, "accounts.json"))) {
            JsonObject account = element.getAsJsonObject();
            if (string(account, "IdentifierUser").equals(user) && string(account, "IdentifierProject").equals(project))
                return true;
        }
        return false;
    }

    private JsonElement read(File file) throws IOException {
        return _gson.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), JsonElement.class);
    }

    private static void write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    private static String string(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip(folder, "", zip);
        zip.close();
        return bytes.toByteArray();
    }

    private static void zip(File folder, String prefix, ZipOutputStream zip) throws IOException {
        for (File file : folder.listFiles()) {
            if (file.isDirectory()) {
                zip.putNextEntry(new ZipEntry(prefix + file.getName() + "/"));
                zip.closeEntry();
                zip(file, prefix + file.getName() + "/", zip);
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }
}
