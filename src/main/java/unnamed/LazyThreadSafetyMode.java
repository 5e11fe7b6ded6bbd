/*
 * Lists the thread-safety modes a lazy value can be created with.
 */
package unnamed;

public enum LazyThreadSafetyMode {
    SYNCHRONIZED,
    PUBLICATION,
    NONE
}
