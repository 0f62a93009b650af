/* Part of the stand-in for the company's recharge server (see StubServer). */
package stubserver;

import static stubserver.StubServer.balances;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.json;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.put;

import org.json.JSONArray;
import org.json.JSONObject;

/** Login and GetBalance. */
class SessionEndpoints {

    static void register(StubServer server) {
        State state = server.getState();

        // {mobileNumber, password} -> the session, the user's account and the lists the app stores.
        server.on("Login", (request, none) -> {
            JSONObject user = state.user(request.optString("mobileNumber"));
            if (user == null || !user.optString("password").equals(request.optString("password"))) {
                return fail("Invalid mobile number or password.");
            }
            JSONObject reply = balances(ok("Login successful."), user);
            JSONObject session = state.openSession(user);
            for (String key : new String[] {"userId", "tokenNumber", "authoKey"}) {
                put(reply, key, session.getString(key));
            }
            for (String key : new String[] {"userType", "parentId", "companyName"}) {
                put(reply, key, user.getString(key));
            }
            put(reply, "outletId", user.optString("outletId", "0"));
            put(reply, "ret_holiday_array", new JSONArray(state.retHolidays));
            put(reply, "holiday_array", new JSONArray(state.holidays));
            put(reply, "bank_array", new JSONArray(state.banks));
            put(reply, "acc_array", new JSONArray(state.accounts));
            JSONArray operators = new JSONArray();
            for (JSONObject operator : state.operators) {
                operators.put(json("serviceName", operator.getString("serviceName"),
                        "operatorId", operator.getString("operatorId"), "operatorName", operator.getString("operatorName"),
                        "imgUrl", operator.getString("imgUrl"), "instantPayCode", operator.getString("instantPayCode")));
            }
            return put(reply, "operator", operators);
        });

        server.on("GetBalance", (request, user) -> balances(ok(), user));
    }
}
