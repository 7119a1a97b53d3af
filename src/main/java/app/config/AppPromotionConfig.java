/*
 * Holds one promotion entry as Gson maps it from JSON. Each private field is bound to a JSON key
 * of the same spelling through @SerializedName, and plain getters and setters expose it. The
 * fields are strings or booleans, and nothing here parses, checks or converts them, so colour
 * strings, URLs and text reach callers exactly as received. Gson builds the object through the
 * implicit no-argument constructor and sets fields reflectively, so deserialization does not need
 * the setters; they serve code that builds or edits an entry by hand.
 */
package app.config;

import com.google.gson.annotations.SerializedName;

public class AppPromotionConfig {
   /**
    * The annotation pins the JSON key, so renaming the Java field does not change which key Gson
    * reads or writes; the same holds for every field below.
    */
   @SerializedName("AppsBanner")
   private String AppsBanner;
   @SerializedName("AppsDescription")
   private String AppsDescription;
   @SerializedName("AppsDialog")
   private String AppsDialog;
   @SerializedName("AppsIcon")
   private String AppsIcon;
   @SerializedName("AppsInterstitial")
   private String AppsInterstitial;
   @SerializedName("AppsName")
   private String AppsName;
   /**
    * The Dialog colour fields are kept as raw strings, so the caller must parse them into colour
    * values and handle a malformed or null string.
    */
   @SerializedName("DialogBackgroundColor")
   private String DialogBackgroundColor;
   @SerializedName("DialogBackgroundTextColor")
   private String DialogBackgroundTextColor;
   @SerializedName("DialogButtonColor")
   private String DialogButtonColor;
   @SerializedName("DialogButtonText")
   private String DialogButtonText;
   @SerializedName("DialogButtonTextColor")
   private String DialogButtonTextColor;
   @SerializedName("DialogHeaderColor")
   private String DialogHeaderColor;
   @SerializedName("DialogHeaderTextColor")
   private String DialogHeaderTextColor;
   @SerializedName("Language")
   private String Language;
   @SerializedName("PackageName")
   private String PackageName;
   /**
    * Boolean flags stay false when their key is absent, because Gson leaves a field at its Java
    * default. A JSON null also leaves a primitive field unset, so it too reads as false.
    */
   @SerializedName("ShowBanner")
   private boolean ShowBanner;
   @SerializedName("ShowDialog")
   private boolean ShowDialog;
   @SerializedName("ShowHomeDialog")
   private boolean ShowHomeDialog;
   @SerializedName("ShowInterstitial")
   private boolean ShowInterstitial;
   @SerializedName("ShowMore")
   private boolean ShowMore;
   /**
    * Url, like every string field here, is null when its key is missing from the JSON.
    */
   @SerializedName("Url")
   private String Url;

   /**
    * The string getters return the stored reference as is, so a missing key surfaces here as null
    * and callers must check for it.
    */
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

   /**
    * The boolean getters use the is- prefix and, unlike the string getters, can never yield null.
    */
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

   /**
    * Setters assign without validation, so null, empty or ill-formed values are accepted and
    * stored unchanged.
    */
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

   /**
    * Setting a flag to false cannot later be told apart from the key having been absent, since
    * both leave the field false.
    */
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
