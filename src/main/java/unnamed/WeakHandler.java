/*
 * Handler that passes each message to a listener held only through a WeakReference, so the handler
 * does not keep the listener alive.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {
    private WeakReference<Listener> listenerRef;

    public interface Listener {
        void onMessage(Message message);
    }

    public void setListener(Listener listener) {
        // The caller must hold the listener strongly elsewhere, or it can be collected and its
        // messages dropped.
        this.listenerRef = new WeakReference<>(listener);
    }

    public void handleMessage(Message msg) {
        if (this.listenerRef != null) {
            Listener listener = this.listenerRef.get();
            // Messages arriving before any listener is set, or after it is collected, are ignored.
            if (listener != null) {
                listener.onMessage(msg);
            }
        }
    }
}
