package backend;

/**
 * Part of the stand-in backend: the actions of the Discover tab and friends: recommendations, search, contacts, Weibo friends, people nearby, invitations.
 */
class FriendActions {

    void register(final Backend backend) {
    }
}
