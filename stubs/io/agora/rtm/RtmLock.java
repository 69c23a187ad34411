// Stand-in for the Agora RTM SDK's RtmLock (the API type the first-commit RtmLockImpl implements).
package io.agora.rtm;

import java.util.ArrayList;

public abstract class RtmLock {
    public abstract void acquireLock(String channelName, RtmConstants.RtmChannelType channelType, String lockName, boolean retry, ResultCallback<Void> resultCallback);

    public abstract void setLock(String channelName, RtmConstants.RtmChannelType channelType, String lockName, long ttl, ResultCallback<Void> resultCallback);

    public abstract void removeLock(String channelName, RtmConstants.RtmChannelType channelType, String lockName, ResultCallback<Void> resultCallback);

    public abstract void releaseLock(String channelName, RtmConstants.RtmChannelType channelType, String lockName, ResultCallback<Void> resultCallback);

    public abstract void revokeLock(String channelName, RtmConstants.RtmChannelType channelType, String lockName, String owner, ResultCallback<Void> resultCallback);

    public abstract void getLocks(String channelName, RtmConstants.RtmChannelType channelType, ResultCallback<ArrayList<LockDetail>> resultCallback);
}
