/* Stand-in for the vendor account service on 127.0.0.1 (see the class comment). */
package com.fennolor.stubs.accountserver;

import com.fennolor.stubs.facebook.FacebookStandIn;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the vendor account service that com.fennolor.apps.restapi talks to
 * (CreativeRestAPIConstant.CREATIVE_ENDPOINT_FINAL). Serves on 127.0.0.1 only the endpoints the
 * app calls, under /v1:
 * POST/GET/PUT /users, POST /users/login, PUT /users/password, POST /users/validateFacebookToken,
 * POST/PUT /users/password/reset, GET /products/mapping, GET/POST /products.
 * Bodies come form-encoded (Volley's StringRequest), the session token in x-access-token; replies
 * are JSON, errors {"message": ...}. It keeps in memory what it is sent (users, passwords, tokens,
 * reset codes, registered products) and answers from it. The product catalogue is what it is
 * given (addProduct); the reset-code mail it would send is kept in an outbox (lastResetCode).
 * Facebook tokens are checked against the Facebook stand-in (FacebookStandIn).
 */
public final class AccountServer {
    public static final String BASE = "/v1";
    private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'.000Z'");

    private static final class User {
        int id;
        String firstName;
        String lastName;
        String email;
        String dateOfBirth;
        String country;
        String password;
        boolean wantsEmail;
        String regSource;
        String facebookId;
    }

    private static final class Product {
        String productId;
        String masterProductId;
        String productName;
        String modelNumber;
        String sku;
        int warrantyMonths;
    }

    private static final class Registration {
        User owner;
        Product product;
        String serialNumber;
        String country;
        String dateRegistered;
        String warrantyUntil;
    }

    /** A reply: HTTP status and the object sent as JSON. */
    private static final class Reply {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    private final HttpServer mServer;
    private final Gson mGson = new Gson();
    private final SecureRandom mRandom = new SecureRandom();
    private final List<User> mUsers = new ArrayList<>();
    private final Map<String, User> mSessions = new HashMap<>();
    private final Map<String, String> mResetCodes = new HashMap<>();
    private final List<Product> mCatalogue = new ArrayList<>();
    private final List<Registration> mRegistrations = new ArrayList<>();

    public AccountServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext(BASE, this::handle);
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The value for CreativeRestAPIConstant.CREATIVE_ENDPOINT_FINAL. */
    public String getEndpoint() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + BASE;
    }

    /** Adds a product to the catalogue; a registration's warranty runs warrantyMonths from purchase. */
    public synchronized void addProduct(String productId, String masterProductId, String productName,
                                        String modelNumber, String sku, int warrantyMonths) {
        Product product = new Product();
        product.productId = productId;
        product.masterProductId = masterProductId;
        product.productName = productName;
        product.modelNumber = modelNumber;
        product.sku = sku;
        product.warrantyMonths = warrantyMonths;
        mCatalogue.add(product);
    }

    /** The reset code last mailed to this address, or null. */
    public synchronized String lastResetCode(String email) {
        return mResetCodes.get(email.toLowerCase());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath().substring(BASE.length());
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            params.putAll(parseForm(readBody(exchange.getRequestBody())));
            String token = exchange.getRequestHeaders().getFirst("x-access-token");
            reply = route(exchange.getRequestMethod(), path, params, token);
        } catch (RuntimeException e) {
            reply = error(500, "Internal error: " + e);
        }
        byte[] body = mGson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized Reply route(String method, String path, Map<String, String> params, String token) {
        String route = method + " " + path;
        switch (route) {
            case "POST /users":
                return register(params);
            case "POST /users/login":
                return login(params);
            case "POST /users/validateFacebookToken":
                return validateFacebookToken(params);
            case "POST /users/password/reset":
                return requestResetCode(params);
            case "PUT /users/password/reset":
                return resetPassword(params);
            case "GET /products/mapping":
                return mapping(params);
            default:
                break;
        }
        User user = token == null ? null : mSessions.get(token);
        if (!route.equals("GET /users") && !route.equals("PUT /users") && !route.equals("PUT /users/password")
                && !route.equals("GET /products") && !route.equals("POST /products")) {
            return error(404, "Not found");
        }
        if (user == null) {
            return error(401, "Invalid or expired token");
        }
        switch (route) {
            case "GET /users":
                return profile(user);
            case "PUT /users":
                return update(user, params, token);
            case "PUT /users/password":
                return changePassword(user, params, token);
            case "GET /products":
                return registeredProducts(user);
            default:
                return registerProduct(user, params);
        }
    }

    private Reply register(Map<String, String> params) {
        String email = params.get("email");
        String password = params.get("password");
        if (isEmpty(email) || isEmpty(password)) {
            return error(400, "Email and password are required");
        }
        if (findByEmail(email) != null) {
            return error(409, "An account with this email already exists");
        }
        String facebookId = params.get("facebookId");
        if (!isEmpty(facebookId) && findByFacebookId(facebookId) != null) {
            return error(409, "An account with this Facebook ID already exists");
        }
        User user = new User();
        user.id = mUsers.size() + 1;
        user.email = email;
        user.password = password;
        user.facebookId = isEmpty(facebookId) ? null : facebookId;
        user.regSource = params.get("regSource");
        apply(user, params);
        mUsers.add(user);
        return session(201, "User registered", user, null);
    }

    private Reply login(Map<String, String> params) {
        User user = findByEmail(params.get("email"));
        if (user == null || !user.password.equals(params.get("password"))) {
            return error(401, "Invalid email or password");
        }
        return session(200, "Login successful", user, null);
    }

    private Reply validateFacebookToken(Map<String, String> params) {
        FacebookStandIn.User fbUser = FacebookStandIn.userForToken(params.get("token"));
        if (fbUser == null) {
            return error(401, "Invalid or expired Facebook Token");
        }
        User user = findByFacebookId(fbUser.id);
        if (user == null) {
            return error(404, "No customer found with the specified Facebook ID");
        }
        Map<String, Object> body = sessionBody("Facebook token valid", user, null);
        body.put("fbid", fbUser.id);
        return new Reply(200, body);
    }

    private Reply requestResetCode(Map<String, String> params) {
        User user = findByEmail(params.get("email"));
        if (user == null) {
            return error(404, "No customer found with the specified email");
        }
        mResetCodes.put(user.email.toLowerCase(), String.format("%06d", mRandom.nextInt(1000000)));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", "OK");
        body.put("message", "A reset code has been sent to " + user.email);
        return new Reply(200, body);
    }

    private Reply resetPassword(Map<String, String> params) {
        User user = findByEmail(params.get("email"));
        String code = user == null ? null : mResetCodes.get(user.email.toLowerCase());
        if (code == null || !code.equals(params.get("resetCode"))) {
            return error(400, "Invalid or expired reset code");
        }
        if (isEmpty(params.get("password"))) {
            return error(400, "A new password is required");
        }
        mResetCodes.remove(user.email.toLowerCase());
        user.password = params.get("password");
        dropSessions(user);
        return session(200, "Password has been reset", user, null);
    }

    private Reply profile(User user) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("id", user.id);
        body.put("firstName", user.firstName);
        body.put("lastName", user.lastName);
        body.put("email", user.email);
        // sent as the service sends dates, like warrantyUntil
        body.put("dateOfBirth", user.dateOfBirth == null ? null : user.dateOfBirth + "T00:00:00.000Z");
        body.put("country", user.country);
        body.put("wantsEmail", user.wantsEmail);
        body.put("isGuest", false);
        return new Reply(200, body);
    }

    private Reply update(User user, Map<String, String> params, String token) {
        String email = params.get("email");
        if (email != null && findByEmail(email) != null && findByEmail(email) != user) {
            return error(409, "An account with this email already exists");
        }
        if (email != null) {
            user.email = email;
        }
        if (params.containsKey("password")) {
            user.password = params.get("password");
        }
        apply(user, params);
        return session(200, "User updated", user, token);
    }

    private Reply changePassword(User user, Map<String, String> params, String token) {
        if (!user.password.equals(params.get("password"))) {
            return error(401, "Current password is incorrect");
        }
        if (isEmpty(params.get("newPassword"))) {
            return error(400, "A new password is required");
        }
        user.password = params.get("newPassword");
        return session(200, "Password changed", user, token);
    }

    private Reply mapping(Map<String, String> params) {
        String modelNumber = params.get("modelNumber");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Product product : mCatalogue) {
            if (isEmpty(modelNumber) || product.modelNumber.equalsIgnoreCase(modelNumber)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("productId", product.productId);
                item.put("masterProductId", product.masterProductId);
                item.put("productName", product.productName);
                item.put("modelNumber", product.modelNumber);
                item.put("sku", product.sku);
                list.add(item);
            }
        }
        return new Reply(200, list);
    }

    private Reply registeredProducts(User user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Registration registration : mRegistrations) {
            if (registration.owner == user) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("productName", registration.product.productName);
                item.put("serialNumber", registration.serialNumber);
                item.put("country", registration.country);
                item.put("dateRegistered", registration.dateRegistered);
                item.put("warrantyUntil", registration.warrantyUntil);
                list.add(item);
            }
        }
        return new Reply(200, list);
    }

    /**
     * A refused registration is a 200 with status FAIL and the reason in message, as the
     * registration screens expect.
     */
    private Reply registerProduct(User user, Map<String, String> params) {
        Product product = null;
        for (Product candidate : mCatalogue) {
            if (candidate.masterProductId.equals(params.get("productId"))) {
                product = candidate;
            }
        }
        String serial = params.get("serialNumber");
        LocalDate purchased;
        try {
            purchased = LocalDate.parse(params.get("dateOfPurchase"));
        } catch (DateTimeParseException | NullPointerException e) {
            return error(400, "dateOfPurchase must be yyyy-MM-dd");
        }
        Map<String, Object> body = new LinkedHashMap<>();
        if (product == null || isEmpty(serial)) {
            body.put("status", "FAIL");
            body.put("message", "Product registration failed: invalidserialnumber");
            return new Reply(200, body);
        }
        for (Registration registration : mRegistrations) {
            if (registration.serialNumber.equalsIgnoreCase(serial)) {
                body.put("status", "FAIL");
                body.put("message", "Product registration failed: productexists");
                return new Reply(200, body);
            }
        }
        Registration registration = new Registration();
        registration.owner = user;
        registration.product = product;
        registration.serialNumber = serial;
        registration.country = params.get("country");
        registration.dateRegistered = TIMESTAMP.format(LocalDateTime.now(ZoneOffset.UTC));
        registration.warrantyUntil = purchased.plusMonths(product.warrantyMonths) + "T00:00:00.000Z";
        mRegistrations.add(registration);
        body.put("status", "OK");
        body.put("message", "Product registered");
        body.put("description", product.productName + " " + serial);
        body.put("warrantyUntil", registration.warrantyUntil);
        return new Reply(200, body);
    }

    /** Copies the profile fields that were sent. */
    private static void apply(User user, Map<String, String> params) {
        if (params.containsKey("firstName")) user.firstName = params.get("firstName");
        if (params.containsKey("lastName")) user.lastName = params.get("lastName");
        if (params.containsKey("dateOfBirth")) user.dateOfBirth = params.get("dateOfBirth");
        if (params.containsKey("country")) user.country = params.get("country");
        if (params.containsKey("wantsEmail")) user.wantsEmail = Boolean.parseBoolean(params.get("wantsEmail"));
    }

    /** Answers with the given session token, or a new one. */
    private Reply session(int status, String message, User user, String token) {
        return new Reply(status, sessionBody(message, user, token));
    }

    private Map<String, Object> sessionBody(String message, User user, String token) {
        if (token == null) {
            token = UUID.randomUUID().toString();
            mSessions.put(token, user);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", "OK");
        body.put("message", message);
        body.put("token", token);
        return body;
    }

    private void dropSessions(User user) {
        mSessions.values().removeIf(u -> u == user);
    }

    private User findByEmail(String email) {
        for (User user : mUsers) {
            if (email != null && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private User findByFacebookId(String facebookId) {
        for (User user : mUsers) {
            if (facebookId.equals(user.facebookId)) {
                return user;
            }
        }
        return null;
    }

    private static Reply error(int status, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("message", message);
        return new Reply(status, body);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
