/* Part of the stand-in for the company's recharge server (see StubServer). */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.put;

/** OutletOtp and OutletRegister: registering a user's outlet with an OTP sent to its mobile. */
class OutletEndpoints {

    static void register(StubServer server) {
        State state = server.getState();

        // {} -> an OTP to the user's mobile number
        server.on("OutletOtp", (request, user) -> {
            put(user, "outletOtp", state.newOtp(user.getString("mobileNumber")));
            return ok("OTP sent to your registered mobile number.");
        });

        // {otp} -> outletId, when otp is the one last sent to this user
        server.on("OutletRegister", (request, user) -> {
            if (!request.optString("otp").equals(user.optString("outletOtp", null))) {
                return fail("Invalid OTP.");
            }
            user.remove("outletOtp");
            put(user, "outletId", "OUT" + state.newId());
            return put(ok("Outlet registered successfully."), "outletId", user.getString("outletId"));
        });
    }
}
