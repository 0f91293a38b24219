// Stand-in for the app's JSON-over-HTTP backend and image host, used by the start command and the
// tests. GET /ws/<Method>/<segments...> answers {"result":[{"Ok":"1",...}]} or
// {"result":[{"Ok":"0","ResultError":"..."}]}, computed from state seeded at each start from
// data/*.tsv (tab-separated, header first; "@-40" in a cell is now minus 40 days as
// yyyyMMddHHmmss, {ROOT} is this server's address, \n a line break). GET /<folder>/<file> serves
// images/<folder>/<file>, 404 when missing. Listens on localhost only.
// Alone, from /work/main: java stubs/server/stubserver/StubServer.java [port [dir]]
// In tests: StubServer s = StubServer.start(9902); ... s.stop();
package stubserver;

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
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class StubServer {
    /**
     * A web method body: acct is the caller's account row, live in the accounts table so puts
     * change it, and is null only on the demo call; a holds the decoded path segments after the
     * method and the four credential segments.
     */
    interface H { String run(Map<String, String> acct, String[] a) throws Exception; }

    private final HttpServer http;
    private final Path dir;
    /**
     * Tables by name, each a list of mutable rows keyed by column header. All of it is held in
     * memory, rebuilt from the data files on each start, and after start is touched only through
     * the synchronized call and rows.
     */
    private final Map<String, List<Map<String, String>>> db = new HashMap<>();
    /**
     * Web method name, the first segment after /ws/, mapped to its handler; CheckAccountAuto is
     * not here because call handles it before the lookup.
     */
    private final Map<String, H> ws = new HashMap<>();
    /**
     * Pre-incremented, so the first new id is 5001.
     */
    private int seq = 5000; // ids of new accounts and coupons; the data files use smaller ones
    public final String root;

    public static StubServer start(int port) throws IOException {
        // The data folder comes from the stubserver.dir property, else this path relative to the
        // working folder.
        return start(port, System.getProperty("stubserver.dir", "stubs/server/stubserver"));
    }

    public static StubServer start(int port, String dir) throws IOException {
        return new StubServer(port, Path.of(dir));
    }

    public static void main(String[] args) throws IOException {
        // Optional arguments are port then data folder; the server's threads keep the process
        // running after main returns.
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 9902,
                args.length > 1 ? args[1] : System.getProperty("stubserver.dir", "stubs/server/stubserver"));
        System.out.println("StubServer listening on " + s.root);
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** The live rows of a table (accounts, operations, coupons, items, tickets, answers ...), for tests. */
    public synchronized List<Map<String, String>> rows(String table) { return db.get(table); }

    private StubServer(int port, Path dir) throws IOException {
        this.dir = dir;
        // Bound to the loopback address only, with the system's default backlog (0).
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Taken from the bound address, so port 0 gives the port the system picked; it is set
        // before the tables load because load puts it in place of {ROOT}.
        root = "http://localhost:" + port() + "/";
        try {
            for (String t : List.of("config", "accounts", "params", "faq", "pubs", "displays", "items", "coupons", "operations"))
                db.put(t, load(t));
        } catch (IOException e) {
            // The socket is already bound at this point, so it is closed before rethrowing to free
            // the port.
            http.stop(0);
            throw e;
        }
        // Views and poll answers start empty on every start; they have no data file.
        db.put("tickets", new ArrayList<>());
        db.put("answers", new ArrayList<>());

        ws.put("GetParametersListLng", (a, g) -> { // /<lang>/<type mask>
            // Keeps rows whose PId shares a bit with the mask, e.g. mask 6 keeps PId 2 and 4 but
            // not 1; on the demo call there is no account, so @MOBILE stays in Desc.
            int mask = Integer.parseInt(g[1]);
            List<Object> l = new ArrayList<>();
            for (Map<String, String> p : db.get("params"))
                if ((n(p.get("PId")) & mask) != 0)
                    l.add(m("PId", p.get("PId"), "Id", p.get("Id"), "Name", p.get("Name"),
                            "Desc", a == null ? p.get("Desc") : p.get("Desc").replace("@MOBILE", a.get("Mobile"))));
            return ok("List", l);
        });
        ws.put("UpdateAccountB", (a, g) -> { // /<op>/<EntId>/... positional fields, see the callers
            // The EntId in the path must be the caller's own; op 128 only stores RegId from field
            // 15.
            if (!g[1].equals(a.get("EntId"))) return err("Compte incorrect");
            if (g[0].equals("128")) a.put("RegId", g[15]); // the fields sit at the same places in all three
            else if (g[0].equals("2") || g[0].equals("64")) { // 2 profile, 64 terms accepted and sponsor
                boolean profile = g[0].equals("2");
                // & binds before |, so this is the sent options OR'ed with bit 8 of the stored
                // ones: sent 3 with stored 9 gives 11, and the client cannot clear bit 8.
                int options = Integer.parseInt(g[16]) | n(a.get("Options")) & 8, cgu = Integer.parseInt(g[17]); // deals is the server's
                // The -1 limit keeps empty fields, so a;; still counts as three parts.
                String[] v = g[15].split(";", -1); // profile: sex;language;birth date
                String sponsor = norm(g[11]);
                if (profile && v.length != 3) return err("Profil incorrect");
                // On the terms call a sponsor, if given, must be the mobile of another existing
                // account, both compared after norm.
                if (!profile && !sponsor.isEmpty() && (sponsor.equals(norm(a.get("Mobile")))
                        || find("accounts", r -> norm(r.get("Mobile")).equals(sponsor)) == null))
                    return err("Parrain inconnu");
                // Path positions 4, 5, 7, 9, 11 and 13 fill these columns; position 11 is the new
                // mobile on a profile update and the sponsor otherwise.
                String[] keys = {"LastName", "FirstName", "ZIPCode", "CountryId", profile ? "Mobile" : "Parrain", "EMail"};
                int[] at = {4, 5, 7, 9, 11, 13};
                for (int i = 0; i < keys.length; i++) a.put(keys[i], g[at[i]]);
                // A profile update also clears NeedSMS.
                if (profile) a.putAll(Map.of("SexId", v[0], "LangId", v[1], "DOB", v[2], "NeedSMS", "0"));
                a.putAll(Map.of("Options", "" + options, "NeedCGU", "" + cgu));
            } else return err("Opération inconnue");
            return ok("ResultMsg", "Compte mis à jour");
        });
        ws.put("DeleteAccount", (a, g) -> {
            // Removes the account row itself, then its operations and coupons; tickets and answers
            // keep their rows.
            db.get("accounts").remove(a);
            for (String t : List.of("operations", "coupons")) db.get(t).removeIf(r -> r.get("EntId").equals(a.get("EntId")));
            return ok("ResultMsg", "Compte supprimé");
        });
        ws.put("GetFAQSList", (a, g) -> { // /1/ groups, /2/<GroupId> questions
            if (g[0].equals("1")) {
                Map<String, Object> groups = new LinkedHashMap<>();
                // putIfAbsent keeps one entry per GroupId, in first-seen file order.
                for (Map<String, String> r : db.get("faq")) groups.putIfAbsent(r.get("GroupId"), m("GroupId", r.get("GroupId"), "Group", r.get("Group")));
                return ok("Groups", groups.values());
            }
            // Any first segment other than 1 or 2, or a group with no questions, gives the error.
            List<Map<String, String>> q = all("faq", r -> g[0].equals("2") && r.get("GroupId").equals(g[1]));
            return q.isEmpty() ? err("Groupe inconnu") : ok("FAQ", q);
        });
        ws.put("AddPubsTicket", (a, g) -> { // "/" only reads the counts; "/<log line>" counts one view
            // The path ends in a slash, so a count-only call still brings one empty segment, hence
            // the isEmpty test.
            if (g.length > 0 && !g[0].isEmpty()) {
                String[] f = g[0].split(";", -1);
                // The line is ;-separated; field 2 must be an action from 85001 to 85004 and field
                // 3 a numeric pub id.
                if (f.length < 4 || !f[2].matches("8500[1-4]") || !f[3].matches("\\d+")) return err("Ticket incorrect");
                db.get("tickets").add(m("EntId", a.get("EntId"), "Action", f[2], "PubId", f[3], "Line", g[0]));
                // Each accepted view adds one to Ticks, which active compares with MinTicks.
                a.put("Ticks", "" + (n(a.get("Ticks")) + 1));
            }
            return ok("Ticks", a.get("Ticks"), "MinTicks", cfg("MinTicks"));
        });
        ws.put("AddSondageTicket", (a, g) -> { // /<msgid;answer>
            String[] f = g[0].split(";", -1);
            // An empty answer is accepted as well as 1 to 6; answers do not change Ticks.
            if (f.length != 2 || f[0].isEmpty() || !f[1].matches("[1-6]?")) return err("Réponse incorrecte");
            db.get("answers").add(m("EntId", a.get("EntId"), "MsgId", f[0], "Answer", f[1]));
            return ok("Ticks", a.get("Ticks"), "MinTicks", cfg("MinTicks"));
        });
        ws.put("GetPubsListB", (a, g) -> ok("Ticks", a.get("Ticks"), "MinTicks", cfg("MinTicks"),
                "List", all("pubs", p -> p.get("EndDate").compareTo(stamp(0)) >= 0)));
        ws.put("GetSimpleOperationsList", (a, g) -> { // /3/31/<from>/<to>, amounts in cents
            // Level of each friend by EntId, so a gain from a friend carries that friend's level.
            Map<String, String> lv = new HashMap<>();
            for (Map<String, String> f : friends(a)) lv.put(f.get("EntId"), f.get("Level"));
            List<Object> rows = new ArrayList<>();
            Map<String, Integer> months = new TreeMap<>(); // "<report>|<type>|yyyyMM" -> sum
            for (Map<String, String> o : ops(a)) {
                String d = o.get("Date"), t = o.get("TypeId");
                int amount = n(o.get("Amount"));
                // Status 0 marks a future gain: only type 17002 ones count, summed by month into
                // report 16, whatever the requested range.
                if (o.get("Status").equals("0")) { // future gain
                    if (t.equals("17002")) months.merge("16|" + t + "|" + d.substring(0, 6), amount, Integer::sum);
                } else if (d.compareTo(g[2]) >= 0 && d.compareTo(g[3]) <= 0) {
                    rows.add(opRow("1", t, d, amount, o.get("FromId"), lv));
                    months.merge("2|" + t + "|" + d.substring(0, 6), amount, Integer::sum);
                }
            }
            // Month sums become rows dated the first of the month; the TreeMap sorts keys as
            // strings, so report 16 rows come before report 2 rows.
            months.forEach((k, v) -> { String[] p = k.split("\\|"); rows.add(opRow(p[0], p[1], p[2] + "01", v, "", lv)); });
            // Report 4 rows carry the totals of paid gains and withdrawals and report 8 the total
            // still to come, all dated now and ignoring the range.
            rows.add(opRow("4", "17002", stamp(0), sum(a, "17002", "1"), "", lv));
            rows.add(opRow("4", "17003", stamp(0), sum(a, "17003", "1"), "", lv));
            rows.add(opRow("8", "17002", stamp(0), sum(a, "17002", "0"), "", lv));
            return ok("ResultMsg", "", "Operations", rows);
        });
        ws.put("AddReglement", (a, g) -> { // /22003/-<cents>/<IBAN parts joined by ;>
            // The amount is sent negative; its absolute value must be from 1 up to the balance,
            // e.g. balance 1500 with -1000 leaves 500.
            int amount = Math.abs(Integer.parseInt(g[1])), balance = balance(a);
            if (amount == 0 || amount > balance) return err("Montant non autorisé : solde " + balance);
            if (g[2].split(";", -1).length != 7) return err("IBAN incorrect");
            // Stored as a paid 17003 operation, which balance subtracts at once.
            db.get("operations").add(m("EntId", a.get("EntId"), "Date", stamp(0), "TypeId", "17003",
                    "Amount", "" + amount, "Status", "1", "FromId", "", "Rib", g[2]));
            return ok("ResultMsg", "Encaissement enregistré", "Balance", "" + balance(a));
        });
        ws.put("GetFriendsList", (a, g) -> { // /3/1/
            List<Object> l = new ArrayList<>();
            for (Map<String, String> f : friends(a))
                l.add(m("StartDate", f.get("Since"), "EndDate", "", "Level", f.get("Level"), "FirstName", f.get("FirstName"),
                        "LastName", f.get("LastName"), "Status", active(f) ? "5023" : "5030", "FriendId", f.get("EntId")));
            return ok("Friends", l);
        });
        ws.put("GetItemsList", (a, g) -> { // /1/0/ all, /1/2/<postcode> same department
            // Type 2 filters on the first two postcode digits; otherwise the empty prefix matches
            // every item, and only items with stock are listed.
            String cp = g[1].equals("2") ? g[2].substring(0, Math.min(2, g[2].length())) : "";
            return ok("Displays", db.get("displays"), "Items", all("items", i -> n(i.get("Stock")) > 0 && i.get("ProvZip").startsWith(cp)));
        });
        ws.put("GetOperationsList", (a, g) -> { // /2/<from>/<to>: the account's coupons not used yet
            List<Object> l = new ArrayList<>();
            for (Map<String, String> c : coupons(a))
                if (c.get("Date").compareTo(g[1]) >= 0 && c.get("Date").compareTo(g[2]) <= 0) {
                    // Starts from the item's columns, then coupon fields override them; amount is
                    // the item's Price.
                    Map<String, Object> r = new LinkedHashMap<>(item(c.get("ItemId")));
                    r.putAll(m("TRN_Id", c.get("TRN_Id"), "status", c.get("Status"), "date", c.get("Date").substring(0, 8),
                            "time", c.get("Date").substring(8), "amount", r.get("Price"), "serial", c.get("Serial"), "itemType", "1", "comments", ""));
                    l.add(r);
                }
            return ok("Operations", l);
        });
        ws.put("UpdateCoupon", (a, g) -> { // /1/<item Id> reserve, /2/<TRN_Id> use
            Map<String, String> c;
            if (g[0].equals("1")) {
                Map<String, String> i = item(g[1]);
                if (i == null || n(i.get("Stock")) <= 0) return err("Coupon indisponible");
                // Reserving takes one from stock and makes a coupon whose TRN_Id comes from seq
                // and whose serial is S plus that id, e.g. 5001 and S5001.
                i.put("Stock", "" + (n(i.get("Stock")) - 1));
                String t = "" + ++seq;
                db.get("coupons").add(c = m("TRN_Id", t, "EntId", a.get("EntId"), "ItemId", g[1], "Date", stamp(0), "Status", "0", "Serial", "S" + t));
            } else {
                // Use needs the caller's own coupon still at status 0; once set to 1 it drops out
                // of coupons and GetOperationsList.
                c = find("coupons", r -> g[0].equals("2") && r.get("TRN_Id").equals(g[1]) && r.get("EntId").equals(a.get("EntId")));
                if (c == null || !c.get("Status").equals("0")) return err("Coupon inconnu ou déjà utilisé");
                c.put("Status", "1");
            }
            Map<String, String> i = item(c.get("ItemId"));
            return ok("ResultMsg", "", "Id", c.get("TRN_Id"), "Serial", c.get("Serial"), "Code", i.get("Code"),
                    "ExpDate", i.get("Expiry"), "Data1", i.get("EAN"), "Data2", "");
        });

        http.createContext("/", this::serve);
        http.start();
    }

    private void serve(HttpExchange ex) throws IOException {
        String raw = new String(ex.getRequestURI().getRawPath().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8); // raw UTF-8 bytes
        String type = "application/json; charset=utf-8";
        byte[] body;
        int code = 200;
        if (raw.startsWith("/ws/")) {
            // Split before percent-decoding, so an encoded slash stays inside its segment; the -1
            // limit keeps empty segments, which carry empty credentials and values.
            String[] s = raw.substring(4).split("/", -1);
            for (int i = 0; i < s.length; i++) s[i] = unescape(dec(s[i]));
            body = call(s).getBytes(StandardCharsets.UTF_8);
        } else {
            Path images = dir.resolve("images").toAbsolutePath().normalize();
            Path p = images.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
            // Normalizing before startsWith keeps ../ paths from leaving the images folder; those
            // and missing files get 404.
            if (p.startsWith(images) && Files.isRegularFile(p)) {
                body = Files.readAllBytes(p);
                // Only .png gets an image type; other files go out as octet-stream.
                type = p.toString().endsWith(".png") ? "image/png" : "application/octet-stream";
            } else {
                code = 404;
                body = "not found".getBytes();
                type = "text/plain";
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    private synchronized String call(String[] s) {
        try {
            // CheckAccountAuto takes imei, sim and mobile directly; dec keeps + signs, so here
            // they turn into spaces and trim drops a leading one, e.g. +33 6... becomes 33 6...,
            // which norm later reads as 06....
            if (s[0].equals("CheckAccountAuto")) return checkAccount(s[1], s[2].replaceFirst("^;", ""), s[3].replace('+', ' ').trim());
            H h = ws.get(s[0]);
            if (h == null) return err("Méthode inconnue : " + s[0]);
            // Segments 1 to 4 are the credentials TS, TP, UL and UP; a leading ; on UP is dropped
            // before comparing.
            String up = s[4].replaceFirst("^;", "");
            Map<String, String> a = s[1].isEmpty() ? null : find("accounts", r -> r.get("TS").equals(s[1])
                    && r.get("TP").equals(s[2]) && r.get("UL").equals(s[3]) && r.get("UP").equals(up));
            // The all-demo credentials are accepted only for GetParametersListLng, whose handler
            // then gets a null account.
            boolean demo = (s[1] + s[2] + s[3] + up).equals("demodemodemodemo") && s[0].equals("GetParametersListLng");
            if (a == null && !demo) return err("Identifiants inconnus");
            // Arguments start after the method and four credentials; a missing segment, a bad
            // number or an absent config key throws and comes back below as an Ok 0 reply.
            return h.run(a, Arrays.copyOfRange(s, 5, s.length));
        } catch (Exception e) {
            return err("Requête incorrecte : " + e);
        }
    }

    /** Finds the account of this device (imei and SIM) or makes one from the "*" row. */
    private String checkAccount(String imei, String sim, String mobile) {
        if (imei.isEmpty()) return err("IMEI manquant");
        // An account is bound to the pair of IMEI and SIM, so a new SIM in the same phone makes a
        // new account.
        Map<String, String> a = find("accounts", r -> r.get("Imei").equals(imei) && r.get("Sim").equals(sim));
        if (a == null) {
            // The row whose Imei is * is the template: its columns are copied and ids, credentials
            // and start date replaced; TP and UP are the two 8-digit halves of the first 16 hex
            // digits of one random UUID.
            a = new LinkedHashMap<>(find("accounts", r -> r.get("Imei").equals("*")));
            String id = "" + ++seq, rnd = UUID.randomUUID().toString().replace("-", "");
            a.putAll(Map.of("EntId", id, "Imei", imei, "Sim", sim, "TS", "TS" + id, "TP", rnd.substring(0, 8),
                    "UL", "UL" + id, "UP", rnd.substring(8, 16), "Since", stamp(0)));
            db.get("accounts").add(a);
        }
        // The sent mobile only fills an empty one and never replaces a stored number.
        if (a.get("Mobile").isEmpty()) a.put("Mobile", mobile);
        List<Map<String, String>> fr = friends(a);
        Map<String, Object> r = m("Ok", "1", "ResultMsg", "");
        // The whole account row, credentials included, goes into the reply, then the computed
        // counts add or overwrite fields.
        r.putAll(a);
        r.putAll(m("MinTicks", cfg("MinTicks"), "Balance", "" + balance(a), "FutureBalance", "" + sum(a, "17002", "0"),
                "Coupons", "" + coupons(a).size(), "AvailableCoupons", "" + all("items", i -> n(i.get("Stock")) > 0).size(),
                "Friends", "" + fr.size(), "ActiveFriends", "" + fr.stream().filter(this::active).count(),
                "QRCode", a.get("Mobile").isEmpty() ? a.get("EntId") : a.get("Mobile"), "SMS", cfg("SMS"), "Menu", ""));
        return js(m("result", List.of(r)));
    }

    /** Accounts sponsored by this one (level 1), by those (2) and by theirs (3), each with "Level". */
    private List<Map<String, String>> friends(Map<String, String> acct) {
        List<Map<String, String>> out = new ArrayList<>();
        // Walks the sponsor chain by normalized mobile, one level per pass; the mobiles found at
        // one level are the sponsors searched on the next, for three passes.
        Set<String> sponsors = Set.of(norm(acct.get("Mobile")));
        for (int level = 1; level <= 3; level++) {
            Set<String> next = new HashSet<>();
            for (Map<String, String> f : db.get("accounts"))
                if (f != acct && !f.get("Parrain").isEmpty() && sponsors.contains(norm(f.get("Parrain")))) {
                    // Copies, so adding Level leaves the stored account unchanged.
                    Map<String, String> r = new LinkedHashMap<>(f);
                    r.put("Level", "" + level);
                    out.add(r);
                    next.add(norm(f.get("Mobile")));
                }
            sponsors = next;
        }
        return out;
    }

    /**
     * An account with no Ticks counts as 0.
     */
    private boolean active(Map<String, String> f) { return n(f.get("Ticks")) >= n(cfg("MinTicks")); }

    private List<Map<String, String>> ops(Map<String, String> a) { return all("operations", o -> o.get("EntId").equals(a.get("EntId"))); }

    /**
     * Sums Amount, in cents, of the account's operations of one type and status; empty or bad
     * amounts add 0.
     */
    private int sum(Map<String, String> a, String type, String status) {
        return ops(a).stream().filter(o -> o.get("TypeId").equals(type) && o.get("Status").equals(status)).mapToInt(o -> n(o.get("Amount"))).sum();
    }

    /**
     * Paid gains (17002) minus withdrawals (17003), both at status 1.
     */
    private int balance(Map<String, String> a) { return sum(a, "17002", "1") - sum(a, "17003", "1"); }

    private List<Map<String, String>> coupons(Map<String, String> a) {
        return all("coupons", c -> c.get("EntId").equals(a.get("EntId")) && c.get("Status").equals("0"));
    }

    private Map<String, String> item(String id) { return find("items", i -> i.get("Id").equals(id)); }

    /**
     * A missing key makes find return null and this throws, which call turns into an error reply.
     */
    private String cfg(String key) { return find("config", r -> r.get("Key").equals(key)).get("Value"); }

    private Map<String, Object> opRow(String report, String type, String d, int amount, String from, Map<String, String> lv) {
        // from names the account behind a gain; empty means a total row, with FromUsrId 0 and
        // blank names.
        Map<String, String> f = from.isEmpty() ? null : find("accounts", r -> r.get("EntId").equals(from));
        // Day and Month go through n to drop leading zeros, e.g. 05 becomes 5; report 8 and 16
        // rows get status 0, all others 1.
        return m("ReportType", report, "TypeId", type, "Day", "" + n(d.substring(6, 8)), "Month", "" + n(d.substring(4, 6)),
                "Year", d.substring(0, 4), "Amount", "" + amount, "FromUsrId", from.isEmpty() ? "0" : from, "AreId", "0",
                "LastName", f == null ? "" : f.get("LastName"), "FirstName", f == null ? "" : f.get("FirstName"),
                "Level", lv.getOrDefault(from, "0"), "Item", "", "MrgId", "0", "Mrg", "",
                "Status", report.equals("8") || report.equals("16") ? "0" : "1");
    }

    /**
     * The first matching row, the stored map itself so callers can change it, or null.
     */
    private Map<String, String> find(String t, Predicate<Map<String, String>> p) { return db.get(t).stream().filter(p).findFirst().orElse(null); }

    private List<Map<String, String>> all(String t, Predicate<Map<String, String>> p) { return db.get(t).stream().filter(p).collect(Collectors.toList()); }

    private List<Map<String, String>> load(String t) throws IOException {
        // Read as UTF-8; the first line gives the column names.
        List<String> lines = Files.readAllLines(dir.resolve("data/" + t + ".tsv"));
        String[] head = lines.get(0).split("\t");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String l : lines.subList(1, lines.size())) {
            // Blank and #-prefixed lines are skipped.
            if (l.isBlank() || l.startsWith("#")) continue;
            String[] v = l.split("\t", -1);
            Map<String, String> r = new LinkedHashMap<>();
            for (int i = 0; i < head.length; i++) {
                // Missing trailing cells become empty strings and cells beyond the header are
                // dropped.
                String c = i < v.length ? v[i].replace("\\n", "\n").replace("{ROOT}", root) : "";
                // @+3 or @-40 becomes a stamp 3 days ahead or 40 days back; anything else stays as
                // text.
                r.put(head[i], c.matches("@[+-]\\d+") ? stamp(Integer.parseInt(c.substring(1))) : c);
            }
            rows.add(r);
        }
        return rows;
    }

    /**
     * Days are multiplied as long so large offsets do not overflow int; the format uses the JVM's
     * default time zone.
     */
    static String stamp(int days) { return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() + days * 86400000L)); }

    /**
     * Null, blanks and non-numbers all give 0, since any exception is caught.
     */
    static int n(String s) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; } }

    /** French mobile numbers compared as 06...: "+33 6..." and "336..." become "06...". */
    static String norm(String m) {
        m = m.replace(" ", "");
        // The length test leaves short values such as 33 alone; spaces go first, so +33 6... and
        // 336... both become 06....
        return m.startsWith("+33") ? "0" + m.substring(3) : m.startsWith("33") && m.length() > 4 ? "0" + m.substring(2) : m;
    }

    static String dec(String s) {
        // + is encoded first so URLDecoder keeps it as a plus instead of a space; a malformed %
        // escape leaves the segment as sent.
        try { return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    static final Map<String, String> ENTITIES = m("deg", "\u00b0", "euro", "\u20ac", "curren", "\u00a4", "pound", "\u00a3",
            "micro", "\u00b5", "sup2", "\u00b2", "apos", "'", "amp", "&", "quot", "\"", "lt", "<", "gt", ">");
    static final Map<String, String> ACCENTS = m("acute", "\u0301", "grave", "\u0300", "circ", "\u0302", "cedil", "\u0327");

    /** Undoes the app's HTML encoding of values (CMSContentUtil.convertTextToHTML): &eacute; &apos; &#37; ... */
    static String unescape(String s) {
        // Three forms: &#NNN; as a decimal code point, a letter with acute, grave, circ or cedil
        // composed by NFC (&eacute; gives é), and names from ENTITIES; unknown names stay as
        // written, and quoteReplacement keeps $ and \ in results literal.
        return Pattern.compile("&(?:#(\\d+)|([A-Za-z])(acute|grave|circ|cedil)|(\\w+));").matcher(s).replaceAll(r -> Matcher.quoteReplacement(
                r.group(1) != null ? Character.toString(Integer.parseInt(r.group(1)))
                : r.group(2) != null ? Normalizer.normalize(r.group(2) + ACCENTS.get(r.group(3)), Normalizer.Form.NFC)
                : ENTITIES.getOrDefault(r.group(4), r.group())));
    }

    @SuppressWarnings("unchecked")
    static <V> Map<String, V> m(Object... kv) {
        Map<String, V> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], (V) kv[i + 1]);
        return r;
    }

    static String ok(Object... kv) {
        // Ok comes first and the pairs follow, so a reply always has one element under result.
        Map<String, Object> r = m("Ok", "1");
        r.putAll(m(kv));
        return js(m("result", List.of(r)));
    }

    static String err(String e) { return js(m("result", List.of(m("Ok", "0", "ResultError", e)))); }

    /** JSON of maps, collections and strings; non-ASCII written as \\u escapes. */
    static String js(Object o) {
        if (o instanceof Map<?, ?> mp) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            mp.forEach((k, v) -> j.add(js(k) + ":" + js(v)));
            return j.toString();
        }
        if (o instanceof Collection<?> c) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            c.forEach(v -> j.add(js(v)));
            return j.toString();
        }
        // Anything not a map or collection is written as a string, so counts come out quoted and
        // null becomes the text null.
        StringBuilder b = new StringBuilder("\"");
        for (char c : String.valueOf(o).toCharArray())
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 32 || c > 126) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        return b.append('"').toString();
    }
}
