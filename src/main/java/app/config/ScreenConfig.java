/*
 * Holds one screen's settings as Gson maps them from JSON: three strings and two ints, each bound
 * to a same-named key through @SerializedName and exposed by plain getters and setters.
 */
package app.config;

import com.google.gson.annotations.SerializedName;

public class ScreenConfig {
   @SerializedName("BannerType")
   private String BannerType;
   @SerializedName("InterstitialType")
   private String InterstitialType;
   /**
    * Int fields stay 0 when their key is absent, so a missing Loading or SrNo cannot be told apart
    * from an explicit 0 in the JSON.
    */
   @SerializedName("Loading")
   private int Loading;
   @SerializedName("ScreenName")
   private String ScreenName;
   @SerializedName("SrNo")
   private int SrNo;

   public String getBannerType() {
      return this.BannerType;
   }

   public String getInterstitialType() {
      return this.InterstitialType;
   }

   public int getLoading() {
      return this.Loading;
   }

   public String getScreenName() {
      return this.ScreenName;
   }

   public int getSrNo() {
      return this.SrNo;
   }

   public void setBannerType(String value) {
      this.BannerType = value;
   }

   public void setInterstitialType(String value) {
      this.InterstitialType = value;
   }

   public void setLoading(int value) {
      this.Loading = value;
   }

   public void setScreenName(String value) {
      this.ScreenName = value;
   }

   public void setSrNo(int value) {
      this.SrNo = value;
   }
}
