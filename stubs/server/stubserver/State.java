/* Part of the stand-in for the company's recharge server (see StubServer). */
package stubserver;

import static stubserver.StubServer.put;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stub server's data, in memory: loaded from stubs/seed.json when the server starts, then read
 * and changed by the endpoints. Rows are JSONObjects keyed as the app's screens name them; money
 * (currentBalance, utilityBalance of a user) is kept as numbers and sent as strings (StubServer.money).
 * Endpoints run one at a time (StubServer synchronizes on this object).
 */
public class State {

    /** Users by userId; the admin every top-level user reports to is parentId "1" (not a user here). */
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** serviceName, operatorId, operatorName, imgUrl, instantPayCode, commissionPercentage, amountType, rechargeOperatorCode. */
    public final List<JSONObject> operators;
    /** operatorId, consumerNumber, customerName, dueDate, dueAmount. */
    public final List<JSONObject> bills;
    /** operatorId, customerNumber, customerName, Balance, MonthlyRecharge, NextRechargeDate, status, planname. */
    public final List<JSONObject> dthCustomers;
    /** operator code (instantPayCode) -> zone code (or "*" for every zone) -> plan rows. */
    public final JSONObject plans;
    /** operatorId -> offer rows (same keys as plan rows). */
    public final JSONObject offers;
    public final List<JSONObject> states, cities, banks, accounts, retHolidays, holidays;
    /**
     * Money-transfer remitters: id, mobile, name, surname, pincode, verified (true once its OTP is
     * validated), otp (while not verified), beneficiary[] (rows as RemitterDetails sends them).
     */
    public final List<JSONObject> remitters;
    /** Recharges and bill payments, oldest first; see addTransaction. */
    public final List<JSONObject> transactions = new ArrayList<>();
    /**
     * Balance transfers and reverts between a user and a member: transferId, fromUserId, toUserId,
     * companyName and mobileNumber (of the member), transferAmount, wallet ("currentBalance" or
     * "utilityBalance"), type ("Transfer" or "Revert"), message, addDate (epoch seconds, string).
     * fromUserId is the user who made it, toUserId the member, whichever way the money went.
     */
    public final List<JSONObject> transfers = new ArrayList<>();
    /**
     * Payment requests, oldest first: requestId, userId (who asks), toUserId (the parent asked; "1"
     * the admin), paymentId (the user's reference), bankId, bankName, accountId ("" to a parent),
     * requestAmount (string), requestFor ("Recharge" or "Utility"), userRemark, adminRemark, status
     * ("Pending"; "Approved" once the parent's TransferBalance settles it), addDate (epoch seconds, string).
     */
    public final List<JSONObject> paymentRequests = new ArrayList<>();
    /**
     * Complaints users filed: complainId, userId, rechargeId ("" when about no recharge), complain,
     * status ("Pending" until solved), adminRemark, solveBy, addDate, solveDate ("0" until solved).
     */
    public final List<JSONObject> complaints = new ArrayList<>();
    /** Feedback users sent: userId, message, addDate (epoch seconds, string). */
    public final List<JSONObject> feedback = new ArrayList<>();

    private final Map<String, JSONObject> sessions = new LinkedHashMap<>();
    private final Random random = new Random();
    private int lastId = 1000;
    private String lastOtp;

