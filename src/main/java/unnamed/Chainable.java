/*
 * Lets an object return the Chainable it draws from, so objects can form a chain.
 */
package unnamed;

public interface Chainable {
    Chainable source();
}
