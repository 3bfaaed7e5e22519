// Stand-in for the app's backend server: every path of the app's HTTP contract, served over TLS from in-memory state on
// port 12015, with the self-signed certificate that the build makes for the app's host names (backend.p12 on the class path).
// Demo customer: phone 13800000000, password 123456. SMS codes are printed to stdout and answered by POST /stub/code.
// Run hooks: POST /stub/driver {orderId, status, driverName, driverPhone, carNumber, price|money, gps, headPic} plays the
// driver's app (its reply's "push" is the push message a real server would send); POST /stub/code {phone} gives the
// last code issued; POST /stub/auth {phone, isValid} plays the admin who checks ID photos.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
    public static final int PORT = 12015;
    static final String BASE = "https://backend.example:12015";
    static final List<Integer> TAKEN = Arrays.asList(1, 8, 9, 11, 12), CANCELLED = Arrays.asList(3, 4, 5, 6, 10, 13);
    static final Map<String, JSONObject> users = new HashMap<>(), orders = new LinkedHashMap<>(), goods = new LinkedHashMap<>();
    static final Map<String, String> codes = new HashMap<>();
    static final Map<String, byte[]> files = new HashMap<>();
    static final JSONArray feedback = new JSONArray();
    static final Random rnd = new Random();
    static JSONArray dict, trucks, notices;
    static JSONObject pages;
    static int orderSeq, fileSeq;
    static boolean started;

    static {
        JSONObject d = (JSONObject) load("dict.json");
        dict = d.getJSONArray("dict");
        pages = d.getJSONObject("pages");
        trucks = (JSONArray) load("trucks.json");
        notices = (JSONArray) load("notices.json");
        for (Object g : (JSONArray) load("goods.json")) goods.put(((JSONObject) g).getString("goodsId"), (JSONObject) g);
        for (Object u : (JSONArray) load("demo.json")) users.put(((JSONObject) u).getString("phone"), (JSONObject) u);
    }

    public static void main(String[] args) throws IOException {
        create().start();
        System.out.println("backend listening on port " + PORT);
    }

    /** For tests: starts the server once on daemon threads; if the port is taken, assumes it is already running. */
    public static synchronized void start() {
        if (started) return;
        started = true;
        Thread t = new Thread(() -> {
            try {
                create().start(); // the dispatcher thread inherits this thread's daemon flag
            } catch (BindException e) {
                System.out.println("backend: port " + PORT + " in use, assuming it is running");
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static HttpsServer create() throws IOException {
        HttpsServer s = HttpsServer.create(new InetSocketAddress(PORT), 0);
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend.p12")) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, "backend".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "backend".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            s.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot load the certificate backend.p12", e);
        }
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        s.createContext("/", BackendServer::handle);
        return s;
    }

    static Object load(String name) {
        try (InputStream in = BackendServer.class.getResourceAsStream("/stubdata/" + name)) {
            return JSON.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException("cannot read /stubdata/" + name, e);
        }
    }

    static void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        byte[] body = x.getRequestBody().readAllBytes(), out;
        String type = "application/json; charset=utf-8";
        int status = 200;
        synchronized (BackendServer.class) {
            if ("GET".equals(x.getRequestMethod())) {
                System.out.println("GET " + path);
                out = get(path);
                if (out == null) {
                    status = 404;
                    out = "not found".getBytes(StandardCharsets.UTF_8);
                    type = "text/plain; charset=utf-8";
                } else if (path.startsWith("/pages/")) {
                    type = "text/html; charset=utf-8";
                } else {
                    type = path.endsWith(".png") ? "image/png" : URLConnection.guessContentTypeFromName(path);
                    if (type == null) type = "application/octet-stream";
                }
            } else {
                JSONObject r;
                if (path.endsWith("/file/upload")) {
                    System.out.println("POST " + path + "?" + x.getRequestURI().getRawQuery() + " (" + body.length + " bytes)");
                    r = upload(x.getRequestURI().getRawQuery(), body);
                } else {
                    String s = new String(body, StandardCharsets.UTF_8).trim();
                    System.out.println("POST " + path + " " + s);
                    try {
                        JSONObject q = JSON.parseObject(s);
                        r = api(path, q == null ? new JSONObject() : q);
                    } catch (Exception e) {
                        e.printStackTrace();
                        r = fail("服务器错误：" + e);
                    }
                }
                out = JSON.toJSONString(r, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
            }
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(out);
        }
    }

    static byte[] get(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/files/")) return files.get(name);
        if (path.startsWith("/img/") && name.matches("[0-9a-fA-F]{6}\\.png")) return png(Integer.parseInt(name.substring(0, 6), 16));
        String html = null;
        if (path.startsWith("/pages/notice/")) {
            JSONObject n = find(notices, "id", name);
            if (n != null) html = "<h3>" + n.getString("title") + "</h3><p>" + n.getString("content") + "</p>";
        } else if (path.startsWith("/pages/")) {
            html = pages.getString(name);
        }
        return html == null ? null : ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + html + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    static JSONObject api(String path, JSONObject q) {
        JSONObject u = users.get(str(q, q.containsKey("customerPhone") ? "customerPhone" : q.containsKey("payUser") ? "payUser"
                : q.containsKey("phones") ? "phones" : "phone"));
        JSONObject o = orders.get(str(q, "orderId")), r = ok("成功");
        String phone = str(q, "phone");
        switch (path) {
            case "/app/nm/sys/data" -> r.put("data", dict);
            case "/app/nm/login" -> {
                if (u == null) return fail("该手机号未注册");
                if (Boolean.FALSE.equals(u.getBoolean("active"))) return r(2, "账号未激活，请用短信验证码激活");
                String pw = str(q, "password");
                if (pw.isEmpty() || !pw.equalsIgnoreCase(u.getString("password"))) return fail("账号或密码错误");
                r.put("msg", "登录成功");
            }
            case "/app_hz/nm/user/verphone" -> {
                if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号");
                if (u != null) return fail("该手机号已注册");
            }
            case "/app_hz/nm/sCode/get" -> {
                if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号");
                String c = String.format("%06d", 1 + rnd.nextInt(999999)); // six digits, as an SMS code, a leading zero too
                codes.put(phone, c);
                System.out.println("SMS to " + phone + ": 验证码 " + c);
                r.put("msg", "获取验证码成功");
            }
            case "/app_hz/nm/user/register" -> {
                if (u != null) return fail("该手机号已注册");
                if (!str(q, "code").equals(codes.get(phone))) return fail("验证码错误");
                if (str(q, "password").length() < 6) return fail("密码至少6位");
                u = new JSONObject(true);
                u.put("phone", phone);
                u.put("password", md5(str(q, "password")));
                u.put("name", "");
                u.put("nickName", "");
                u.put("headPic", "");
                u.put("isValid", 0);
                u.put("level", 1);
                u.put("pointsAvailable", 0);
                u.put("pointsSum", 0);
                users.put(phone, u);
                r.put("msg", "注册成功");
            }
            case "/app_hz/nm/user/forget" -> {
                if (u == null) return fail("该手机号未注册");
                if (!str(q, "code").equals(codes.get(phone))) return fail("验证码错误");
                if (str(q, "password").length() < 6) return fail("密码至少6位");
                u.put("password", md5(str(q, "password")));
                u.remove("active");
                r.put("msg", "密码已重置");
            }
            case "/app_hz/nm/user/password" -> {
                if (u == null) return fail("该手机号未注册");
                if (!str(q, "oldPassword").equalsIgnoreCase(u.getString("password"))) return fail("原密码错误");
                if (str(q, "password").length() < 6) return fail("新密码至少6位");
                u.put("password", md5(str(q, "password")));
                r.put("msg", "密码修改成功");
            }
            case "/dzwl_hz/nm/user/select" -> {
                if (u == null) return fail("用户不存在");
                for (String k : new String[]{"phone", "name", "nickName", "headPic", "isValid", "level", "pointsSum",
                        "idCardPathFront", "idCardPathBack", "otherPath"})
                    r.put(k, u.getOrDefault(k, ""));
                r.put("data", list(u, "data"));
            }
            case "/app/nm/user/updateuser" -> {
                if (u == null) return fail("用户不存在");
                if (q.containsKey("name")) u.put("name", str(q, "name"));
                if (q.containsKey("nickName")) u.put("nickName", str(q, "nickName"));
                r.put("msg", "上传成功");
            }
            case "/dzwl_hz/m/user/updateheadPic" -> {
                if (u == null) return fail("用户不存在");
                if (str(q, "headPic").isEmpty()) return fail("头像地址为空");
                u.put("headPic", str(q, "headPic"));
            }
            case "/dzwl_hz/nm/user/customerAuth" -> {
                if (u == null) return fail("用户不存在");
                boolean any = false;
                for (String k : new String[]{"idCardPathFront", "idCardPathBack", "otherPath"})
                    if (!str(q, k).isEmpty()) {
                        u.put(k, str(q, k));
                        any = true;
                    }
                if (!any) return fail("请上传证件照片");
                if (q.containsKey("name")) u.put("name", str(q, "name"));
                u.put("isValid", 4);
                r.put("msg", "已提交认证");
            }
            case "/dzwl_hz/m/push/sub_channel_id" -> {
                if (u == null) return fail("用户不存在");
                if (str(q, "channelId").isEmpty()) return fail("channelId为空");
                u.put("channelId", str(q, "channelId"));
                u.put("deviceType", str(q, "deviceType"));
            }
            case "/fleet/m/order/nearby", "/dzwl_hz/m/order/nearby" -> {
                double radius = num(q.get("radius"));
                r.put("cars", near(num(q.get("lat")), num(q.get("lon")), radius > 0 ? radius : 1e9, str(q, "carType")));
            }
            case "/dzwl_hz/m/order/add" -> {
                if (u == null) return fail("请先登录");
                JSONArray ends = arr(q.get("endPlace"));
                if (ends.isEmpty()) return fail("请填写收货地址");
                if (str(q, "startGps").isEmpty()) return fail("请填写发货地址");
                int n = Math.max(1, Math.min(10, (int) num(q.get("carNumber"))));
                JSONArray ids = new JSONArray();
                for (int i = 0; i < n; i++) {
                    JSONObject no = (JSONObject) q.clone();
                    no.remove("carNumber");
                    no.put("orderType", (int) num(q.get("orderType")));
                    no.put("callDate", ms(q.get("callDate")));
                    if (q.containsKey("bookDate")) no.put("bookDate", ms(q.get("bookDate")));
                    no.put("status", 0);
                    no.put("totalPrice", 0);
                    no.put("isInvoice", 0);
                    no.put("accounts", new JSONArray());
                    ids.add(new JSONObject().fluentPut("orderId", newOrder(no)));
                }
                r.put("data", ids);
                r.put("msg", "下单成功");
            }
            case "/dzwl_hz/m/order/repeat" -> {
                o = orders.get(str(q, "id"));
                if (o == null) return fail("订单不存在");
                int st = o.getIntValue("status");
                if (st != 0 && st != 7) return fail(TAKEN.contains(st) ? "订单已被接单" : "订单已结束");
                orders.remove(o.getString("orderId"));
                JSONObject no = (JSONObject) o.clone();
                no.put("callDate", System.currentTimeMillis());
                r.put("id", newOrder(no));
            }
            case "/dzwl_hz/m/order/cancel" -> {
                List<JSONObject> list = new ArrayList<>();
                for (Object id : arr(q.get("orderIds"))) {
                    JSONObject c = orders.get(String.valueOf(id));
                    if (c == null) return fail("订单不存在");
                    if (c.getIntValue("status") == 2) return fail("订单已完成，不能取消");
                    list.add(c);
                }
                if (list.isEmpty()) return fail("请选择订单");
                int type = (int) num(q.get("type"));
                for (JSONObject c : list)
                    if (type == 0 && TAKEN.contains(c.getIntValue("status")))
                        return r(3, "已经被接单，强制取消将影响您的信用");
                for (JSONObject c : list)
                    if (!CANCELLED.contains(c.getIntValue("status"))) c.put("status", type == 0 ? 3 : 4);
                r.put("msg", "取消成功");
            }
            case "/app/m/order/orders" -> r.put("data", page(myOrders(phone, -1), q));
            case "/dzwl_hz/m/order/orderInfo" -> {
                if (o == null) return fail("订单不存在");
                r = (JSONObject) o.clone();
                r.put("success", 0);
                r.put("msg", "成功");
            }
            case "/dzwl_hz/m/order/orderGrade" -> {
                if (o == null) return fail("订单不存在");
                if (o.getIntValue("status") != 2) return fail("订单未完成");
                double g = num(q.get("grade"));
                if (g <= 0) return fail("请先评分");
                o.put("carUserGrade", (int) Math.min(5, Math.round(g)));
            }
            case "/dzwl_hz/m/order/complaint" -> {
                if (o == null) return fail("订单不存在");
                if (str(q, "complaintDescription").isEmpty()) return fail("请填写投诉内容");
                JSONObject c = new JSONObject(true);
                c.put("complaintPhone", str(q, "complaintPhone"));
                c.put("complaintDescription", str(q, "complaintDescription"));
                c.put("createDate", System.currentTimeMillis());
                list(o, "complaints").add(c);
                r.put("msg", "投诉成功");
            }
            case "/dzwl_hz/m/bag/selectByBagCoupons" -> {
                if (u == null) return fail("用户不存在");
                r.put("data", page(coupons(u), q));
            }
            case "/dzwl_hz/m/bag/selectCount" -> {
                if (u == null) return fail("用户不存在");
                r.put("couponsNum", coupons(u).size());
                r.put("myBagOtherRet", new JSONObject().fluentPut("pointsAvailable", u.getIntValue("pointsAvailable")));
            }
            case "/dzwl_hz/m/order/pay" -> {
                String err = payable(u, o);
                if (err != null) return fail(err);
                int total = o.getIntValue("totalPrice"), cover = 0;
                List<JSONObject> used = new ArrayList<>();
                for (Object a : arr(q.get("accountInfo"))) {
                    JSONObject ai = (JSONObject) a;
                    if ((int) num(ai.get("type")) != 0) continue;
                    JSONObject c = find(coupons(u), "id", str(ai, "account"));
                    if (c == null) return fail("代金券不可用");
                    cover += c.getIntValue("valiableMoney");
                    used.add(c);
                }
                if (cover < total) return fail("代金券金额不足，请选择其他支付方式");
                for (JSONObject c : used) c.put("used", true);
                o.put("accounts", new JSONArray().fluentAdd(account(0, total)));
                o.put("status", 2);
                r.put("msg", "支付成功");
            }
            case "/dzwl_hz/m/order/alipaySign", "/dzwl_hz/m/order/wxpaySign" -> {
                String err = payable(u, o);
                if (err != null) return fail(err);
                JSONObject c = null;
                if (!str(q, "couponsId").isEmpty() && (c = find(coupons(u), "id", str(q, "couponsId"))) == null)
                    return fail("代金券不可用");
                if (c == null) o.remove("couponsId");
                else o.put("couponsId", c.getString("id"));
                int due = Math.max(0, o.getIntValue("totalPrice") - (c == null ? 0 : c.getIntValue("valiableMoney")));
                String id = o.getString("orderId"), fee = String.format("%.2f", Math.max(due, 0.01));
                if (path.endsWith("alipaySign")) {
                    String s = "partner=\"2088000000000000\"&seller_id=\"pay@backend.example\"&out_trade_no=\"" + id
                            + "\"&subject=\"货运运费\"&body=\"订单" + id + "\"&total_fee=\"" + fee
                            + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
                    r.put("sign", s + "&sign=\"" + URLEncoder.encode(md5(s + "stubkey"), StandardCharsets.UTF_8) + "\"&sign_type=\"MD5\"");
                } else {
                    String ts = String.valueOf(System.currentTimeMillis() / 1000), nonce = md5(id + rnd.nextLong());
                    String prepay = "wx" + md5(id + fee + ts).substring(0, 26);
                    r.put("appId", "wx0000000000000000");
                    r.put("partnerId", "1900000000");
                    r.put("prepayId", prepay);
                    r.put("nonceStr", nonce);
                    r.put("timeStamp", ts);
                    r.put("sign", md5("appid=wx0000000000000000&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000000&prepayid="
                            + prepay + "&timestamp=" + ts + "&key=stubkey").toUpperCase());
                }
            }
            case "/dzwl_hz/m/order/orderStatus", "/service/m/order/orderStatus" ->
                    r.put("data", page(myOrders(str(q, "customerPhone"), (int) num(q.get("isInvoice"))), q));
            case "/dzwl_hz/m/order/addInvoice" -> {
                List<JSONObject> list = new ArrayList<>();
                for (Object id : arr(q.get("orderId"))) {
                    JSONObject c = orders.get(String.valueOf(id));
                    if (c == null || c.getIntValue("status") != 2 || c.getIntValue("isInvoice") != 0)
                        return fail("订单" + id + "不能开票");
                    list.add(c);
                }
                if (list.isEmpty()) return fail("请选择订单");
                JSONObject inv = new JSONObject(true);
                for (String k : new String[]{"receiver", "receiverPhone", "receiverAddress", "companyName", "taxpayerId",
                        "companyAddress", "companyPhone", "companyAccount", "accountBank"})
                    if (q.containsKey(k)) inv.put(k, str(q, k));
                inv.put("invoiceType", (int) num(q.get("invoiceType")));
                inv.put("totalAmount", (int) num(q.get("actualPrice")));
                inv.put("expressName", "顺丰速运");
                inv.put("expressNumber", "SF" + String.format("%010d", Math.abs((long) list.get(0).getString("orderId").hashCode())));
                for (JSONObject c : list) {
                    c.put("isInvoice", 1);
                    c.put("invoice", inv);
                }
                r.put("msg", "开票成功");
            }
            case "/app/m/order/invoiceInfo" -> {
                if (o == null || o.getJSONObject("invoice") == null) return fail("未找到发票");
                r.putAll(o.getJSONObject("invoice"));
            }
            case "/dzwl_hz/m/notice/customerNotice" -> r.put("data", page(notices, q));
            case "/dzwl_hz/m/notice/customerMsg" -> {
                if (u == null) return fail("用户不存在");
                r.put("data", list(u, "msgs"));
            }
            case "/dzwl_hz/m/notice/msgDetail" -> {
                JSONObject m = null;
                for (JSONObject x : users.values())
                    if (m == null) m = find(list(x, "msgs"), "id", str(q, "id"));
                if (m == null) return fail("消息不存在");
                r.putAll(m);
            }
            case "/dzwl_hz/m/about/feedback" -> {
                if (str(q, "description").isEmpty()) return fail("请填写反馈内容");
                feedback.add(new JSONObject().fluentPut("phone", phone).fluentPut("description", str(q, "description")));
                r.put("msg", "感谢您的反馈");
            }
            case "/dzwl_hz/m/goods/selectByphone" -> {
                if (u == null) return fail("用户不存在");
                r.put("sdata", new JSONObject().fluentPut("pointsAvailable", u.getIntValue("pointsAvailable"))
                        .fluentPut("pointsSum", u.getIntValue("pointsSum")));
                r.put("data", list(u, "points"));
            }
            case "/app/m/goods/select" -> {
                if (u == null) return fail("用户不存在");
                r.put("data", new ArrayList<>(goods.values()));
                r.put("sdata", new JSONObject().fluentPut("headPic", u.getString("headPic"))
                        .fluentPut("pointsAvailable", u.getIntValue("pointsAvailable")).fluentPut("level", u.getIntValue("level")));
            }
            case "/dzwl_hz/m/goods/selectBy" -> {
                JSONObject g = goods.get(str(q, "goodsId"));
                if (g == null) return fail("商品不存在");
                r.putAll(g);
            }
            case "/dzwl_hz/m/goods/ordergoods" -> {
                JSONObject g = goods.get(str(q, "goodsId"));
                if (u == null) return fail("用户不存在");
                if (g == null) return fail("商品不存在");
                if (str(q, "receiver").isEmpty() || str(q, "receiverPhone").isEmpty() || str(q, "receiverAddress").isEmpty())
                    return fail("请填写收货信息");
                if (g.getIntValue("validNum") <= 0) return fail("商品已兑完");
                if (g.getLongValue("endDate") < System.currentTimeMillis()) return fail("兑换活动已结束");
                int pts = g.getIntValue("points"), have = u.getIntValue("pointsAvailable");
                if (have < pts) return fail("积分不足，还差" + (pts - have) + "积分");
                u.put("pointsAvailable", have - pts);
                g.put("validNum", g.getIntValue("validNum") - 1);
                g.put("orderNum", g.getIntValue("orderNum") + 1);
                long now = System.currentTimeMillis();
                JSONObject p = new JSONObject(true);
                p.put("name", g.getString("name"));
                p.put("createDate", now);
                p.put("description", "兑换" + g.getString("name"));
                p.put("type", 1);
                p.put("points", pts);
                list(u, "points").add(0, p);
                JSONObject e = new JSONObject(true);
                for (String k : new String[]{"goodsId", "name", "filePath", "description", "points", "ruleDescription"}) e.put(k, g.get(k));
                for (String k : new String[]{"receiver", "receiverPhone", "receiverAddress"}) e.put(k, str(q, k));
                e.put("payDate", now);
                list(u, "exchanged").add(0, e);
                r.put("msg", "兑换成功");
            }
            case "/dzwl_hz/m/goods/selectGoods" -> {
                if (u == null) return fail("用户不存在");
                r.put("cdata", page(list(u, "exchanged"), q));
            }
            case "/dzwl_hz/m/goods/selectByGoods" -> {
                JSONObject e = u == null ? null : find(list(u, "exchanged"), "goodsId", str(q, "goodsId"));
                if (e == null) return fail("未找到兑换记录");
                r.putAll(e);
                r.put("payDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(e.getLongValue("payDate"))));
            }
            case "/stub/code" -> {
                if (!codes.containsKey(phone)) return fail("该手机号没有验证码");
                r.put("code", codes.get(phone));
            }
            case "/stub/auth" -> {
                if (u == null) return fail("用户不存在");
                u.put("isValid", (int) num(q.get("isValid")));
            }
            case "/stub/driver" -> {
                if (o == null) return fail("订单不存在");
                if (str(q, "status").isEmpty()) return fail("缺少status");
                int st = (int) num(q.get("status"));
                String[][] keys = {{"driverName", "carUserName"}, {"driverPhone", "carUserPhone"}, {"carNumber", "carNumbers"},
                        {"headPic", "carUserheadPic"}, {"gps", "carGps"}};
                for (String[] k : keys) if (q.containsKey(k[0])) o.put(k[1], str(q, k[0]));
                for (String k : new String[]{"price", "money"}) if (q.containsKey(k)) o.put("totalPrice", (int) Math.round(num(q.get(k))));
                if ((TAKEN.contains(st) || st == 2) && !o.containsKey("carUserName")) assignTruck(o);
                if ((st == 2 || st == 8 || st == 9 || st == 11) && o.getIntValue("totalPrice") == 0)
                    o.put("totalPrice", (int) Math.round(num(o.get("expectedPrice"))));
                o.put("status", st);
                if (st == 2 && o.getJSONArray("accounts").isEmpty()) settle(o, users.get(o.getString("customerPhone")));
                String push = st == 0 ? "sendNum" : st == 7 ? "no_car" : st == 1 ? "ok" : st == 11 ? "startTaximeter"
                        : st == 8 ? "needPay" : st == 2 ? "orderEnd" : CANCELLED.contains(st) ? "canceledOrder" : null;
                r.put("order", o);
                if (push == null) return r;
                JSONObject m = new JSONObject(true).fluentPut("type", push).fluentPut("orderId", o.getString("orderId"));
                String[] g = str(o, "startGps").split(",");
                if (st == 0 && g.length > 1) m.put("num", near(num(g[1]), num(g[0]), 5000, str(o, "carType")).size());
                r.put("push", m);
            }
            default -> {
                return fail("没有这个接口：" + path);
            }
        }
        return r;
    }

    static JSONObject upload(String query, byte[] body) {
        Map<String, String> p = new HashMap<>();
        for (String kv : query == null ? new String[0] : query.split("&")) {
            String[] a = kv.split("=", 2);
            p.put(a[0], a.length > 1 ? URLDecoder.decode(a[1], StandardCharsets.UTF_8) : "");
        }
        if (body.length == 0) return fail("上传失败：文件为空");
        String name = (p.getOrDefault("busName", "file") + "_" + (++fileSeq) + "_" + p.getOrDefault("fileName", "f.jpg"))
                .replaceAll("[^\\w.-]", "_");
        files.put(name, body);
        return ok("上传成功").fluentPut("filePath", BASE + "/files/" + name);
    }

    static String newOrder(JSONObject o) {
        String id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%05d", ++orderSeq % 100000);
        o.put("orderId", id);
        o.put("status", 0);
        orders.put(id, o);
        return id;
    }

    /** The customer's orders, newest first: all of them (isInvoice -1), or the completed ones invoiced (1) or not (0). */
    static List<JSONObject> myOrders(String phone, int isInvoice) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : orders.values())
            if (phone.equals(o.getString("customerPhone"))
                    && (isInvoice < 0 || o.getIntValue("status") == 2 && o.getIntValue("isInvoice") == isInvoice))
                l.add(0, o);
        return l;
    }

    /** The trucks of the given types (all if none) within radius metres of lat,lon. */
    static JSONArray near(double lat, double lon, double radius, String carType) {
        List<String> types = Arrays.asList(carType.split(";"));
        JSONArray cars = new JSONArray();
        for (Object t : trucks) {
            JSONObject c = (JSONObject) t;
            if ((types.get(0).isEmpty() || types.contains(c.getString("carType")))
                    && dist(lat, lon, c.getDoubleValue("lat"), c.getDoubleValue("lon")) <= radius) {
                JSONObject car = new JSONObject(true);
                for (String k : new String[]{"lat", "lon", "carType"}) car.put(k, c.get(k));
                cars.add(car);
            }
        }
        return cars;
    }

    static String payable(JSONObject u, JSONObject o) {
        return u == null ? "用户不存在" : o == null ? "订单不存在" : o.getIntValue("status") != 8 ? "订单当前不能支付" : null;
    }

    /** Completes the payment at status 2: the coupon chosen at the last alipaySign/wxpaySign, the rest paid. */
    static void settle(JSONObject o, JSONObject u) {
        int total = o.getIntValue("totalPrice"), cover = 0;
        JSONObject c = u == null ? null : find(coupons(u), "id", o.getString("couponsId"));
        JSONArray acc = o.getJSONArray("accounts");
        if (c != null) {
            c.put("used", true);
            cover = Math.min(total, c.getIntValue("valiableMoney"));
            acc.add(account(0, cover));
        }
        if (total > cover || c == null) acc.add(account(1, total - cover));
    }

    static JSONObject account(int type, int money) {
        return new JSONObject(true).fluentPut("type", type).fluentPut("money", money);
    }

    /** Gives the order the nearest truck of its type (any type if none matches) to its start. */
    static void assignTruck(JSONObject o) {
        String[] g = str(o, "startGps").split(",");
        double lon = g.length > 1 ? num(g[0]) : 121.4737, lat = g.length > 1 ? num(g[1]) : 31.2304;
        List<String> types = Arrays.asList(str(o, "carType").split(";"));
        JSONObject best = null;
        double bd = 0;
        for (int pass = 0; pass < 2 && best == null; pass++)
            for (Object t : trucks) {
                JSONObject c = (JSONObject) t;
                double dd = dist(lat, lon, c.getDoubleValue("lat"), c.getDoubleValue("lon"));
                if ((pass == 1 || types.contains(c.getString("carType"))) && (best == null || dd < bd)) {
                    best = c;
                    bd = dd;
                }
            }
        o.put("carUserName", best.getString("driverName"));
        o.put("carUserPhone", best.getString("driverPhone"));
        o.put("carNumbers", best.getString("carNumbers"));
        o.put("carUserheadPic", BASE + "/img/607d8b.png");
        if (!o.containsKey("carGps")) o.put("carGps", best.get("lon") + "," + best.get("lat"));
    }

    static List<JSONObject> coupons(JSONObject u) {
        List<JSONObject> l = new ArrayList<>();
        for (Object c : list(u, "coupons"))
            if (!((JSONObject) c).getBooleanValue("used") && ((JSONObject) c).getLongValue("endDate") > System.currentTimeMillis())
                l.add((JSONObject) c);
        return l;
    }

    static JSONObject find(List<?> l, String key, String value) {
        for (Object x : l)
            if (String.valueOf(((JSONObject) x).get(key)).equals(value)) return (JSONObject) x;
        return null;
    }

    static JSONArray list(JSONObject o, String key) {
        JSONArray a = o.getJSONArray(key);
        if (a == null) o.put(key, a = new JSONArray());
        return a;
    }

    /** Rows begin..begin+num-1 (1-based) of the list. */
    static JSONArray page(List<?> l, JSONObject q) {
        int b = Math.max(1, q.containsKey("begin") ? (int) num(q.get("begin")) : 1), n = q.containsKey("num") ? (int) num(q.get("num")) : 10;
        JSONArray a = new JSONArray();
        for (int i = b - 1; i < l.size() && i < b - 1 + n; i++) a.add(l.get(i));
        return a;
    }

    /** An array field sent as a JSON array, as the text of one, or as one value. */
    static JSONArray arr(Object v) {
        if (v instanceof JSONArray) return (JSONArray) v;
        String s = v == null ? "" : String.valueOf(v).trim();
        if (s.startsWith("[")) return JSON.parseArray(s);
        return s.isEmpty() ? new JSONArray() : new JSONArray().fluentAdd(v);
    }

    static String str(JSONObject q, String key) {
        Object v = q.get(key);
        return v == null ? "" : String.valueOf(v).trim();
    }

    static double num(Object v) {
        try {
            return Double.parseDouble(String.valueOf(v).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Epoch ms from a number or a "yyyy-MM-dd HH:mm:ss" text; now if neither. */
    static long ms(Object v) {
        String s = String.valueOf(v).trim();
        try {
            return s.matches("\\d+") ? Long.parseLong(s) : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    static double dist(double lat1, double lon1, double lat2, double lon2) {
        double p = Math.PI / 180, a = Math.pow(Math.sin((lat2 - lat1) * p / 2), 2)
                + Math.cos(lat1 * p) * Math.cos(lat2 * p) * Math.pow(Math.sin((lon2 - lon1) * p / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static JSONObject ok(String msg) {
        return r(0, msg);
    }

    static JSONObject fail(String msg) {
        return r(1, msg);
    }

    static JSONObject r(int success, String msg) {
        return new JSONObject(true).fluentPut("success", success).fluentPut("msg", msg);
    }

    /** A 32x32 PNG of one colour. */
    static byte[] png(int rgb) {
        int n = 32, row = 1 + 3 * n;
        byte[] raw = new byte[n * row], z = new byte[raw.length + 64];
        for (int i = 0; i < raw.length; i++) {
            int c = i % row;
            raw[i] = c == 0 ? 0 : (byte) (rgb >> (8 * (2 - (c - 1) % 3)));
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        int len = d.deflate(z);
        d.end();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(b)) {
            out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(n).putInt(n).put((byte) 8).put((byte) 2).array());
            chunk(out, "IDAT", Arrays.copyOf(z, len));
            chunk(out, "IEND", new byte[0]);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return b.toByteArray();
    }

    static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 c = new CRC32();
        c.update(t);
        c.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) c.getValue());
    }
}
