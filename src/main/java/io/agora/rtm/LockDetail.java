/*
 * Immutable description of one lock: its name, its owner and an int ttl, each set once in the
 * constructor.
 */
package io.agora.rtm;

public class LockDetail {
    private final String lockName;
    private final String lockOwner;
    private final int ttl;

    public LockDetail(String lockName, String lockOwner, int ttl) {
        this.lockName = lockName;
        this.lockOwner = lockOwner;
        this.ttl = ttl;
    }

    public String getLockName() {
        return lockName;
    }

    public String getLockOwner() {
        return lockOwner;
    }

    /**
     * The getter spells TTL in capitals while the field is ttl. The value is returned exactly as
     * given, with no unit conversion or range check.
     */
    public int getTTL() {
        return ttl;
    }

    @Override
    public String toString() {
        return "LockDetail {" +
                "lockName: " + lockName +
                ", lockOwner: " + lockOwner +
                ", ttl: " + ttl +
                "}";
    }
}
