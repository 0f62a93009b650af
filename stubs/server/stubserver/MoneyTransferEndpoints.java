/* Part of the stand-in for the company's recharge server (see StubServer). */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.json;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.put;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * RemitterDetails, RemitterRegister, RemitterValidation and BeneficiaryRegistration: the remitters
 * (State.remitters) a retailer sends money for and their beneficiaries. A remitter counts as known
 * only once its OTP is validated.
 */
class MoneyTransferEndpoints {

    static void register(StubServer server) {
        State state = server.getState();

        // {remitterMobile} -> data.remitter {id, mobile, name, surname, pincode}, data.beneficiary[]
        server.on("RemitterDetails", (request, user) -> {
            JSONObject remitter = State.find(state.remitters, "mobile", request.optString("remitterMobile"));
            if (remitter == null || !remitter.optBoolean("verified")) {
                return fail("Remitter not registered.");
            }
            return put(ok("Remitter found."), "data", json("remitter", json("id", remitter.getString("id"),
                    "mobile", remitter.getString("mobile"), "name", remitter.getString("name"),
                    "surname", remitter.getString("surname"), "pincode", remitter.getString("pincode")),
                    "beneficiary", remitter.getJSONArray("beneficiary")));
        });

        // {remitterMobile, remitterName, remitterSurname, pincode} -> data.remitter.id; an OTP to the remitter
        server.on("RemitterRegister", (request, user) -> {
            String mobile = request.optString("remitterMobile");
            if (!mobile.matches("[6-9][0-9]{9}")) {
                return fail("Invalid remitter mobile number.");
            }
            if (!request.optString("pincode").matches("[1-9][0-9]{5}")) {
                return fail("Invalid pincode.");
            }
            JSONObject remitter = State.find(state.remitters, "mobile", mobile);
            if (remitter != null && remitter.optBoolean("verified")) {
                return fail("Remitter already registered.");
            }
            if (remitter == null) {
                remitter = json("id", state.newId(), "mobile", mobile, "verified", false, "beneficiary", new JSONArray());
                state.remitters.add(remitter);
            }
            put(remitter, "name", request.optString("remitterName"));
            put(remitter, "surname", request.optString("remitterSurname"));
            put(remitter, "pincode", request.optString("pincode"));
            put(remitter, "otp", state.newOtp(mobile));
            return put(ok("OTP sent to the remitter's mobile number."), "data",
                    json("remitter", json("id", remitter.getString("id"))));
        });

        // {remitterId, remitterMobile, otp} -> the remitter is verified when otp is the one sent to it
        server.on("RemitterValidation", (request, user) -> {
            JSONObject remitter = State.find(state.remitters, "id", request.optString("remitterId"));
            if (remitter == null || !remitter.getString("mobile").equals(request.optString("remitterMobile"))) {
                return fail("Remitter not found.");
            }
            if (!request.optString("otp").equals(remitter.optString("otp", null))) {
                return fail("Invalid OTP.");
            }
            remitter.remove("otp");
            put(remitter, "verified", true);
            return ok("Remitter verified successfully.");
        });

        // {remitterId, beneficiaryName, mobileNumber, ifsc, accountNumber} -> a beneficiary of the remitter
        server.on("BeneficiaryRegistration", (request, user) -> {
            JSONObject remitter = State.find(state.remitters, "id", request.optString("remitterId"));
            if (remitter == null || !remitter.optBoolean("verified")) {
                return fail("Remitter not found.");
            }
            String ifsc = request.optString("ifsc").toUpperCase();
            String bank = ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}") ? bankName(state, ifsc) : null;
            if (bank == null) {
                return fail("Invalid IFSC code.");
            }
            String account = request.optString("accountNumber");
            JSONArray beneficiaries = remitter.getJSONArray("beneficiary");
            for (int i = 0; i < beneficiaries.length(); i++) {
                JSONObject row = beneficiaries.getJSONObject(i);
                if (row.getString("account").equals(account) && row.getString("ifsc").equals(ifsc)) {
                    return fail("Beneficiary already added.");
                }
            }
            beneficiaries.put(json("id", state.newId(), "name", request.optString("beneficiaryName"),
                    "mobile", request.optString("mobileNumber"), "account", account, "bank", bank,
                    "status", "Active", "last_success_date", "", "last_success_name", "",
                    "last_success_imps", "", "ifsc", ifsc, "imps", "1"));
            return ok("Beneficiary added successfully.");
        });
    }

    /** The name of the bank whose IFSC codes start like ifsc (its first 4 letters), or null. */
    private static String bankName(State state, String ifsc) {
        for (JSONObject account : state.accounts) {
            if (account.optString("ifscCode").startsWith(ifsc.substring(0, 4))) {
                JSONObject bank = State.find(state.banks, "bankId", account.optString("bankId"));
                return bank == null ? null : bank.optString("bankName");
            }
        }
        return null;
    }
}
