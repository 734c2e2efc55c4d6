/*
 * Single-method callback that receives a container object through handle.
 */
package format2;

public interface Callback {
    void handle(Object container);
}
