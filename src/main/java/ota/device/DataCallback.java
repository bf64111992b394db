/*
 * Delivers a result code and a list of items for one device address.
 */
package ota.device;

import java.util.List;

public interface DataCallback<E> {
    void onResult(String addr, int ret, List<E> data);
}
