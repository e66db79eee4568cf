package backend;

/**
 * Part of the stand-in backend: the actions of things (entities), search, import from the web, photos, columns and publishing.
 */
class ThingActions {

    void register(final Backend backend) {
    }
}
