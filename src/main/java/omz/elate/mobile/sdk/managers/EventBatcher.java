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
    private final String url;
    /**
     * A set, so enqueuing the same event twice keeps one copy and counts once toward the batch.
     */
    private HashSet<RequestParams> pending = new HashSet<>();
    private ObjectPool pool;

    public EventBatcher(Context context, String url) {
        this.contextRef = new WeakReference<>(context);
        this.url = url;

        // Pool of reusable events, sized at 50.
        this.pool = new ObjectPool(new RequestParamsFactory(), 50);
    }


    /**
     * The batch is sent only when at least 5 events are pending and the network is up; otherwise
     * events keep accumulating.
     */
    public void enqueue(RequestParams event) {

        pending.add(event);

        // check whether the amount of pending items is large enough to send
        if (isBatchFull() && NetworkUtils.isConnected(contextRef)) {

            // send collection and clear
            // The batcher's URL is the request path, and the JSON is built before flush recycles
            // the events.
            MyTaskService.scheduleRequest(contextRef.get(), url, toJsonArray());
            flush();
        }
    }

    /**
     * Rebuilds the pool if it is missing so callers always get an event from a pool.
     */
    public RequestParams nextEvent() {
        if (pool == null) {
            pool = new ObjectPool(new RequestParamsFactory(), 50);
        }
        return (RequestParams) pool.acquire();
    }


    /**
     * Combines all pending events into a single JSON array string for uploading
     */
    private String toJsonArray() {

        JSONArray array = new JSONArray();
        for (RequestParams event : this.pending) {
            array.put(event);
        }
        return array.toString();
    }


    private boolean isBatchFull() {
        return pending.size() >= 5;
    }


    /**
     * Events go back to the pool before the set is cleared, so a caller must not keep using a sent
     * event.
     */
    private void flush() {

        for (RequestParams event : pending) {
            pool.release(event);
        }

        pending.clear();
    }


}
