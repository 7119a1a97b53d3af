package app.aidl;

import app.common.ApiFeature;

/**
 * Lists the features this side supports; CLIENT_TELEMETRY is at version 1.
 */
public abstract class TelemetryFeatures {
   public static final ApiFeature CLIENT_TELEMETRY_FEATURE = new ApiFeature("CLIENT_TELEMETRY", 1L);
   public static final ApiFeature[] ALL_FEATURES = new ApiFeature[]{CLIENT_TELEMETRY_FEATURE};
}
