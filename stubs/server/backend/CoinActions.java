package backend;

/**
 * Part of the stand-in backend: the actions of coins and red packets: wallet, records, sending, withdrawing, missions, rewards.
 */
class CoinActions {

    void register(final Backend backend) {
    }
}
