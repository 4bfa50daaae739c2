/*
 * Single-method callback that hands one result of type T to whoever registered it.
 */
package app.callback;

public interface Callback<T> {
    void finish(T data);
}
