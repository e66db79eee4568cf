package backend;

/**
 * Part of the stand-in backend: the actions of profiles, columns, fans and following, editing the profile, ID, phone, QR code and Weibo.
 */
class ProfileActions {

    void register(final Backend backend) {
    }
}
