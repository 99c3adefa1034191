/*
 * Supplies new objects to ObjectPool when its stack is empty.
 */
package omz.elate.mobile.sdk.b;

public interface ObjectFactory {

    Resettable create();
}
