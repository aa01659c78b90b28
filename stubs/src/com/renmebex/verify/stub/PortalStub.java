/*
 * STAND-IN for the institution's portal API (Constants.API_BASE), which can't be had here. It is
 * not the real server: a small working replacement on the JDK's HTTP server, listening on
 * loopback only, with its data from stubs/seed.json. It serves the endpoints of
 * com.renmebex.verify.internal.api.ApiService under /api/v1/ and does their work: passwords are
 * checked, tokens issued and required, documents and students looked up, and scans, decisions and
 * revocations stored and reflected in later answers. Exam times are set relative to its start.
 *
 * Run: java ... com.renmebex.verify.stub.PortalStub [port] [seed file]   (see the README)
 */
package com.renmebex.verify.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;

public class PortalStub {

    private static final String PREFIX = "/api/v1/";
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm");
    /** Exam cards are accepted from this many minutes before an exam starts until it ends. */
    private static final int ENTRY_WINDOW_MINUTES = 30;

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final LocalDateTime started = LocalDateTime.now();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final JsonArray scans = new JsonArray();
    private final HttpServer server;

    public PortalStub(int port, Path seedFile) throws IOException {
        data = JsonParser.parseString(Files.readString(seedFile)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/seed.json");
        PortalStub stub = new PortalStub(port, seed);
        System.out.println("Stand-in portal on http://127.0.0.1:" + stub.port() + PREFIX);
    }

    /** A status and a JSON body to send back. */
    private static final class Reply {
        final int status;
        final JsonObject body;
        Reply(int status, JsonObject body) { this.status = status; this.body = body; }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(ex);
        } catch (RuntimeException e) {
            reply = fail(400, "Bad request: " + e.getMessage());
        }
        byte[] out = gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private Reply route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().substring(PREFIX.length());
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        String raw;
        try (InputStream in = ex.getRequestBody()) { raw = new String(in.readAllBytes(), StandardCharsets.UTF_8); }

        if (method.equals("POST") && path.equals("auth/login")) return login(json(raw));

        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
        JsonObject user = sessions.get(token);
        if (user == null) return fail(401, "Unauthorized: sign in first");

        String[] part = path.split("/");
        if (method.equals("GET")) {
            switch (path) {
                case "auth/me": return ok("Profile", publicUser(user, true));
                case "internal/scan-history": return ok("Recent scans", newestFirst(scans));
                case "requests/pending": return ok("Pending requests", pending("requests"));
                case "revoke/check": return checkRevocation(query.getOrDefault("code", ""));
                case "internal/exam-monitor": return examMonitor(query.getOrDefault("date", ""));
                case "internal/approvals": return ok("Pending approvals", pending("organisations"));
                default: break;
            }
        } else if (method.equals("POST")) {
            if (path.equals("auth/logout")) {
                sessions.remove(token);
                return ok("Signed out", null);
            }
            if (path.equals("verify/qr")) return verify(codeFromQr(str(json(raw), "qr_data")), "qr", user);
            if (path.equals("verify/document")) return verify(str(json(raw), "code"), "manual", user);
            if (path.equals("check_exam.php")) return checkExam(parseForm(raw), user);
            if (part.length == 3 && part[0].equals("requests") && part[2].equals("respond")) {
                return decide("requests", Integer.parseInt(part[1]), json(raw), "valid", "invalid", user);
            }
            if (part.length == 2 && part[0].equals("revoke")) return revoke(Integer.parseInt(part[1]), json(raw), user);
            if (part.length == 3 && part[0].equals("internal") && part[1].equals("approval")) {
                return decide("organisations", Integer.parseInt(part[2]), json(raw), "approve", "reject", user);
            }
        }
        return fail(404, "No such endpoint: " + method + " " + path);
    }

    // ── Auth ──

