/*
 * Part of the stand-in backend (see StubServer): the endpoints of sign-in and the router: request_info, login, login_token, firebase_auth, signup, password_reset, check_user_subscription_status, check_user_information.
 */
package stubserver;

final class SignInEndpoints {

    private SignInEndpoints() {
    }

    static void register(StubServer server) {
    }
}
