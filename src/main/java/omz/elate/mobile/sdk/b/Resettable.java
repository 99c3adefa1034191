/*
 * Hook that ObjectPool.acquire calls on each object before returning it.
 */
package omz.elate.mobile.sdk.b;

public interface Resettable {

    void reset();
}
