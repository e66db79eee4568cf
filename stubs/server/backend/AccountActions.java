package backend;

/**
 * Part of the stand-in backend: the actions of config, analytics and the account jobs: register, log in, forgotten password, log out, WeChat sign-in, onboarding.
 */
class AccountActions {

    void register(final Backend backend) {
    }
}
