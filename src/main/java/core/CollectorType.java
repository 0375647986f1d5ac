/*
 * Passed to CollectorConfig.fromCollectorType; NhnCloudInit builds its collector with INDICATOR.
 */
package core;

/**
 * The two kinds of collected record; CollectorConfig gives each its own settings.
 */
public enum CollectorType {
    INDICATOR,
    FEATURE
}
