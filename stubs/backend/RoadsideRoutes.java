/*
 * Stands in for the app's server: road-side assistance (RSA) and licence price lists, answered
 * from Store.
 *   /rsa/licenses                 the yearly RSA plans on offer (rsaPlans lasting a year or more)
 *   /rsa/register                 registers a vehicle for a plan: a policy waiting for payment
 *   /rsa/service                  a request for help under the group's active policy (a case)
 *   /rsa/pfu                      a pay-as-you-go request for help, without a policy (a case)
 *   /rsa/search                   type PAID: a paid pay-as-you-go case, by pfuId
 *   /vehicle-details              type rsaHistory: the parent's policies and pay-as-you-go cases;
 *                                 type PAID: a paid policy, by rsaId and orderId (HomeRoutes
 *                                 answers the other types and hands these two over)
 *   /get-group-license-list       the business-group licences for sale (NEW) or the parent's own
 *                                 licence's plan (RENEW)
 * Payments are made on the billing service's page, which is not rebuilt: nothing here marks a
 * policy or a case paid. Paid records come from the seed only.
 *
 * Plan tiers follow the app's rule (Locate365AutoFragment): "2" in a licence name means a
 * two-wheeler plan, "Premium" a premium one: CAR_STANDARD, CAR_PREMIUM, BIKE_STANDARD,
 * BIKE_PREMIUM.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class RoadsideRoutes {

    static final long YEAR_DAYS = 365;

    private RoadsideRoutes() {
    }

    static void register(BackendServer server) {
        final Store store = server.store();
        server.route("/rsa/licenses", r -> rsaLicences(store, r));
        server.route("/rsa/register", r -> registerPolicy(store, r));
        server.route("/rsa/service", r -> policyCase(store, r));
        server.route("/rsa/pfu", r -> payForUseCase(store, r));
        server.route("/rsa/search", r -> paidCase(store, r));
        server.route("/get-group-license-list", r -> groupLicences(store, r));
    }

    // ---- plans --------------------------------------------------------------------------------

    /** The tier of a plan name, as the app derives it. */
    static String tier(String licenseName) {
        boolean premium = licenseName.contains("Premium");
        if (licenseName.contains("2")) {
            return premium ? "BIKE_PREMIUM" : "BIKE_STANDARD";
        }
        return premium ? "CAR_PREMIUM" : "CAR_STANDARD";
    }

    /** The yearly plans: pay-for-use plans (shorter) are not sold as subscriptions. */
    static List<JsonObject> yearlyPlans(Store store) {
        List<JsonObject> plans = new ArrayList<>();
        for (JsonObject plan : store.list("rsaPlans")) {
            if (Store.lng(plan, "validityDays", 0) >= YEAR_DAYS && Store.str(plan, "licenseName") != null) {
                plans.add(plan);
            }
        }
        return plans;
    }

    static JsonObject priceJson(JsonObject plan) {
        JsonObject json = new JsonObject();
        json.add("id", plan.get("id"));
        json.add("licenseName", plan.get("licenseName"));
        json.add("priceInINR", plan.get("priceInINR"));
        json.add("priceInUSD", plan.get("priceInUSD"));
        return json;
    }

    /** Request {parentId, licenseType?}: licenseType, when given, is one tier. */
    static Response rsaLicences(Store store, Request request) {
        if (AccountRoutes.parentOf(store, request) == null) {
            return Response.failure("USER_NOT_FOUND", "No account found for parentId " + request.string("parentId"));
        }
        String wanted = request.string("licenseType");
        JsonArray list = new JsonArray();
        for (JsonObject plan : yearlyPlans(store)) {
            if (wanted == null || wanted.equalsIgnoreCase(tier(Store.str(plan, "licenseName")))) {
                list.add(priceJson(plan));
            }
        }
        return Response.success(list);
    }

    /**
     * Request {parentId, licenseType NEW|RENEW}: NEW lists every business-group licence plan;
     * RENEW only the plan of the parent's latest business licence.
     */
    static Response groupLicences(Store store, Request request) {
        JsonObject parent = AccountRoutes.parentOf(store, request);
        if (parent == null) {
            return Response.failure("USER_NOT_FOUND", "No account found for parentId " + request.string("parentId"));
        }
        String renewName = null;
        if ("RENEW".equalsIgnoreCase(request.string("licenseType"))) {
            JsonObject latest = null;
            for (JsonObject licence : store.where("licences", "parentId", Store.lng(parent, "parentId", -1))) {
                if ("BUSINESS".equals(Store.str(licence, "licenseType"))
                        && (latest == null || Store.lng(licence, "expiryDate", 0) > Store.lng(latest, "expiryDate", 0))) {
                    latest = licence;
                }
            }
            if (latest == null) {
                return Response.failure("NO_LICENCE", "You have no business licence to renew");
            }
            renewName = Store.str(latest, "licenseName");
        }
        JsonArray list = new JsonArray();
        for (JsonObject plan : store.list("groupLicensePlans")) {
            if (renewName == null || renewName.equals(Store.str(plan, "licenseName"))) {
                list.add(priceJson(plan));
            }
        }
        if (list.size() == 0) {
            return Response.failure("NO_PLAN", "This licence can no longer be renewed; please buy a new one");
        }
        return Response.success(list);
    }

    // ---- policies -----------------------------------------------------------------------------

    /**
     * Request {parentId, firstName, lastName?, mobileNo, address, pincode, city, state?, countryId,
     * emailId, vehicleNo, vehicleYear, make, model, color?, service (a tier)}: a policy waiting for
     * payment; payLoad {rsaId}.
     */
    static Response registerPolicy(Store store, Request request) {
        JsonObject parent = AccountRoutes.parentOf(store, request);
        if (parent == null) {
            return Response.failure("USER_NOT_FOUND", "No account found for parentId " + request.string("parentId"));
        }
        String missing = firstMissing(request, "firstName", "mobileNo", "address", "pincode", "city", "vehicleNo",
                "vehicleYear", "make", "model", "service");
        if (missing != null) {
            return Response.failure("INVALID_REQUEST", missing + " is required");
        }
        JsonObject plan = null;
        for (JsonObject candidate : yearlyPlans(store)) {
            if (tier(Store.str(candidate, "licenseName")).equalsIgnoreCase(request.string("service"))) {
                plan = candidate;
            }
        }
        if (plan == null) {
            return Response.failure("NO_PLAN", "No plan is offered for " + request.string("service"));
        }
        JsonObject policy = new JsonObject();
        policy.addProperty("parentId", Store.lng(parent, "parentId", 0));
        policy.add("licenseId", plan.get("id"));
        policy.add("licenseName", plan.get("licenseName"));
        policy.addProperty("service", tier(Store.str(plan, "licenseName")));
        policy.add("amount", plan.get("priceInINR"));
        policy.add("validityDays", plan.get("validityDays"));
        for (String key : new String[]{"firstName", "lastName", "mobileNo", "address", "pincode", "city", "state",
                "countryId", "vehicleNo", "vehicleYear", "color"}) {
            if (request.has(key)) {
                policy.add(key, request.get(key));
            }
        }
        policy.addProperty("email", request.string("emailId"));
        policy.addProperty("vehicleMake", request.string("make"));
        policy.addProperty("vehicleModel", request.string("model"));
        policy.addProperty("registeredDate", System.currentTimeMillis());
        policy.addProperty("status", "PENDING_PAYMENT");
        store.insert("rsaPolicies", policy, "rsaId");
        JsonObject payLoad = new JsonObject();
        payLoad.add("rsaId", policy.get("rsaId"));
        return Response.success(payLoad);
    }

    static boolean isActive(JsonObject policy, long now) {
        return "ACTIVE".equals(Store.str(policy, "status")) && Store.lng(policy, "startDate", Long.MAX_VALUE) <= now
                && now <= Store.lng(policy, "expiryDate", 0);
    }

    /** A policy as RsaPolicyModel.parseJson reads it, with its cases. */
    static JsonObject policyJson(Store store, JsonObject policy, long now) {
        JsonObject json = Store.copy(policy);
        json.add("make", policy.get("vehicleMake"));
        json.add("model", policy.get("vehicleModel"));
        json.add("activationDate", policy.get("startDate"));
        json.add("purchasedDate", policy.get("startDate"));
        json.add("requestedDate", policy.has("registeredDate") ? policy.get("registeredDate") : policy.get("startDate"));
        json.add("providerStatus", policy.get("status"));
        json.addProperty("isActive", isActive(policy, now));
        // The history's rows are titled by their case number; a policy's own number stands for it.
        json.add("caseNo", policy.get("policyNo"));
        json.remove("orderId");
        JsonArray cases = new JsonArray();
        for (JsonObject rsaCase : store.where("rsaRequests", "rsaId", Store.lng(policy, "rsaId", -1))) {
            cases.add(caseJson(rsaCase));
        }
        json.add("rsaRequests", cases);
        return json;
    }

    static JsonObject caseJson(JsonObject rsaCase) {
        JsonObject json = Store.copy(rsaCase);
        json.addProperty("isActive", !Store.bool(rsaCase, "isSolved", false));
        if (!rsaCase.has("rsaId")) {
            json.add("pfuId", rsaCase.get("requestId"));
        }
        return json;
    }

    /** Called by HomeRoutes' /vehicle-details for the types rsaHistory and PAID. */
    static Response vehicleDetails(Store store, Request request) {
        long now = System.currentTimeMillis();
        long parentId = request.longValue("parentId", -1);
        if ("PAID".equalsIgnoreCase(request.string("type"))) {
            JsonObject policy = store.first("rsaPolicies", "rsaId", request.longValue("rsaId", -1));
            String orderId = request.string("orderId");
            if (policy == null || Store.lng(policy, "parentId", -2) != parentId) {
                return Response.failure("NOT_FOUND", "No registration found for this vehicle");
            }
            if (orderId == null || !orderId.equals(Store.str(policy, "orderId")) || !"ACTIVE".equals(Store.str(policy, "status"))) {
                return Response.failure("PAYMENT_NOT_FOUND", "No payment has been received for this order");
            }
            JsonObject payLoad = new JsonObject();
            payLoad.add("rsaDetails", policyJson(store, policy, now));
            return Response.success(payLoad);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject policy : store.where("rsaPolicies", "parentId", parentId)) {
            rows.add(policyJson(store, policy, now));
        }
        for (JsonObject rsaCase : store.where("rsaRequests", "parentId", parentId)) {
            if (!rsaCase.has("rsaId")) {
                rows.add(caseJson(rsaCase));
            }
        }
        rows.sort(Comparator.comparingLong((JsonObject row) -> Store.lng(row, "requestedDate", 0)).reversed());
        JsonArray history = new JsonArray();
        for (JsonObject row : rows) {
            history.add(row);
        }
        JsonObject payLoad = new JsonObject();
        payLoad.add("rsaHistory", history);
        return Response.success(payLoad);
    }

    // ---- cases --------------------------------------------------------------------------------

    /**
     * Request {parentId, groupId, service, rsaId, comment, latitude?, longitude?, address?}: help
     * under the group's policy, which must be active today; payLoad {caseNo}.
     */
    static Response policyCase(Store store, Request request) {
        long now = System.currentTimeMillis();
        JsonObject policy = store.first("rsaPolicies", "rsaId", request.longValue("rsaId", -1));
        JsonObject group = store.first("groups", "groupId", request.longValue("groupId", -1));
        if (policy == null || group == null || Store.lng(group, "rsaId", -1) != Store.lng(policy, "rsaId", -2)) {
            return Response.failure("RSA_NOT_FOUND", "This vehicle has no road-side assistance policy");
        }
        if (!isActive(policy, now)) {
            return Response.failure("RSA_INACTIVE", "Your RSA subscription is not active. You need to pay for the service.");
        }
        String missing = firstMissing(request, "service");
        if (missing != null) {
            return Response.failure("INVALID_REQUEST", missing + " is required");
        }
        JsonObject rsaCase = newCase(store, request, "POLICY");
        rsaCase.add("rsaId", policy.get("rsaId"));
        rsaCase.add("policyNo", policy.get("policyNo"));
        rsaCase.add("parentId", policy.get("parentId"));
        rsaCase.addProperty("groupId", Store.lng(group, "groupId", 0));
        rsaCase.addProperty("requestedByParentId", request.longValue("parentId", -1));
        for (String key : new String[]{"firstName", "mobileNo", "vehicleNo"}) {
            rsaCase.add(key, policy.get(key));
        }
        rsaCase.addProperty("caseNo", "RSA-C-" + Store.lng(rsaCase, "requestId", 0));
        JsonObject payLoad = new JsonObject();
        payLoad.add("caseNo", rsaCase.get("caseNo"));
        return Response.success(payLoad);
    }

    /**
     * Request {parentId, firstName, name, mobileNo, countryId, emailId, vehicleNo, vehicleYear, make,
     * model, color, comment, service, latitude, longitude, address}: a pay-as-you-go case, to be
     * paid once the provider has quoted; payLoad {caseNo, pfuId}.
     */
    static Response payForUseCase(Store store, Request request) {
        JsonObject parent = AccountRoutes.parentOf(store, request);
        if (parent == null) {
            return Response.failure("USER_NOT_FOUND", "No account found for parentId " + request.string("parentId"));
        }
        String missing = firstMissing(request, "firstName", "mobileNo", "vehicleNo", "service", "address");
        if (missing != null) {
            return Response.failure("INVALID_REQUEST", missing + " is required");
        }
        JsonObject rsaCase = newCase(store, request, "PFU");
        rsaCase.addProperty("parentId", Store.lng(parent, "parentId", 0));
        for (String key : new String[]{"firstName", "mobileNo", "countryId", "vehicleNo", "vehicleYear", "make", "model", "color"}) {
            if (request.has(key)) {
                rsaCase.add(key, request.get(key));
            }
        }
        rsaCase.addProperty("email", request.string("emailId"));
        rsaCase.addProperty("isPaid", false);
        rsaCase.addProperty("caseNo", "PFU-" + Store.lng(rsaCase, "requestId", 0));
        JsonObject payLoad = new JsonObject();
        payLoad.add("caseNo", rsaCase.get("caseNo"));
        payLoad.add("pfuId", rsaCase.get("requestId"));
        return Response.success(payLoad);
    }

    private static JsonObject newCase(Store store, Request request, String type) {
        JsonObject rsaCase = new JsonObject();
        rsaCase.addProperty("type", type);
        for (String key : new String[]{"service", "comment", "address", "latitude", "longitude"}) {
            if (request.has(key)) {
                rsaCase.add(key, request.get(key));
            }
        }
        rsaCase.addProperty("requestedDate", System.currentTimeMillis());
        rsaCase.addProperty("providerStatus", "OPEN");
        rsaCase.addProperty("isSolved", false);
        return store.insert("rsaRequests", rsaCase, "requestId");
    }

    /** Request {parentId, type PAID, pfuId}: the parent's pay-as-you-go case once it is paid. */
    static Response paidCase(Store store, Request request) {
        JsonObject rsaCase = store.first("rsaRequests", "requestId", request.longValue("pfuId", -1));
        if (rsaCase == null || rsaCase.has("rsaId") || Store.lng(rsaCase, "parentId", -2) != request.longValue("parentId", -1)) {
            return Response.failure("NOT_FOUND", "No such request");
        }
        if (!Store.bool(rsaCase, "isPaid", false)) {
            return Response.failure("PAYMENT_NOT_FOUND", "No payment has been received for this request");
        }
        return Response.success(caseJson(rsaCase));
    }

    private static String firstMissing(Request request, String... keys) {
        for (String key : keys) {
            String value = request.string(key);
            if (value == null || value.trim().isEmpty()) {
                return key;
            }
        }
        return null;
    }
}
