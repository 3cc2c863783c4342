/*
 * Declares no methods; StoreComponent implements it.
 */
package app.store;

public interface StoreApi {
}
