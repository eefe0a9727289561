/*
 * Process-wide diagnostic counters kept in one shared instance, Current. Each counter is an
 * AtomicInteger handed out by reference, so callers change it in place with its atomic methods
 * from any thread without locking. getCurrentJson renders Current as pretty-printed JSON through
 * fastjson, which reads the counters via the getters.
 */
package com.gartalix.diagnose;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.concurrent.atomic.AtomicInteger;

public class GlobalMetrics
{
    /**
     * Not final, so assigning a new GlobalMetrics here redirects later getter calls and
     * getCurrentJson, while counters already fetched from the old object keep counting there.
     */
    public static GlobalMetrics Current = new GlobalMetrics();

    private AtomicInteger nProcessListCreated = new AtomicInteger(0);
    private AtomicInteger nFeatureCacheCreated = new AtomicInteger(0);
    private AtomicInteger nFeatureCacheSize = new AtomicInteger(0);
    private AtomicInteger nTaskPoolRebuilt = new AtomicInteger(0);
    private AtomicInteger nTaskStartCalled = new AtomicInteger(0);
    private AtomicInteger nTaskCancelCalled = new AtomicInteger(0);
    private AtomicInteger nGridTimeoutTimes = new AtomicInteger(0);
    private AtomicInteger nDruidPoolCreated = new AtomicInteger(0);
    private AtomicInteger nMgPoolCreated = new AtomicInteger(0);

    public AtomicInteger getnProcessListCreated()
    {
        return nProcessListCreated;
    }

    /**
     * Setters swap the counter object itself rather than its value; code still holding the
     * previous AtomicInteger keeps updating one that is no longer reported.
     */
    public void setnProcessListCreated(AtomicInteger nProcessListCreated)
    {
        this.nProcessListCreated = nProcessListCreated;
    }

    public AtomicInteger getnFeatureCacheCreated()
    {
        return nFeatureCacheCreated;
    }

    public void setnFeatureCacheCreated(AtomicInteger nFeatureCacheCreated)
    {
        this.nFeatureCacheCreated = nFeatureCacheCreated;
    }

    public AtomicInteger getnFeatureCacheSize()
    {
        return nFeatureCacheSize;
    }

    public void setnFeatureCacheSize(AtomicInteger nFeatureCacheSize)
    {
        this.nFeatureCacheSize = nFeatureCacheSize;
    }

    public AtomicInteger getnTaskPoolRebuilt()
    {
        return nTaskPoolRebuilt;
    }

    public void setnTaskPoolRebuilt(AtomicInteger nTaskPoolRebuilt)
    {
        this.nTaskPoolRebuilt = nTaskPoolRebuilt;
    }

    public AtomicInteger getnTaskStartCalled()
    {
        return nTaskStartCalled;
    }

    public void setnTaskStartCalled(AtomicInteger nTaskStartCalled)
    {
        this.nTaskStartCalled = nTaskStartCalled;
    }

    public AtomicInteger getnTaskCancelCalled()
    {
        return nTaskCancelCalled;
    }

    public void setnTaskCancelCalled(AtomicInteger nTaskCancelCalled)
    {
        this.nTaskCancelCalled = nTaskCancelCalled;
    }

    public AtomicInteger getnGridTimeoutTimes()
    {
        return nGridTimeoutTimes;
    }

    public void setnGridTimeoutTimes(AtomicInteger nGridTimeoutTimes)
    {
        this.nGridTimeoutTimes = nGridTimeoutTimes;
    }

    /**
     * These two counters have getters only, so unlike the others they cannot be replaced from
     * outside.
     */
    public AtomicInteger getnDruidPoolCreated()
    {
        return nDruidPoolCreated;
    }

    public AtomicInteger getnMgPoolCreated()
    {
        return nMgPoolCreated;
    }

    public static String getCurrentJson()
    {
        // Counters are read one after another while other threads may still update them, so the
        // output is not a single consistent snapshot.
        return JSON.toJSONString(Current, SerializerFeature.PrettyFormat);
    }
}
