package unnamed;

/**
 * What VerifyStateMachine reports to its owner: each state it enters (1 reset, 2 unconnected, 3
 * connecting or connected), whether the content the watch gives in its lost-warning SOURCE
 * characteristic is the expected one, and the outcome of a perform request.
 */
public interface VerifyCallback {
    void onStateChanged(int state);

    boolean verify(String content);

    void onPerformDone(boolean success);
}
