package com.solsalin.christmasgreetingcards.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The remote app config (AppConfig.json). Ads holds the versions of the screen config (0) and of
 * the custom promotions (1); Images those of the templates (0), cards (1) and stickers (2). A
 * version above the stored one makes the app fetch that file again. Refresh values are seconds.
 */
public class AdsData {

    @SerializedName("FollowUsOnInstagram")
    private String FollowUsOnInstagram;

    @SerializedName("RefreshInterstitial")
    private int RefreshInterstitial;

    @SerializedName("RefreshBanner")
    private int RefreshBanner;

    @SerializedName("ADMOB_ID_BANNER")
    private String ADMOB_ID_BANNER;

    @SerializedName("ADMOB_ID_INTERSTITIAL")
    private String ADMOB_ID_INTERSTITIAL;

    /**
     * Indexed by position (0 and 1), so the order of the entries in the JSON matters.
     */
    @SerializedName("Ads")
    private List<VersionItem> Ads;

    @SerializedName("Images")
    private List<VersionItem> Images;

    public String getFollowUsOnInstagram() {
        return FollowUsOnInstagram;
    }

    public int getRefreshInterstitial() {
        return RefreshInterstitial;
    }

    public int getRefreshBanner() {
        return RefreshBanner;
    }

    public String getADMOB_ID_BANNER() {
        return ADMOB_ID_BANNER;
    }

    public String getADMOB_ID_INTERSTITIAL() {
        return ADMOB_ID_INTERSTITIAL;
    }

    public List<VersionItem> getAds() {
        return Ads;
    }

    public List<VersionItem> getImages() {
        return Images;
    }

    /**
     * Only Version is read from each entry; other keys of an entry are ignored.
     */
    public static class VersionItem {

        @SerializedName("Version")
        private int Version;

        public int getVersion() {
            return Version;
        }
    }
}