    private Reply login(JsonObject body) {
        String username = str(body, "username");
        String hash = sha256(str(body, "password") == null ? "" : str(body, "password"));
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (user.get("username").getAsString().equals(username)
                    && user.get("password_sha256").getAsString().equals(hash)) {
                String token = UUID.randomUUID().toString().replace("-", "");
                sessions.put(token, user);
                user.addProperty("last_login", LocalDateTime.now().format(STAMP));
                JsonObject out = new JsonObject();
                out.addProperty("token", token);
                out.addProperty("expires_at", LocalDateTime.now().plusHours(12).format(STAMP));
                out.add("user", publicUser(user, false));
                return ok("Signed in", out);
            }
        }
        return fail(401, "Invalid username or password");
    }

    private JsonObject publicUser(JsonObject user, boolean withLastLogin) {
        JsonObject out = user.deepCopy();
        out.remove("password_sha256");
        if (!withLastLogin) out.remove("last_login");
        return out;
    }

    // ── Documents ──

    /** A QR holds a verification URL with code=..., or the bare document code. */
    private String codeFromQr(String text) {
        String t = text == null ? "" : text.trim();
        int at = t.indexOf("code=");
        if (at < 0) return t;
        String value = t.substring(at + 5).split("&")[0];
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    private Reply verify(String code, String method, JsonObject user) {
        JsonObject doc = find("documents", "code", code);
        JsonObject out = new JsonObject();
        out.addProperty("verified_at", LocalDateTime.now().format(STAMP));
        if (doc == null) {
            out.addProperty("is_authentic", false);
            out.addProperty("verification_result", "not_found");
            recordScan("document", method, code, "Unknown document", null, "not_found", null, null, null, user);
            return new Reply(200, envelope(false, "No document matches code " + code, out));
        }
        String result = documentResult(doc);
        JsonObject student = find("students", "registration_number", str(doc, "student"));

        JsonObject document = new JsonObject();
        for (String key : new String[] {"code", "type", "type_code", "issue_date", "expiry_date", "revoked_at", "revocation_reason"}) {
            document.add(key, doc.get(key));
        }
        document.addProperty("status", result.equals("authentic") ? str(doc, "status") : result);
        out.addProperty("is_authentic", result.equals("authentic"));
        out.addProperty("verification_result", result);
        out.add("document", document);
        if (student != null) {
            JsonObject s = student.deepCopy();
            s.remove("unique_code");
            s.remove("card_number");
            out.add("student", s);
        }
        for (String academic : new String[] {"transcript", "certificate", "testimonial"}) {
            if (doc.has(academic)) out.add(academic, doc.get(academic));
        }
        recordScan("document", method, str(doc, "code"), str(doc, "type"), student == null ? null : str(student, "full_name"),
                result, str(doc, "revocation_reason"), null, null, user);
        String message = result.equals("authentic") ? "Document is authentic"
                : result.equals("revoked") ? "Document has been revoked" : "Document has expired";
        return ok(message, out);
    }

    private String documentResult(JsonObject doc) {
        if ("revoked".equals(str(doc, "status"))) return "revoked";
        String expiry = str(doc, "expiry_date");
        if (expiry != null && LocalDate.parse(expiry).isBefore(LocalDate.now())) return "expired";
        return "authentic";
    }

    private Reply checkRevocation(String code) {
        JsonObject doc = find("documents", "code", code);
        if (doc == null) return new Reply(200, envelope(false, "No document found with code " + code, null));
        if ("revoked".equals(str(doc, "status"))) {
            return new Reply(200, envelope(false, "Document " + str(doc, "code") + " is already revoked", null));
        }
        JsonObject out = new JsonObject();
        out.add("id", doc.get("id"));
        out.add("code", doc.get("code"));
        out.add("type", doc.get("type"));
        out.add("status", doc.get("status"));
        return ok("Document found: " + str(doc, "type"), out);
    }

    private Reply revoke(int id, JsonObject body, JsonObject user) {
        JsonObject doc = find("documents", "id", String.valueOf(id));
        String reason = str(body, "reason");
        if (doc == null) return fail(404, "No document with id " + id);
        if (reason == null || reason.isBlank()) return fail(400, "A reason is required");
        if ("revoked".equals(str(doc, "status"))) return fail(409, "Document " + str(doc, "code") + " is already revoked");
        doc.addProperty("status", "revoked");
        doc.addProperty("revocation_reason", reason.trim());
        doc.addProperty("revoked_at", LocalDateTime.now().format(STAMP));
        doc.addProperty("revoked_by", str(user, "username"));
        return ok("Document " + str(doc, "code") + " has been revoked", null);
    }

    // ── Exams ──

    private LocalDateTime startOf(JsonObject exam) {
        return started.plusMinutes(exam.get("start_offset_minutes").getAsLong());
    }

    private LocalDateTime endOf(JsonObject exam) {
        return startOf(exam).plusMinutes(exam.get("duration_minutes").getAsLong());
    }

    private Reply checkExam(Map<String, String> form, JsonObject user) {
        String scanText = form.getOrDefault("scan_text", "");
        JsonObject student = null;
        if (form.containsKey("unique_code")) student = find("students", "unique_code", form.get("unique_code"));
        else if (form.containsKey("card_number")) student = find("students", "card_number", form.get("card_number"));
        else if (form.containsKey("reg_number")) student = find("students", "registration_number", form.get("reg_number"));
        String method = form.containsKey("reg_number") ? "manual" : "qr";

        JsonObject out = new JsonObject();
        if (student == null) {
            out.addProperty("eligible", false);
            out.addProperty("alert", "not_found");
            out.addProperty("message", "No student matches " + scanText);
            recordScan("exam", method, scanText, null, null, "not_found", "Unknown card", null, null, user);
            return new Reply(200, out);
        }
        String reg = str(student, "registration_number");
        LocalDateTime now = LocalDateTime.now();
        JsonObject exam = null;
        JsonObject registration = null;
        JsonObject next = null;
        for (JsonElement e : data.getAsJsonArray("exams")) {
            JsonObject candidate = e.getAsJsonObject();
            JsonObject candidateRegistration = registrationOf(candidate, reg);
            if (candidateRegistration == null) continue;
            boolean open = !now.isBefore(startOf(candidate).minusMinutes(ENTRY_WINDOW_MINUTES)) && !now.isAfter(endOf(candidate));
            if (open) {
                exam = candidate;
                registration = candidateRegistration;
                break;
            }
            if (startOf(candidate).isAfter(now) && (next == null || startOf(candidate).isBefore(startOf(next)))) next = candidate;
        }

        String alert;
        String message;
        String scanType;
        if (exam == null) {
            alert = next == null ? "not_registered" : "wrong_time";
            message = next == null ? "Student is not registered for any examination"
                    : "No exam now. Next: " + str(next, "course_code") + " at " + startOf(next).format(CLOCK);
            scanType = "none";
        } else if (!registration.get("cleared").getAsBoolean()) {
            alert = "not_cleared";
            message = "Not cleared for " + str(exam, "course_code") + ": " + str(registration, "reason");
            scanType = "denied";
        } else {
            JsonObject admitted = admission(reg, exam.get("exam_id").getAsInt());
            if (admitted == null) {
                alert = "ok";
                message = "Entry allowed";
                scanType = "entry";
            } else if (!now.isBefore(startOf(exam))) {
                alert = "mid_exam";
                message = "Admitted at " + str(admitted, "scanned_at");
                scanType = "verification";
            } else {
                alert = "duplicate_scan";
                message = "Card already scanned for " + str(exam, "course_code") + " at " + str(admitted, "scanned_at");
                scanType = "duplicate";
            }
        }
        out.addProperty("eligible", alert.equals("ok") || alert.equals("mid_exam"));
        out.addProperty("alert", alert);
        out.addProperty("message", message);
        out.addProperty("scan_type", scanType);
        JsonObject s = new JsonObject();
        s.addProperty("name", str(student, "full_name"));
        s.addProperty("reg", reg);
        s.addProperty("faculty", str(student, "faculty_name"));
        s.addProperty("program", str(student, "program_name"));
        s.addProperty("year", str(student, "year_of_study"));
        s.addProperty("gender", str(student, "gender"));
        out.add("student", s);
        JsonObject shown = exam != null ? exam : next;
        if (shown != null) {
            JsonObject examReply = new JsonObject();
            examReply.add("course_name", shown.get("course_name"));
            examReply.add("course_code", shown.get("course_code"));
            examReply.add("credit_units", shown.get("credit_units"));
            examReply.addProperty("start_time", startOf(shown).format(CLOCK));
            examReply.addProperty("end_time", endOf(shown).format(CLOCK));
            examReply.addProperty("duration_minutes", shown.get("duration_minutes").getAsString());
            examReply.add("venue", shown.get("venue"));
            out.add("exam", examReply);
        }
        JsonObject scan = recordScan("exam", method, scanText, shown == null ? null : str(shown, "course_name"),
                str(student, "full_name"), alert, alert.equals("ok") ? null : message,
                shown == null ? null : str(shown, "course_code"), shown == null ? null : str(shown, "venue"), user);
        scan.addProperty("reg", reg);
        if (exam != null) scan.add("exam_id", exam.get("exam_id"));
        return new Reply(200, out);
    }

    private JsonObject registrationOf(JsonObject exam, String reg) {
        for (JsonElement r : exam.getAsJsonArray("registrations")) {
            if (reg.equals(str(r.getAsJsonObject(), "student"))) return r.getAsJsonObject();
        }
        return null;
    }

    /** The scan that admitted this student to this exam, or null. */
    private JsonObject admission(String reg, int examId) {
        for (JsonElement e : scans) {
            JsonObject scan = e.getAsJsonObject();
            if (reg.equals(str(scan, "reg")) && scan.has("exam_id") && scan.get("exam_id").getAsInt() == examId
                    && "ok".equals(str(scan, "result"))) {
                return scan;
            }
        }
        return null;
    }

    private Reply examMonitor(String date) {
        JsonArray list = new JsonArray();
        LocalDateTime now = LocalDateTime.now();
        for (JsonElement e : data.getAsJsonArray("exams")) {
            JsonObject exam = e.getAsJsonObject();
            String examDate = startOf(exam).toLocalDate().toString();
            if (!date.isEmpty() && !date.equals(examDate)) continue;
            int id = exam.get("exam_id").getAsInt();
            JsonObject item = new JsonObject();
            item.addProperty("exam_id", id);
            for (String key : new String[] {"course_name", "course_code", "venue", "duration_minutes", "semester_name", "year_name"}) {
                item.add(key, exam.get(key));
            }
            item.addProperty("exam_date", examDate);
            item.addProperty("exam_time", startOf(exam).format(CLOCK));
            item.addProperty("start_time", startOf(exam).format(CLOCK));
            item.addProperty("end_time", endOf(exam).format(CLOCK));
            JsonArray regs = exam.getAsJsonArray("registrations");
            item.addProperty("registered_count", regs.size());
            for (String type : new String[] {"normal", "retake", "supplementary"}) {
                int n = 0;
                for (JsonElement r : regs) if (type.equals(str(r.getAsJsonObject(), "type"))) n++;
                item.addProperty(type + "_count", n);
            }
            item.addProperty("cleared_count", countScans(id, "ok"));
            item.addProperty("denied_count", countScans(id, "not_cleared"));
            item.addProperty("duplicate_count", countScans(id, "duplicate_scan"));
            item.addProperty("status", now.isBefore(startOf(exam)) ? "upcoming" : now.isAfter(endOf(exam)) ? "finished" : "in_progress");
            list.add(item);
        }
        return ok("Examinations", list);
    }

    private int countScans(int examId, String result) {
        int n = 0;
        for (JsonElement e : scans) {
            JsonObject scan = e.getAsJsonObject();
            if (scan.has("exam_id") && scan.get("exam_id").getAsInt() == examId && result.equals(str(scan, "result"))) n++;
        }
        return n;
    }

    // ── Requests and approvals ──

    private JsonArray pending(String table) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(table)) {
            if ("pending".equals(str(e.getAsJsonObject(), "status"))) out.add(e);
        }
        return out;
    }

    /** Stores a staff decision on a pending request or organisation; yes/no name the two decisions. */
    private Reply decide(String table, int id, JsonObject body, String yes, String no, JsonObject user) {
        JsonObject row = find(table, "id", String.valueOf(id));
        String decision = str(body, "decision");
        if (row == null || !"pending".equals(str(row, "status"))) return fail(404, "Nothing pending with id " + id);
        if (!yes.equals(decision) && !no.equals(decision)) return fail(400, "Decision must be " + yes + " or " + no);
        row.addProperty("status", yes.equals(decision) ? "approved" : "rejected");
        row.addProperty("note", str(body, "note"));
        row.addProperty("decided_by", str(user, "username"));
        row.addProperty("decided_at", LocalDateTime.now().format(STAMP));
        return ok((table.equals("requests") ? "Request " : "Account ") + str(row, "status"), null);
    }

    // ── Helpers ──

    private JsonObject recordScan(String kind, String method, String code, String title, String person, String result,
                                  String flagReason, String courseCode, String venue, JsonObject user) {
        JsonObject scan = new JsonObject();
        scan.addProperty("id", scans.size() + 1);
        scan.addProperty("scan_kind", kind);
        scan.addProperty("method", method);
        scan.addProperty("code", code);
        scan.addProperty("title", title);
        scan.addProperty("person", person);
        scan.addProperty("scanned_at", LocalDateTime.now().format(STAMP));
        scan.addProperty("result", result);
        scan.addProperty("flag_reason", flagReason);
        scan.addProperty("course_code", courseCode);
        scan.addProperty("venue", venue);
        scan.addProperty("scanned_by", str(user, "username"));
        scans.add(scan);
        return scan;
    }

    private JsonArray newestFirst(JsonArray rows) {
        JsonArray out = new JsonArray();
        for (int i = rows.size() - 1; i >= 0; i--) out.add(rows.get(i));
        return out;
    }

    /** The row of a seed table whose key matches the value, ignoring case; null if none. */
    private JsonObject find(String table, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : data.getAsJsonArray(table)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && !v.isJsonNull() && v.getAsString().equalsIgnoreCase(value.trim())) return e.getAsJsonObject();
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement v = o == null ? null : o.get(key);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    private static JsonObject json(String raw) {
        return raw.isBlank() ? new JsonObject() : JsonParser.parseString(raw).getAsJsonObject();
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static String sha256(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject envelope(boolean success, String message, JsonElement payload) {
        JsonObject out = new JsonObject();
        out.addProperty("success", success);
        out.addProperty("message", message);
        if (payload != null) out.add("data", payload);
        return out;
    }

    private static Reply ok(String message, JsonElement payload) { return new Reply(200, envelope(true, message, payload)); }

    private static Reply fail(int status, String message) { return new Reply(status, envelope(false, message, null)); }
}
