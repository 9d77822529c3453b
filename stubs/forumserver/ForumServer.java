/*
 * Stand-in for the forum's server: a small working HTTP server (not the real forum) that answers
 * the requests of ForumDataManager from its data file, forum-data.json. It listens on 127.0.0.1 at
 * the port of the forum URL in the app's settings (src/main/assets/config.json).
 * Run from the project's root.
 */
package forumserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.manager.ConfigManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public final class ForumServer {
    /** The forum's data; changes made to it show in the next answers. */
    public final Data data;
    private final HttpServer server;

    private ForumServer(Data data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                synchronized (this.data) {
                    answer(exchange);
                }
            } catch (RuntimeException ex) {
                send(exchange, 500, error(String.valueOf(ex)));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** Starts the server with a fresh copy of its data file. */
    public static ForumServer start() throws IOException {
        Gson gson = new Gson();
        try (Reader config = new FileReader("src/main/assets/config.json");
             Reader file = new FileReader("stubs/forumserver/forum-data.json")) {
            String forumUrl = gson.fromJson(config, ConfigManager.Config.class).forumModules.get(0).forumUrl;
            Data data = gson.fromJson(file, Data.class);
            for (Session session : data.sessions) {
                session.lastSeen = System.currentTimeMillis() - session.idleMinutes * 60000L;
            }
            return new ForumServer(data, URI.create(forumUrl).getPort());
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Forum server stand-in listening; stop it with Ctrl+C");
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Session session = sessionOf(exchange);
        if (session != null) {
            session.lastSeen = System.currentTimeMillis();
        }
        Member member = session == null ? null : memberOf(session.memberId);
        Member pictured = path.matches("/avatar/\\d+\\.png") ? memberOf(Long.valueOf(path.replaceAll("\\D", ""))) : null;
        if (path.equals("/config")) {
            send(exchange, 200, ok(data.config));
        } else if (path.equals("/user")) {
            if (member == null) {
                send(exchange, 200, error("guest"));
            } else {
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("userId", member.id);
                user.put("userName", member.name);
                user.put("avatarUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/avatar/" + member.id + ".png");
                user.put("restricted", member.restricted);
                send(exchange, 200, ok(user));
            }
        } else if (path.equals("/session")) {
            Session guest = new Session();
            guest.cookie = UUID.randomUUID().toString();
            guest.lastSeen = System.currentTimeMillis();
            data.sessions.add(guest);
            Map<String, Object> cookie = new LinkedHashMap<>();
            cookie.put("cookieKey", data.cookieName);
            cookie.put("cookieValue", guest.cookie);
            send(exchange, 200, ok(cookie));
        } else if (path.equals("/statistics")) {
            if (!data.statistics.enabled) {
                send(exchange, 403, error(data.statistics.disabledMessage));
            } else {
                send(exchange, 200, ok(statistics()));
            }
        } else if (path.equals("/signout")) {
            if (session == null) {
                send(exchange, 200, error("no session"));
            } else {
                data.sessions.remove(session);
                send(exchange, 200, ok(null));
            }
        } else if (pictured != null) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(Color.decode(pictured.avatarColor));
            graphics.fillRect(0, 0, 64, 64);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
        } else {
            send(exchange, 404, error("not found: " + path));
        }
    }

    /** Every figure counted from the data; hidden ones are left out. */
    private Map<String, Long> statistics() {
        long posts = 0;
        Set<Long> posters = new HashSet<>();
        for (ForumThread thread : data.threads) {
            posts += thread.posts.size();
            for (Post post : thread.posts) {
                if (memberOf(post.memberId) != null) {
                    posters.add(post.memberId);
                }
            }
        }
        long online = 0;
        long guests = 0;
        for (Session session : data.sessions) {
            if (System.currentTimeMillis() - session.lastSeen <= data.statistics.onlineMinutes * 60000L) {
                online++;
                if (session.memberId == null) {
                    guests++;
                }
            }
        }
        Map<String, Long> figures = new LinkedHashMap<>();
        figures.put("totalThreads", (long) data.threads.size());
        figures.put("totalPosts", posts);
        figures.put("totalMembers", (long) data.members.size());
        figures.put("activeMembers", (long) posters.size());
        figures.put("totalOnline", online);
        figures.put("guestOnline", guests);
        figures.keySet().removeAll(data.statistics.hidden);
        return figures;
    }

    private Session sessionOf(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String pair : header.split(";")) {
                String[] parts = pair.trim().split("=", 2);
                for (Session session : data.sessions) {
                    if (parts.length == 2 && parts[0].equals(data.cookieName) && parts[1].equals(session.cookie)) {
                        return session;
                    }
                }
            }
        }
        return null;
    }

    private Member memberOf(Long id) {
        for (Member member : data.members) {
            if (id != null && member.id == id) {
                return member;
            }
        }
        return null;
    }

    private static Map<String, Object> ok(Object answer) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", true);
        result.put("data", answer);
        return result;
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", false);
        result.put("message", message);
        return result;
    }

    private static void send(HttpExchange exchange, int status, Map<String, Object> result) throws IOException {
        byte[] body = new Gson().toJson(result).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static final class Data {
        public String cookieName;
        public JsonObject config;
        public Statistics statistics;
        public List<Member> members;
        public List<ForumThread> threads;
        public List<Session> sessions;
    }

    public static final class Statistics {
        public boolean enabled;
        public String disabledMessage;
        public List<String> hidden;
        public int onlineMinutes;
    }

    public static final class Member {
        public long id;
        public String name;
        public String avatarColor;
        public boolean restricted;
    }

    public static final class ForumThread {
        public String title;
        public List<Post> posts;
    }

    public static final class Post {
        public Long memberId;
        public String text;
    }

    public static final class Session {
        public String cookie;
        public Long memberId;
        public int idleMinutes;
        public transient long lastSeen;
    }
}
