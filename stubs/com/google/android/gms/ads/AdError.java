// Stand-in for the Google Mobile Ads SDK (not served here): an ad error; the stand-in never reports one.
package com.google.android.gms.ads;

/**
 * This stub carries no code or message, unlike the SDK's AdError.
 */
public class AdError {
}
