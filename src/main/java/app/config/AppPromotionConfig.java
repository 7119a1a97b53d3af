package app.config;

import app.json.JsonKey;

/**
 * Promotion settings mapped from JSON; each annotation key must match the incoming name exactly,
 * so renaming a field alone keeps the mapping intact.
 */
public class AppPromotionConfig {
   @JsonKey("AppsBanner")
   private String AppsBanner;
   @JsonKey("AppsDescription")
   private String AppsDescription;
   @JsonKey("AppsDialog")
   private String AppsDialog;
   @JsonKey("AppsIcon")
   private String AppsIcon;
   @JsonKey("AppsInterstitial")
   private String AppsInterstitial;
   @JsonKey("AppsName")
   private String AppsName;
   /**
    * The colour fields are kept as raw strings and are not checked here, so they must be parsed
    * and validated where they are applied to views.
    */
   @JsonKey("DialogBackgroundColor")
   private String DialogBackgroundColor;
   @JsonKey("DialogBackgroundTextColor")
   private String DialogBackgroundTextColor;
   @JsonKey("DialogButtonColor")
   private String DialogButtonColor;
   @JsonKey("DialogButtonText")
   private String DialogButtonText;
   @JsonKey("DialogButtonTextColor")
   private String DialogButtonTextColor;
   @JsonKey("DialogHeaderColor")
   private String DialogHeaderColor;
   @JsonKey("DialogHeaderTextColor")
   private String DialogHeaderTextColor;
   @JsonKey("Language")
   private String Language;
   @JsonKey("PackageName")
   private String PackageName;
   /**
    * Absent boolean keys leave these flags false, so every promotion surface stays hidden unless
    * the JSON turns it on.
    */
   @JsonKey("ShowBanner")
   private boolean ShowBanner;
   @JsonKey("ShowDialog")
   private boolean ShowDialog;
   @JsonKey("ShowHomeDialog")
   private boolean ShowHomeDialog;
   @JsonKey("ShowInterstitial")
   private boolean ShowInterstitial;
   @JsonKey("ShowMore")
   private boolean ShowMore;
   /**
    * Url, PackageName and the other text fields stay null when missing, so callers must check them
    * before use.
    */
   @JsonKey("Url")
   private String Url;

   public String getAppsBanner() {
      return this.AppsBanner;
   }

   public String getAppsDescription() {
      return this.AppsDescription;
   }

   public String getAppsDialog() {
      return this.AppsDialog;
   }

   public String getAppsIcon() {
      return this.AppsIcon;
   }

   public String getAppsInterstitial() {
      return this.AppsInterstitial;
   }

   public String getAppsName() {
      return this.AppsName;
   }

   public String getDialogBackgroundColor() {
      return this.DialogBackgroundColor;
   }

   public String getDialogBackgroundTextColor() {
      return this.DialogBackgroundTextColor;
   }

   public String getDialogButtonColor() {
      return this.DialogButtonColor;
   }

   public String getDialogButtonText() {
      return this.DialogButtonText;
   }

   public String getDialogButtonTextColor() {
      return this.DialogButtonTextColor;
   }

   public String getDialogHeaderColor() {
      return this.DialogHeaderColor;
   }

   public String getDialogHeaderTextColor() {
      return this.DialogHeaderTextColor;
   }

   public String getLanguage() {
      return this.Language;
   }

   public String getPackageName() {
      return this.PackageName;
   }

   public String getUrl() {
      return this.Url;
   }

   public boolean isShowBanner() {
      return this.ShowBanner;
   }

   public boolean isShowDialog() {
      return this.ShowDialog;
   }

   public boolean isShowHomeDialog() {
      return this.ShowHomeDialog;
   }

   public boolean isShowInterstitial() {
      return this.ShowInterstitial;
   }

   public boolean isShowMore() {
      return this.ShowMore;
   }

   public void setAppsBanner(String value) {
      this.AppsBanner = value;
   }

   public void setAppsDescription(String value) {
      this.AppsDescription = value;
   }

   public void setAppsDialog(String value) {
      this.AppsDialog = value;
   }

   public void setAppsIcon(String value) {
      this.AppsIcon = value;
   }

   public void setAppsInterstitial(String value) {
      this.AppsInterstitial = value;
   }

   public void setAppsName(String value) {
      this.AppsName = value;
   }

   public void setDialogBackgroundColor(String value) {
      this.DialogBackgroundColor = value;
   }

   public void setDialogBackgroundTextColor(String value) {
      this.DialogBackgroundTextColor = value;
   }

   public void setDialogButtonColor(String value) {
      this.DialogButtonColor = value;
   }

   public void setDialogButtonText(String value) {
      this.DialogButtonText = value;
   }

   public void setDialogButtonTextColor(String value) {
      this.DialogButtonTextColor = value;
   }

   public void setDialogHeaderColor(String value) {
      this.DialogHeaderColor = value;
   }

   public void setDialogHeaderTextColor(String value) {
      this.DialogHeaderTextColor = value;
   }

   public void setLanguage(String value) {
      this.Language = value;
   }

   public void setPackageName(String value) {
      this.PackageName = value;
   }

   public void setShowBanner(boolean value) {
      this.ShowBanner = value;
   }

   public void setShowDialog(boolean value) {
      this.ShowDialog = value;
   }

   public void setShowHomeDialog(boolean value) {
      this.ShowHomeDialog = value;
   }

   public void setShowInterstitial(boolean value) {
      this.ShowInterstitial = value;
   }

   public void setShowMore(boolean value) {
      this.ShowMore = value;
   }

   public void setUrl(String value) {
      this.Url = value;
   }
}
