/* Part of the stand-in for the company's recharge server (see StubServer). */
package stubserver;

import static stubserver.StubServer.balances;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.json;
import static stubserver.StubServer.money;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.put;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Recharge history, complaints, the account reports (ledger and utility), the transfer report and the
 * member recharge report. Lists are newest first; paged lists take "index" (StubServer.page); date
 * ranges are "dd-MM-yyyy", both days included.
 */
class ReportEndpoints {

    static void register(StubServer server) {
        State state = server.getState();

        // {index} -> data[]: the user's recharges (main wallet); the utility one: bill payments
        server.on("RechargeHistory", (request, user) ->
                reply(user, "data", page(recharges(state, user, "currentBalance", null), request)));
        server.on("UtilityRechargeHistory", (request, user) ->
                reply(user, "data", page(recharges(state, user, "utilityBalance", null), request)));

        // {mobileNumber} -> data[]: every recharge (main wallet) to a number containing mobileNumber
        server.on("SearchRecharge", (request, user) -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject row : recharges(state, user, "currentBalance", null)) {
                if (row.getString("mobileNumber").contains(request.optString("mobileNumber"))) {
                    rows.add(row);
                }
            }
            return reply(user, "data", new JSONArray(rows));
        });

        // {rechargeId, complain}: rechargeId "" (complain_other) files a complaint about no recharge
        server.on("AddComplains", (request, user) -> {
            String rechargeId = request.optString("rechargeId");
            String complain = request.optString("complain").trim();
            if (complain.isEmpty()) {
                return fail("Please enter complain.");
            }
            if (!rechargeId.isEmpty()) {
                JSONObject recharge = State.find(state.transactions, "rechargeId", rechargeId);
                if (recharge == null || !recharge.optString("userId").equals(user.optString("userId"))) {
                    return fail("Invalid recharge id.");
                }
                for (JSONObject complaint : state.complaints) {
                    if (complaint.optString("rechargeId").equals(rechargeId) && complaint.optString("status").equals("Pending")) {
                        return fail("A complaint about this recharge is already pending.");
                    }
                }
            }
            state.complaints.add(json("complainId", state.newId(), "userId", user.optString("userId"),
                    "rechargeId", rechargeId, "complain", complain, "status", "Pending", "adminRemark", "",
                    "solveBy", "", "addDate", State.now(), "solveDate", "0"));
            return balances(ok("Complaint registered successfully."), user);
        });

        // {index} -> data[]: the user's complaints
        server.on("Complains", (request, user) -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject complaint : state.complaints) {
                if (complaint.optString("userId").equals(user.optString("userId"))) {
                    rows.add(0, complaint);
                }
            }
            return reply(user, "data", page(rows, request));
        });

        // {fromDate, toDate} -> result[]: the main wallet's ledger in the range
        server.on("AccountReport", (request, user) -> {
            long[] range = range(request);
            if (range == null) {
                return fail("Please enter a valid date range.");
            }
            JSONArray rows = new JSONArray();
            for (JSONObject entry : ledger(state, user, "currentBalance")) {
                if (within(entry.getString("addDate"), range)) {
                    rows.put(json("PAYMENT_ID", entry.get("id"), "PAYMENT_TO", entry.get("to"),
                            "DATE_TIME", dateTime(entry.getString("addDate")), "TRANSFERTYPE", entry.get("type"),
                            "STATUS", entry.get("status"), "CREDIT", money(entry.getDouble("credit")),
                            "DEBIT", money(entry.getDouble("debit")), "FINAL_AMOUNT", money(entry.getDouble("balance"))));
                }
            }
            return reply(user, "result", rows);
        });

        // {index} -> result[]: the utility wallet's ledger
        server.on("UtilityAccountReport", (request, user) -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject entry : ledger(state, user, "utilityBalance")) {
                rows.add(json("PAYMENT_TO", entry.get("to"), "MOBILENUMBER", entry.get("mobile"),
                        "DATE_TIME", dateTime(entry.getString("addDate")), "TRANSFERTYPE", entry.get("type"),
                        "STATUS", entry.get("status"), "AMOUNT", money(entry.getDouble("credit") + entry.getDouble("debit")),
                        "USERBALANCE", money(entry.getDouble("balance"))));
            }
            return reply(user, "result", page(rows, request));
        });

        // {index} -> data[]: the balance the user transferred to its members, per wallet
        server.on("TransferList", (request, user) -> reply(user, "data", page(transfers(state, user, "currentBalance"), request)));
        server.on("UtilityTransferList", (request, user) -> reply(user, "data", page(transfers(state, user, "utilityBalance"), request)));

        // {mobileNumber, fromDate, toDate, index} -> data[]: one member's recharges in the range
        server.on("MemberRechargeHistory", (request, user) -> memberRecharges(state, request, user, "currentBalance"));
        server.on("UtilityMemberRechargeHistory", (request, user) -> memberRecharges(state, request, user, "utilityBalance"));
    }

    private static JSONObject reply(JSONObject user, String key, JSONArray rows) {
        return put(balances(ok(), user), key, rows);
    }

    /** The owner's payments from wallet (newest first) as the history screens read them, within range if given. */
    private static List<JSONObject> recharges(State state, JSONObject owner, String wallet, long[] range) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : state.transactions) {
            if (t.optString("userId").equals(owner.optString("userId")) && t.optString("wallet").equals(wallet)
                    && (range == null || within(t.optString("addDate"), range))) {
                String id = t.optString("rechargeId");
                rows.add(0, json("rechargeId", id, "userRcId", id, "addDate", t.optString("addDate"),
                        "mobileNumber", t.optString("number"), "rechargeAmount", money(t.optDouble("amount")),
                        "operatorNumber", "OP" + id, "status", t.optString("status"),
                        "operatorName", t.optString("operatorName"), "serviceName", t.optString("serviceName"),
                        "companyName", owner.optString("companyName")));
            }
        }
        return rows;
    }

    private static JSONObject memberRecharges(State state, JSONObject request, JSONObject user, String wallet) throws Exception {
        JSONObject member = state.user(request.optString("mobileNumber"));
        if (member == null || !member.optString("parentId").equals(user.optString("userId"))) {
            return fail("No member found with this mobile number.");
        }
        long[] range = range(request);
        if (range == null) {
            return fail("Please enter a valid date range.");
        }
        return reply(user, "data", page(recharges(state, member, wallet, range), request));
    }

    /** Transfers (not reverts) the user made to members from wallet, newest first. */
    private static List<JSONObject> transfers(State state, JSONObject user, String wallet) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : state.transfers) {
            if (t.optString("type").equals("Transfer") && t.optString("wallet").equals(wallet)
                    && party(t, user) && !isMember(t, user)) {
                rows.add(0, json("transferId", t.optString("transferId"), "companyName", t.optString("companyName"),
                        "mobileNumber", t.optString("mobileNumber"), "transferAmount", money(t.optDouble("transferAmount")),
                        "message", t.optString("message"), "addDate", t.optString("addDate")));
            }
        }
        return rows;
    }

    private static boolean party(JSONObject transfer, JSONObject user) {
        String id = user.optString("userId");
        return transfer.optString("fromUserId").equals(id) || transfer.optString("toUserId").equals(id);
    }

    /** Whether the user is the member side of the transfer (the record names the member's mobile). */
    private static boolean isMember(JSONObject transfer, JSONObject user) {
        return transfer.optString("mobileNumber").equals(user.optString("mobileNumber"));
    }

    /**
     * The user's entries in wallet, newest first: id, to, mobile (the other side), type, status, credit,
     * debit, addDate and balance (after the entry, counted back from the balance now). A transfer
     * credits the member and debits the other side; a revert the other way round.
     */
    private static List<JSONObject> ledger(State state, JSONObject user, String wallet) {
        List<JSONObject> entries = new ArrayList<>();
        for (JSONObject t : state.transactions) {
            if (t.optString("userId").equals(user.optString("userId")) && t.optString("wallet").equals(wallet)) {
                entries.add(json("id", t.optString("rechargeId"), "to", t.optString("operatorName"),
                        "mobile", t.optString("number"), "type", wallet.equals("utilityBalance") ? "Bill Payment" : "Recharge",
                        "status", t.optString("status"), "credit", 0.0, "debit", t.optDouble("amount"),
                        "addDate", t.optString("addDate")));
            }
        }
        for (JSONObject t : state.transfers) {
            if (t.optString("wallet").equals(wallet) && party(t, user)) {
                boolean member = isMember(t, user);
                String otherId = t.optString(t.optString("fromUserId").equals(user.optString("userId")) ? "toUserId" : "fromUserId");
                JSONObject other = member ? state.users.get(otherId) : null;
                boolean credit = member == t.optString("type").equals("Transfer");
                double amount = t.optDouble("transferAmount");
                entries.add(json("id", t.optString("transferId"),
                        "to", other != null ? other.optString("companyName") : t.optString("companyName"),
                        "mobile", other != null ? other.optString("mobileNumber") : t.optString("mobileNumber"),
                        "type", t.optString("type"), "status", "Success", "credit", credit ? amount : 0.0,
                        "debit", credit ? 0.0 : amount, "addDate", t.optString("addDate")));
            }
        }
        Collections.sort(entries, (a, b) -> a.optLong("addDate") != b.optLong("addDate")
                ? Long.compare(a.optLong("addDate"), b.optLong("addDate")) : Long.compare(a.optLong("id"), b.optLong("id")));
        double balance = State.balance(user, wallet);
        for (int i = entries.size() - 1; i >= 0; i--) {
            JSONObject entry = entries.get(i);
            put(entry, "balance", balance);
            balance = balance - entry.optDouble("credit") + entry.optDouble("debit");
        }
        Collections.reverse(entries);
        return entries;
    }

    /** [from, to) in epoch seconds for the request's fromDate and toDate (days included), or null if not valid. */
    private static long[] range(JSONObject request) {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        format.setLenient(false);
        try {
            long from = format.parse(request.optString("fromDate")).getTime() / 1000;
            long to = format.parse(request.optString("toDate")).getTime() / 1000 + 24 * 60 * 60;
            return from < to ? new long[] {from, to} : null;
        } catch (ParseException e) {
            return null;
        }
    }

    private static boolean within(String addDate, long[] range) {
        long time = Long.parseLong(addDate);
        return time >= range[0] && time < range[1];
    }

    private static String dateTime(String addDate) {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date(Long.parseLong(addDate) * 1000));
    }
}
