package backend;

/**
 * Part of the stand-in backend: the actions of the home feed, channels, post detail, comments, praises, favourites, deleting, sharing and following.
 */
class FeedActions {

    void register(final Backend backend) {
    }
}
