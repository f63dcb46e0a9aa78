/*
 * A one-method supplier, so a lambda can implement it, as AppComponent's speech mode does.
 */
package unnamed;

public interface LazyProvider<T> {
    T get();
}
