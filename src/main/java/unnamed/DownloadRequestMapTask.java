/*
 * Runnable whose type chooses one of two deliveries to a b.a.a.a.i target. Type 0 hands the
 * target's c callback a copy of the payload list with each Download swapped for its Request. Type
 * 1 passes the payload to the target's d field.
 */
package unnamed;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Request;

import java.util.ArrayList;
import java.util.List;

public final class DownloadRequestMapTask implements Runnable {
    public final int type;
    public final Object target;
    public final Object payload;

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                b.a.a.a.i holder = (b.a.a.a.i) this.target;
                b.a.b.k callback = holder.c;
                // A null callback skips the mapping entirely, so the payload is never read.
                if (callback != null) {
                    // Replace each download in the pairs with its request
                    Iterable<p.d> source = (List<p.d>) this.payload;
                    ArrayList<p.d> result = new ArrayList<>(b.o.a.g.n(source, 10));
                    // Each p.d keeps its b field and only a changes, e.g. [(dl1, x), (dl2, y)]
                    // becomes [(dl1.getRequest(), x), (dl2.getRequest(), y)]; an a that is not a
                    // Download throws ClassCastException.
                    for (p.d tuple : source) {
                        Download download = (Download) tuple.a;
                        Request request = download.getRequest();
                        result.add(new p.d(request, tuple.b));
                    }
                    callback.a(result);
                }
                break;
            case 1:
                b.a.a.a.i typedHolder = (b.a.a.a.i) this.target;
                typedHolder.d.a((b.a.a.d) this.payload);
                break;
            default:
                throw null;
        }
    }

    public DownloadRequestMapTask(int type, Object target, Object payload) {
        this.type = type;
        this.target = target;
        this.payload = payload;
    }
}
