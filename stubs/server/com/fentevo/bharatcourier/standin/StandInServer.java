/*
 * Stand-in for the courier's web API (the WebApi_CourierCMS endpoints the app calls).
 * Used by the tests (in-process, via start/url/stop) and by the README's start command (main).
 * It keeps its state in memory, seeded with a small data set (one agent, a runsheet, two
 * pickups, the master tables), and computes every answer from the request and that state.
 * Routing is on the last path segment of the URL, ignoring case; any path prefix is accepted.
 * JDK only: com.sun.net.httpserver and java.*.
 */
package com.fentevo.bharatcourier.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {

    public static final String IMEI = "356938035643809";
    public static final String ECODE = "E1001";
    public static final String ENAME = "Ravi Kumar";
    public static final String PASSWORD = "pass123";
    public static final String VERSION = "1.0";

    static final String[] DELIVERY_KEYS = {"AwbNo", "BoxNo", "BoxWeight", "Consignee", "Address",
            "ConsigneePin", "Phone", "Amount", "PaymentType", "RunSheetNo"};
    static final String[] PICKUP_KEYS = {"PickupID", "PickupReqNo", "AwbNo", "Client", "ConsignorMobileNo",
            "Origin", "Destination", "PDate", "PickupStatus", "ConsignorAddress", "ConsigneePin",
            "PaymentType", "PickupWeight", "Pieces", "PickupTime"};

    public volatile String androidVersion = VERSION;
    public volatile boolean failing;
    public final Map<String, List<Map<String, String>>> masters = new ConcurrentHashMap<>();
    public final Map<String, Map<String, String>> agentsByImei = new ConcurrentHashMap<>();
    public final List<Map<String, String>> runsheet = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> pickups = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, Map<String, String>> pods = new ConcurrentHashMap<>();
    public final List<String> seenRequestIds = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, List<String>> boxes = new ConcurrentHashMap<>();
    public final Map<String, Map<String, String>> bookedPickups = new ConcurrentHashMap<>();
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private HttpServer http;

    public StandInServer() {
        agentsByImei.put(IMEI, row("ECode", ECODE, "EName", ENAME, "UserPassword", PASSWORD, "IMEINo", IMEI));

        masters.put("ClientMasterTable", rows(
                row("CCode", "C001", "CName", "Acme Traders", "Client", "ACME"),
                row("CCode", "C002", "CName", "Sharma Textiles", "Client", "SHARMA")));
        masters.put("DestinationMasterTable", rows(
                row("DestinationCode", "DEL", "DestinationName", "New Delhi", "Destination", "DELHI"),
                row("DestinationCode", "BOM", "DestinationName", "Mumbai", "Destination", "MUMBAI"),
                row("DestinationCode", "BLR", "DestinationName", "Bengaluru", "Destination", "BANGALORE")));
        masters.put("BranchMasterTable", rows(
                row("BCode", "B01", "BName", "Connaught Place", "Station", "DELHI"),
                row("BCode", "B02", "BName", "Andheri", "Station", "MUMBAI")));
        masters.put("PacketStatusMasterTable", rows(
                row("PacketStatusCode", "DL", "PacketStatus", "DELIVERED"),
                row("PacketStatusCode", "RT", "PacketStatus", "RTO")));
        masters.put("RCRelationTable", rows(
                row("RcRelationCode", "1", "RcRelationName", "SELF"),
                row("RcRelationCode", "2", "RcRelationName", "BROTHER"),
                row("RcRelationCode", "3", "RcRelationName", "SECURITY GUARD"),
                row("RcRelationCode", "4", "RcRelationName", "NEIGHBOUR")));
        masters.put("RCRemarksTable", rows(
                row("RcRemarksCode", "R01", "RcRemarks", "Consignee not available", "PktStatus", "RTO"),
                row("RcRemarksCode", "R02", "RcRemarks", "Address not found", "PktStatus", "RTO"),
                row("RcRemarksCode", "R03", "RcRemarks", "Refused by consignee", "PktStatus", "RTO")));
        masters.put("Table8", rows(
                row("ValuePart", "CASH", "TextPart", "Cash"),
                row("ValuePart", "COD", "TextPart", "Cash on Delivery"),
                row("ValuePart", "PREPAID", "TextPart", "Prepaid")));

        runsheet.add(box("AWB1001", "AWB1001-1", "2.5", "Anita Desai", "12 MG Road, Pune", "411001",
                "9876500001", "1500", "COD", "Acme Traders"));
        runsheet.add(box("AWB1001", "AWB1001-2", "1.5", "Anita Desai", "12 MG Road, Pune", "411001",
                "9876500001", "1500", "COD", "Acme Traders"));
        runsheet.add(box("AWB1002", "AWB1002-1", "1.0", "Vikram Singh", "45 Park Street, Kolkata", "700016",
                "9876500002", "0", "PREPAID", "Sharma Textiles"));
        runsheet.add(box("AWB1003", "AWB1003-1", "0.5", "Meera Iyer", "7 Anna Salai, Chennai", "600002",
                "9876500003", "800", "COD", "Acme Traders"));

        pickups.add(row("PickupID", "1", "PickupReqNo", "PR-5001", "AwbNo", "AWB2001", "Client", "ACME",
                "ConsignorMobileNo", "9811100001", "Origin", "DELHI", "Destination", "MUMBAI", "PDate", today(),
                "PickupStatus", "PENDING", "ConsignorAddress", "221 Karol Bagh, New Delhi", "ConsigneePin", "400001",
                "PaymentType", "PREPAID", "PickupWeight", "3.5", "Pieces", "2", "PickupTime", "11:30",
                "UserCode", ECODE));
        pickups.add(row("PickupID", "2", "PickupReqNo", "PR-5002", "AwbNo", "AWB2002", "Client", "SHARMA",
                "ConsignorMobileNo", "9811100002", "Origin", "DELHI", "Destination", "BANGALORE", "PDate", today(),
                "PickupStatus", "PENDING", "ConsignorAddress", "14 Lajpat Nagar, New Delhi", "ConsigneePin", "560001",
                "PaymentType", "COD", "PickupWeight", "1.0", "Pieces", "1", "PickupTime", "15:00",
                "UserCode", ECODE));
    }

    // ---- lifecycle ----

    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8077;
        StandInServer s = start(port);
        System.out.println(s.url());
    }

    // ---- request handling ----

    synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
            String action = path.substring(path.lastIndexOf('/') + 1);
            requests.add(ex.getRequestMethod() + " " + action);
            if (failing) {
                send(ex, 500, list(row("Error", "Server error")));
                return;
            }
            Map<String, String> p = "POST".equalsIgnoreCase(ex.getRequestMethod())
                    ? parseForm(readBody(ex.getRequestBody())) : new LinkedHashMap<>();
            Object answer = answer(action.toLowerCase(Locale.ROOT), ex, p);
            if (answer == null) {
                send(ex, 404, list(row("Error", "Unknown action " + action + ".")));
            } else {
                send(ex, 200, answer);
            }
        } catch (RuntimeException e) {
            send(ex, 500, list(row("Error", "Server error")));
        } finally {
            ex.close();
        }
    }

    /** Returns the JSON value to send, or null for an unknown action. */
    Object answer(String action, HttpExchange ex, Map<String, String> p) {
        switch (action) {
            case "getallproperties": return allProperties();
            case "getandroidversion":
                if (header(ex, "DeviceToken").isEmpty()) return list(row("Error", "DeviceToken missing"));
                return list(row("AndroidVersion", androidVersion));
            case "updatenotificationseentime": {
                String id = header(ex, "startActivity");
                if (id.isEmpty()) return list(row("Status", "0", "Result", "Request id missing."));
                seenRequestIds.add(id);
                return list(row("Status", "1", "Result", "Notification marked as seen."));
            }
            case "getcredentialsonbehalfofimei": {
                Map<String, String> a = agentsByImei.get(header(ex, "IMEINo"));
                if (a == null) return list(row("Result", "Fail"));
                return list(row("ECode", a.get("ECode"), "EName", a.get("EName"), "Result", "Success",
                        "UserPassword", a.get("UserPassword"), "IMEINo", a.get("IMEINo"),
                        "AndroidVersion", androidVersion, "ServerCurrentDate", today()));
            }
            case "getdeliverylist": {
                String user = header(ex, "UserCode");
                List<Object> out = new ArrayList<>();
                for (Map<String, String> r : snapshot(runsheet)) {
                    if (user.equals(r.get("UserCode"))) out.add(pick(r, DELIVERY_KEYS));
                }
                if (out.isEmpty()) return list(row("Error", "No runsheet found for this user."));
                return out;
            }
            case "updatepod": return updatePod(p);
            case "getawbinfoonscan": return awbInfo(header(ex, "AwbNo"));
            case "getpickupinfooniemi": {
                if (!agentsByImei.containsKey(header(ex, "IEMINo"))) return list(row("Error", "Device not registered."));
                String user = header(ex, "UserCode");
                List<Object> out = new ArrayList<>();
                for (Map<String, String> r : snapshot(pickups)) {
                    if (user.equals(r.get("UserCode"))) out.add(pick(r, PICKUP_KEYS));
                }
                return out;
            }
            case "savepickup": return savePickup(p);
            case "generateboxes": return generateBoxes(p);
            default: return null;
        }
    }

    Map<String, Object> allProperties() {
        Map<String, Object> o = new LinkedHashMap<>();
        for (String t : new String[]{"ClientMasterTable", "DestinationMasterTable", "BranchMasterTable",
                "PacketStatusMasterTable", "RCRelationTable", "RCRemarksTable"}) {
            o.put(t, snapshot(masters.getOrDefault(t, new ArrayList<>())));
        }
        o.put("ServerDateTable", list(row("ServerDate", today())));
        o.put("AndroidVersionTable", list(row("AndroidVersion", androidVersion)));
        o.put("Table8", snapshot(masters.getOrDefault("Table8", new ArrayList<>())));
        return o;
    }

    Object updatePod(Map<String, String> p) {
        String awb = p.containsKey("AWBNo") ? p.get("AWBNo").trim() : p.getOrDefault("AwbNo", "").trim();
        String status = p.getOrDefault("Delivery_Status", "").trim();
        if (status.isEmpty()) status = p.getOrDefault("PacketStatus", "").trim();
        if (boxesOf(awb).isEmpty()) {
            return list(row("Status", "0", "Result", "AWB " + awb + " not found.", "AwbNo", awb, "DeliveryStatus", status));
        }
        if (status.isEmpty()) {
            return list(row("Status", "0", "Result", "Delivery status missing for AWB " + awb + ".",
                    "AwbNo", awb, "DeliveryStatus", ""));
        }
        pods.put(awb, p);
        return list(row("Status", "1", "Result", "POD updated for AWB " + awb + ".", "AwbNo", awb, "DeliveryStatus", status));
    }

    Object awbInfo(String awb) {
        List<Map<String, String>> bs = boxesOf(awb);
        if (bs.isEmpty()) return list(row("Error", "AWB not found."));
        double weight = 0;
        for (Map<String, String> b : bs) weight += number(b.get("BoxWeight"));
        Map<String, String> first = bs.get(0);
        return list(row("Consignor", first.get("Consignor"), "Consignee", first.get("Consignee"),
                "Qty", String.valueOf(bs.size()), "ChargedWeight", String.valueOf(weight),
                "PaymentType", first.get("PaymentType"), "Amount", first.get("Amount")));
    }

    Object savePickup(Map<String, String> p) {
        String awb = p.getOrDefault("AwbNo", "").trim();
        if (awb.isEmpty()) return list(row("Status", "0", "Msg", "AWB No. is required."));
        if (bookedPickups.containsKey(awb)) return list(row("Status", "0", "Msg", "AWB " + awb + " is already booked."));
        bookedPickups.put(awb, p);
        String req = p.getOrDefault("PickupReqNo", "").trim();
        if (!req.isEmpty()) {
            for (Map<String, String> r : snapshot(pickups)) {
                if (req.equals(r.get("PickupReqNo"))) r.put("PickupStatus", "PICKED UP");
            }
        }
        return list(row("Status", "1", "Msg", "Pickup booked for AWB " + awb + "."));
    }

    Object generateBoxes(Map<String, String> p) {
        String awb = p.getOrDefault("AwbNo", "").trim();
        if (boxesOf(awb).isEmpty()) {
            return list(row("Error", "AWB not found.", "Status", "0", "Msg", "AWB " + awb + " not found."));
        }
        List<String> wanted = new ArrayList<>();
        String one = p.getOrDefault("BoxNo", "").trim();
        if (!one.isEmpty()) {
            wanted.add(one);
        } else {
            String f = p.getOrDefault("BoxNoF", "").trim(), t = p.getOrDefault("BoxNoT", "").trim();
            if (f.isEmpty()) f = t;
            if (t.isEmpty()) t = f;
            int from, to;
            try {
                from = Integer.parseInt(f);
                to = Integer.parseInt(t);
            } catch (NumberFormatException e) {
                return list(row("Status", "0", "Msg", "Invalid box range."));
            }
            if (from > to) return list(row("Status", "0", "Msg", "Invalid box range."));
            for (int i = from; i <= to; i++) wanted.add(String.valueOf(i));
        }
        List<String> have = boxes.computeIfAbsent(awb, k -> Collections.synchronizedList(new ArrayList<>()));
        for (String b : wanted) {
            if (have.contains(b)) return list(row("Status", "0", "Msg", "Box " + b + " is already generated for AWB " + awb + "."));
        }
        have.addAll(wanted);
        return list(row("Status", "1", "Msg", wanted.size() + " box(es) generated for AWB " + awb + "."));
    }

    // ---- helpers ----

    List<Map<String, String>> boxesOf(String awb) {
        List<Map<String, String>> out = new ArrayList<>();
        if (awb.isEmpty()) return out;
        for (Map<String, String> r : snapshot(runsheet)) {
            if (awb.equals(r.get("AwbNo"))) out.add(r);
        }
        return out;
    }

    static <T> List<T> snapshot(List<T> l) {
        synchronized (l) {
            return new ArrayList<>(l);
        }
    }

    static Map<String, String> box(String awb, String boxNo, String weight, String consignee, String address,
                                   String pin, String phone, String amount, String payment, String consignor) {
        return row("AwbNo", awb, "BoxNo", boxNo, "BoxWeight", weight, "Consignee", consignee, "Address", address,
                "ConsigneePin", pin, "Phone", phone, "Amount", amount, "PaymentType", payment,
                "RunSheetNo", "RS-1001", "Consignor", consignor, "UserCode", ECODE);
    }

    static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    @SafeVarargs
    static List<Map<String, String>> rows(Map<String, String>... rs) {
        List<Map<String, String>> l = Collections.synchronizedList(new ArrayList<>());
        for (Map<String, String> r : rs) l.add(r);
        return l;
    }

    static List<Object> list(Object... items) {
        List<Object> l = new ArrayList<>();
        Collections.addAll(l, items);
        return l;
    }

    static Map<String, String> pick(Map<String, String> r, String[] keys) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, r.getOrDefault(k, ""));
        return m;
    }

    static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String today() {
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(new Date());
    }

    static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v.trim();
    }

    static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static void send(HttpExchange ex, int status, Object body) throws IOException {
        byte[] bytes = json(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- tiny JSON encoder: maps, lists, strings (anything else via toString, null as null) ----

    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : new ArrayList<>(((Map<?, ?>) v).entrySet())) {
                if (!first) sb.append(',');
                first = false;
                string(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object o : snapshot((List<?>) v)) {
                if (!first) sb.append(',');
                first = false;
                write(sb, o);
            }
            sb.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else {
            string(sb, v.toString());
        }
    }

    static void string(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }
}
