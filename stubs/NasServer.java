/*
 * Stand-in for the NAS web server (the device itself can't be had here): answers the file
 * manager's CGI calls by doing the file work on a local folder. Each folder in it is a share; a
 * share whose folder has no owner write bit is read-only. Run with the JDK's source launcher:
 *
 *     java stubs/NasServer.java <share folder> <user>:<password> [port]
 *
 * It listens on 127.0.0.1, port 80 unless another is given.
 */
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public class NasServer {
    static final String PREFIX = "/home/httpd/cgi-bin/filemanager/share";
    static File root;
    static String authorization;

    public static void main(String[] args) throws IOException {
        root = new File(args[0]).getAbsoluteFile();
        authorization = "Basic " + Base64.getEncoder().encodeToString(args[1].getBytes(StandardCharsets.UTF_8));
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 80;
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    /* reads the whole request, always answers, then closes */
    static void serve(Socket socket) {
        try (socket) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String requestLine = readLine(in);
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            OutputStream out = socket.getOutputStream();
            if (!authorization.equals(headers.get("authorization"))) {
                reply(out, "401 Unauthorized", "");
                return;
            }
            String target = requestLine.split(" ")[1];
            int q = target.indexOf('?');
            Map<String, String> query = form(q < 0 ? "" : target.substring(q + 1));
            String script = q < 0 ? target : target.substring(0, q);
            if (script.endsWith("/filemanager.cgi")) {
                reply(out, "200 OK", query.containsKey("ComboBox") ? shares() : listing(nas(query.get("folder"))));
            } else if (script.endsWith("/function.cgi")) {
                reply(out, "200 OK", function(query, form(new String(body, StandardCharsets.ISO_8859_1))) + "\n");
            } else if (script.endsWith("/lean_filemanager.cgi")) {
                lean(out, query, body, headers.getOrDefault("content-type", ""));
            } else {
                reply(out, "404 Not Found", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n' && c != -1; c = in.read()) {
            if (c != '\r') line.write(c);
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    /* name=value pairs split on '&'; %XX is decoded, '+' stays */
    static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
        }
        return values;
    }

    static String decode(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '%' && i + 2 < text.length()
                    && Character.digit(text.charAt(i + 1), 16) >= 0 && Character.digit(text.charAt(i + 2), 16) >= 0) {
                bytes.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                bytes.write(c);
            }
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /* a NAS path under PREFIX as a file in the share folder */
    static File nas(String path) {
        return new File(root, path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path);
    }

    static void reply(OutputStream out, String status, String body) throws IOException {
        out.write(("HTTP/1.0 " + status + "\nContent-Type: text/plain\n\n" + body).getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /* four lines a share: folder path, name, comment, access (2 writable, else 0); "/" first */
    static String shares() throws IOException {
        StringBuilder lines = new StringBuilder(PREFIX + "\n/\n-\n0\n");
        for (File share : sorted(root)) {
            if (!share.isDirectory()) continue;
            boolean writable = Files.getPosixFilePermissions(share.toPath()).contains(PosixFilePermission.OWNER_WRITE);
            lines.append(PREFIX + "/" + share.getName() + "\n" + share.getName() + "\n-\n" + (writable ? "2" : "0") + "\n");
        }
        return lines.toString();
    }

    /* a name line and a type line (1 folder, 0 file) for each entry */
    static String listing(File folder) {
        StringBuilder lines = new StringBuilder();
        for (File entry : sorted(folder)) {
            lines.append(entry.getName() + "\n" + (entry.isDirectory() ? "1" : "0") + "\n");
        }
        return lines.toString();
    }

    static File[] sorted(File folder) {
        File[] entries = folder.listFiles();
        if (entries == null) return new File[0];
        Arrays.sort(entries);
        return entries;
    }

    static String function(Map<String, String> query, Map<String, String> body) throws IOException {
        if ("create".equals(query.get("func"))) {
            new File(nas(query.get("folder")), body.get("F_NAME")).mkdir();
            return "SUCCESS";
        }
        if ("rename".equals(query.get("func"))) {
            File folder = nas(query.get("folder"));
            File renamed = new File(folder, body.get("F_NAME"));
            if (renamed.exists()) return "NAME_EXISTS";
            return new File(folder, query.get("file")).renameTo(renamed) ? "SUCCESS" : "FAIL";
        }
        Path source = nas(query.get("source")).toPath();
        Path destination = nas(query.get("destination")).toPath();
        if (!Files.exists(source)) return "MISSING SOURCE FILE";
        if (Files.exists(destination)) return "DEST FILE EXISTS";
        try {
            if ("move".equals(query.get("action"))) {
                Files.move(source, destination);
            } else {
                try (Stream<Path> paths = Files.walk(source)) {
                    for (Path path : (Iterable<Path>) paths::iterator) {
                        Files.copy(path, destination.resolve(source.relativize(path)));
                    }
                }
            }
            return "SUCCESS";
        } catch (IOException e) {
            return "FAIL " + e;
        }
    }

    static void lean(OutputStream out, Map<String, String> query, byte[] body, String contentType) throws IOException {
        if (query.containsKey("getFile")) {
            getFile(out, nas(query.get("getFile")), Long.parseLong(query.get("skipping")));
        } else if (query.containsKey("checkExistence")) {
            reply(out, "200 OK", nas(query.get("checkExistence")).exists() ? "EXISTS\n" : "DOES NOT EXIST\n");
        } else if (query.containsKey("findFileSize")) {
            File file = nas(query.get("findFileSize"));
            reply(out, "200 OK", (file.isFile() ? file.length() : -1) + "\n");
        } else if (query.containsKey("deleteFileParts")) {
            delete(new File(nas(query.get("folder")), query.get("filename")));
            reply(out, "200 OK", "SUCCESS\n");
        } else if (query.containsKey("skipping")) {
            File file = new File(nas(query.get("folder")), query.get("filename"));
            reply(out, "200 OK", writePart(file, Long.parseLong(query.get("skipping")), body, contentType) ? "SUCCESS\n" : "WRITE ERROR\n");
        } else {
            reply(out, "404 Not Found", "");
        }
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    /* the multipart body's one part goes into the file from offset, a longer file cut there first */
    static boolean writePart(File file, long offset, byte[] body, String contentType) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n") + 4;
        int end = text.lastIndexOf("\r\n--" + boundary);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            if (raf.length() > offset) raf.setLength(offset);
            raf.seek(offset);
            raf.write(body, start, end - start);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /* CRLF headers in one write, then the bytes from offset to the end */
    static void getFile(OutputStream out, File file, long offset) throws IOException {
        String header = "HTTP/1.0 200 OK\r\n";
        RandomAccessFile raf;
        try {
            raf = new RandomAccessFile(file, "r");
        } catch (IOException e) {
            out.write((header + "OPEN_ERROR: " + e.getMessage() + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        try (raf) {
            if (offset >= raf.length()) {
                out.write((header + "NO_MORE_PARTS: \r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            out.write((header + "Content-length: " + (raf.length() - offset) + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            raf.seek(offset);
            byte[] buffer = new byte[64 * 1024];
            for (int n = raf.read(buffer); n > 0; n = raf.read(buffer)) {
                out.write(buffer, 0, n);
            }
        }
        out.flush();
    }
}
