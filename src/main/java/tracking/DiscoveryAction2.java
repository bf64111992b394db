/*
 * The reported numbers run from 1 to 6 in value, independent of position, so a new action needs
 * its own unused number.
 */
package tracking;

/**
 * What the user did in the discovery dialog or an account dialog, as sent in the statistics field
 * "user_action".
 */
public enum DiscoveryAction2 {
    ACTION_CONFIRM(1),
    ACTION_CANCEL(2),
    ACTION_COMPLETE(3),
    ACTION_GO_SETTINGS(4),
    ACTION_GO_GUIDE(5),
    ACTION_RETRY(6);

    public final int value;

    DiscoveryAction2(int value) {
        this.value = value;
    }
}
