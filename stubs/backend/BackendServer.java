// Stand-in for the app's backend, which cannot be had: a small HTTP server on this machine
// (loopback only) that does the work on the accounts, patients and messages of its data file
// (backend-data.json beside it), held in memory. OTPs are printed as an SMS gateway would send
// them. It builds the prescription and report PDFs from the data with PDFBox.
//
// /api/...   bodies are Base64 AES/CBC/PKCS5Padding ciphertext (key and IV: the first 16 bytes of
//            the Base64-decoded key): the app key for login, OTP and token calls, the doctor's
//            "aeskey" for the calls that carry a session token ("Authorization: Bearer ...");
//            an expired or unknown token gets 403.
// /local/... plain calls with "Authorization: Basic base64(email:password)".
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {
    private static final long TOKEN_LIFETIME = TimeUnit.MINUTES.toMillis(30);
    private static final long PAGE_DAYS = 15;
    private static BackendServer running;

    private final HttpServer server;
    private final String appKey;
    private final SecureRandom random = new SecureRandom();
    private JsonObject data;
    private int lastMessageId;
    /** Session token to doctor email, and its expiry time. */
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Long> tokenExpiry = new HashMap<>();
    /** Doctor email to the OTP last sent, and to the FCM token last uploaded. */
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, String> fcmTokens = new HashMap<>();

    private BackendServer(int port, String appKey) throws IOException {
        this.appKey = appKey;
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the one instance on this port, or gives the running one back with its data reloaded. */
    public static synchronized BackendServer start(int port, String appKey) throws IOException {
        if (running == null) {
            running = new BackendServer(port, appKey);
        } else {
            running.reset();
        }
        return running;
    }

    /** Reloads the data file: every change made through the calls is dropped. */
    public synchronized void reset() {
        InputStream in = BackendServer.class.getResourceAsStream("backend-data.json");
        data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray messages = data.getAsJsonArray("messages");
        for (lastMessageId = 0; lastMessageId < messages.size(); lastMessageId++) {
            messages.get(lastMessageId).getAsJsonObject().addProperty("MessageID", lastMessageId + 1);
        }
        tokens.clear();
        tokenExpiry.clear();
        otps.clear();
        fcmTokens.clear();
    }

    /** The OTP last sent to this doctor, as the SMS gateway delivered it. */
    public synchronized String sentOtp(String email) {
        return otps.get(email.toLowerCase());
    }

    /** The FCM token this doctor's device uploaded last. */
    public synchronized String fcmToken(String email) {
        return fcmTokens.get(email.toLowerCase());
    }

    /** Ends every session, as if their time had run out. */
    public synchronized void expireTokens() {
        tokenExpiry.replaceAll((token, expiry) -> 0L);
    }

    /** The messages stored for a patient. */
    public synchronized List<JsonObject> messages(String patientId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement message : data.getAsJsonArray("messages")) {
            if (message.getAsJsonObject().get("PatientID").getAsString().equals(patientId)) {
                list.add(message.getAsJsonObject());
            }
        }
        return list;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Reply reply;
        try {
            if (path.startsWith("/api/")) {
                reply = api(path.substring(5), body, exchange.getRequestHeaders().getFirst("Authorization"));
            } else if (path.startsWith("/local/")) {
                reply = local(path.substring(7).split("/"), body, exchange.getRequestHeaders().getFirst("Authorization"));
            } else {
                reply = new Reply(404, "Not found");
            }
        } catch (Exception e) {
            reply = new Reply(400, "Bad request");
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply.code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply api(String call, String body, String authorization) throws Exception {
        if (call.startsWith("add_message")) {
            call = "add_message";
        }
        switch (call) {
            case "login": {
                String[] credentials = decrypt(body, appKey).split(":", 2);
                JsonObject doctor = doctor(credentials[0]);
                if (doctor == null) {
                    return new Reply(403, "This email is not registered");
                }
                if (doctor.get("Password").isJsonNull() || !doctor.get("Password").getAsString().equals(credentials[1])) {
                    return new Reply(400, "Invalid email or password");
                }
                JsonObject user = new JsonObject();
                user.addProperty("Email", doctor.get("Email").getAsString());
                user.addProperty("Name", doctor.get("Name").getAsString());
                user.addProperty("Phone", doctor.get("Phone").getAsString());
                user.addProperty("aeskey", doctor.get("aeskey").getAsString());
                user.addProperty("token", newToken(doctor));
                user.add("Latest-Prescription", latestPage(doctor));
                return new Reply(200, encrypt(user.toString(), appKey));
            }
            case "register_forgot":
            case "set_change_password": {
                JsonObject request = JsonParser.parseString(decrypt(body, appKey)).getAsJsonObject();
                JsonObject doctor = doctor(request.get("email").getAsString());
                if (doctor == null || !doctor.get("Phone").getAsString().equals(request.get("phone").getAsString())) {
                    return new Reply(400, "No doctor is registered with this email and mobile number");
                }
                String regno = request.has("regno") ? request.get("regno").getAsString() : "";
                if (!regno.isEmpty() && !doctor.get("RegNo").getAsString().equalsIgnoreCase(regno)) {
                    return new Reply(400, "The registration id does not match");
                }
                if (!regno.isEmpty() && !doctor.get("Password").isJsonNull()) {
                    return new Reply(409, "This doctor is already registered. Use forgot password.");
                }
                String otp = String.format("%06d", random.nextInt(1000000));
                otps.put(doctor.get("Email").getAsString().toLowerCase(), otp);
                System.out.println("SMS to " + doctor.get("Phone").getAsString() + ": your GalsaVel OTP is " + otp);
                return new Reply(200, "OTP sent");
            }
            case "set_pass_reset_password": {
                JsonObject request = JsonParser.parseString(decrypt(body, appKey)).getAsJsonObject();
                JsonObject doctor = doctor(request.get("email").getAsString());
                String email = request.get("email").getAsString().toLowerCase();
                if (doctor == null || !request.get("otp").getAsString().equals(otps.get(email))) {
                    return new Reply(400, "Invalid OTP");
                }
                otps.remove(email);
                doctor.addProperty("Password", request.get("password").getAsString());
                return new Reply(200, "Password updated");
            }
            case "gettoken":
            case "gettokenfake": {
                JsonObject doctor = doctor(decrypt(body, appKey));
                if (doctor == null) {
                    return new Reply(400, "This email is not registered");
                }
                return new Reply(200, encrypt(newToken(doctor), appKey));
            }
            default:
                break;
        }
        JsonObject doctor = session(authorization);
        if (doctor == null) {
            return new Reply(403, "Session expired");
        }
        String key = doctor.get("aeskey").getAsString();
        String request = decrypt(body, key);
        switch (call) {
            case "getPatient": {
                // The page before the one the app holds: PAGE_DAYS days from the date it sends.
                Date from = parseDate(request);
                Date to = new Date(from.getTime() + TimeUnit.DAYS.toMillis(PAGE_DAYS));
                JsonObject page = new JsonObject();
                page.add("Latest-Prescription", patientsBetween(doctor, from, to));
                return new Reply(200, encrypt(page.toString(), key));
            }
            case "searchPatient": {
                JsonObject search = JsonParser.parseString(request).getAsJsonObject();
                if ("patientID".equals(search.get("type").getAsString())) {
                    JsonObject patient = patient(doctor, search.get("patientID").getAsString());
                    if (patient == null) {
                        return new Reply(400, "No patient found with id " + search.get("patientID").getAsString());
                    }
                    return new Reply(200, encrypt(summary(patient).toString(), key));
                }
                String name = search.get("name").getAsString().toLowerCase();
                JsonArray result = new JsonArray();
                for (JsonObject patient : patients(doctor)) {
                    if (patient.get("Name").getAsString().toLowerCase().contains(name)) {
                        JsonObject match = new JsonObject();
                        match.add("PatientID", patient.get("PatientID"));
                        match.add("Name", patient.get("Name"));
                        result.add(match);
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("Result", result);
                return new Reply(200, encrypt(answer.toString(), key));
            }
            case "get_message": {
                JsonObject ask = JsonParser.parseString(request).getAsJsonObject();
                String patientId = ask.get("patientID").getAsString();
                if (patient(doctor, patientId) == null) {
                    return new Reply(400, "No patient found with id " + patientId);
                }
                int maxId = ask.get("maxID").getAsInt();
                JsonArray newer = new JsonArray();
                for (JsonObject message : messages(patientId)) {
                    if (message.get("MessageID").getAsInt() > maxId) {
                        newer.add(message);
                    }
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("PatientID", patientId);
                answer.add("Messages", newer);
                return new Reply(200, encrypt(answer.toString(), key));
            }
            case "add_message": {
                JsonObject message = JsonParser.parseString(request).getAsJsonObject();
                if (patient(doctor, message.get("patientID").getAsString()) == null) {
                    return new Reply(400, "No patient found with id " + message.get("patientID").getAsString());
                }
                return new Reply(200, encrypt(addMessage(message), key));
            }
            case "getReports": {
                JsonObject ask = JsonParser.parseString(request).getAsJsonObject();
                JsonObject patient = patient(doctor, ask.get("patientID").getAsString());
                if (patient == null) {
                    return new Reply(400, "No prescription found for this patient");
                }
                if ("report".equals(ask.get("type").getAsString())) {
                    return new Reply(200, encrypt(reportPdf(patient, doctor), key));
                }
                JsonObject prescription = summary(patient);
                prescription.addProperty("Prescription", prescriptionPdf(patient, doctor));
                prescription.add("Exercise", exercises(patient));
                return new Reply(200, encrypt(prescription.toString(), key));
            }
            case "update_fcm_token":
                fcmTokens.put(doctor.get("Email").getAsString().toLowerCase(), request);
                return new Reply(200, "Token updated");
            default:
                return new Reply(404, "Not found");
        }
    }

    /** searchID/email/patientID (GET) and add_message/email/patientID (POST JSON). */
    private Reply local(String[] path, String body, String authorization) throws IOException {
        JsonObject doctor = null;
        if (authorization != null && authorization.startsWith("Basic ")) {
            String[] credentials = new String(Base64.getMimeDecoder().decode(authorization.substring(6)),
                    StandardCharsets.UTF_8).split(":", 2);
            doctor = doctor(credentials[0]);
            if (doctor != null && (doctor.get("Password").isJsonNull()
                    || !doctor.get("Password").getAsString().equals(credentials[1]))) {
                doctor = null;
            }
        }
        if (doctor == null || path.length != 3 || !doctor.get("Email").getAsString().equalsIgnoreCase(path[1])) {
            return new Reply(401, "Unauthorized");
        }
        JsonObject patient = patient(doctor, path[2]);
        if (patient == null) {
            return new Reply(400, "No patient found with id " + path[2]);
        }
        if ("searchID".equals(path[0])) {
            JsonObject answer = summary(patient);
            answer.addProperty("Prescription", prescriptionPdf(patient, doctor));
            return new Reply(200, new Gson().toJson(answer.toString()));
        }
        if ("add_message".equals(path[0])) {
            return new Reply(200, addMessage(JsonParser.parseString(body).getAsJsonObject()));
        }
        return new Reply(404, "Not found");
    }

    private String addMessage(JsonObject request) {
        JsonObject message = new JsonObject();
        message.addProperty("PatientID", request.get("patientID").getAsString());
        message.addProperty("User", "Doctor");
        message.addProperty("Message", request.get("message").getAsString());
        message.addProperty("Timestamp", request.get("timestamp").getAsString());
        message.addProperty("MessageID", ++lastMessageId);
        data.getAsJsonArray("messages").add(message);
        return String.valueOf(lastMessageId);
    }

    private JsonObject doctor(String email) {
        for (JsonElement doctor : data.getAsJsonArray("doctors")) {
            if (doctor.getAsJsonObject().get("Email").getAsString().equalsIgnoreCase(email.trim())) {
                return doctor.getAsJsonObject();
            }
        }
        return null;
    }

    private String newToken(JsonObject doctor) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, doctor.get("Email").getAsString());
        tokenExpiry.put(token, System.currentTimeMillis() + TOKEN_LIFETIME);
        return token;
    }

    private JsonObject session(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        String token = authorization.substring(7);
        Long expiry = tokenExpiry.get(token);
        return expiry == null || expiry < System.currentTimeMillis() ? null : doctor(tokens.get(token));
    }

    private List<JsonObject> patients(JsonObject doctor) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement patient : data.getAsJsonArray("patients")) {
            if (patient.getAsJsonObject().get("Doctor").getAsString().equalsIgnoreCase(doctor.get("Email").getAsString())) {
                list.add(patient.getAsJsonObject());
            }
        }
        list.sort((a, b) -> parseDate(b.get("Date").getAsString()).compareTo(parseDate(a.get("Date").getAsString())));
        return list;
    }

    private JsonObject patient(JsonObject doctor, String patientId) {
        for (JsonObject patient : patients(doctor)) {
            if (patient.get("PatientID").getAsString().equalsIgnoreCase(patientId.trim())) {
                return patient;
            }
        }
        return null;
    }

    /** The newest page: the prescriptions of the PAGE_DAYS days up to the newest one. */
    private JsonArray latestPage(JsonObject doctor) {
        List<JsonObject> patients = patients(doctor);
        if (patients.isEmpty()) {
            return new JsonArray();
        }
        Date newest = parseDate(patients.get(0).get("Date").getAsString());
        Date from = new Date(newest.getTime() - TimeUnit.DAYS.toMillis(PAGE_DAYS));
        return patientsBetween(doctor, from, new Date(newest.getTime() + 1));
    }

    /** Prescriptions dated from "from" (inclusive) up to "to" (exclusive), newest first. */
    private JsonArray patientsBetween(JsonObject doctor, Date from, Date to) {
        JsonArray page = new JsonArray();
        for (JsonObject patient : patients(doctor)) {
            Date date = parseDate(patient.get("Date").getAsString());
            if (!date.before(from) && date.before(to)) {
                page.add(summary(patient));
            }
        }
        return page;
    }

    private JsonObject summary(JsonObject patient) {
        JsonObject summary = new JsonObject();
        summary.add("PatientID", patient.get("PatientID"));
        summary.add("Name", patient.get("Name"));
        summary.add("Date", patient.get("Date"));
        return summary;
    }

    private JsonArray exercises(JsonObject patient) {
        JsonArray list = new JsonArray();
        for (JsonElement name : patient.getAsJsonArray("Exercises")) {
            for (JsonElement exercise : data.getAsJsonArray("exercises")) {
                if (exercise.getAsJsonObject().get("Name").equals(name)) {
                    list.add(exercise);
                }
            }
        }
        return list;
    }

    private String prescriptionPdf(JsonObject patient, JsonObject doctor) throws IOException {
        List<String> lines = new ArrayList<>();
        lines.add("Prescription");
        lines.add(patient.get("Name").getAsString() + " (" + patient.get("PatientID").getAsString() + ")");
        lines.add("Date: " + patient.get("Date").getAsString() + "    " + doctor.get("Name").getAsString());
        lines.add("Diagnosis: " + patient.get("Diagnosis").getAsString());
        lines.add("Exercises:");
        for (JsonElement exercise : patient.getAsJsonArray("Exercises")) {
            lines.add("  - " + exercise.getAsString());
        }
        return pdf(lines);
    }

    private String reportPdf(JsonObject patient, JsonObject doctor) throws IOException {
        List<String> lines = new ArrayList<>();
        lines.add("Report");
        lines.add(patient.get("Name").getAsString() + " (" + patient.get("PatientID").getAsString() + ")");
        lines.add("Examined by " + doctor.get("Name").getAsString() + " on " + patient.get("Date").getAsString());
        lines.add("Findings: " + patient.get("Diagnosis").getAsString());
        return pdf(lines);
    }

    /** A one-page PDF of these lines, as Base64. */
    private static String pdf(List<String> lines) throws IOException {
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.beginText();
                content.setFont(PDType1Font.HELVETICA, 14);
                content.setLeading(20);
                content.newLineAtOffset(60, 720);
                for (String line : lines) {
                    content.showText(line);
                    content.newLine();
                }
                content.endText();
            }
            document.save(out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        }
    }

    private static Date parseDate(String date) {
        try {
            return new SimpleDateFormat("dd-MM-yyyy").parse(date.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String encrypt(String text, String key) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String decrypt(String text, String key) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getMimeDecoder().decode(text.trim())),
                StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] keyBytes = new byte[16];
        byte[] decoded = Base64.getMimeDecoder().decode(key);
        System.arraycopy(decoded, 0, keyBytes, 0, Math.min(decoded.length, keyBytes.length));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
        return cipher;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static class Reply {
        final int code;
        final String body;

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }
}
