/*
 * A stand-in for the app's shop server, which can't be had: a small HTTP server on 127.0.0.1 (never any
 * other host) for running and testing the app on this machine. It keeps its own state, seeded from
 * data.json, answers the app's calls, POST or GET /a1/<module>/<action> (the list is in Shop.call), and
 * serves the files its replies point at: advert covers, coupon QR codes, advert pages and the update
 * download.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class ShopServer {
    /**
     * The update download always answers with these few fixed bytes under the package content
     * type. A real server would send an installable package, but this one cannot be installed.
     */
    private static final byte[] APK = "stand-in update of the app, version 2\n".getBytes(UTF_8);

    private final HttpServer http;
    private final Shop shop;

    private ShopServer(HttpServer http) {
        this.http = http;
        this.shop = new Shop(url());
    }

    /** Starts a server with a fresh state from the seed; port 0 takes any free port. */
    public static ShopServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ShopServer server = new ShopServer(http);
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(server.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/a1/")) {
                api(ex, path.substring(4));
                return;
            }
            int slash = path.lastIndexOf('/');
            String dir = path.substring(0, slash + 1), name = path.substring(slash + 1);
            String id = name.replaceFirst("\\.(png|html)$", "");
            Shop.Advert advert = shop.advert(id);
            if (dir.equals("/img/cover/") && name.equals(id + ".png") && advert != null)
                send(ex, 200, "image/png", cover(id));
            else if (dir.equals("/img/qr/") && name.equals(id + ".png") && shop.hasCode(id))
                send(ex, 200, "image/png", qr(id));
            else if (dir.equals("/advert/") && name.equals(id + ".html") && advert != null)
                send(ex, 200, "text/html; charset=utf-8", page(advert));
            else if (path.equals("/download/redstar.apk"))
                send(ex, 200, "application/vnd.android.package-archive", APK);
            else
                send(ex, 404, "text/plain; charset=utf-8", "not found\n".getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    /** A call: parameters from the query string and the form body, a JSON reply. */
    private void api(HttpExchange ex, String call) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), params);
        parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), params);
        int status = 200;
        JsonObject reply;
        try {
            reply = shop.call(call, params);
            if (reply == null) {
                status = 404;
                reply = Shop.error("404", "接口不存在");
            }
        } catch (Shop.Fail f) {
            reply = Shop.error(f.code, f.getMessage());
        }
        send(ex, status, "application/json; charset=utf-8", reply.toString().getBytes(UTF_8));
    }

    private static void parse(String form, Map<String, String> params) {
        if (form == null || form.isEmpty())
            return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, UTF_8), URLDecoder.decode(value, UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    /** A 320x160 cover of one colour, a different hue for each advert. */
    private static byte[] cover(String advertId) {
        int[] pixels = new int[320 * 160];
        Arrays.fill(pixels, Color.HSBtoRGB(advertId.hashCode() * 0.618034f, 0.55f, 0.9f));
        BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 320, 160, pixels, 0, 320);
        return png(image);
    }

    /** The QR code of a coupon code, black on white. */
    private static byte[] qr(String code) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < matrix.getHeight(); y++)
                for (int x = 0; x < matrix.getWidth(); x++)
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            return png(image);
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] png(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] page(Shop.Advert advert) {
        return ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + advert.title + "</title></head>\n"
                + "<body><h1>" + advert.title + "</h1><img src=\"/img/cover/" + advert.id + ".png\" width=\"100%\">\n"
                + "<p>看完本页可得" + advert.point + "寓币。</p></body></html>\n").getBytes(UTF_8);
    }
}
