/* Part of the stand-in for the company's recharge server (see StubServer). */
package stubserver;

import static stubserver.StubServer.balances;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.json;
import static stubserver.StubServer.money;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.put;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment requests (sent and received), members (add, list, search, status) and the balance a user
 * sends to or takes back from a member, from the main ("currentBalance") or the utility wallet.
 */
class MemberEndpoints {

    static void register(StubServer server) {
        State state = server.getState();

        // {requestFor, index} -> data[]: the user's own requests of that kind, newest first
        server.on("PaymentRequestList", (request, user) ->
                list(user, requests(state, "userId", user, request.optString("requestFor")), request));

        // {requestFor, index} -> data[]: the requests the user's members sent to the user, newest first
        server.on("ReceivedPaymentList", (request, user) -> {
            List<JSONObject> rows = requests(state, "toUserId", user, request.optString("requestFor"));
            for (JSONObject row : rows) {
                JSONObject sender = state.users.get(row.optString("userId"));
                put(row, "senderName", sender.optString("companyName"));
                put(row, "mobileNumber", sender.optString("mobileNumber"));
            }
            return list(user, rows, request);
        });

        // {bankId, referenceId, amount, message, requestFor} -> a request to the user's parent
        server.on("AddPaymentRequest", (request, user) ->
                addRequest(state, user, user.optString("parentId"), request, ""));

        // {bankId, accountId, referenceId, amount, message, requestFor} -> a request to the admin
        server.on("AddPaymentRequestToAdmin", (request, user) -> {
            JSONObject account = State.find(state.accounts, "accountId", request.optString("accountId"));
            if (account == null || !account.optString("bankId").equals(request.optString("bankId"))) {
                return fail("Please select an account of the bank.");
            }
            return addRequest(state, user, "1", request, account.optString("accountId"));
        });

        // {companyName, mobileNumber, address, pincode} -> a new Retailer under the user
        server.on("AddMember", (request, user) -> {
            String mobileNumber = request.optString("mobileNumber");
            if (user.optString("userType").equals("Retailer") || user.optString("userType").equals("ApiUser")) {
                return fail("You can not add members.");
            }
            if (!mobileNumber.matches("[0-9]{10}")) {
                return fail("Invalid mobile number.");
            }
            if (state.user(mobileNumber) != null) {
                return fail("Mobile number already registered.");
            }
            String userId = state.newId();
            String password = "m" + userId + "@123";
            System.out.println("[stub server] password for " + mobileNumber + ": " + password);
            state.users.put(userId, json("userId", userId, "mobileNumber", mobileNumber, "password", password,
                    "userType", "Retailer", "parentId", user.optString("userId"),
                    "companyName", request.optString("companyName"), "address", request.optString("address"),
                    "pincode", request.optString("pincode"), "status", "Active", "currentBalance", 0.0,
                    "utilityBalance", 0.0, "addDate", State.now()));
            return balances(ok("Member added successfully. The password is sent to its mobile number."), user);
        });

        // {index} -> data[]: the user's members, newest first
        server.on("MemberList", (request, user) -> list(user, memberRows(state, user, ""), request));

        // {mobileNumber} -> data[]: the user's members whose mobile number holds the text
        server.on("SearchMember", (request, user) -> {
            List<JSONObject> rows = memberRows(state, user, request.optString("mobileNumber"));
            return rows.isEmpty() ? fail("No member found.") : balances(put(ok(), "data", new JSONArray(rows)), user);
        });

        // {memberId, status} -> the member's status becomes "Active" or "Cancel"
        server.on("UpdateMemberStatus", (request, user) -> {
            JSONObject member = state.users.get(request.optString("memberId"));
            String status = request.optString("status");
            if (member == null || !member.optString("parentId").equals(user.optString("userId"))) {
                return fail("Member not found.");
            }
            if (!status.equals("Active") && !status.equals("Cancel")) {
                return fail("Invalid status.");
            }
            put(member, "status", status);
            return balances(ok(status.equals("Active") ? "Member activated." : "Member cancelled."), user);
        });

        server.on("TransferBalance", (request, user) -> transfer(state, user, request, "currentBalance"));
        server.on("UtilityBalanceTransfer", (request, user) -> transfer(state, user, request, "utilityBalance"));
        server.on("RevertBalance", (request, user) -> revert(state, user, request, "currentBalance"));
        server.on("UtilityBalanceRevert", (request, user) -> revert(state, user, request, "utilityBalance"));
    }

    /** Success with the page of rows the request's index names, and the user's balances. */
    private static JSONObject list(JSONObject user, List<JSONObject> rows, JSONObject request) {
        return balances(put(ok(), "data", page(rows, request)), user);
    }

