package omz.elate.mobile.sdk.b;

import omz.elate.mobile.sdk.a.RequestParams;

public class ObjectPool {

    protected RequestParams[] pool;
    protected final int capacity;
    protected int size;
    protected ObjectFactory factory;


    public ObjectPool(ObjectFactory factory, int size) {
        this.size = -1;
        this.capacity = size - 1;
        this.factory = factory;

        // capacity is the highest usable index
        pool = new RequestParams[capacity + 1];
    }

    public synchronized Resettable acquire() {

        Resettable tempObject;

        if (size == -1) {
            tempObject = factory.create();
        } else {
            tempObject = pool[size];
            size--;
        }

        tempObject.reset();

        return tempObject;

    }

    public synchronized void release(RequestParams object) {
        if (object != null) {
            object.clearValues();
            if (size < capacity) {
                size++;
                pool[size] = object;
            }
        }
    }
}
