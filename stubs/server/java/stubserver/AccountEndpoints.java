/*
 * Part of the stand-in backend (see StubServer): the endpoints of account, settings, plans, payment and devices.
 */
package stubserver;

final class AccountEndpoints {

    private AccountEndpoints() {
    }

    static void register(StubServer server) {
    }
}
