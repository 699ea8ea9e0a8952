/*
 * Runnable that hands its payload to a CaptureHolder. Type 0 passes it as a List to the holder's
 * callback field when that field is non-null; type 1 casts it to b.a.a.d for the holder's holder
 * field.
 */
package unnamed;

import java.util.List;

public final class ListNotifyTaskC implements Runnable {
    public final int type;
    public final Object target;
    public final Object payload;

    @Override
    public final void run() {
        // Values other than 0 and 1 throw.
        switch (this.type) {
            case 0:
                CaptureHolder holder = (CaptureHolder) this.target;
                b.a.b.k callback = holder.callback;
                if (callback != null) {
                    callback.a((List) this.payload);
                }
                break;
            case 1:
                CaptureHolder typedHolder = (CaptureHolder) this.target;
                typedHolder.holder.a((b.a.a.d) this.payload);
                break;
            default:
                throw null;
        }
    }

    public ListNotifyTaskC(int type, Object target, Object payload) {
        this.type = type;
        this.target = target;
        this.payload = payload;
    }
}
