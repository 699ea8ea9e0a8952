/*
 * Holds a single static implementation instance, created once in the static initializer, together
 * with the config and MainThreadSupport each instance is built with.
 */
package eventbus.android;

import b.o.a.g;

public abstract class AndroidComponents {
    public static final AndroidComponents implementation;

    static {
        AndroidComponents implementationLocal = null;
        // When g.d0() is false, the class is missing, or its public no-argument constructor
        // throws, implementation stays null, so callers must handle a null value.
        if (g.d0()) {
            // Loaded reflectively so this class works without the Android implementation on the classpath.
            try {
                Class<? extends AndroidComponents> impl = (Class<? extends AndroidComponents>)
                        Class.forName("org.greenrobot.eventbus.android.AndroidComponentsImpl");
                implementationLocal = impl.getConstructor().newInstance();
            } catch (Throwable ignored) {
            }
        }
        implementation = implementationLocal;
    }

    public final t.b.a.g config;
    public final MainThreadSupport mainThreadSupport;

    public AndroidComponents(t.b.a.g config, MainThreadSupport mainThreadSupport) {
        this.config = config;
        this.mainThreadSupport = mainThreadSupport;
    }
}