    State(Path seedFile) throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
        for (JSONObject user : list(seed, "users")) {
            users.put(user.getString("userId"), user);
        }
        operators = list(seed, "operators");
        bills = list(seed, "bills");
        dthCustomers = list(seed, "dthCustomers");
        plans = seed.getJSONObject("plans");
        offers = seed.getJSONObject("offers");
        states = list(seed, "states");
        cities = list(seed, "cities");
        banks = list(seed, "banks");
        accounts = list(seed, "accounts");
        remitters = list(seed, "remitters");
        retHolidays = list(seed, "ret_holiday_array");
        holidays = list(seed, "holiday_array");
    }

    private static List<JSONObject> list(JSONObject seed, String key) throws JSONException {
        JSONArray array = seed.getJSONArray(key);
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            rows.add(array.getJSONObject(i));
        }
        return rows;
    }

    /** The first row whose key equals value, or null. */
    public static JSONObject find(Iterable<JSONObject> rows, String key, String value) {
        for (JSONObject row : rows) {
            if (row.optString(key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    // --- users and money ---

    /** The user with this mobile number, or null. */
    public JSONObject user(String mobileNumber) {
        return find(users.values(), "mobileNumber", mobileNumber);
    }

    /** The users whose parentId is the given user's userId. */
    public List<JSONObject> members(JSONObject parent) {
        List<JSONObject> members = new ArrayList<>();
        for (JSONObject user : users.values()) {
            if (user.optString("parentId").equals(parent.optString("userId"))) {
                members.add(user);
            }
        }
        return members;
    }

    /** wallet is "currentBalance" (main) or "utilityBalance". */
    public static double balance(JSONObject user, String wallet) {
        return user.optDouble(wallet, 0);
    }

    /** Adds amount (negative to debit) to the user's wallet. */
    public static void addBalance(JSONObject user, String wallet, double amount) {
        put(user, wallet, Math.round((balance(user, wallet) + amount) * 100) / 100.0);
    }

    /** For tests: sets both balances of the user with this mobile number. */
    public void setBalance(String mobileNumber, double currentBalance, double utilityBalance) {
        JSONObject user = user(mobileNumber);
        put(user, "currentBalance", currentBalance);
        put(user, "utilityBalance", utilityBalance);
    }

    // --- sessions ---

    /** Opens a session for the user: {userId, tokenNumber, authoKey}. */
    JSONObject openSession(JSONObject user) {
        String tokenNumber = String.valueOf(1000000000L + (long) (random.nextDouble() * 9000000000L));
        JSONObject session = StubServer.json("userId", user.optString("userId"), "tokenNumber", tokenNumber,
                "authoKey", UUID.randomUUID().toString().replace("-", ""));
        sessions.put(tokenNumber, session);
        return session;
    }

    /** The user of the session these credentials name, or null when they match no session. */
    JSONObject sessionUser(String userId, String tokenNumber, String authoKey) {
        JSONObject session = sessions.get(tokenNumber);
        if (session == null || !session.optString("userId").equals(userId)
                || !session.optString("authoKey").equals(authoKey)) {
            return null;
        }
        return users.get(userId);
    }

    // --- catalogue ---

    /** The operator with this operatorId, or null. */
    public JSONObject operator(String operatorId) {
        return find(operators, "operatorId", operatorId);
    }

    /** The bill of this operator and consumer number, or null. */
    public JSONObject bill(String operatorId, String consumerNumber) {
        for (JSONObject bill : bills) {
            if (bill.optString("operatorId").equals(operatorId) && bill.optString("consumerNumber").equals(consumerNumber)) {
                return bill;
            }
        }
        return null;
    }

    /** The DTH customer of this operator and customer number, or null. */
    public JSONObject dthCustomer(String operatorId, String customerNumber) {
        for (JSONObject customer : dthCustomers) {
            if (customer.optString("operatorId").equals(operatorId)
                    && customer.optString("customerNumber").equals(customerNumber)) {
                return customer;
            }
        }
        return null;
    }

    /** Plan rows of the operator code (instantPayCode) in the zone, else its "*" rows, else empty. */
    public JSONArray plans(String operatorCode, String zoneCode) {
        JSONObject zones = plans.optJSONObject(operatorCode);
        if (zones == null) {
            return new JSONArray();
        }
        JSONArray rows = zones.optJSONArray(zoneCode);
        return rows != null ? rows : zones.optJSONArray("*") != null ? zones.optJSONArray("*") : new JSONArray();
    }

    /** Offer rows of the operator, or empty. */
    public JSONArray offers(String operatorId) {
        JSONArray rows = offers.optJSONArray(operatorId);
        return rows != null ? rows : new JSONArray();
    }

    // --- transactions, ids, OTPs ---

    /** The wallet a payment to this operator uses: bills (electricity, gas, water) the utility one. */
    public static String wallet(JSONObject operator) {
        String service = operator.optString("serviceName");
        return service.equals("ELECTRICITY") || service.equals("GAS") || service.equals("WATER")
                ? "utilityBalance" : "currentBalance";
    }

    /**
     * Debits amount from the user's wallet for the operator (see wallet) and records the payment;
     * returns null, changing nothing, when that balance is short. The record: rechargeId, userId,
     * operatorId, operatorName, serviceName, number (the mobile, consumer or customer number),
     * amount, commission (amount x commissionPercentage / 100, or the flat commissionPercentage),
     * wallet, balanceAfter (numbers as numbers), status "Success", addDate (epoch seconds, string).
     */
    public JSONObject addTransaction(JSONObject user, JSONObject operator, String number, double amount) {
        String wallet = wallet(operator);
        if (balance(user, wallet) < amount) {
            return null;
        }
        addBalance(user, wallet, -amount);
        double rate = operator.optDouble("commissionPercentage", 0);
        double commission = operator.optString("amountType").equals("Flat") ? rate : amount * rate / 100;
        JSONObject record = StubServer.json("rechargeId", newId(), "userId", user.optString("userId"),
                "operatorId", operator.optString("operatorId"), "operatorName", operator.optString("operatorName"),
                "serviceName", operator.optString("serviceName"), "number", number, "amount", amount,
                "commission", Math.round(commission * 100) / 100.0, "wallet", wallet,
                "balanceAfter", balance(user, wallet), "status", "Success", "addDate", now());
        transactions.add(record);
        return record;
    }

    /** A new id, unique in this run ("1001", "1002", ...), for any kind of record. */
    public String newId() {
        return String.valueOf(++lastId);
    }

    /** The time now in epoch seconds, as the app's dates are sent. */
    public static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** Stands in for the SMS gateway: makes a 6-digit OTP, prints it and keeps it as the last one. */
    public String newOtp(String to) {
        lastOtp = String.valueOf(100000 + random.nextInt(900000));
        System.out.println("[stub server] OTP for " + to + ": " + lastOtp);
        return lastOtp;
    }

    public String lastOtp() {
        return lastOtp;
    }
}
