package support;

import app.config.AppPromotionConfig;
import app.config.ScreenConfig;

import com.solsalin.christmasgreetingcards.data.AdsData;
import com.solsalin.christmasgreetingcards.data.CardsData;
import com.solsalin.christmasgreetingcards.data.CategoryData;
import com.solsalin.christmasgreetingcards.data.StickerData;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The config host's JSON files, relative to the base URL set in AdsApplication.fetchAdConfig.
 * AppConfig carries the version numbers that decide which of the others are fetched again.
 */
public interface ApiService {

    /**
     * Parsed into AdsData; the version numbers it carries are compared before any of the files
     * below is fetched again.
     */
    @GET("AppConfig.json")
    Call<AdsData> getAppConfig();

    /**
     * These files hold top-level JSON arrays, hence the List types. Nothing is fetched until a
     * Call is executed or enqueued.
     */
    @GET("AdsData.json")
    Call<List<ScreenConfig>> getAdsData();

    @GET("CustomAdsData.json")
    Call<List<AppPromotionConfig>> getCustomAdsData();

    @GET("TemplateData.json")
    Call<CategoryData> getTemplateData();

    @GET("Cards.json")
    Call<CardsData> getCardsData();

    @GET("Stickers.json")
    Call<StickerData> getStickerData();
}
