/*
 * A synchronized stack of reusable RequestParams. acquire pops one or asks the factory for a new
 * one, then calls reset; release clears an object and pushes it back.
 */
package omz.elate.mobile.sdk.b;

import omz.elate.mobile.sdk.a.RequestParams;

public class ObjectPool {

    protected RequestParams[] pool;
    protected final int capacity;
    protected int top;
    protected ObjectFactory factory;


    public ObjectPool(ObjectFactory factory, int size) {
        this.top = -1;
        this.capacity = size - 1;
        this.factory = factory;

        // capacity is the highest usable index
        pool = new RequestParams[capacity + 1];
    }

    public synchronized Resettable acquire() {

        Resettable object;

        if (top == -1) {
            object = factory.create();
        } else {
            object = pool[top];
            top--;
        }

        object.reset();

        return object;

    }

    public synchronized void release(RequestParams object) {
        if (object != null) {
            object.clearValues();
            // With size 4, capacity is 3, so four objects fit at indices 0 to 3; a fifth release
            // while the pool is full is dropped.
            if (top < capacity) {
                top++;
                pool[top] = object;
            }
        }
    }
}
