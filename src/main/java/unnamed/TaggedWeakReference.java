/*
 * Weakly references a Referent while holding extra data strongly, so the data stays reachable
 * after the referent is cleared.
 */
package unnamed;

import java.lang.ref.WeakReference;

public final class TaggedWeakReference extends WeakReference {
    public final Object extra;

    public TaggedWeakReference(Referent referent, Object obj) {
        super(referent);
        this.extra = obj;
    }
}
