/*
 * Stand-in for the booking server that every URL of the app names (and for its SMS gateway), which
 * can't be had here. It keeps its data in memory, answers each MobileApp/*.aspx address the app
 * calls, computed from what it was sent, in the app's own separators (records by '|', fields by
 * '*'), and offers the dispatch side (allotting a cab, ending a ride) as calls for a run or test.
 */
package bookingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BookingServer {
    public static final int REFERRAL_BONUS = 50;

    static class User {
        String imei, name, mobile, referrer, code, email, homeAddress, officeAddress;
        int credit;
        boolean verified;
    }

    public static class Booking {
        public String id, name, number, pickup, drop, when, carType, status = "Booked", cab = "NA", comment;
        public double km;
        public String rating;
    }

    // name, per km, fixed, the one the fare dialog shows as night, the one it shows as waiting, luggage
    private final String[][] fares = {
            {"Sedan", "14", "100", "25", "2", "Free"},
            {"Hatchback", "11", "80", "20", "1", "Free"}};

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Booking> bookings = new LinkedHashMap<>();
    private final List<String[]> smsOutbox = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 10001;
    private String apkAddress = "";
    private HttpServer server;

    /** Starts answering on a free port of 127.0.0.1; returns the address to give the app. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String page = path.substring(path.lastIndexOf('/') + 1).replaceFirst("(?i)\\.aspx$", "").toUpperCase(Locale.ROOT);
        Map<String, String> q = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        String reply;
        int code = 200;
        synchronized (this) {
            reply = answer(page, q);
        }
        if (reply == null) {
            code = 404;
            reply = "unknown page " + page;
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String page, Map<String, String> q) {
        switch (page) {
            case "MOBILE_AUTHENTICATION": {
                User u = users.get(q.get("IMEINO"));
                return u != null && u.verified ? u.name + "|" + u.mobile + "|" + u.credit : "0";
            }
            case "MOBILE_REGISTRATION": {
                User u = users.computeIfAbsent(q.get("IMEINO"), k -> new User());
                u.imei = q.get("IMEINO");
                u.name = q.get("NAME");
                u.mobile = q.get("MOBILENO");
                u.referrer = q.get("RCODE");
                u.code = String.valueOf(1000 + random.nextInt(9000));
                smsOutbox.add(new String[]{u.mobile, "Verification Code:" + u.code});
                return "1";
            }
            case "MOBILE_CHECKVERICIATIONCODE": {
                User u = users.get(q.get("IMEINO"));
                if (u == null || u.verified || u.code == null || !u.code.equals(q.get("VCODE"))
                        || !u.mobile.equals(q.get("MOBILENO"))) {
                    return "0";
                }
                u.verified = true;
                User referrer = verifiedByMobile(u.referrer);
                if (referrer != null) {
                    referrer.credit += REFERRAL_BONUS;
                }
                return "1";
            }
            case "MOBLE_CHECKREFCODE":
                return verifiedByMobile(q.get("RCODE")) != null ? "1" : "0";
            case "MOBILE_BOOKINGNEW": {
                if (isEmpty(q.get("PADDR")) || isEmpty(q.get("DADDR")) || isEmpty(q.get("CID"))) {
                    return "";
                }
                return book(q.get("CNM"), q.get("CID"), q.get("PADDR"), q.get("DADDR"), q.get("PDT"), q.get("CT")).id;
            }
            case "MOBILE_FAREDETAILS_IRIS":
                return String.join("*", fares[0]) + "|" + String.join("*", fares[1]);
            case "MOBILE_LASTBOOKING": {
                List<String> rows = new ArrayList<>();
                for (Booking b : bookingsOf(q.get("CALLERID"))) {
                    if (isOpen(b)) {
                        rows.add(String.join("*", b.id, b.name, b.pickup, b.drop, b.when));
                    }
                }
                return rows.isEmpty() ? "0" : String.join("|", rows);
            }
            case "MOBILE_CANCEL": {
                Booking b = bookings.get(q.get("ID"));
                if (b == null || !isOpen(b)) {
                    return "0";
                }
                b.status = "Cancelled";
                return "1";
            }
            case "MOBILE_BOOKINGHISTORY": {
                List<String> rows = new ArrayList<>();
                for (Booking b : bookingsOf(q.get("CALLERID"))) {
                    rows.add(String.join("*", b.id, b.name, b.pickup, b.drop, b.when, b.status));
                }
                return rows.isEmpty() ? "0" : String.join("|", rows);
            }
            case "MOBILE_QUICK_BOOKINGLIST": {
                List<Booking> mine = bookingsOf(q.get("CALLERID"));
                List<String> rows = new ArrayList<>();
                for (int i = mine.size() - 1; i >= 0 && rows.size() < 3; i--) {
                    Booking b = mine.get(i);
                    rows.add(String.join("*", b.id, b.name, b.pickup, b.drop, quickWhen(b.when)));
                }
                return rows.isEmpty() ? "0" : String.join("|", rows);
            }
            case "MOBILE_QUICKBOOKINGS": {
                Booking old = bookings.get(q.get("JNO"));
                if (old == null) {
                    return "0";
                }
                boolean swap = "Y".equals(q.get("SWAP"));
                return book(old.name, old.number, swap ? old.drop : old.pickup, swap ? old.pickup : old.drop,
                        q.get("PT"), old.carType).id;
            }
            case "MOBILE_FEEDBACK": {
                Booking b = bookings.get(q.get("JOBNO"));
                if (b == null) {
                    return "0";
                }
                b.comment = q.get("COMP");
                b.rating = q.get("TICK");
                return "OK";
            }
            case "MOBILE_PROFILEUPDATE": {
                User u = users.get(q.get("IMEINO"));
                if (u == null || !u.verified) {
                    return "0";
                }
                u.email = q.get("EMAIL");
                u.homeAddress = q.get("PADDR");
                u.officeAddress = q.get("MADDR");
                return "1";
            }
            case "MOBILE_ISUPDATED":
                return apkAddress;
            case "MOBILE_CABSTATUS": {
                Booking b = bookings.get(q.get("ID"));
                return b == null ? "0" : String.join("*", b.status, b.cab, fareOf(b), String.valueOf(b.km));
            }
            default:
                return null;
        }
    }

    private Booking book(String name, String number, String pickup, String drop, String when, String carType) {
        Booking b = new Booking();
        b.id = String.valueOf(nextId++);
        b.name = name;
        b.number = number;
        b.pickup = pickup;
        b.drop = drop;
        b.when = when;
        b.carType = carType;
        bookings.put(b.id, b);
        return b;
    }

    private List<Booking> bookingsOf(String number) {
        List<Booking> mine = new ArrayList<>();
        for (Booking b : bookings.values()) {
            if (b.number.equals(number)) {
                mine.add(b);
            }
        }
        return mine;
    }

    private User verifiedByMobile(String mobile) {
        for (User u : users.values()) {
            if (u.verified && u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    private static boolean isOpen(Booking b) {
        return b.status.equals("Booked") || b.status.equals("Allotted");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The app books "dd-MMM-yyyy hh:mm a"; the quick list shows "dd-MM-yyyy hh:mm a". */
    private static String quickWhen(String when) {
        try {
            return new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.US)
                    .format(new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.US).parse(when));
        } catch (ParseException e) {
            return when;
        }
    }

    private String fareOf(Booking b) {
        if (!b.status.equals("Completed")) {
            return "0";
        }
        String[] fare = "Hatchback".equals(b.carType) ? fares[1] : fares[0];
        return String.valueOf(Math.round(Double.parseDouble(fare[2]) + Double.parseDouble(fare[1]) * b.km));
    }

    // The dispatch side and the SMS gateway, for a run or test to drive.

    public synchronized void allot(String bookingId, String cab) {
        Booking b = bookings.get(bookingId);
        b.status = "Allotted";
        b.cab = cab;
    }

    public synchronized void endRide(String bookingId, double km) {
        Booking b = bookings.get(bookingId);
        b.status = "Completed";
        b.km = km;
    }

    public synchronized Booking booking(String bookingId) {
        return bookings.get(bookingId);
    }

    /** The last SMS the gateway "sent" to this number, or null. */
    public synchronized String lastSms(String mobile) {
        for (int i = smsOutbox.size() - 1; i >= 0; i--) {
            if (smsOutbox.get(i)[0].equals(mobile)) {
                return smsOutbox.get(i)[1];
            }
        }
        return null;
    }

    /** A user's profile as the server keeps it: e-mail, home and office addresses. */
    public synchronized String profile(String imei) {
        User u = users.get(imei);
        return String.join("*", u.email, u.homeAddress, u.officeAddress);
    }

    public synchronized void setApkAddress(String address) {
        apkAddress = address;
    }
}
