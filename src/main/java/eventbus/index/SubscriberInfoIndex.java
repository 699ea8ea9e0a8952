/*
 * Three-method contract returning n_2 entries, a subscriber class and another index.
 */
package eventbus.index;

import t.b.a.n_2;

public interface SubscriberInfoIndex {

    n_2[] getSubscriberInfo();

    Class<?> getSubscriberClass();

    SubscriberInfoIndex getSuperIndex();

}
