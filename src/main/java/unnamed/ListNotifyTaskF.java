/*
 * Runnable that hands its payload to a b.a.a.a.s_2 target. Type 0 passes it as a List to the d_3
 * callback when that is non-null; type 1 casts it to b.a.a.d and gives it to the target's e field.
 */
package unnamed;

import java.util.List;

public final class ListNotifyTaskF implements Runnable {
    public final int type;
    public final Object target;
    public final Object payload;

    @Override
    public final void run() {
        // Any other type value throws.
        switch (this.type) {
            case 0:
                b.a.a.a.s_2 holder = (b.a.a.a.s_2) this.target;
                b.a.b.k callback = holder.d_3;
                if (callback != null) {
                    callback.a((List) this.payload);
                }
                break;
            case 1:
                b.a.a.a.s_2 typedHolder = (b.a.a.a.s_2) this.target;
                typedHolder.e.a((b.a.a.d) this.payload);
                break;
            default:
                throw null;
        }
    }

    public ListNotifyTaskF(int type, Object target, Object payload) {
        this.type = type;
        this.target = target;
        this.payload = payload;
    }
}
