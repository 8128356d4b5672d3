package com.welriria.apis;

/**
 * Holds the display metrics helper registered with the scene.
 */
public final class MetricsHolder
{
    /**
     * No equals override, so list lookups compare identity, not the wrapped metrics.
     */
    public final r5.c_2 metrics;


    public MetricsHolder(r5.c_2 metrics)
    {
        this.metrics = metrics;
    }
}
