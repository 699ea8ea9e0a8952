/*
 * Holds statistics settings: an on/off flag, view limits for device, mobile and wifi, aggregation
 * time windows and aggregation filter names, each field tagged with a snake_case key string.
 */
package app.settings.model;

public class StatsConfig {
    @b.l.d.c0.b_2("enabled") public boolean enabled;
    @b.l.d.c0.b_2("view_limit") public ViewLimit viewLimit;
    @b.l.d.c0.b_2("aggregation_time_windows") public int[] aggregationTimeWindows;
    @b.l.d.c0.b_2("aggregation_filters") public String[] aggregationFilters;

    public static class ViewLimit {
        @b.l.d.c0.b_2("device") public int device;
        @b.l.d.c0.b_2("mobile") public int mobile;
        @b.l.d.c0.b_2("wifi") public int wifi;
    }
}
