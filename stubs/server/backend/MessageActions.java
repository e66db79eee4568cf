package backend;

/**
 * Part of the stand-in backend: the actions of messages, unread counts, pop-ups, push registration and app updates.
 */
class MessageActions {

    void register(final Backend backend) {
    }
}
