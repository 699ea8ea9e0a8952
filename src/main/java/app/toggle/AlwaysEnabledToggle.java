package app.toggle;

/**
 * This class always returns TRUE.
 */
public class AlwaysEnabledToggle implements Toggle {
    @Override
    public boolean isEnabled() {
        // Fixed answer with no state, so one instance can be shared.
        return true;
    }
}
