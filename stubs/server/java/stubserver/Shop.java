/*
 * Keeps the shop in memory and answers the app's /a1/ calls with JSON objects whose status is "ok"
 * or "error". No money passes through Alipay or WeChat: an order/pay_finish call by the order's
 * owner is enough to mark the order paid and hand out its coupons, whatever the payment SDK
 * answered.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Stream;

/**
 * The shop's state, loaded fresh from data.json for each server, and the calls under /a1/. Dates are
 * held as days from the start of the day the shop was loaded, so the seed stays valid whenever it runs.
 */
class Shop {
    /** A refused call; the server turns it into the error reply. */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class Mall {
        String id, city_id, name, address, lat, lng;
        double created;
    }

    static class User {
        String token, mobile;
        int point;
        Double signed;
        List<String> favorites = new ArrayList<>(), watched = new ArrayList<>();
    }

    /** A coupon on offer: its main shop is in its mall, its other shops in the malls of more. */
    static class Coupon {
        String id, mall_id, brand_id, title, type, discount, use_limit = "0", use_range, use_range_type,
                point, price, return_type = "2", shop, note = "";
        int remaind, limit_user, limit_day, limit_month;
        double start, end;
        List<String> more = new ArrayList<>();
    }

    static class Advert {
        String id, city_id, point, gain_time, title;
    }

    /** A coupon a user holds: status "1" unused, "2" used (or gone back); refund "0" none, "1".."5". */
    static class Ticket {
        String id, mobile, coupon, code, status = "1", refund = "0", exchange_type = "1", pay_way = "0",
                point = "0", cost = "0.00", reason = "", refund_return_reason = "", returnreason = "";
        double got;
        Double apply, check, finish;
    }

    static class Order {
        String id, code, mobile, coupon, pay_way, cost, status = "1", ticket;
        int amount;
    }

    record Feedback(String mobile, String type, String content, double time) {
    }

    private static class Seed {
        List<Mall> malls;
        List<User> users;
        List<Coupon> coupons;
        List<Advert> adverts;
        List<Ticket> tickets;
    }

    private static final int SIGNIN_POINT = 5;
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm");

    private final String url;
    private final ZoneId zone = ZoneId.systemDefault();
    private final long base = LocalDate.now(zone).atStartOfDay(zone).toEpochSecond();
    private final Map<String, Mall> malls = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Coupon> coupons = new LinkedHashMap<>();
    private final Map<String, Advert> adverts = new LinkedHashMap<>();
    private final Map<String, Ticket> tickets = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Feedback> feedback = new ArrayList<>();
    private final Random random = new Random();
    private int nextTicket = 1, nextOrder = 5001;

