/* Part of the stand-in for the company's recharge server (see StubServer). */
package stubserver;

import static stubserver.StubServer.balances;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.json;
import static stubserver.StubServer.money;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.put;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Recharges and bills of the retailer's screens: OperatorRecharge (prepaid, postpaid, DTH, gas,
 * water), DthCusomerInfo, BillDetails, BillPayment (electricity), BrowsePlans and Offers.
 */
class RechargeEndpoints {

    static void register(StubServer server) {
        State state = server.getState();

        // {operator, mobileNumber, amount, deviceId} -> debits the wallet, records the recharge, balances
        server.on("OperatorRecharge", (request, user) -> {
            JSONObject operator = state.operator(request.optString("operator"));
            String number = request.optString("mobileNumber");
            double amount = amount(request);
            if (operator == null) {
                return fail("Please select an operator.");
            } else if (amount <= 0) {
                return fail("Invalid amount.");
            }
            JSONObject record = state.addTransaction(user, operator, number, amount);
            if (record == null) {
                return fail("Insufficient balance.");
            }
            JSONObject customer = state.dthCustomer(operator.getString("operatorId"), number);
            if (customer != null) {
                put(customer, "Balance", money(customer.optDouble("Balance", 0) + amount));
            }
            return balances(ok("Recharge of Rs " + money(amount) + " to " + number + " successful. Id "
                    + record.getString("rechargeId") + "."), user);
        });

        // {operator, mobileNumber (customer id)} -> records[] of that DTH customer
        server.on("DthCusomerInfo", (request, user) -> {
            JSONObject customer = state.dthCustomer(request.optString("operator"), request.optString("mobileNumber"));
            if (customer == null) {
                return fail("No customer found for this customer Id.");
            }
            JSONObject record = new JSONObject();
            for (String key : new String[] {"customerName", "Balance", "MonthlyRecharge", "NextRechargeDate", "status", "planname"}) {
                put(record, key, customer.getString(key));
            }
            return put(ok(), "records", new JSONArray().put(record));
        });

        // {operator, mobileNumber (consumer number)} -> Customername, Duedate, Dueamount of the bill
        server.on("BillDetails", (request, user) -> {
            JSONObject bill = state.bill(request.optString("operator"), request.optString("mobileNumber"));
            if (bill == null) {
                return fail("No bill found for this consumer number.");
            } else if (bill.optDouble("dueAmount", 0) <= 0) {
                return fail("No bill is due for this consumer number.");
            }
            return json("response", "Success", "Message", "Success", "Customername", bill.getString("customerName"),
                    "Duedate", bill.getString("dueDate"), "Dueamount", bill.getString("dueAmount"));
        });

        // {operator, mobileNumber, amount, deviceId} -> pays the bill from the utility wallet, balances
        server.on("BillPayment", (request, user) -> {
            JSONObject bill = state.bill(request.optString("operator"), request.optString("mobileNumber"));
            double amount = amount(request);
            if (user.optString("outletId", "0").equals("0")) {
                return fail("Please register your outlet first.");
            } else if (bill == null) {
                return fail("No bill found for this consumer number.");
            } else if (amount <= 0) {
                return fail("Invalid amount.");
            }
            JSONObject record = state.addTransaction(user, state.operator(bill.getString("operatorId")),
                    bill.getString("consumerNumber"), amount);
            if (record == null) {
                return fail("Insufficient balance.");
            }
            put(bill, "dueAmount", money(Math.max(0, bill.optDouble("dueAmount", 0) - amount)));
            return balances(ok("Bill of Rs " + money(amount) + " paid for " + bill.getString("customerName")
                    + ". Id " + record.getString("rechargeId") + "."), user);
        });

        // {operator (instantPayCode), circle (zone code)} -> data[] plan rows
        server.on("BrowsePlans", (request, user) -> {
            JSONArray plans = state.plans(request.optString("operator"), request.optString("circle"));
            return plans.length() == 0 ? fail("No plans found for this operator.") : put(ok(), "data", plans);
        });

        // {mobileNumber, operator (operatorId)} -> data[] offer rows
        server.on("Offers", (request, user) -> {
            JSONArray offers = state.offers(request.optString("operator"));
            return offers.length() == 0 ? fail("No offers found for this number.") : put(ok(), "data", offers);
        });
    }

    /** The request's amount, or 0 when it is not a number. */
    private static double amount(JSONObject request) {
        try {
            return Double.parseDouble(request.optString("amount"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
