/*
 * Runnable that sends one field of a p.d payload to one of two callbacks on a b.a.a.a.d$f target,
 * each skipped when null; any other type throws.
 */
package unnamed;

public final class PairDispatchTask implements Runnable {
    public final int type;
    public final Object target;
    public final Object payload;

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                // The fields cross over: with a payload whose a is X and b is Y, type 0 calls
                // val$b.a(Y) and type 1 calls val$c.a(X).
                b.a.a.a.d$f pair = (b.a.a.a.d$f) this.target;
                b.a.b.k callback = pair.val$b;
                if (callback != null) {
                    p.d data = (p.d) this.payload;
                    callback.a(data.b);
                }
                break;
            case 1:
                b.a.a.a.d$f typedPair = (b.a.a.a.d$f) this.target;
                b.a.b.k secondCb = typedPair.val$c;
                if (secondCb != null) {
                    p.d data2 = (p.d) this.payload;
                    secondCb.a(data2.a);
                }
                break;
            default:
                throw null;
        }
    }

    public PairDispatchTask(int type, Object target, Object payload) {
        this.type = type;
        this.target = target;
        this.payload = payload;
    }
}
