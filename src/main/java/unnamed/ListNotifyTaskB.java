/*
 * Runnable that hands its payload to a b.a.a.a.k target. Type 0 gives it as a List to the target's
 * c callback unless c is null; type 1 casts it to b.a.a.d and passes it to the target's d field.
 */
package unnamed;

import java.util.List;

public final class ListNotifyTaskB implements Runnable {
    public final int type;
    public final Object target;
    public final Object payload;

    @Override
    public final void run() {
        // Any other type value throws.
        switch (this.type) {
            case 0:
                b.a.a.a.k holder = (b.a.a.a.k) this.target;
                b.a.b.k callback = holder.c;
                if (callback != null) {
                    callback.a((List) this.payload);
                }
                break;
            case 1:
                b.a.a.a.k typedHolder = (b.a.a.a.k) this.target;
                typedHolder.d.a((b.a.a.d) this.payload);
                break;
            default:
                throw null;
        }
    }

    public ListNotifyTaskB(int type, Object target, Object payload) {
        this.type = type;
        this.target = target;
        this.payload = payload;
    }
}
