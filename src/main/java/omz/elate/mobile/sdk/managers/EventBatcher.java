package omz.elate.mobile.sdk.managers;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashSet;

import omz.elate.mobile.sdk.a.RequestParams;
import omz.elate.mobile.sdk.b.RequestParamsFactory;
import omz.elate.mobile.sdk.b.ObjectPool;
import omz.elate.mobile.sdk.helper.NetworkUtils;
import omz.elate.mobile.sdk.services.MyTaskService;

import org.json.JSONArray;

/**
 * Collects events and schedules their upload once a batch is full,
 * recycling sent events through a pool
 */
public class EventBatcher {

    private WeakReference<Context> contextRef;
    private final String tag;
    /**
     * A set, so enqueuing the same event twice keeps one copy and counts once toward the batch.
     */
    private HashSet<RequestParams> pending = new HashSet<>();
    private ObjectPool cache;

    public EventBatcher(Context context, String tag) {
        this.contextRef = new WeakReference<>(context);
        this.tag = tag;

        // Pool of reusable events, sized at 50.
        this.cache = new ObjectPool(new RequestParamsFactory(), 50);
    }


    /**
     * The batch is sent only when at least 5 events are pending and the network is up; otherwise
     * events keep accumulating.
     */
    public void enqueue(RequestParams evalue) {

        pending.add(evalue);

        // check whether the amount of pending items is large enough to send
        if (isBatchFull() && NetworkUtils.isConnected(contextRef)) {

            // send collection and clear
            String str = toJsonArray();
            // The batcher's tag is passed as the request path, and the JSON is built before flush
            // recycles the events.
            MyTaskService.scheduleRequest(contextRef.get(), tag, str);
            flush();
        }
    }

    /**
     * Rebuilds the pool if it is missing so callers always get an event from a pool.
     */
    public RequestParams nextEvent() {
        if (cache == null) {
            cache = new ObjectPool(new RequestParamsFactory(), 50);
        }
        return (RequestParams) cache.acquire();
    }


    /**
     * Combines all pending events into a single JSON array string for uploading
     */
    private String toJsonArray() {

        JSONArray ja = new JSONArray();
        for (RequestParams hce : this.pending) {
            ja.put(hce);
        }
        return ja.toString();
    }


    private boolean isBatchFull() {
        return pending.size() >= 5;
    }


    /**
     * Events go back to the pool before the set is cleared, so a caller must not keep using a sent
     * event.
     */
    private void flush() {

        for (RequestParams hce : pending) {
            cache.release(hce);
        }

        pending.clear();
    }


}
