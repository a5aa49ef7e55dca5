/*
 * Part of the stand-in backend (see StubServer): the endpoints of profiles: all_profiles, photos, create_profile, update_profile_settings, get_profile_public.
 */
package stubserver;

final class ProfileEndpoints {

    private ProfileEndpoints() {
    }

    static void register(StubServer server) {
    }
}