    /** Copies of the requests whose key (userId or toUserId) is the user, of that kind, newest first. */
    private static List<JSONObject> requests(State state, String key, JSONObject user, String requestFor)
            throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : state.paymentRequests) {
            if (row.optString(key).equals(user.optString("userId")) && row.optString("requestFor").equals(requestFor)) {
                rows.add(0, new JSONObject(row.toString()));
            }
        }
        return rows;
    }

    private static JSONObject addRequest(State state, JSONObject user, String toUserId, JSONObject request, String accountId) {
        JSONObject bank = State.find(state.banks, "bankId", request.optString("bankId"));
        String requestFor = request.optString("requestFor");
        double amount = amount(request);
        if (bank == null) {
            return fail("Please select a bank.");
        }
        if (amount <= 0) {
            return fail("Please enter a valid amount.");
        }
        if (!requestFor.equals("Recharge") && !requestFor.equals("Utility")) {
            return fail("Invalid request type.");
        }
        state.paymentRequests.add(json("requestId", state.newId(), "userId", user.optString("userId"),
                "toUserId", toUserId, "paymentId", request.optString("referenceId"), "bankId", bank.optString("bankId"),
                "bankName", bank.optString("bankName"), "accountId", accountId, "requestAmount", money(amount),
                "requestFor", requestFor, "userRemark", request.optString("message"), "adminRemark", "",
                "status", "Pending", "addDate", State.now()));
        return balances(ok("Payment request sent successfully."), user);
    }

    /** Rows of the user's members whose mobile number contains the text, newest first. */
    private static List<JSONObject> memberRows(State state, JSONObject user, String mobileText) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject member : state.members(user)) {
            if (member.optString("mobileNumber").contains(mobileText)) {
                rows.add(0, json("memberId", member.optString("userId"), "companyName", member.optString("companyName"),
                        "status", member.optString("status"),
                        "currentBalance", money(State.balance(member, "currentBalance")),
                        "mobileNumber", member.optString("mobileNumber"), "addDate", member.optString("addDate")));
            }
        }
        rows.sort((a, b) -> Long.compare(b.optLong("addDate"), a.optLong("addDate")));
        return rows;
    }

    /** The request's amount, or 0 when it is no number. */
    private static double amount(JSONObject request) {
        try {
            return Math.round(Double.parseDouble(request.optString("amount")) * 100) / 100.0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** {transferTo, requestId, amount, message}: moves amount from the user's wallet to the member's. */
    private static JSONObject transfer(State state, JSONObject user, JSONObject request, String wallet) {
        JSONObject member = state.user(request.optString("transferTo"));
        String requestId = request.optString("requestId", "0");
        double amount = amount(request);
        if (member == null || !member.optString("parentId").equals(user.optString("userId"))) {
            return fail("This mobile number is not your member.");
        }
        if (amount <= 0) {
            return fail("Please enter a valid amount.");
        }
        JSONObject paymentRequest = requestId.equals("0") ? null : State.find(state.paymentRequests, "requestId", requestId);
        if (!requestId.equals("0") && (paymentRequest == null || !paymentRequest.optString("status").equals("Pending")
                || !paymentRequest.optString("userId").equals(member.optString("userId"))
                || !paymentRequest.optString("toUserId").equals(user.optString("userId")))) {
            return fail("This request is not pending.");
        }
        if (State.balance(user, wallet) < amount) {
            return fail("Insufficient balance.");
        }
        State.addBalance(user, wallet, -amount);
        State.addBalance(member, wallet, amount);
        if (paymentRequest != null) {
            put(paymentRequest, "status", "Approved");
            put(paymentRequest, "adminRemark", request.optString("message"));
        }
        record(state, user, member, amount, wallet, "Transfer", request.optString("message"));
        return balances(ok("Balance transferred successfully."), user);
    }

    /** {mobileNumber, amount}: moves amount from the member's wallet back to the user's. */
    private static JSONObject revert(State state, JSONObject user, JSONObject request, String wallet) {
        JSONObject member = state.user(request.optString("mobileNumber"));
        double amount = amount(request);
        if (member == null || !member.optString("parentId").equals(user.optString("userId"))) {
            return fail("This mobile number is not your member.");
        }
        if (amount <= 0) {
            return fail("Please enter a valid amount.");
        }
        if (State.balance(member, wallet) < amount) {
            return fail("The member's balance is less than the amount.");
        }
        State.addBalance(member, wallet, -amount);
        State.addBalance(user, wallet, amount);
        record(state, user, member, amount, wallet, "Revert", "");
        return balances(ok("Balance reverted successfully."), user);
    }

    private static void record(State state, JSONObject user, JSONObject member, double amount, String wallet,
            String type, String message) {
        state.transfers.add(json("transferId", state.newId(), "fromUserId", user.optString("userId"),
                "toUserId", member.optString("userId"), "companyName", member.optString("companyName"),
                "mobileNumber", member.optString("mobileNumber"), "transferAmount", amount, "wallet", wallet,
                "type", type, "message", message, "addDate", State.now()));
    }
}
