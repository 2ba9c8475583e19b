/*
 * Stand-in for the app's REST server: the in-memory state and the endpoints of
 * com.raldatix.webservice.Api, plus reverse geocoding and the uploads store (see BackendServer).
 */
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Backend {

    /** Thrown by an endpoint to answer success "false" (code 200) or an HTTP error (401, 404...). */
    @SuppressWarnings("serial")
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Code {
        final String user;
        final String purpose;
        boolean used;

        Code(String user, String purpose) {
            this.user = user;
            this.purpose = purpose;
        }
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final List<String> USER_TYPES = Arrays.asList("citizen", "lawyer", "bail bondsman");
    /** The method each path answers to (first path segment -> method). */
    private static final Map<String, String> METHODS = new HashMap<>();

    static {
        for (String route : ("GET ethnicity,GET state,GET cities,POST police-department,POST login,"
                + "POST social-login,POST end-broadcast,POST verify-account,POST recent-otp,POST forgot-password,"
                + "POST subscription-status,POST reset-password,POST transaction,POST start-broadcast,"
                + "POST join-broadcast,POST live-notification,POST video-view,GET list-lawyer,GET list-notification,"
                + "GET list-my-video,GET list-recently-contacted-people,POST recently-contacted-lawyer,"
                + "POST contact-us,GET top-rated-police,GET list-rating-officer,"
                + "POST update-profile,POST change-password,POST logout,POST signup,GET list-recently-contacted-lawyer,"
                + "POST update_location,GET get-user,POST rating-officer,GET uploads,GET maps").split(",")) {
            String[] mp = route.split(" ");
            METHODS.put(mp[1], mp[0]);
        }
    }

    private final String base;
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, BackendServer.Upload> uploads = new HashMap<>();
    private final Map<String, Map<String, String>> videos = new LinkedHashMap<>();
    private final Map<String, Set<String>> viewers = new HashMap<>();
    private final List<Map<String, String>> ratings = new ArrayList<>();
    private final List<Map<String, String>> contacts = new ArrayList<>();
    private final List<Map<String, String>> notifications = new ArrayList<>();
    private final List<Map<String, String>> messages = new ArrayList<>();
    private final List<Map<String, String>> purchases = new ArrayList<>();

    /** Reference lists from data.txt: ethnicity, state, city, police, place -> records (fields after the kind). */
    private final Map<String, List<String[]>> tables = new HashMap<>();

    Backend(String base) throws IOException {
        this.base = base;
        for (String line : readData().split("\n")) {
            String[] f = line.trim().split("\\|");
            if (line.trim().isEmpty() || line.startsWith("#") || f.length < 3) continue;
            tables.computeIfAbsent(f[0], k -> new ArrayList<>()).add(Arrays.copyOfRange(f, 1, f.length));
        }
        uploads.put("placeholder.mp4", new BackendServer.Upload("placeholder.mp4", "video/mp4", BackendServer.placeholderMp4()));
        uploads.put("placeholder.png", new BackendServer.Upload("placeholder.png", "image/png", BackendServer.placeholderPng()));
    }

    /** data.txt beside this file; the server runs from the project root. */
    private static String readData() throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/src/backend/data.txt")), StandardCharsets.UTF_8);
    }

    /* ---------------- dispatch ---------------- */

    BackendServer.Res handle(BackendServer.Req q) {
        String[] seg = q.path.split("/", 2);
        String head = seg[0];
        String arg = seg.length > 1 ? seg[1] : "";
        String method = METHODS.get(head);
        try {
            if (method == null) throw new Fail(404, "Not found: /" + q.path);
            if (!method.equals(q.method)) {
                throw new Fail(405, "Method " + q.method + " not allowed for /" + q.path);
            }
            if (head.equals("uploads")) return file(arg);
            if (head.equals("maps")) {
                // Only the JSON reverse-geocoding path is answered here; Google's Geocoding API
                // also serves XML output at maps/api/geocode/xml, which this stub answers with
                // 404.
                if (!q.path.equals("maps/api/geocode/json")) throw new Fail(404, "Not found: /" + q.path);
                return json(200, geocode(q));
            }
            Map<String, Object> out = route(head, arg, q);
            return json(200, out);
        } catch (Fail f) {
            return error(f.code, f.getMessage());
        }
    }

    private Map<String, Object> route(String head, String arg, BackendServer.Req q) {
        Map<String, String> p = q.params;
        switch (head) {
            case "ethnicity": return ok(list(tables.get("ethnicity"), "id", "name"));
            case "state": return ok(list(tables.get("state"), "id", "name"));
            case "cities": return ok(citiesOf(arg));
            case "police-department": return ok(departmentsOf(need(p, "state", "State")));
            case "signup": return signup(q);
            case "verify-account": return verify(p);
            case "recent-otp": return resendCode(need(p, "email", "Email"));
            case "login": return login(p);
            case "social-login": return socialLogin(p);
            case "forgot-password": return forgotPassword(p);
            case "reset-password": return resetPassword(p);
            case "contact-us": return contactUs(p);
            default: break;
        }
        Map<String, String> me = auth(q.token);
        switch (head) {
            case "get-user": return ok(userData(me));
            case "logout":
                tokens.remove(q.token);
                return message("Logged out successfully.", null);
            case "change-password": return changePassword(me, p);
            case "update-profile": return updateProfile(me, q);
            case "update_location":
                me.put("latitude", need(p, "latitude", "Latitude"));
                me.put("longitude", need(p, "longitude", "Longitude"));
                return message("Location updated.", null);
            case "list-lawyer": return ok(lawyers(p));
            case "rating-officer": return rateOfficer(me, q);
            case "list-rating-officer": return ok(myRatings(me));
            case "top-rated-police": return ok(topRated());
            case "start-broadcast": return startBroadcast(me, p);
            case "end-broadcast": return endBroadcast(me, p);
            case "join-broadcast": return ok(broadcastData(liveBroadcast(arg)));
            case "live-notification": return liveNotification(me, p);
            case "list-my-video": return ok(videoList(me, p.getOrDefault("video_type", ""), p.getOrDefault("name", "")));
            case "video-view": return view(me, arg);
            case "recently-contacted-lawyer": return contact(me, p);
            case "list-recently-contacted-people": return ok(contactedMe(me));
            case "list-recently-contacted-lawyer": return ok(contactedByMe(me, p.getOrDefault("user_type", "")));
            case "list-notification": return ok(notificationsOf(me));
            case "transaction": return purchase(me, p, need(p, "type", "Purchase type"));
            case "subscription-status": return purchase(me, p, "subscription");
            default: throw new Fail(404, "Not found: /" + q.path);
        }
    }

    /* ---------------- accounts ---------------- */

    private Map<String, Object> signup(BackendServer.Req q) {
        Map<String, String> p = q.params;
        String userType = p.getOrDefault("user_type", "").trim().toLowerCase(Locale.US);
        if (!USER_TYPES.contains(userType)) throw new Fail(200, "The user type must be citizen, lawyer or bail bondsman.");
        String first = need(p, "firstname", "First name");
        String last = need(p, "lastname", "Last name");
        String phone = need(p, "phone", "Phone");
        String email = need(p, "email", "Email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(200, "The email must be a valid email address.");
        if (byEmail(email) != null) throw new Fail(200, "The email has already been taken.");
        if (!userType.equals("citizen")) {
            need(p, "title", "Title");
            need(p, "about", "About");
        }
        String password = checkPassword(p.get("password"), p.get("password_confirmation"));
        Map<String, String> u = newUser(userType, "normal", first, last, email);
        u.put("phone", phone);
        u.put("title", p.getOrDefault("title", ""));
        u.put("about", p.getOrDefault("about", ""));
        passwords.put(u.get("id"), password);
        mail(u, "verify-account", newCode(u, "verify"));
        Map<String, Object> data = row("id", u.get("id"), "email", email, "user_type", userType);
        return message("A verification code has been sent to your email.", data);
    }

    private Map<String, String> newUser(String userType, String type, String first, String last, String email) {
        Map<String, String> u = row("id", id(), "type", type, "user_type", userType, "first_name", first, "last_name", last, "email", email);
        for (String k : new String[]{"phone", "title", "about", "ethnicity", "ethnicityName", "other_ethnicity", "gender",
                "business_name", "city", "state", "cityName", "stateName", "zipcode", "profile_picture", "otp_Code",
                "subscription_type", "purchase_token", "broadcast_purchase_token", "latitude", "longitude"}) {
            u.put(k, "");
        }
        u.putAll(row("verified_email", "false", "status", "active", "profile_status", "no", "payment_status", "false",
                "broadcast_status", "false", "created_at", now(), "updated_at", now()));
        users.put(u.get("id"), u);
        return u;
    }

    private Map<String, Object> verify(Map<String, String> p) {
        Map<String, String> u = useCode(p.get("otp"), "verify", p.get("email"));
        u.put("verified_email", "true");
        u.put("updated_at", now());
        return session(u, "Your email has been verified.");
    }

    private Map<String, Object> resendCode(String email) {
        Map<String, String> u = byEmail(email);
        if (u == null) throw new Fail(200, "No account is registered with this email.");
        if ("true".equals(u.get("verified_email"))) throw new Fail(200, "This email is already verified.");
        mail(u, "verify-account", newCode(u, "verify"));
        return message("A new verification code has been sent to your email.", null);
    }

    private Map<String, Object> login(Map<String, String> p) {
        String email = need(p, "email", "Email");
        String password = need(p, "password", "Password");
        Map<String, String> u = byEmail(email);
        if (u == null) throw new Fail(200, "No account is registered with this email.");
        if (!password.equals(passwords.get(u.get("id")))) throw new Fail(200, "The password is incorrect.");
        device(u, p);
        return session(u, "Login successfully.");
    }

    private Map<String, Object> socialLogin(Map<String, String> p) {
        String type = need(p, "type", "Login type");
        String sourceId = need(p, "source_id", "Source id");
        String email = p.getOrDefault("email", "").trim();
        Map<String, String> u = email.isEmpty() ? null : byEmail(email);
        for (Map<String, String> other : users.values()) {
            if (u == null && sourceId.equals(other.get("source_id")) && type.equals(other.get("type"))) u = other;
        }
        if (u == null) {
            String userType = p.getOrDefault("user_type", "").trim().toLowerCase(Locale.US);
            if (!USER_TYPES.contains(userType)) {
                throw new Fail(200, "The user type must be citizen, lawyer or bail bondsman.");
            }
            u = newUser(userType, type, p.getOrDefault("firstname", ""), p.getOrDefault("lastname", ""), email);
            u.put("source_id", sourceId);
        }
        u.put("verified_email", "true");
        if (u.get("profile_picture").isEmpty()) u.put("profile_picture", p.getOrDefault("profile_picture", ""));
        device(u, p);
        return session(u, "Login successfully.");
    }

    private Map<String, Object> forgotPassword(Map<String, String> p) {
        Map<String, String> u = byEmail(need(p, "email", "Email"));
        if (u == null) throw new Fail(200, "No account is registered with this email.");
        String code = newCode(u, "reset");
        mail(u, "reset-password", code);
        Map<String, Object> out = message("A reset code has been sent to your email.", null);
        out.put("verification_code", code);
        return out;
    }

    private Map<String, Object> resetPassword(Map<String, String> p) {
        String code = need(p, "verification_code", "Verification code");
        String password = checkPassword(p.get("password"), p.get("password"));
        Map<String, String> u = useCode(code, "reset", p.get("email"));
        passwords.put(u.get("id"), password);
        return message("Your password has been reset.", null);
    }

    private Map<String, Object> changePassword(Map<String, String> me, Map<String, String> p) {
        String current = need(p, "current_password", "Current password");
        if (!current.equals(passwords.get(me.get("id")))) throw new Fail(200, "The current password is incorrect.");
        passwords.put(me.get("id"), checkPassword(p.get("new_password"), p.get("confirm_password")));
        return message("Password has been changed successfully.", null);
    }

    private Map<String, Object> updateProfile(Map<String, String> me, BackendServer.Req q) {
        Map<String, String> p = q.params;
        String email = p.get("email");
        if (email != null && !email.trim().isEmpty()) {
            Map<String, String> owner = byEmail(email);
            if (owner != null && owner != me) throw new Fail(200, "The email has already been taken.");
            me.put("email", email.trim());
        }
        String[][] fields = {{"firstname", "first_name"}, {"lastname", "last_name"}, {"gender", "gender"},
                {"business_name", "business_name"}, {"zipcode", "zipcode"}, {"phone", "phone"}, {"about", "about"},
                {"title", "title"}, {"other_ethnicity", "other_ethnicity"}};
        for (String[] f : fields) {
            if (p.containsKey(f[0])) me.put(f[1], p.get(f[0]).trim());
        }
        if (p.containsKey("ethnicity")) {
            String value = p.get("ethnicity").trim();
            me.put("ethnicity", value);
            me.put("ethnicityName", nameOf(tables.get("ethnicity"), value, value));
        }
        if (p.containsKey("state")) {
            String value = p.get("state").trim();
            me.put("state", value);
            me.put("stateName", nameOf(tables.get("state"), value, value));
        }
        if (p.containsKey("city")) {
            String value = p.get("city").trim();
            me.put("city", value);
            me.put("cityName", nameOf(tables.get("city"), value, value));
        }
        BackendServer.Upload picture = q.files.get("profile_picture");
        if (picture != null) me.put("profile_picture", store(picture));
        me.put("profile_status", "yes");
        me.put("updated_at", now());
        return message("Your profile has been updated successfully!", userData(me));
    }

    /* ---------------- people, contacts, notifications ---------------- */

    /** Users of the asked user_type whose name contains "name", nearest to latitude/longitude first. */
    private List<Object> lawyers(Map<String, String> p) {
        String type = p.getOrDefault("user_type", "").trim().toLowerCase(Locale.US);
        String name = p.getOrDefault("name", "").trim().toLowerCase(Locale.US);
        double lat = number(p.get("latitude"));
        double lng = number(p.get("longitude"));
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> u : users.values()) {
            if (u.get("user_type").equals(type) && name(u).toLowerCase(Locale.US).contains(name)) found.add(u);
        }
        /* an unknown distance (NaN) sorts last */
        found.sort(Comparator.comparingDouble(u -> km(lat, lng, number(u.get("latitude")), number(u.get("longitude")))));
        List<Object> out = new ArrayList<>();
        for (Map<String, String> u : found) out.add(person(u));
        return out;
    }

    private Map<String, Object> contact(Map<String, String> me, Map<String, String> p) {
        Map<String, String> other = user(need(p, "id", "User id"));
        String type = need(p, "type", "Contact type").toLowerCase(Locale.US);
        if (!type.equals("call") && !type.equals("email")) throw new Fail(200, "The contact type must be call or email.");
        if (other == me) throw new Fail(200, "You can't contact yourself.");
        Map<String, String> c = row("id", id(), "user_id", me.get("id"), "lawyer_id", other.get("id"), "type", type, "created_at", now());
        contacts.add(c);
        notify(other, me, "contacted_request", name(me) + (type.equals("call") ? " contacted you by phone." : " contacted you by email."));
        return message("Contact saved.", c);
    }

    /** People who contacted the caller, the latest contact of each. */
    private List<Object> contactedMe(Map<String, String> me) {
        return contactRows(me, "lawyer_id", "user_id", "");
    }

    /** People the caller contacted (of the given user_type, if any), the latest contact of each. */
    private List<Object> contactedByMe(Map<String, String> me, String userType) {
        return contactRows(me, "user_id", "lawyer_id", userType.trim().toLowerCase(Locale.US));
    }

    private List<Object> contactRows(Map<String, String> me, String mine, String theirs, String userType) {
        List<Object> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (int k = contacts.size() - 1; k >= 0; k--) {
            Map<String, String> c = contacts.get(k);
            Map<String, String> other = users.get(c.get(theirs));
            if (c.get(mine).equals(me.get("id")) && other != null && seen.add(other.get("id"))
                    && (userType.isEmpty() || other.get("user_type").equals(userType))) {
                Map<String, Object> row = person(other);
                row.putAll(c);
                out.add(row);
            }
        }
        return out;
    }

    private void notify(Map<String, String> to, Map<String, String> from, String type, String text) {
        Map<String, String> n = row("id", id(), "lawyer_id", to.get("id"), "form_id", from.get("id"), "type", type, "message", text,
                "created_at", now());
        for (Map.Entry<String, Object> e : person(from).entrySet()) n.putIfAbsent(e.getKey(), String.valueOf(e.getValue()));
        notifications.add(n);
    }

    private List<Object> notificationsOf(Map<String, String> me) {
        List<Object> out = new ArrayList<>();
        for (int k = notifications.size() - 1; k >= 0; k--) {
            if (notifications.get(k).get("lawyer_id").equals(me.get("id"))) out.add(notifications.get(k));
        }
        return out;
    }

    private Map<String, Object> contactUs(Map<String, String> p) {
        Map<String, String> m = row("id", id(), "name", need(p, "name", "Name"), "email", need(p, "email", "Email"),
                "message", need(p, "message", "Message"), "created_at", now());
        messages.add(m);
        return message("Thank you for contacting us. We will get back to you soon.", m);
    }

    /* ---------------- officer ratings ---------------- */

    private Map<String, Object> rateOfficer(Map<String, String> me, BackendServer.Req q) {
        Map<String, String> p = q.params;
        double rating = number(need(p, "rating", "Rating"));
        if (Double.isNaN(rating) || rating <= 0 || rating > 5) throw new Fail(200, "The rating must be between 1 and 5.");
        Map<String, String> r = row("id", id(), "user_id", me.get("id"), "name", need(p, "name", "Officer name"),
                "badge_number", need(p, "badge_number", "Badge number").toUpperCase(Locale.US), "rating", String.valueOf(rating));
        for (String k : new String[]{"warning_number", "precinct_info", "comment", "date", "time", "city", "state"}) {
            r.put(k, p.getOrDefault(k, "").trim());
        }
        String[] dept = find(tables.get("police"), r.get("precinct_info"));
        r.put("police_department", dept == null ? r.get("precinct_info") : dept[2]);
        if (r.get("state").isEmpty() && dept != null) r.put("state", dept[1]);
        r.put("stateName", nameOf(tables.get("state"), r.get("state"), r.get("state")));
        r.put("cityName", nameOf(tables.get("city"), r.get("city"), r.get("city")));
        BackendServer.Upload ticket = q.files.get("ticket_image");
        r.put("ticket_image", ticket == null ? "" : store(ticket));
        r.put("created_at", now());
        ratings.add(r);
        return message("Thank you for rating the officer.", r);
    }

    private List<Object> myRatings(Map<String, String> me) {
        List<Object> out = new ArrayList<>();
        for (int k = ratings.size() - 1; k >= 0; k--) {
            if (ratings.get(k).get("user_id").equals(me.get("id"))) out.add(ratings.get(k));
        }
        return out;
    }

    /** Officers grouped by badge number, best average first: {data: [...]}. */
    private Map<String, Object> topRated() {
        Map<String, List<Map<String, String>>> byBadge = new LinkedHashMap<>();
        for (Map<String, String> r : ratings) byBadge.computeIfAbsent(r.get("badge_number"), k -> new ArrayList<>()).add(r);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, String>>> e : byBadge.entrySet()) {
            List<Map<String, String>> list = e.getValue();
            Map<String, String> latest = list.get(list.size() - 1);
            double sum = 0;
            for (Map<String, String> r : list) sum += Double.parseDouble(r.get("rating"));
            rows.add(row("badge_number", e.getKey(), "name", latest.get("name"), "police_department", latest.get("police_department"),
                    "comment", latest.get("comment"), "rating", String.format(Locale.US, "%.1f", sum / list.size()),
                    "total_rating", String.valueOf(list.size())));
        }
        rows.sort(Comparator.comparing((Map<String, Object> r) -> Double.parseDouble((String) r.get("rating"))).reversed()
                .thenComparing(r -> -Integer.parseInt((String) r.get("total_rating"))));
        return row("data", rows);
    }

    /* ---------------- broadcasts and videos ---------------- */

    private Map<String, Object> startBroadcast(Map<String, String> me, Map<String, String> p) {
        Map<String, String> v = row("id", id(), "user_id", me.get("id"), "title", "", "location", p.getOrDefault("location", ""),
                "latitude", p.getOrDefault("latitude", ""), "longitude", p.getOrDefault("longitude", ""),
                "session_id", "1_" + hex(24), "token", "T1==" + hex(32), "status", "live", "video", "", "video_thumb", "",
                "created_at", now());
        videos.put(v.get("id"), v);
        return ok(broadcastData(v));
    }

    private Map<String, Object> broadcastData(Map<String, String> v) {
        return row("id", v.get("id"), "session_id", v.get("session_id"), "token", v.get("token"),
                "location", v.get("location"), "status", v.get("status"));
    }

    private Map<String, String> liveBroadcast(String id) {
        Map<String, String> v = videos.get(id);
        if (v == null || !v.get("status").equals("live")) throw new Fail(200, "This broadcast has ended.");
        return v;
    }

    private Map<String, Object> endBroadcast(Map<String, String> me, Map<String, String> p) {
        Map<String, String> v = liveBroadcast(need(p, "id", "Broadcast id"));
        if (!v.get("user_id").equals(me.get("id"))) throw new Fail(200, "This broadcast is not yours.");
        String type = need(p, "video_type", "Video type");
        if (type.equalsIgnoreCase("cancel")) {
            videos.remove(v.get("id"));
            return message("Broadcast has been deleted.", null);
        }
        if (!type.equalsIgnoreCase("end")) throw new Fail(200, "The video type must be cancel or end.");
        String title = p.getOrDefault("title", "").trim();
        v.put("title", !title.isEmpty() ? title : !v.get("location").isEmpty() ? v.get("location") : "Broadcast " + v.get("id"));
        v.put("status", "recorded");
        v.put("video", base + "uploads/video_" + v.get("id") + ".mp4");
        v.put("video_thumb", base + "uploads/thumb_" + v.get("id") + ".png");
        v.put("updated_at", now());
        return message("Video has been saved successfully.", videoRow(me, v));
    }

    private Map<String, Object> liveNotification(Map<String, String> me, Map<String, String> p) {
        Map<String, String> v = liveBroadcast(need(p, "id", "Broadcast id"));
        int sent = 0;
        for (Map<String, String> u : users.values()) {
            if (!u.get("user_type").equals("citizen") && u != me) {
                notify(u, me, "broadcast_request", name(me) + " is live now"
                        + (v.get("location").isEmpty() ? "." : " at " + v.get("location") + "."));
                sent++;
            }
        }
        return message("Notification sent.", row("notified", sent));
    }

    private List<Object> videoList(Map<String, String> me, String type, String name) {
        String needle = name.trim().toLowerCase(Locale.US);
        List<Object> out = new ArrayList<>();
        List<Map<String, String>> all = new ArrayList<>(videos.values());
        Collections.reverse(all);
        for (Map<String, String> v : all) {
            boolean live = v.get("status").equals("live");
            boolean mine = v.get("user_id").equals(me.get("id"));
            boolean wanted = type.equals("livevideo") ? live : type.equals("myvideo") ? !live && mine : !live && !mine;
            Map<String, Object> row = videoRow(me, v);
            String text = (row.get("title") + "\n" + row.get("userName") + "\n" + row.get("location")).toLowerCase(Locale.US);
            if (wanted && text.contains(needle)) out.add(row);
        }
        return out;
    }

    private Map<String, Object> videoRow(Map<String, String> me, Map<String, String> v) {
        Map<String, String> owner = users.get(v.get("user_id"));
        Set<String> seen = viewers.getOrDefault(v.get("id"), Collections.emptySet());
        // a download is paid by the premium plan (the basic one leaves it out) or by buying that video
        boolean paid = me.get("subscription_type").equals("premium") || bought(me, v.get("id"));
        return row("id", v.get("id"), "user_id", v.get("user_id"), "title", v.get("title"), "userName", name(owner),
                "profile_picture", owner.get("profile_picture"), "location", v.get("location"), "latitude", v.get("latitude"),
                "longitude", v.get("longitude"), "created_at", v.get("created_at"), "views", String.valueOf(seen.size()),
                "view_status", String.valueOf(seen.contains(me.get("id"))), "video", v.get("video"),
                "video_thumb", v.get("video_thumb"), "status", v.get("status"), "broadcastId", v.get("session_id"),
                "token", v.get("token"), "payment_status", String.valueOf(paid));
    }

    private Map<String, Object> view(Map<String, String> me, String id) {
        Map<String, String> v = videos.get(id);
        if (v == null) throw new Fail(200, "Video not found.");
        viewers.computeIfAbsent(id, k -> new HashSet<>()).add(me.get("id"));
        return message("View counted.", videoRow(me, v));
    }

    /* ---------------- purchases ---------------- */

    /**
     * Records a purchase of the caller. kind "subscription" (body subscription_type premium|basic,
     * purchase_token) sets payment_status "true"; "broadcast" (broadcast_purchase_token) sets
     * broadcast_status "true"; "video" (video_id) unlocks that video's download.
     */
    private Map<String, Object> purchase(Map<String, String> me, Map<String, String> p, String kind) {
        kind = kind.toLowerCase(Locale.US);
        Map<String, String> rec = new LinkedHashMap<>(p);
        rec.putAll(row("id", id(), "user_id", me.get("id"), "kind", kind, "created_at", now()));
        switch (kind) {
            case "subscription":
                me.put("payment_status", "true");
                me.put("subscription_type", p.getOrDefault("subscription_type", "basic").toLowerCase(Locale.US));
                me.put("purchase_token", p.getOrDefault("purchase_token", ""));
                break;
            case "broadcast":
                me.put("broadcast_status", "true");
                me.put("broadcast_purchase_token", p.getOrDefault("broadcast_purchase_token", ""));
                break;
            case "video":
                videoOf(need(p, "video_id", "Video id"));
                break;
            default:
                throw new Fail(200, "The purchase type must be subscription, broadcast or video.");
        }
        purchases.add(rec);
        return message("Purchase saved.", userData(me));
    }

    private boolean bought(Map<String, String> me, String videoId) {
        for (Map<String, String> rec : purchases) {
            if (rec.get("user_id").equals(me.get("id")) && rec.get("kind").equals("video") && videoId.equals(rec.get("video_id"))) {
                return true;
            }
        }
        return false;
    }

    private Map<String, String> videoOf(String id) {
        Map<String, String> v = videos.get(id);
        if (v == null) throw new Fail(200, "Video not found.");
        return v;
    }

    /* ---------------- reference lists, geocoding, uploads ---------------- */

    private List<Object> citiesOf(String stateId) {
        List<Object> out = new ArrayList<>();
        for (String[] c : tables.get("city")) {
            if (c[1].equals(stateId)) out.add(row("id", c[0], "name", c[2], "state_id", c[1]));
        }
        return out;
    }

    private List<Object> departmentsOf(String stateId) {
        List<Object> out = new ArrayList<>();
        for (String[] d : tables.get("police")) {
            if (d[1].equals(stateId)) out.add(row("id", d[0], "police_department", d[2], "state_id", d[1]));
        }
        return out;
    }

    private Map<String, Object> geocode(BackendServer.Req q) {
        // Only the latlng parameter is read, and no key is checked. Google's API answers
        // REQUEST_DENIED without a valid key and can also geocode forward from an address
        // parameter. This stub instead gives INVALID_REQUEST to any call that lacks a latlng of
        // exactly two numeric parts.
        String[] latlng = q.params.getOrDefault("latlng", "").split(",");
        double lat = latlng.length == 2 ? number(latlng[0]) : Double.NaN;
        double lng = latlng.length == 2 ? number(latlng[1]) : Double.NaN;
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            return row("results", new ArrayList<>(), "status", "INVALID_REQUEST", "error_message", "Invalid 'latlng' parameter.");
        }
        String[] best = null;
        // The nearest row of the place table wins however far away it is, so a valid latlng gets
        // at most one result, that nearest place. Google's API usually returns several results per
        // point, from street address up to country, and ZERO_RESULTS for points that have no
        // address.
        for (String[] place : tables.get("place")) {
            if (best == null || km(lat, lng, number(place[0]), number(place[1])) < km(lat, lng, number(best[0]), number(best[1]))) {
                best = place;
            }
        }
        List<Object> results = new ArrayList<>();
        if (best != null) {
            Map<String, Object> location = row("lat", Double.parseDouble(best[0]), "lng", Double.parseDouble(best[1]));
            // Each result carries only formatted_address and geometry.location, taken from the
            // place row rather than the queried point. Google's results also carry
            // address_components, place_id, types, and the geometry's location_type and viewport.
            results.add(row("formatted_address", best[2], "geometry", row("location", location)));
        }
        return row("results", results, "status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    private String store(BackendServer.Upload up) {
        String name = hex(8) + "_" + up.name.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(name, up);
        return base + "uploads/" + name;
    }

    /** An upload, or a saved video's generated placeholder (video_<id>.mp4, thumb_<id>.png). */
    private BackendServer.Res file(String name) {
        BackendServer.Upload up = uploads.get(name);
        if (up == null && name.matches("(video|thumb)_\\d+\\.(mp4|png)") && videos.containsKey(name.replaceAll("\\D*(\\d+).*", "$1"))) {
            up = uploads.get(name.endsWith(".mp4") ? "placeholder.mp4" : "placeholder.png");
        }
        if (up == null) throw new Fail(404, "File not found: " + name);
        return new BackendServer.Res(200, up.type, up.data);
    }

    /* ---------------- helpers ---------------- */

    private Map<String, String> auth(String token) {
        String id = token == null ? null : tokens.get(token);
        if (id == null || !users.containsKey(id)) throw new Fail(401, "Unauthenticated. Please log in again.");
        return users.get(id);
    }

    private Map<String, String> user(String id) {
        Map<String, String> u = users.get(id == null ? "" : id.trim());
        if (u == null) throw new Fail(200, "User not found.");
        return u;
    }

    private Map<String, String> byEmail(String email) {
        for (Map<String, String> u : users.values()) {
            if (!u.get("email").isEmpty() && u.get("email").equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    /** The login shape: data = the user with its access_token. */
    private Map<String, Object> session(Map<String, String> u, String text) {
        String token = hex(32);
        tokens.put(token, u.get("id"));
        Map<String, Object> data = userData(u);
        data.put("access_token", token);
        return message(text, data);
    }

    private Map<String, Object> userData(Map<String, String> u) {
        Map<String, Object> data = new LinkedHashMap<>(u);
        data.remove("source_id");
        return data;
    }

    /** A user as shown to others (lists, contacts, notifications). */
    private Map<String, Object> person(Map<String, String> u) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String k : new String[]{"id", "first_name", "last_name", "phone", "email", "profile_picture", "cityName",
                "stateName", "subscription_type"}) {
            row.put(k, u.get(k));
        }
        return row;
    }

    private void device(Map<String, String> u, Map<String, String> p) {
        for (String k : new String[]{"device_id", "device_type", "timezone"}) {
            if (p.containsKey(k)) u.put(k, p.get(k));
        }
    }

    private String newCode(Map<String, String> u, String purpose) {
        codes.values().removeIf(c -> !c.used && c.user.equals(u.get("id")) && c.purpose.equals(purpose));
        String code;
        do {
            code = String.format("%06d", random.nextInt(1000000));
        } while (codes.containsKey(code));
        codes.put(code, new Code(u.get("id"), purpose));
        return code;
    }

    private Map<String, String> useCode(String text, String purpose, String email) {
        String key = text == null ? "" : text.replaceAll("[\\s-]", "");
        if (key.isEmpty()) throw new Fail(200, "The verification code is required.");
        Code code = codes.get(key);
        Map<String, String> owner = code == null ? null : users.get(code.user);
        if (code == null || !code.purpose.equals(purpose) || owner == null
                || (email != null && !email.trim().isEmpty() && !owner.get("email").equalsIgnoreCase(email.trim()))) {
            throw new Fail(200, "The verification code is invalid.");
        }
        if (code.used) throw new Fail(200, "The verification code has already been used.");
        code.used = true;
        return owner;
    }

    private void mail(Map<String, String> u, String subject, String code) {
        System.out.println("OUTBOX to=" + u.get("email") + " subject=" + subject + " code=" + code);
        System.out.flush();
    }

    private static String checkPassword(String password, String confirmation) {
        if (password == null || password.isEmpty()) throw new Fail(200, "The password field is required.");
        if (password.length() < 6) throw new Fail(200, "The password must be at least 6 characters.");
        if (!password.equals(confirmation)) throw new Fail(200, "The password confirmation does not match.");
        return password;
    }

    private static String need(Map<String, String> p, String key, String label) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) {
            throw new Fail(200, "The " + label.toLowerCase(Locale.US) + " field is required.");
        }
        return v.trim();
    }

    private static String[] find(List<String[]> table, String id) {
        for (String[] r : table) {
            if (r[0].equals(id)) return r;
        }
        return null;
    }

    private static String nameOf(List<String[]> table, String id, String fallback) {
        String[] r = find(table, id);
        return r == null ? fallback : r[r.length - 1];
    }

    private static List<Object> list(List<String[]> table, String idKey, String nameKey) {
        List<Object> out = new ArrayList<>();
        for (String[] r : table) out.add(row(idKey, r[0], nameKey, r[r.length - 1]));
        return out;
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> row(Object... kv) {
        Map<String, V> m = new LinkedHashMap<>();
        for (int k = 0; k + 1 < kv.length; k += 2) m.put((String) kv[k], (V) kv[k + 1]);
        return m;
    }

    private static String name(Map<String, String> u) {
        return (u.get("first_name") + " " + u.get("last_name")).trim();
    }

    private static double number(String s) {
        try {
            return s == null || s.trim().isEmpty() ? Double.NaN : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** Great-circle distance in km (NaN when a point is unknown). */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    private String hex(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static Map<String, Object> ok(Object data) {
        return message(null, data);
    }

    private static Map<String, Object> message(String text, Object data) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", "true");
        if (text != null) out.put("message", text);
        if (data != null) out.put("data", data);
        return out;
    }

    static BackendServer.Res json(int code, Map<String, Object> body) {
        return new BackendServer.Res(code, "application/json; charset=utf-8",
                BackendServer.Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    /** Every failure: {"success":"false","message":m,"error":[{"message":m}]} with the given HTTP code. */
    static BackendServer.Res error(int code, String text) {
        Map<String, Object> out = row("success", "false", "message", text, "error", Collections.singletonList(row("message", text)));
        return json(code, out);
    }
}
