/*
 * AssetLoader reports dispatched results and compressed-asset failures through these callbacks.
 */
package app.runtime;

import java.io.Serializable;

public interface ResultListener {
    void onResult(int code, Serializable data);

    void onCompressed();
}
