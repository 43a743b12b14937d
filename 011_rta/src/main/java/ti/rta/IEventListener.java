package ti.rta;

/**
 * Target events a data collector follows: halts and runs of the target, and the
 * refresh requests of its user.
 */
public interface IEventListener {

    void onHalt();

    void onRun();

    void setAutoRefreshEnabled(boolean enabled);

    void refreshNow();
}
