/*
 * Acts as the empty element of context composition: get finds nothing, minusKey and fold leave
 * their input unchanged, and plus returns the other context. INSTANCE is the only instance this
 * code creates.
 */
package unnamed;

import java.io.Serializable;

public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    @Override // unnamed.CoroutineContext
    public final Element get(Key key) {
        // Keys are null-checked even though nothing is ever found.
        key.getClass();
        return null;
    }

    @Override // unnamed.CoroutineContext
    public final CoroutineContext minusKey(Key key) {
        key.getClass();
        return this;
    }

    @Override // unnamed.CoroutineContext
    public final Object fold(Object obj, FoldOperation foldOperation) {
        return obj;
    }

    public final int hashCode() {
        return 0;
    }

    @Override // unnamed.CoroutineContext
    public final CoroutineContext plus(CoroutineContext coroutineContext) {
        coroutineContext.getClass();
        return coroutineContext;
    }

    public final String toString() {
        return "EmptyCoroutineContext";
    }
}
