/* Part of the stand-in for the company's recharge server (see StubServer). */
package stubserver;

import static stubserver.StubServer.balances;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.json;
import static stubserver.StubServer.money;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.put;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's own account: commission rates and earnings, operator codes, profile, password and
 * feedback (OperatorCommission, RechargeCommission, OperatorCode, GetProfileDetails, UpdateProfile,
 * UpdatePassword, AddFeedBack).
 */
class AccountEndpoints {

    private static final String[] PROFILE_KEYS = {"companyName", "lastName", "emailId", "alternateNumber",
            "address", "stateId", "cityId", "pincode", "panNumber"};

    static void register(StubServer server) {
        State state = server.getState();

        // {} -> data[] {operatorName, commissionPercentage, amountType}: the margin on each operator
        server.on("OperatorCommission", (request, user) -> {
            JSONArray data = new JSONArray();
            for (JSONObject operator : state.operators) {
                data.put(json("operatorName", operator.getString("operatorName"),
                        "commissionPercentage", operator.getString("commissionPercentage"),
                        "amountType", operator.getString("amountType")));
            }
            return put(balances(ok(), user), "data", data);
        });

        // {fromDate, toDate} (dd-MM-yyyy, both days included) -> data[] {operatorName, rechargeAmount,
        // commissionAmount}: the user's successful payments in those days, totalled per operator
        server.on("RechargeCommission", (request, user) -> {
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            format.setLenient(false);
            long from, to;
            try {
                from = format.parse(request.optString("fromDate")).getTime() / 1000;
                to = format.parse(request.optString("toDate")).getTime() / 1000 + 24 * 3600;
            } catch (ParseException e) {
                return fail("Please enter a valid date.");
            }
            if (from >= to) {
                return fail("From date must not be after to date.");
            }
            Map<String, double[]> totals = new LinkedHashMap<>();
            for (JSONObject record : state.transactions) {
                long date = Long.parseLong(record.getString("addDate"));
                if (record.getString("userId").equals(user.getString("userId"))
                        && record.getString("status").equals("Success") && date >= from && date < to) {
                    double[] sums = totals.computeIfAbsent(record.getString("operatorName"), k -> new double[2]);
                    sums[0] += record.getDouble("amount");
                    sums[1] += record.getDouble("commission");
                }
            }
            JSONArray data = new JSONArray();
            for (Map.Entry<String, double[]> total : totals.entrySet()) {
                data.put(json("operatorName", total.getKey(), "rechargeAmount", money(total.getValue()[0]),
                        "commissionAmount", money(total.getValue()[1])));
            }
            return put(balances(ok(), user), "data", data);
        });

        // {} -> data[] {operatorName, rechargeOperatorCode, serviceName}: the codes an API user sends
        server.on("OperatorCode", (request, user) -> {
            if (!user.getString("userType").equals("ApiUser")) {
                return fail("Operator codes are for API users only.");
            }
            JSONArray data = new JSONArray();
            for (JSONObject operator : state.operators) {
                data.put(json("operatorName", operator.getString("operatorName"),
                        "rechargeOperatorCode", operator.getString("rechargeOperatorCode"),
                        "serviceName", operator.getString("serviceName")));
            }
            return put(balances(ok(), user), "data", data);
        });

        // {} -> data {firstName, mobileNumber and PROFILE_KEYS}, state[] {stateId, stateName},
        // city[] {cityId, cityName, stateId}
        server.on("GetProfileDetails", (request, user) -> {
            JSONObject data = json("firstName", user.optString("firstName"), "mobileNumber", user.getString("mobileNumber"));
            for (String key : PROFILE_KEYS) {
                put(data, key, user.optString(key));
            }
            JSONObject reply = put(balances(ok(), user), "data", data);
            put(reply, "state", new JSONArray(state.states));
            return put(reply, "city", new JSONArray(state.cities));
        });

        // {PROFILE_KEYS} -> stores them; the city must be one of the state's cities
        server.on("UpdateProfile", (request, user) -> {
            JSONObject city = State.find(state.cities, "cityId", request.optString("cityId"));
            if (city == null || !city.getString("stateId").equals(request.optString("stateId"))) {
                return fail("Please select a valid state and city.");
            }
            for (String key : PROFILE_KEYS) {
                put(user, key, request.optString(key));
            }
            if (user.getString("alternateNumber").isEmpty()) {
                put(user, "alternateNumber", "0");
            }
            return balances(ok("Profile updated successfully."), user);
        });

        // {password, newPassword}: the old password must be the user's
        server.on("UpdatePassword", (request, user) -> {
            if (!request.optString("password").equals(user.getString("password"))) {
                return fail("Old password is incorrect.");
            }
            put(user, "password", request.optString("newPassword"));
            return balances(ok("Password changed successfully."), user);
        });

        // {message} -> kept in State.feedback with the user's id and the date
        server.on("AddFeedBack", (request, user) -> {
            if (request.optString("message").trim().isEmpty()) {
                return fail("Please enter your feedback.");
            }
            state.feedback.add(json("userId", user.getString("userId"), "message", request.getString("message"),
                    "addDate", State.now()));
            return balances(ok("Feedback sent."), user);
        });
    }
}
