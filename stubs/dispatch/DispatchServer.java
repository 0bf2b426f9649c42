/*
 * Stand-in for the company's dispatch server, which can't be had here. It answers the app's
 * requests (see the protocol notes) from state held in memory, seeded from a small data file
 * (stubs/dispatch.txt) and changed by the requests themselves.
 *
 *   java stubs/dispatch/DispatchServer.java stubs/dispatch.txt [port]    (port 8085 by default)
 *
 * Tests start it in-process with new DispatchServer(data).start(0).
 */
package dispatch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DispatchServer {

    static class Job {
        String id, kind, state, driver, ready, due, pickup, delivery, pickup2 = "", delivery2 = "";
        String lastCode = "", pod = "";
        boolean bol;
        double lat, lng, price;
        byte[] sig;
        final List<String> changes = new ArrayList<>();
        final Map<String, Double> bids = new HashMap<>();
    }

    static class Acc {
        int id, type;
        String job, exp, apv;
        double amt;
    }

    private final Map<String, String> passwords = new HashMap<>();
    private final Set<String> loggedIn = new HashSet<>();
    private final Map<String, double[]> positions = new HashMap<>();
    private final Map<String, Map<String, String>> preferences = new HashMap<>();
    private final Map<String, Job> jobs = new LinkedHashMap<>();
    private final Map<Integer, String> accTypes = new LinkedHashMap<>();
    private final List<Acc> accs = new ArrayList<>();
    private HttpServer server;

    /** Reads the seed data: driver, acctype, job and acc lines, fields split by '|'. */
    public DispatchServer(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#"))
                continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "driver" -> passwords.put(f[1], f[2]);
                case "acctype" -> accTypes.put(Integer.valueOf(f[1]), f[2]);
                case "job" -> {
                    Job j = new Job();
                    j.id = f[1];
                    j.kind = f[2];
                    j.state = f[3];
                    j.driver = f[4];
                    j.bol = f[5].equals("t");
                    j.lat = Double.parseDouble(f[6]);
                    j.lng = Double.parseDouble(f[7]);
                    j.ready = f[8];
                    j.due = f[9];
                    j.price = Double.parseDouble(f[10]);
                    j.pickup = f[11];
                    j.delivery = f[12];
                    if (f.length > 14) {
                        j.pickup2 = f[13];
                        j.delivery2 = f[14];
                    }
                    jobs.put(j.id, j);
                }
                case "acc" -> addAcc(f[1], Integer.parseInt(f[2]), Double.parseDouble(f[3]), f[4], f[5]);
                default -> throw new IOException("unknown data line: " + line);
            }
        }
    }

    /** Listens on this machine's loopback address; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = new DispatchServer(Path.of(args[0])).start(args.length > 1 ? Integer.parseInt(args[1]) : 8085);
        System.out.println("dispatch stand-in on http://localhost:" + port + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String query = ex.getRequestURI().getRawQuery();
        byte[] out = (reply(query == null ? "" : query, body) + "\n").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    synchronized String reply(String query, byte[] body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String id = p.getOrDefault("id", ""), dr = p.getOrDefault("dr", "");
        if (id.equals("log")) {
            if (!p.getOrDefault("chk", "").equals(passwords.get(dr)))
                return "Login failed: wrong User Name or Password";
            loggedIn.add(dr);
            return "Login Ok, welcome " + dr;
        }
        if (!loggedIn.contains(dr))
            return "Error: " + (dr.isEmpty() ? "no driver" : dr) + " is not logged in";
        String tk = p.getOrDefault("tk", "");
        Job job = jobs.get(tk);
        switch (id) {
            case "lou":
                loggedIn.remove(dr);
                return "Logout Ok, goodbye " + dr;
            case "loc":
                return location(dr, p);
            case "pref":
                preferences.put(dr, p);
                return preferencesText(p);
            case "gij":
                return driverList(dr, "progress");
            case "gcj":
                return driverList(dr, "completed");
            case "goj":
                return openList("standard");
            case "gtj":
                return openList("multi");
            case "gll":
                return openList("large");
            case "ggo":
                return grid(dr, p);
            case "gal":
                StringBuilder sb = new StringBuilder();
                accTypes.forEach((code, label) -> sb.append(code).append(':').append(label).append(','));
                return sb.toString();
            case "mjs":
                return acceptMany(dr, tk);
        }
        if (!List.of("jd2", "jdt2", "acc", "bd", "wid", "cds", "d12s", "cj", "vac", "vad", "chg").contains(id))
            return "Error: unknown request";
        if (job == null)
            return "Error: Job " + tk + " not found";
        boolean mine = dr.equals(job.driver) && !job.state.equals("open");
        switch (id) {
            case "jd2":
            case "jdt2":
                if (!mine && !job.state.equals("open"))
                    return "Error: Job " + tk + " is not yours";
                return detail(job, dr, id.equals("jdt2"));
            case "acc":
                if (!job.state.equals("open"))
                    return "Error: Job " + tk + " is no longer open";
                take(job, dr);
                return "Ok, Job " + tk + " is yours, now in progress";
            case "bd":
                if (!job.state.equals("open"))
                    return "Error: Job " + tk + " is not open for bids";
                double amt;
                try {
                    amt = Double.parseDouble(p.getOrDefault("pc", ""));
                } catch (NumberFormatException e) {
                    return "Error: bid amount \"" + p.get("pc") + "\" is not a number";
                }
                job.bids.put(dr, amt);
                return "Bid of $" + money(amt) + " on Job " + tk + " received";
            case "wid":
                if (job.bids.remove(dr) == null)
                    return "You have no bid on Job " + tk + " to withdraw";
                return "Your bid on Job " + tk + " has been withdrawn";
        }
        if (!mine)
            return "Error: Job " + tk + " is not yours";
        switch (id) {
            case "cds":
                String code = p.getOrDefault("send", "");
                if (!List.of("p11", "p12", "d11").contains(code) || !job.state.equals("progress"))
                    return "Error: code " + code + " can't be sent for Job " + tk;
                job.lastCode = stamp(code);
                return "Ok Code received " + job.lastCode;
            case "d12s":
                job.pod = p.getOrDefault("pod", "");
                job.sig = body;
                job.state = "completed";
                job.lastCode = stamp("d12");
                return "Ok POD received " + job.lastCode;
            case "cj":
                String change = p.getOrDefault("cj", "").trim();
                if (change.isEmpty())
                    return "Error: no job change given";
                job.changes.add(change);
                return "Job change saved for Job " + tk;
            case "vac":
                StringBuilder list = new StringBuilder();
                for (Acc a : accs)
                    if (a.job.equals(tk))
                        list.append(a.id).append(':').append(accTypes.get(a.type)).append(" $").append(money(a.amt)).append(',');
                return list.length() == 0 ? "No Accessorials on Job" : list.toString();
            case "vad":
                for (Acc a : accs)
                    if (a.job.equals(tk) && String.valueOf(a.id).equals(p.get("ac")))
                        return "Type: " + accTypes.get(a.type) + "\nAmount: $" + money(a.amt)
                                + "\nExplanation: " + a.exp + "\nApproved by: " + a.apv;
                return "Error: Accessorial " + p.get("ac") + " is not on Job " + tk;
            case "chg":
                int type;
                double charge;
                try {
                    type = Integer.parseInt(p.getOrDefault("typ", ""));
                    charge = Double.parseDouble(p.getOrDefault("amt", ""));
                } catch (NumberFormatException e) {
                    return "Error: bad accessorial type or amount";
                }
                if (!accTypes.containsKey(type))
                    return "Error: unknown accessorial type " + type;
                Acc a = addAcc(tk, type, charge, p.getOrDefault("exp", ""), p.getOrDefault("apv", ""));
                return "Accessorial " + a.id + " saved: " + accTypes.get(type) + " $" + money(charge) + " on Job " + tk;
        }
        return "Error: unknown request";
    }

    private Acc addAcc(String job, int type, double amt, String exp, String apv) {
        Acc a = new Acc();
        a.id = accs.size() + 1;
        a.job = job;
        a.type = type;
        a.amt = amt;
        a.exp = exp;
        a.apv = apv;
        accs.add(a);
        return a;
    }

    private String location(String dr, Map<String, String> p) {
        String lat = p.getOrDefault("lat", "");
        if (lat.equals("No_Change") || lat.equals("No_Loc_Mgr"))
            return "Location noted: " + lat;
        try {
            double[] pos = {Double.parseDouble(lat), Double.parseDouble(p.getOrDefault("long", ""))};
            positions.put(dr, pos);
            return "Location Ok " + pos[0] + "," + pos[1] + " speed " + p.get("spd") + " mph, bearing "
                    + p.get("brng") + ", accuracy " + p.get("accy") + " m";
        } catch (NumberFormatException e) {
            return "Error: bad position";
        }
    }

    private static String preferencesText(Map<String, String> p) {
        String[] names = {"pickup address", "delivery address", "ready time", "due time", "price", "weight", "pieces", "description"};
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < names.length; i++)
            if ("t".equals(p.get("nj" + (i + 1))))
                shown.add(names[i]);
        return "Preferences saved\nMinimum price: $" + p.get("mp") + "\nRange: " + p.get("rng") + " miles"
                + "\nNew job notices show: " + (shown.isEmpty() ? "nothing" : String.join(", ", shown))
                + "\nE-mails: " + ("t".equals(p.get("gem")) ? "on" : "off") + ("t".equals(p.get("fem")) ? ", filtered" : "")
                + "\nTime offset: " + p.get("rt") + " hours";
    }

    /** The driver's jobs in one state; an in-progress entry names its last code. */
    private String driverList(String dr, String state) {
        StringBuilder sb = new StringBuilder();
        for (Job j : jobs.values()) {
            if (!dr.equals(j.driver) || !j.state.equals(state))
                continue;
            sb.append(j.id);
            String code = j.lastCode.length() > 5 ? j.lastCode.substring(0, 5).trim() : "";
            String tag = switch (code) {
                case "p11" -> " Arv P/U: ";
                case "p12" -> " Dpt P/U: ";
                case "d11" -> " Arv Del: ";
                default -> "";
            };
            if (!tag.isEmpty())
                sb.append(tag).append(j.lastCode.substring(5));
            sb.append(' ').append(city(j.pickup)).append(" to ").append(city(j.delivery)).append(',');
        }
        return sb.toString();
    }

    /** A caption row with the server's time, then the open jobs of one kind; "" when there are none. */
    private String openList(String kind) {
        StringBuilder sb = new StringBuilder();
        for (Job j : jobs.values())
            if (j.state.equals("open") && j.kind.equals(kind))
                sb.append(j.id).append(' ').append(j.ready).append(' ').append(city(j.pickup)).append(" to ")
                        .append(city(j.delivery)).append(" $").append(money(j.price)).append(',');
        return sb.length() == 0 ? "" : now() + " Open jobs," + sb;
    }

    private String grid(String dr, Map<String, String> p) {
        double[] from = positions.get(dr);
        try {
            from = new double[]{Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("long"))};
        } catch (RuntimeException e) {
            // no fix sent: the driver's last reported position, if any
        }
        StringBuilder sb = new StringBuilder();
        for (Job j : jobs.values()) {
            if (!j.state.equals("open"))
                continue;
            String dist = from == null ? "-" : String.format(Locale.US, "%.1f", miles(from[0], from[1], j.lat, j.lng));
            for (String field : new String[]{j.id, city(j.pickup), city(j.delivery), j.ready, j.due, dist, money(j.price)})
                sb.append(field).append('¡');
            sb.append('¡');
        }
        return sb.toString();
    }

    private String detail(Job j, String dr, boolean twoStops) {
        String state = switch (j.state) {
            case "open" -> "Open";
            case "progress" -> "In Progress";
            default -> "Completed";
        };
        StringBuilder sb = new StringBuilder("Job " + j.id + " (" + state + ")\nFrom: " + j.pickup + "\nTo: " + j.delivery + "\n");
        if (!j.pickup2.isEmpty())
            sb.append("Then From: ").append(j.pickup2).append("\nThen To: ").append(j.delivery2).append('\n');
        sb.append("Ready: ").append(j.ready).append("  Due: ").append(j.due).append("\nPrice: $").append(money(j.price)).append('\n');
        if (j.bids.containsKey(dr))
            sb.append("Your bid: $").append(money(j.bids.get(dr))).append('\n');
        for (String c : j.changes)
            sb.append("Change: ").append(c).append('\n');
        if (!j.pod.isEmpty())
            sb.append("POD: ").append(j.pod).append(", signature ").append(j.sig == null ? 0 : j.sig.length).append(" bytes\n");
        if (!j.lastCode.isEmpty())
            sb.append("Last Code: ").append(j.lastCode).append('\n');
        sb.append('¡').append(money(j.price)).append('¡').append(j.bol ? 't' : 'f').append('¡').append(j.pickup).append('¡').append(j.delivery);
        if (twoStops)
            sb.append('¡').append(j.pickup2).append('¡').append(j.delivery2);
        return sb.toString();
    }

    /** All the listed jobs ("x101x205") become the driver's, or none do. */
    private String acceptMany(String dr, String tk) {
        List<Job> list = new ArrayList<>();
        for (String n : tk.split("x")) {
            if (n.isEmpty())
                continue;
            Job j = jobs.get(n);
            if (j == null || !j.state.equals("open"))
                return "Job " + n + " is no longer open, no jobs were accepted";
            list.add(j);
        }
        if (list.isEmpty())
            return "Error: no jobs listed";
        StringBuilder sb = new StringBuilder("Ok " + list.size() + " jobs accepted:");
        for (Job j : list) {
            take(j, dr);
            sb.append(' ').append(j.id);
        }
        return sb.toString();
    }

    private static void take(Job j, String dr) {
        j.driver = dr;
        j.state = "progress";
        j.bids.clear();
    }

    /** A code and its time in the 16 characters the app keeps: "p11  12/16 14:05". */
    private static String stamp(String code) {
        return String.format("%-5s", code) + now();
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("MM/dd HH:mm"));
    }

    private static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    /** The town: the text after an address's last comma. */
    private static String city(String address) {
        return address.substring(address.lastIndexOf(',') + 1).trim();
    }

    private static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