    Shop(String url) {
        this.url = url;
        try (Reader in = new InputStreamReader(Shop.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
            Seed seed = new Gson().fromJson(in, Seed.class);
            seed.malls.forEach(m -> malls.put(m.id, m));
            seed.users.forEach(u -> users.put(u.token, u));
            seed.coupons.forEach(c -> coupons.put(c.id, c));
            seed.adverts.forEach(a -> adverts.put(a.id, a));
            seed.tickets.forEach(t -> tickets.put(t.id, t));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String id : tickets.keySet())
            nextTicket = Math.max(nextTicket, Integer.parseInt(id) + 1);
    }

    Advert advert(String id) {
        return adverts.get(id);
    }

    boolean hasCode(String code) {
        return tickets.values().stream().anyMatch(t -> t.code.equals(code));
    }

    /** Answers /a1/{call}, or null for an unknown call. */
    JsonObject call(String call, Map<String, String> p) {
        switch (call) {
            case "common/mall":
                return ok("data", array(malls.values().stream().map(m -> obj("id", m.id, "city_id", m.city_id,
                        "name", m.name, "address", m.address, "created", String.valueOf(sec(m.created))))));
            case "common/version":
                return ok("data", obj("version", "2", "url", url + "/download/redstar.apk"));
            case "coupon/index":
                return couponIndex(p);
            case "coupon/detail":
                return couponDetail(p);
            case "order/exchange":
                return exchange(p);
            case "order/pay":
                return pay(p);
            case "wxpay/prepay":
                return prepay(p);
            case "order/pay_finish":
                return payFinish(p);
            case "advert/index":
                return advertIndex(p);
            case "advert/detail":
                return ok("data", obj("watched", user(p).watched.contains(advertOf(p).id) ? "1" : "0"));
            case "advert/award":
                return award(p);
            case "user/getPoint":
                return ok("point", String.valueOf(user(p).point));
            case "user/signin":
                return signin(p);
            case "user/getunused":
                return ok("total", mine(user(p), "1").count());
            case "user/getcollection":
                return ok("total", user(p).favorites.size());
            case "user/coupon":
                return userCoupons(p);
            case "user/coupon_detail":
                return userCouponDetail(p);
            case "collection/add":
                return collect(p);
            case "collection/index":
                return collections(p);
            case "refund/checkreturn":
                return ok("return_type", refundable(ticketOf(p.get("id"))) ? "1" : "0");
            case "refund/index":
                return refund(p);
            case "refund/detail":
                return refundDetail(p);
            case "point/turn":
                return turn(p);
            case "feedback/index":
                return feedback(p);
            default:
                return null;
        }
    }

    // ---- coupons on offer

    private JsonObject couponIndex(Map<String, String> p) {
        String city = p.getOrDefault("city_id", ""), mall = p.getOrDefault("mall_id", "");
        String keyword = p.getOrDefault("keyword", ""), brand = p.getOrDefault("brand_id", "");
        List<Coupon> found = new ArrayList<>();
        for (Coupon c : coupons.values())
            if (!expired(c) && (city.isEmpty() || city.equals(malls.get(c.mall_id).city_id))
                    && (mall.isEmpty() || mall.equals(c.mall_id)) && c.title.contains(keyword)
                    && (brand.isEmpty() || brand.equals(c.brand_id)))
                found.add(c);
        return ok("data", array(page(found, p).stream().map(c -> obj("id", c.id, "title", c.title,
                "start_date", String.valueOf(sec(c.start)), "end_date", String.valueOf(sec(c.end)),
                "amount", String.valueOf(issued(c)), "remaind", c.remaind, "point", c.point, "price", c.price,
                "type", c.type, "use_limit", c.use_limit, "use_range", c.use_range, "discount", c.discount,
                "use_range_type", c.use_range_type))));
    }

    private JsonObject couponDetail(Map<String, String> p) {
        User u = user(p);
        Coupon c = couponOf(p.get("id"));
        JsonObject o = obj("id", c.id, "title", c.title, "start_date", sec(c.start), "end_date", sec(c.end),
                "amount", String.valueOf(issued(c)), "remaind", String.valueOf(c.remaind), "point", c.point,
                "price", c.price, "type", c.type, "discount", c.discount, "use_limit", c.use_limit,
                "use_range", c.use_range, "use_range_type", c.use_range_type, "return_type", c.return_type,
                "limit_user", c.limit_user, "limit_day", c.limit_day, "limit_month", c.limit_month,
                "collection", u.favorites.contains(c.id) ? "1" : "0");
        shops(o, c);
        return ok("data", o);
    }

    private JsonObject exchange(Map<String, String> p) {
        User u = user(p);
        Coupon c = couponOf(p.get("id"));
        int amount = number(p, "amount", "1");
        check(u, c, amount);
        int cost = Integer.parseInt(c.point) * amount;
        if (u.point < cost)
            throw new Fail("1004", "积分不足");
        u.point -= cost;
        return ok("data", result(give(u, c, amount, "1", "0", c.point, "0.00"), amount, u));
    }

    private JsonObject pay(Map<String, String> p) {
        User u = user(p);
        Coupon c = couponOf(p.get("id"));
        int amount = number(p, "amount", "1");
        String way = p.getOrDefault("pay_way", "");
        if (!way.equals("1") && !way.equals("2"))
            throw new Fail("1001", "支付方式不正确");
        check(u, c, amount);
        Order o = new Order();
        o.id = String.valueOf(nextOrder++);
        o.code = LocalDate.now(zone).format(DateTimeFormatter.BASIC_ISO_DATE) + o.id;
        o.mobile = u.mobile;
        o.coupon = c.id;
        o.amount = amount;
        o.pay_way = way;
        o.cost = new BigDecimal(c.price).multiply(BigDecimal.valueOf(amount)).setScale(2).toPlainString();
        orders.put(o.id, o);
        return ok("data", obj("id", o.id, "code", o.code, "exchnage_type", "2", "amount", String.valueOf(amount),
                "point", "0", "cost", o.cost, "pay_way", way, "pay_code", way.equals("1") ? "alipay" : "wxpay",
                "status", o.status));
    }

    private JsonObject prepay(Map<String, String> p) {
        Order o = orderOf(p.get("id"));
        if (!o.status.equals("1"))
            throw new Fail("1008", "订单已支付");
        // WeChat Pay's prepay id normally comes from WeChat's own order service. Here the app id
        // and partner id are fixed, and the prepay id is just "wx" followed by the order code. The
        // sign is an MD5 of the fields with a fixed key appended, so nothing about the order
        // reaches WeChat.
        String appid = "wxstandin0000001", partner = "1000000001", prepay = "wx" + o.code;
        // The nonce is derived from the order code rather than drawn at random, so each prepay
        // call for the same order repeats it.
        String nonce = md5(o.code).substring(0, 16), time = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = md5("appid=" + appid + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partner
                + "&prepayid=" + prepay + "&timestamp=" + time + "&key=stand-in").toUpperCase();
        return ok("data", obj("appid", appid, "partnerid", partner, "prepayid", prepay, "noncestr", nonce,
                "timestamp", time, "sign", sign));
    }

    private JsonObject payFinish(Map<String, String> p) {
        User u = user(p);
        Order o = orderOf(p.get("id"));
        if (!o.mobile.equals(u.mobile))
            throw new Fail("1003", "订单不存在");
        Coupon c = coupons.get(o.coupon);
        if (o.ticket == null) {
            if (c.remaind < o.amount)
                throw new Fail("1005", "优惠券已兑完");
            o.ticket = give(u, c, o.amount, "2", o.pay_way, "0", c.price).id;
            o.status = "2";
        }
        return ok("data", obj("coupon", result(tickets.get(o.ticket), o.amount, u), "order", obj("id", o.id,
                "code", o.code, "status", o.status, "amount", String.valueOf(o.amount), "cost", o.cost,
                "pay_way", o.pay_way)));
    }

    /** Refuses amount coupons of c for u when the dates, the stock or the coupon's limits don't allow them. */
    private void check(User u, Coupon c, int amount) {
        if (expired(c))
            throw new Fail("1006", "优惠券已过期");
        if (c.remaind < amount)
            throw new Fail("1005", "优惠券已兑完");
        LocalDate today = date(now());
        int all = amount, day = amount, month = amount;
        for (Ticket t : tickets.values())
            if (t.mobile.equals(u.mobile) && t.coupon.equals(c.id)) {
                all++;
                if (date(t.got).equals(today))
                    day++;
                if (YearMonth.from(date(t.got)).equals(YearMonth.from(today)))
                    month++;
            }
        if (c.limit_user > 0 && all > c.limit_user)
            throw new Fail("1007", "超出每人限购数量");
        if (c.limit_day > 0 && day > c.limit_day)
            throw new Fail("1007", "超出每日限购数量");
        if (c.limit_month > 0 && month > c.limit_month)
            throw new Fail("1007", "超出每月限购数量");
    }

    /** Takes amount from c's stock and gives u that many new coupons; returns the first. */
    private Ticket give(User u, Coupon c, int amount, String exchangeType, String payWay, String point, String cost) {
        c.remaind -= amount;
        Ticket first = null;
        for (int i = 0; i < amount; i++) {
            Ticket t = new Ticket();
            t.id = String.valueOf(nextTicket++);
            t.mobile = u.mobile;
            t.coupon = c.id;
            do
                t.code = String.valueOf(310000000000L + random.nextInt(1000000000));
            while (hasCode(t.code));
            t.exchange_type = exchangeType;
            t.pay_way = payWay;
            t.point = point;
            t.cost = cost;
            t.got = now();
            tickets.put(t.id, t);
            if (first == null)
                first = t;
        }
        return first;
    }

    private JsonObject result(Ticket t, int amount, User u) {
        Coupon c = coupons.get(t.coupon);
        return obj("id", t.id, "title", c.title, "start_date", String.valueOf(sec(c.start)),
                "end_date", String.valueOf(sec(c.end)), "amount", String.valueOf(amount), "type", c.type,
                "use_range", c.use_range, "use_limit", c.use_limit, "discount", c.discount,
                "use_range_type", c.use_range_type, "code", t.code, "code_url", qr(t), "note", c.note,
                "point", String.valueOf(u.point));
    }

    // ---- adverts, points, sign-in

    private JsonObject advertIndex(Map<String, String> p) {
        String city = p.getOrDefault("city_id", "");
        List<Advert> found = adverts.values().stream().filter(a -> city.isEmpty() || city.equals(a.city_id)).toList();
        return ok("data", array(page(found, p).stream().map(a -> obj("id", a.id, "type", "1", "gain_type", "1",
                "gain_time", a.gain_time, "detail_url", url + "/advert/" + a.id + ".html", "point", a.point,
                "cover_img", url + "/img/cover/" + a.id + ".png", "title", a.title))));
    }

    private JsonObject award(Map<String, String> p) {
        User u = user(p);
        Advert a = advertOf(p);
        String change = "0";
        if (!u.watched.contains(a.id)) {
            u.watched.add(a.id);
            u.point += Integer.parseInt(a.point);
            change = a.point;
        }
        return ok("data", obj("change_point", change, "point", String.valueOf(u.point)));
    }

    private JsonObject signin(Map<String, String> p) {
        User u = user(p);
        if (u.signed != null && date(u.signed).equals(date(now())))
            throw new Fail("1026", "今日已签到");
        u.signed = now();
        u.point += SIGNIN_POINT;
        return ok("data", obj("change_point", String.valueOf(SIGNIN_POINT), "point", String.valueOf(u.point)));
    }

    private JsonObject turn(Map<String, String> p) {
        User u = user(p);
        int point = number(p, "point", null);
        User to = users.values().stream().filter(x -> x.mobile.equals(p.get("mobile"))).findFirst()
                .orElseThrow(() -> new Fail("1010", "该用户不存在"));
        if (to == u)
            throw new Fail("1011", "不能转赠给自己");
        if (u.point < point)
            throw new Fail("1004", "积分不足");
        u.point -= point;
        to.point += point;
        return ok("data", String.valueOf(u.point));
    }

    private JsonObject feedback(Map<String, String> p) {
        User u = user(p);
        String content = p.getOrDefault("content", "").trim();
        if (content.isEmpty())
            throw new Fail("1012", "反馈内容不能为空");
        feedback.add(new Feedback(u.mobile, p.getOrDefault("type", ""), content, now()));
        return ok();
    }

    // ---- the user's coupons, favourites and refunds

    private JsonObject userCoupons(Map<String, String> p) {
        User u = user(p);
        String status = p.getOrDefault("status", "");
        if (!List.of("1", "2", "3").contains(status))
            throw new Fail("1001", "参数错误");
        List<Ticket> mine = mine(u, status).toList();
        JsonArray data = new JsonArray();
        for (int i = mine.size() - 1; i >= 0; i--)
            data.add(ticket(mine.get(i)));
        return ok("data", data);
    }

    private JsonObject userCouponDetail(Map<String, String> p) {
        Ticket t = ticketOf(user(p), p.get("id"));
        Coupon c = coupons.get(t.coupon);
        JsonObject coupon = ticket(t);
        coupon.addProperty("limit_user", c.limit_user);
        coupon.addProperty("limit_day", c.limit_day);
        coupon.addProperty("limit_month", c.limit_month);
        shops(coupon, c);
        return ok("data", obj("coupon", coupon, "status", state(t), "code", t.code, "code_url", qr(t),
                "order", obj("exchange_type", t.exchange_type, "point", t.point, "pay_way", t.pay_way,
                        "cost", t.cost)));
    }

    private JsonObject collect(Map<String, String> p) {
        User u = user(p);
        Coupon c = couponOf(p.get("coupon_id"));
        boolean added = !u.favorites.remove(c.id);
        if (added)
            u.favorites.add(c.id);
        return ok("data", added ? "1" : "0");
    }

    private JsonObject collections(Map<String, String> p) {
        return ok("data", array(user(p).favorites.stream().map(coupons::get).map(c -> obj("id", c.id,
                "title", c.title, "start_date", sec(c.start), "end_date", sec(c.end), "point", c.point,
                "price", c.price, "use_range", c.use_range, "type", c.type, "amount", String.valueOf(issued(c)),
                "remaind", c.remaind, "use_limit", c.use_limit, "discount", c.discount,
                "use_range_type", c.use_range_type))));
    }

    private JsonObject refund(Map<String, String> p) {
        Ticket t = ticketOf(user(p), p.get("id"));
        String reason = p.getOrDefault("reason", "").trim();
        if (state(t).equals("2"))
            throw new Fail("1013", "该优惠券已使用，不能退券");
        if (state(t).equals("3"))
            throw new Fail("1013", "该优惠券已过期，不能退券");
        if (!t.refund.equals("0"))
            throw new Fail("1013", "已申请过退券");
        if (!coupons.get(t.coupon).return_type.equals("1"))
            throw new Fail("1013", "该优惠券不可退");
        if (reason.isEmpty())
            throw new Fail("1001", "请选择退券原因");
        t.refund = "1";
        t.reason = reason;
        t.apply = now();
        return ok();
    }

    private JsonObject refundDetail(Map<String, String> p) {
        Ticket t = ticketOf(user(p), p.get("id"));
        JsonObject o = ticket(t);
        o.addProperty("point", Integer.parseInt(t.point));
        o.addProperty("price", t.cost);
        o.addProperty("applydate", shown(t.apply));
        o.addProperty("checkdate", shown(t.check));
        o.addProperty("finishtime", shown(t.finish));
        o.addProperty("code", t.code);
        o.add("order", obj("exchange_type", t.exchange_type, "pay_way", t.pay_way,
                "refund_return_reason", t.refund_return_reason, "returnreason", t.returnreason));
        return ok("data", o);
    }

    /** The fields of a user's coupon that every list and detail of them shows (TicketItem's). */
    private JsonObject ticket(Ticket t) {
        Coupon c = coupons.get(t.coupon);
        return obj("id", t.id, "title", c.title, "start_date", sec(c.start), "end_date", sec(c.end),
                "type", c.type, "discount", c.discount, "use_limit", c.use_limit, "use_range", c.use_range,
                "remaind", c.remaind, "point", Integer.parseInt(c.point),
                "use_range_type", Integer.parseInt(c.use_range_type), "return_type", c.return_type,
                "refund", t.refund, "status", state(t));
    }

    private boolean refundable(Ticket t) {
        return state(t).equals("1") && t.refund.equals("0") && coupons.get(t.coupon).return_type.equals("1");
    }

    /** "2" used (or gone back), "3" unused but past its end date, else "1". */
    private String state(Ticket t) {
        return t.status.equals("2") ? "2" : expired(coupons.get(t.coupon)) ? "3" : "1";
    }

    private Stream<Ticket> mine(User u, String state) {
        return tickets.values().stream().filter(t -> t.mobile.equals(u.mobile) && state(t).equals(state));
    }

    // ---- helpers

    private void shops(JsonObject o, Coupon c) {
        o.add("main_shop", shop(c, c.mall_id));
        o.add("more_shop", array(c.more.stream().map(m -> shop(c, m))));
        o.addProperty("note", c.note);
    }

    private JsonObject shop(Coupon c, String mallId) {
        Mall m = malls.get(mallId);
        return obj("name", c.shop, "address", m.address, "lat", m.lat, "lng", m.lng);
    }

    /** The coupons made so far: those in stock and those given out. */
    private long issued(Coupon c) {
        return c.remaind + tickets.values().stream().filter(t -> t.coupon.equals(c.id)).count();
    }

    private boolean expired(Coupon c) {
        return c.end < now();
    }

    private String qr(Ticket t) {
        return url + "/img/qr/" + t.code + ".png";
    }

    private User user(Map<String, String> p) {
        User u = users.get(p.getOrDefault("token", ""));
        if (u == null)
            throw new Fail("1002", "登录已失效，请重新登录");
        return u;
    }

    private Coupon couponOf(String id) {
        Coupon c = coupons.get(id);
        if (c == null)
            throw new Fail("1003", "优惠券不存在");
        return c;
    }

    private Ticket ticketOf(String id) {
        Ticket t = tickets.get(id);
        if (t == null)
            throw new Fail("1003", "优惠券不存在");
        return t;
    }

    private Ticket ticketOf(User u, String id) {
        Ticket t = ticketOf(id);
        if (!t.mobile.equals(u.mobile))
            throw new Fail("1003", "优惠券不存在");
        return t;
    }

    private Advert advertOf(Map<String, String> p) {
        Advert a = adverts.get(p.get("id"));
        if (a == null)
            throw new Fail("1003", "广告不存在");
        return a;
    }

    private Order orderOf(String id) {
        Order o = orders.get(id);
        if (o == null)
            throw new Fail("1003", "订单不存在");
        return o;
    }

    /** A whole number above zero from p, or the fallback when the key is absent (null: it must be given). */
    private static int number(Map<String, String> p, String key, String fallback) {
        String s = p.getOrDefault(key, fallback);
        try {
            int n = Integer.parseInt(s == null ? "" : s.trim());
            if (n > 0)
                return n;
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Fail("1001", key.equals("point") ? "积分数不正确" : key.equals("amount") ? "数量不正确" : "参数错误");
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        if (!p.containsKey("page"))
            return all;
        int page = number(p, "page", null), size = number(p, "size", "10"), from = (page - 1) * size;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
    }

    private double now() {
        return (System.currentTimeMillis() / 1000.0 - base) / 86400;
    }

    private long sec(double days) {
        return base + Math.round(days * 86400);
    }

    private LocalDate date(double days) {
        return Instant.ofEpochSecond(sec(days)).atZone(zone).toLocalDate();
    }

    private String shown(Double days) {
        return days == null ? "" : SHOWN.format(Instant.ofEpochSecond(sec(days)).atZone(zone));
    }

    private static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonObject ok(Object... keysAndValues) {
        JsonObject o = obj("status", "ok");
        for (Map.Entry<String, JsonElement> e : obj(keysAndValues).entrySet())
            o.add(e.getKey(), e.getValue());
        return o;
    }

    static JsonObject error(String code, String message) {
        return obj("status", "error", "error", obj("code", code, "message", message), "message", message);
    }

    /** An object from key, value pairs: values that are JSON or numbers stay so, the rest become strings. */
    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value instanceof JsonElement json)
                o.add(key, json);
            else if (value instanceof Number n)
                o.addProperty(key, n);
            else
                o.addProperty(key, String.valueOf(value));
        }
        return o;
    }

    private static JsonArray array(Stream<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }
}
