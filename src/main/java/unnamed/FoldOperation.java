/*
 * Two-argument combining step passed to CoroutineContext.fold.
 */
package unnamed;

public interface FoldOperation extends BinaryFunction {
    Object combine(Object obj, Object obj2);
}
