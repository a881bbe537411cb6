/*
 * Declares the Retrofit endpoints of the middleware API and the Gson-mapped classes its replies
 * are read into, plus conversions from those replies into the app's data models. OauthService gets
 * tokens through password, device-code, MAC and refresh grants. PuzzlewareService covers profiles,
 * bookmarks, wishlist, recordings, reminders, channels, EPG, catalogue paging, sprites and
 * products; most of its methods return a Call that the caller executes, while dranoto and search
 * return an RxJava Single. The toModel methods turn server units into model units, mainly seconds
 * into milliseconds, and server strings into enums. Field initialisers such as Integer.MIN_VALUE
 * give the value a field keeps when the JSON omits it, and several converters map that marker to
 * Long.MIN_VALUE instead of multiplying it.
 */
package com.torteria.tvbox.core.mw;

import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Size;

import com.google.gson.annotations.SerializedName;
import com.torteria.tvbox.models.AvatarDataModel;
import com.torteria.tvbox.models.BookmarkDataModel;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.DeviceAuthDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.GenreDataModel;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.ItemMetadataData;
import com.torteria.tvbox.models.NotificationItemDataModel;
import com.torteria.tvbox.models.NpvrDataModel;
import com.torteria.tvbox.models.PersonDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.ProductDataModel;
import com.torteria.tvbox.models.ProductGroupDataModel;
import com.torteria.tvbox.models.ProductItemDataModel;
import com.torteria.tvbox.models.ProductPurchaseOption;
import com.torteria.tvbox.models.ProfileDataModel;
import com.torteria.tvbox.models.ReminderDataModel;
import com.torteria.tvbox.models.SpriteDataModel;
import com.torteria.tvbox.models.VodItemDataModel;
import com.torteria.tvbox.models.VodItemPriceDataModel;
import com.torteria.tvbox.models.WebViewDataModel;
import com.torteria.tvbox.models.WishlistItemDataModel;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit contract and response models of the middleware API.
 */
public abstract class RemoteAPI {
    // Auth-related "service"
    public interface OauthService {
        /**
         * Password-grant login: username and password go as form fields to the token endpoint.
         * grant_type is passed in by the caller rather than fixed here, so the same method serves
         * any grant that takes these fields.
         */
        @FormUrlEncoded
        @POST("oauth2/token")
        Call<PuzzlewareTokenResp> login(@Field("client_id") String clientID, @Field("grant_type") String grant_type,
                                        @Field("username") String username, @Field("password") String password, @Field("scope") String scope);

        /**
         * Overload for the device-code grant. It posts the device_code returned by deviceAuth to
         * the same token endpoint. Both overloads take only Strings, so Java tells them apart by
         * argument count: five for the password form, four for this one.
         */
        @FormUrlEncoded
        @POST("oauth2/token")
        Call<PuzzlewareTokenResp> login(@Field("client_id") String clientID, @Field("grant_type") String grant_type,
                                        @Field("device_code") String device_code, @Field("scope") String scope);

        /**
         * Logs in by device identity on a separate maclogin path. The MAC address goes in the
         * username field and the serial number in the password field. The reply has the same token
         * shape as the OAuth endpoint.
         */
        @FormUrlEncoded
        @POST("box4.0/maclogin")
        Call<PuzzlewareTokenResp> macLogin(@Field("client_id") String clientID, @Field("grant_type") String grant_type,
                                           @Field("username") String mac, @Field("password") String serialNo, @Field("scope") String scope);

        /**
         * Trades the refreshToken of an earlier PuzzlewareTokenResp for a new token reply at the
         * same token endpoint. The grant type is again supplied by the caller.
         */
        @FormUrlEncoded
        @POST("oauth2/token")
        Call<PuzzlewareTokenResp> refreshToken(@Field("client_id") String clientID, @Field("grant_type") String grant_type,
                                               @Field("refresh_token") String refresh_token, @Field("scope") String scope);

        /**
         * Starts the device authorisation flow. The reply's deviceCode is what the four-argument
         * login overload later posts, while userCode and the verification URIs are the values
         * handed to DeviceAuthDataModel.
         */
        @FormUrlEncoded
        @POST("oauth2/device_authorize")
        Call<PuzzlewareDeviceAuthResp> deviceAuth(@Field("client_id") String clientID, @Field("scope") String scope);
    }

    // Service might be accessed without authorization interceptor
    public interface PuzzlewareNoAuthService {
    }

    @SuppressWarnings("UnusedReturnValue")
    public interface PuzzlewareService {
        /**
         * Registers this device by token, numeric type and display name. The reply is kept as a
         * raw OkHttp ResponseBody, which the caller has to close once it is read.
         */
        @FormUrlEncoded
        @POST("box4.0/customer-equipment")
        Call<ResponseBody> registerEquipment(@Field("equipment_token") String token, @Field("equipment_type") int type, @Field("equipment_name") String name);

        /**
         * Fetches account data for the given device and session ids; both travel as query
         * parameters.
         */
        @GET("box4.0/userinfo")
        Call<PuzzlewareUserData> getUserInfo(@Query("device_id") String stbId, @Query("session_id") String sessionId);

        /**
         * Changes only the archives flag. The flag goes in the form body, while the device and
         * session ids stay in the query string, and the reply is read as a full
         * PuzzlewareUserData.
         */
        @FormUrlEncoded
        @POST("box4.0/userinfo")
        Call<PuzzlewareUserData> setUserInfo(@Field("archives_flag") boolean archivesEnabled, @Query("device_id") String stbId, @Query("session_id") String sessionId);

        /**
         * Takes no arguments and returns the profiles wrapped in PuzzlewareCustomerProfilesResp.
         * Each entry converts through PuzzlewareCustomerProfileData.toModel.
         */
        @GET("box4.0/customer/profiles")
        Call<PuzzlewareCustomerProfilesResp> getCustomerProfiles();

        /**
         * Returns the avatars that can be chosen. Their ids are what createCustomerProfile and
         * modCustomerProfile send as avatar_id.
         */
        @GET("box4.0/customer/avatars")
        Call<PuzzlewareCustomerAvatarsResp> getCustomerAvatars();

        /**
         * Creates a profile from form fields. The avatar is sent by id, not as the nested object
         * that PuzzlewareCustomerProfileData holds, and the reply is read back into that nested
         * shape.
         */
        @FormUrlEncoded
        @POST("box4.0/customer/profile")
        Call<PuzzlewareCustomerProfileData> createCustomerProfile(@Field("name") String name, @Field("avatar_id") int avatarId, @Field("age") int age,
                                                                  @Field("can_buy") boolean canBuy, @Field("pin") String pin, @Field("needs_pin_to_login") boolean needsPinToLogin);

        /**
         * Sends the same form fields as createCustomerProfile, with the target profile id in the
         * path and PUT as the method.
         */
        @FormUrlEncoded
        @PUT("box4.0/customer/profile/{id}")
        Call<PuzzlewareCustomerProfileData> modCustomerProfile(@Path("id") int profileId, @Field("name") String name, @Field("avatar_id") int avatarId, @Field("age") int age,
                                                               @Field("can_buy") boolean canBuy, @Field("pin") String pin, @Field("needs_pin_to_login") boolean needsPinToLogin);

        /**
         * Deletes the profile with the given id. The reply is still parsed as a profile object.
         */
        @DELETE("box4.0/customer/profile/{id}")
        Call<PuzzlewareCustomerProfileData> delCustomerProfile(@Path("id") int profileId);

        /**
         * The filter[progress]=100 query is written into the path template, so every call sends it
         * together with the profile id in the path.
         */
        @GET("box4.0/bookmarks/profile/{id}?filter[progress]=100")
        Call<PuzzlewareBookmarksResponse> bookmarks(@Path("id") int profile_id);

        /**
         * Stores a playback position in whole seconds for an item of the given type string.
         * PuzzlewareBookmarkData.toModel turns these stored seconds back into milliseconds on the
         * way in.
         */
        @FormUrlEncoded
        @POST("box4.0/bookmarks")
        Call<PuzzlewareBookmarkData> setBookmark(@Field("profile_id") int profile_id, @Field("id") long id,
                                                 @Field("type") String type, @Field("bookmark") int position_sec);

        /**
         * Reads the profile's wishlist. count, limit and offset come back beside the items.
         */
        @GET("box4.0/wishlist")
        Call<PuzzlewareWishlistData> wishlist(@Query("filter[profile_id]") int profile_id);

        /**
         * vod_id and provider_id are boxed Integers, so a caller can pass null to leave them out
         * of the form body. One example is adding an entry that is identified only by group_id.
         */
        @FormUrlEncoded
        @POST("box4.0/wishlist")
        Call<PuzzlewareWishlistItemData> addWishlistItem(@Field("vod_id") Integer vod_id, @Field("provider_id") Integer provider_id,
                                                         @Field("group_id") String group_id, @Field("profile_id") int profile_id);

        /**
         * Deletes by the wishlist entry id, which is PuzzlewareWishlistItemData.id and not the VOD
         * id. The reply carries only a status string.
         */
        @DELETE("box4.0/wishlist/{id}")
        Call<PuzzlewareWishlistDeleteResp> delWishlistItem(@Path("id") int itemId, @Query("filter[profile_id]") int profile_id);

        /**
         * The reply is a bare JSON array, which is why the return type is a List rather than a
         * wrapper class.
         */
        @GET("box4.0/notifications")
        Call<List<PuzzlewareNotificationItem>> notifications(@Query("filter[profile_id]") int profile_id, @Query("lang") String lang);

        /**
         * Posts a RequestBody built by the caller as it is, so the caller also sets its content
         * type. The reply is left raw and must be closed.
         */
        @POST("box4.0/stats")
        Call<ResponseBody> stats(@Body RequestBody sessionsData);

        /**
         * Lists recordings together with the available and used storage figures from the server.
         */
        @GET("box4.0/npvr")
        Call<PuzzlewareNpvrResp> npvr(@Query("filter[profile_id]") int profile_id, @Query("lang") String lang);

        /**
         * Schedules a recording of one EPG event on a channel. The epg and channel ids go in the
         * form body, while the profile and language are query parameters.
         */
        @FormUrlEncoded
        @POST("box4.0/npvr")
        Call<PuzzlewareNpvrPostResp> setNpvr(@Field("epg_id") long epgId, @Field("channel_id") long channelId,
                                             @Query("filter[profile_id]") int profile_id, @Query("lang") String lang);

        /**
         * The EPG id and the channel id together form the path. The caller therefore needs the
         * pair that was used when recording, not PuzzlewareNpvrData.id.
         */
        @DELETE("box4.0/npvr/{id}/channel/{chId}")
        Call<PuzzlewareNpvrDeleteResp> delNpvr(@Path("id") long epgId, @Path("chId") long channelId, @Query("filter[profile_id]") int profile_id);

        /**
         * Returns a bare array of reminders, each carrying its EPG event.
         */
        @GET("box4.0/reminders")
        Call<List<PuzzlewareReminderData>> reminders(@Query("filter[profile_id]") int profileId, @Query("lang") String lang);

        /**
         * Unlike setNpvr, the profile id travels here as a form field rather than as a filter
         * query.
         */
        @FormUrlEncoded
        @POST("box4.0/reminders")
        Call<PuzzlewareReminderData> setReminder(@Field("epg_id") long epgId, @Field("channel_id") long channelId, @Field("profile_id") int profileId, @Query("lang") String lang);

        /**
         * The reminder id is a String, the same type as PuzzlewareReminderData.id.
         */
        @DELETE("box4.0/reminders/{id}")
        Call<PuzzlewareRemiderDeleteResp> delReminder(@Path("id") String reminderId);

        /**
         * The language is a path segment here, not a lang query parameter as in the other methods.
         */
        @GET("box4.0/genres/lang/{lang}")
        Call<PuzzlewareGenresResp> genres(@Path("lang") String lang);

        /**
         * filter[subscribed]=0 is fixed in the path template. Each returned channel carries its
         * own subscribed and subscribable flags.
         */
        @GET("box4.0/channels?filter[subscribed]=0")
        Call<PuzzlewareChannelsResp> channels();

        /**
         * Asks for one channel's events whose start is at or after from and whose stop is at or
         * before to, going by the gte and lte filter keys. Both bounds are int, the same type as
         * the seconds-based start and stop of PuzzlewareEpgData.
         */
        @GET("box4.0/epg")
        Call<PuzzlewareEpgResp> epgList(@Query("filter[channel_id]") int channel_id, @Query("filter[start][gte]") int from,
                                        @Query("filter[stop][lte]") int to, @Query("lang") String lang);

        /**
         * Fetches the VOD item that follows the given one, in the same shape as other VOD content.
         */
        @GET("box4.0/vod/{vodid}/next")
        Call<PuzzlewareVodContentData> vodNextItem(@Path("vodid") long vod_id, @Query("lang") String lang);

        /**
         * Pages a group's items with page[mode]=next_offset fixed in the path template. The reply
         * carries nextOffset and total beside the items, and tstamp_token is passed through
         * unchanged. The result is a Single, so the request runs on subscription.
         */
        @GET("box4.0/dranoto/{group}?page[mode]=next_offset")
        Single<PuzzlewareDranotoResp> dranoto(@Path("group") String group, @Query("filter[profile_id]") int profile_id,
                                                  @Query("page[offset]") int offset, @Query("page[limit]") int limit,
                                                  @Query("add_ellipsis") boolean addEllipsis, @Query("lang") String lang,
                                                  @Query("tstamp_token") long tstamp_token);

        /**
         * Pages the same way as dranoto. The response also carries suggestions.
         */
        @GET("box4.0/search-v2?page[mode]=next_offset")
        Single<PuzzlewareSearchResp> search(@Query("filter[query]") String query, @Query("filter[profile_id]") int profile_id,
                                            @Query("lang") String lang, @Query("page[offset]") int offset, @Query("page[limit]") int limit,
                                            @Query("filter[suggestions]") int suggestions, @Query("tstamp_token") long tstamp_token);

        /**
         * Gets the stream URL and the DRM URL for one VOD item.
         */
        @GET("box4.0/vod/{vodid}/play")
        Call<PuzzlewareVodPlayData> vodPlayParams(@Path("vodid") long vodID, @Query("lang") String lang);

        /**
         * Asks for a channel's thumbnail sprites between from and to, both sent in the path.
         * PuzzlewareSpriteListData.haveValidData tells whether the reply's step, sizes and sprite
         * list can be used.
         */
        @GET("box4.0/channels/{chid}/sprites/from/{from}/to/{to}")
        Call<PuzzlewareSpriteListData> channelSprites(@Path("chid") int channelId, @Path("from") int from, @Path("to") int to);

        /**
         * Returns the same reply shape as channelSprites, but for one VOD content id and with no
         * time range.
         */
        @GET("box4.0/vodcontent/id/{vodid}/sprites")
        Call<PuzzlewareSpriteListData> vodSprites(@Path("vodid") long vodId);

        /**
         * The four filters are boxed types, so passing null leaves each one out of the query.
         * Groups can be narrowed to a channel, a VOD provider, a TVOD item or a session, in any
         * combination.
         */
        @GET("box4.0/v2/torteria/product_groups")
        Call<List<PuzzlewareProductGroupResp>> getProductGroups(@Query("customer_id") long customerId, @Query("lang") String lang,
                                                                @Query("filter[chid]") Long chid, @Query("filter[vodprovid]") Long vodprovid,
                                                                @Query("filter[tvodid]") Long tvodid, @Query("filter[session]") Integer session);

        /**
         * Lists the items contained in one product; each converts through
         * PuzzlewareProductItemResp.toModel.
         */
        @GET("box4.0/v2/torteria/product_items")
        Call<List<PuzzlewareProductItemResp>> getProductItems(@Query("id") long productId, @Query("lang") String lang);

        /**
         * Subscribes the customer to a product under one purchase option, whose id is
         * PuzzlewareProductPurchaseOptionData.id. Every parameter is in the query string and the
         * POST has no body.
         */
        @POST("box4.0/v2/torteria/subscribe")
        Call<PuzzlewareProductSubscribeResp> subscribeProduct(@Query("id") long productId, @Query("customer_id") long customerId, @Query("purchase_option") long planId, @Query("lang") String lang);

        /**
         * Uses the same query as subscribeProduct, without the purchase option. The reply reports
         * what changed in PuzzlewareProductSubscribeResp.
         */
        @DELETE("box4.0/v2/torteria/subscribe")
        Call<PuzzlewareProductSubscribeResp> unsubscribeProduct(@Query("id") long productId, @Query("customer_id") long customerId, @Query("lang") String lang);

        /**
         * Buys access to a single TVOD content id with the same reply shape as subscribeProduct,
         * and again with every parameter in the query.
         */
        @POST("box4.0/v2/torteria/subscribe_tvod")
        Call<PuzzlewareProductSubscribeResp> subscribeTVoD(@Query("id") long vodContentId, @Query("customer_id") long customerId, @Query("lang") String lang);
    }

    /**
     * OAuth token reply, shared by every OauthService login and refresh call. expiresIn is kept as
     * sent, with no conversion here.
     */
    public static class PuzzlewareTokenResp {
        @SerializedName("access_token")     public String  accessToken;
        @SerializedName("refresh_token")    public String  refreshToken;
        @SerializedName("scope")            public String  scope;
        @SerializedName("token_type")       public String  tokenType;
        @SerializedName("expires_in")       public int expiresIn;
    }

    public static class PuzzlewareDeviceAuthResp {
        @SerializedName("device_code")              public String deviceCode;
        @SerializedName("user_code")                public String userCode;
        @SerializedName("verification_uri")         public String verificationUri;
        @SerializedName("verification_uri_complete") public String verificationUriComplete;
        @SerializedName("expires_in")               public int expiresIn;
        /**
         * 5 stays in place only when the reply has no interval field. toModel does not pass it on,
         * so it can only be read from this object.
         */
        @SerializedName("interval")                 public int interval = 5;

        /**
         * deviceCode and interval do not go into the model, so whoever polls the token endpoint
         * must keep this reply to get the device code.
         */
        public DeviceAuthDataModel toModel() {
            return new DeviceAuthDataModel(userCode, verificationUri, verificationUriComplete, expiresIn);
        }
    }

    @SuppressWarnings("unused")
    public static class PuzzlewareTokenErrResp {
        /**
         * Error body of the token endpoint, with each field named as the server sends it.
         */
        @SerializedName("error")                public String error;
        @SerializedName("error_reason")         public String errorReason;
        @SerializedName("error_description")    public String errorDescription;
    }

    public static class PuzzlewareUserData {
        @SerializedName("firstname")        public String  firstName;
        @SerializedName("lastname")         public String  lastName;
        /**
         * 121 is kept only when the reply has no tenant_id.
         */
        @SerializedName("tenant_id")        public int     tenantId    = 121;
        @SerializedName("customer_id")      public int     customerId;
        @SerializedName("agreement_id")     public String  agreementId;
        @SerializedName("archives_flag")    public boolean archivesFlag;
        @SerializedName("drm_token")        public String  drmToken;
        @SerializedName("is_demo")          public boolean isDemo      = false;
    }

    public static class PuzzlewareCustomerProfilesResp {
        @SerializedName("customer_profiles")    public List<PuzzlewareCustomerProfileData> customerProfiles;
    }

    public static class PuzzlewareCustomerAvatarsResp {
        @SerializedName("avatars")              public List<PuzzlewareCustomerAvatarData> avatars;
    }

    /**
     * Server form of a customer profile, filled by Gson from replies or built from a
     * ProfileDataModel by the second constructor.
     */
    public static class PuzzlewareCustomerProfileData {
        @SerializedName("id")                   public int     id;
        @SerializedName("name")                 public String  name;
        @SerializedName("avatar")               public PuzzlewareCustomerAvatarData avatar;
        @SerializedName("age")                  public int     age         = 0;
        @SerializedName("customer_id")          public int     customerId;
        /**
         * Integer.MIN_VALUE marks a missing creation date, which toModel maps to Long.MIN_VALUE
         * instead of scaling.
         */
        @SerializedName("creation_date")        public int     creationDate= Integer.MIN_VALUE;
        @SerializedName("master_flag")          public boolean masterFlag;
        @SerializedName("pin")                  public String  pin         = "";
        /**
         * When this is non-empty, toModel uses it in place of pin.
         */
        @SerializedName("pin_with_default")     public String  pinWithDefault = "";
        @SerializedName("can_buy")              public boolean canBuy;
        @SerializedName("needs_pin_to_login")   public boolean needsPinToLogin = false;

        /**
         * Defining the model-based constructor removes the implicit no-arg one. This explicit one
         * lets Gson build the object through it, so the field initialisers above run.
         */
        public PuzzlewareCustomerProfileData() {
        }

        /**
         * Copies a model field by field with some remapping. sortOrder goes into customerId, and
         * expiry in milliseconds becomes creationDate in seconds through integer division, so
         * 1,700,000,000,500 ms gives 1,700,000,000. pinWithDefault is cleared so that toModel
         * falls back to pin. The avatar constructor reads from profileDataModel.avatar, so that
         * value must be present.
         */
        public PuzzlewareCustomerProfileData(ProfileDataModel profileDataModel) {
            id              = profileDataModel.profileId;
            name            = profileDataModel.profileName;
            avatar          = new PuzzlewareCustomerAvatarData(profileDataModel.avatar);
            age             = profileDataModel.age;
            customerId      = profileDataModel.sortOrder;
            creationDate    = (int) ( profileDataModel.expiry / 1000L );
            masterFlag      = profileDataModel.isMaster;
            pin             = profileDataModel.pin;
            canBuy          = profileDataModel.canBuy;
            needsPinToLogin = profileDataModel.needsPinToLogin;
            pinWithDefault  = "";
        }

        /**
         * Reverses the mapping. creationDate in seconds becomes milliseconds unless it holds the
         * missing marker, so 1,700,000,000 gives 1,700,000,000,000. A non-empty pinWithDefault
         * wins over pin. A null avatar gives a null model avatar; otherwise the avatar's own model
         * is passed to a further AvatarDataModel constructor.
         */
        public ProfileDataModel toModel() {
            return new ProfileDataModel(
                id, masterFlag, (avatar != null)? new AvatarDataModel(avatar.toModel()) : null,
                age, name, TextUtils.isEmpty(pinWithDefault)? pin : pinWithDefault, canBuy,
                creationDate != Integer.MIN_VALUE? creationDate * 1000L : Long.MIN_VALUE, customerId, needsPinToLogin
            );
        }
    }

    public static class PuzzlewareCustomerAvatarData {
        @SerializedName("id")                   public int     id;
        @SerializedName("url")                  public String  url;

        /**
         * Explicit no-arg constructor for Gson, needed because the model-based constructor below
         * removes the implicit one.
         */
        public PuzzlewareCustomerAvatarData() {
        }

        /**
         * Copies id and url from a model avatar; a null argument throws NullPointerException.
         */
        public PuzzlewareCustomerAvatarData(AvatarDataModel avatar) {
            id  = avatar.id;
            url = avatar.url;
        }

        /**
         * The third argument is always false for avatars converted from a server reply.
         */
        public AvatarDataModel toModel() {
            return new AvatarDataModel(url, id, false);
        }
    }

    public static class PuzzlewareBookmarksResponse {
        @SerializedName("bookmarks")            public List<PuzzlewareBookmarkData> bookmarks;
    }

    /**
     * One bookmark as the server returns it. id identifies the VOD or channel, and the timestamp
     * and position are in seconds.
     */
    public static class PuzzlewareBookmarkData {
        @SerializedName("id")                   public long id;
        @SerializedName("type")                 public String type;
        @SerializedName("timestamp")            public int timestamp = Integer.MIN_VALUE;      // when bookmark was set
        @SerializedName("bookmark")             public long bookmark; // position, in seconds

        /**
         * Only the type vod, compared ignoring case, gives VOD; any other value, null included,
         * gives TVRADIO. timestamp and bookmark arrive in seconds and become milliseconds, so a
         * bookmark of 95 gives 95,000 ms.
         */
        public BookmarkDataModel toModel() {
            BookmarkDataModel.Type modelType = "vod".equalsIgnoreCase(type) ? BookmarkDataModel.Type.VOD : BookmarkDataModel.Type.TVRADIO;
            long modelTimestamp = (timestamp == Integer.MIN_VALUE) ? Long.MIN_VALUE : (timestamp * 1000L);
            // bookmark has no Integer.MIN_VALUE initialiser, so a missing field stays 0 and
            // becomes 0 ms. Only an explicit Integer.MIN_VALUE from the server turns into
            // Long.MIN_VALUE.
            long modelBookmark = (bookmark == Integer.MIN_VALUE) ? Long.MIN_VALUE : (bookmark * 1000L);
            BookmarkDataModel model = new BookmarkDataModel();
            model.type = modelType;
            // A negative id is replaced by Long.MAX_VALUE. Bookmarks reads the item (VOD or
            // channel id) from position and the position in it (ms) from programId.
            model.position = (id >= 0) ? id : Long.MAX_VALUE;
            model.programId = modelBookmark;
            model.timestamp = modelTimestamp;
            return model;
        }
    }

    /**
     * One page of wishlist entries together with the server's count, limit and offset.
     */
    public static class PuzzlewareWishlistData {
        @SerializedName("count")                public int count;
        @SerializedName("limit")                public int limit;
        @SerializedName("offset")               public int offset;
        @SerializedName("items")                public List<PuzzlewareWishlistItemData> items;
    }

    public static class PuzzlewareWishlistItemData {
        @SerializedName("id")                   public int id;
        @SerializedName("vod")                  public PuzzlewareWishlistVodItemData vod;
        @SerializedName("group")                public PuzzlewareWishlistGroupData group;

        /**
         * vod wins when both vod and group are set. An entry with neither becomes an empty
         * WishlistItemDataModel rather than null.
         */
        public WishlistItemDataModel toModel() {
            return ( vod != null ) ? new WishlistItemDataModel( id, vod.toModel(), null ) :
                    ( group != null ) ? new WishlistItemDataModel( id, null, group.toModel() ) :
                            new WishlistItemDataModel();
        }
    }

    public static class PuzzlewareWishlistVodItemData {
        @SerializedName("id")                   public int id;
        @SerializedName("provider_id")          public int providerId;
        @SerializedName("drama_id")             public int dramaId;

        /**
         * Copies the three ids into a new model with no conversion.
         */
        public WishlistItemDataModel.WishlistVodItemDataModel toModel() {
            WishlistItemDataModel.WishlistVodItemDataModel model = new WishlistItemDataModel.WishlistVodItemDataModel();
            model.vodId = id;
            model.providerId = providerId;
            model.dramaId = dramaId;
            return model;
        }
    }

    public static class PuzzlewareWishlistGroupData {
        @SerializedName("id")                   public String id;

        public WishlistItemDataModel.WishlistGroupDataModel toModel() {
            WishlistItemDataModel.WishlistGroupDataModel model = new WishlistItemDataModel.WishlistGroupDataModel();
            // Null and empty ids both become an empty string, so the model never holds a null
            // group id.
            model.groupId = (TextUtils.isEmpty(id)) ? "" : id;
            return model;
        }
    }

    /**
     * Reuses the status-only reply shape of PuzzlewareNpvrDeleteResp.
     */
    public static class PuzzlewareWishlistDeleteResp extends PuzzlewareNpvrDeleteResp {

    }

    public static class PuzzlewareNotificationItem {
        @SerializedName("time")                 public long time;  // Seconds
        @SerializedName("type")                 public String type;
        @SerializedName("title")                public String title;
        @SerializedName("msg")                  public String msg;
        @SerializedName("icon")                 public String icon;

        /**
         * time arrives in seconds and becomes milliseconds, so 1,700,000,000 gives
         * 1,700,000,000,000. There is no missing-value marker here, so an absent time gives 0.
         * Only toast and dialog, compared ignoring case, are recognised; any other value, null
         * included, stays UNKNOWN.
         */
        public NotificationItemDataModel toModel() {
            long modelTime = (time * 1000L);
            String modelTitle = title;
            String modelMsg = msg;
            String modelIcon = icon;
            NotificationItemDataModel.Type modelType = NotificationItemDataModel.Type.UNKNOWN;
            if ("toast".equalsIgnoreCase(type))
                modelType = NotificationItemDataModel.Type.TOAST;
            else if ("dialog".equalsIgnoreCase(type))
                modelType = NotificationItemDataModel.Type.DIALOG;

            return new NotificationItemDataModel( modelType, modelTime, modelTitle, modelMsg, modelIcon );
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();

            String modelType = !TextUtils.isEmpty(type)? type : "--UNK--";
            String modelTitle = title;
            String modelMsg = msg;
            String modelIcon = icon;

            builder.append(modelType).append(", time: ").append(time);
            builder.append(", title: ").append(modelTitle).append(", msg: ").append(modelMsg).append(", icon: ").append(modelIcon);

            return builder.toString();
        }
    }

    /**
     * One language's title inside a reminder push payload; several can arrive in
     * PuzzlewareFcmReminderEpgData.titles.
     */
    public static class PuzzlewareFcmReminderEpgTitleData {
        @SerializedName("language")             public String language;
        @SerializedName("title")                public String title;

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();

            String modelTitle = !TextUtils.isEmpty(title) ? title : "--UNK--";
            String modelLanguage = !TextUtils.isEmpty(language) ? language : "--UNK--";

            builder.append(modelTitle).append(", language: ").append(modelLanguage);

            return builder.toString();
        }
    }

    /**
     * EPG part of a reminder push payload. start and stop are long here, unlike the int fields of
     * PuzzlewareEpgData.
     */
    public static class PuzzlewareFcmReminderEpgData {
        @SerializedName("start")                public long start;
        @SerializedName("stop")                 public long stop;
        @SerializedName("title")                public List<PuzzlewareFcmReminderEpgTitleData> titles;
    }

    /**
     * Plain title and body of a push message that is not a reminder.
     */
    public static class PuzzlewareGenericNotificationPayload {
        @SerializedName("body")                 public String body;
        @SerializedName("title")                public String title;
    }

    /**
     * Reminder push payload. id is a String, the same type that delReminder takes.
     */
    public static class PuzzlewareFcmReminderPayload {
        @SerializedName("channel_id")           public long channelId;
        @SerializedName("epg")                  public PuzzlewareFcmReminderEpgData epg;
        @SerializedName("epg_id")               public long epgId;
        @SerializedName("id")                   public String id;
        @SerializedName("profile_id")           public long profileId;
    }

    /**
     * Reply to setNpvr: the scheduled recording plus the storage figures from the server.
     */
    public static class PuzzlewareNpvrPostResp {
        @SerializedName("npvr")                 public PuzzlewareNpvrData npvr;
        @SerializedName("available_storage")    public int availableStorage;
        @SerializedName("used_storage")         public int usedStorage;
    }

    /**
     * Reply to npvr: all recordings of the profile plus the same two storage figures.
     */
    public static class PuzzlewareNpvrResp {
        @SerializedName("items")                public List<PuzzlewareNpvrData> items;
        @SerializedName("available_storage")    public int availableStorage;
        @SerializedName("used_storage")         public int usedStorage;
    }

    /**
     * Status-only reply that the wishlist and reminder delete replies extend.
     */
    public static class PuzzlewareNpvrDeleteResp {
        @SerializedName("status")               public String status;
    }

    public static class PuzzlewareNpvrData {
        @SerializedName("id")                   public long id;
        @SerializedName("channel_id")           public int channelID;
        @SerializedName("epg_id")               public int epgId;
        @SerializedName("start")                public int start           = Integer.MIN_VALUE;
        @SerializedName("stop")                 public int stop            = Integer.MIN_VALUE;
        @SerializedName("metadata")             public PuzzlewareMetadataData metadata;

        /**
         * The recording's own id is not passed on. The model is keyed by the EPG and channel id,
         * the same pair that delNpvr takes. The interval reference is -1 and the web view list is
         * null.
         */
        public NpvrDataModel toModel() {
            int modelEpgId = epgId;
            int modelChannelId = channelID;
            int modelStart = start;
            int modelStop = stop;
            ItemMetadataData modelMetadata = metadata.toModel();

            // start and stop arrive in seconds; the model holds milliseconds, as
            // PuzzlewareEpgData.toModel gives them.
            return new NpvrDataModel( modelEpgId, modelChannelId,  modelStart * 1000L,  modelStop * 1000L,
                    -1L, false, modelMetadata, false, null );
        }
    }

    public static class PuzzlewareReminderData {
        @SerializedName("id")                   public String id;
        @SerializedName("epg")                  public PuzzlewareEpgData epg;

        /**
         * A reminder without an epg object gets an empty EpgDataModel, so the model's event is
         * never null. The id is passed through as it is.
         */
        public ReminderDataModel toModel() {
            String modelId = id;
            EpgDataModel modelEPG = (epg != null) ? epg.toModel() : new EpgDataModel();

            return new ReminderDataModel( modelId, modelEPG );
        }
    }

    /**
     * Same status-only reply shape as the wishlist delete.
     */
    public static class PuzzlewareRemiderDeleteResp extends PuzzlewareNpvrDeleteResp {

    }

    /**
     * One page of dranoto items. nextOffset and total are kept as sent, and each item is converted
     * by PuzzlewarePlayableItem.toModel.
     */
    public static class PuzzlewareDranotoResp {
        @SerializedName("next_offset")          public int nextOffset;
        @SerializedName("total")                public int total;
        @SerializedName("items")                public List<PuzzlewarePlayableItem> items;
    }

    public static class PuzzlewareGenresResp {
        @SerializedName("genres")               public List<PuzzlewareGenreData> genres;
    }

    public static class PuzzlewareGenreData {
        @SerializedName("id")                   public int refID;
        @SerializedName("name")                 public String name;
        @SerializedName("color")                public String color;
        @SerializedName("logo")                 public String logo;

        /**
         * Parses the colour with Color.parseColor and adds a leading # when the server leaves it
         * off, so ff8800 becomes #ff8800. A parse failure, or a null or empty colour, gives 0,
         * which as an ARGB int is fully transparent black. The extra # is written back into the
         * color field itself; toString strips it again, so its output does not change.
         */
        public GenreDataModel toModel() {
            int modelRefID = refID;
            String modelName = name;
            String modelLogo = logo;
            int modelColor = 0;

            if ( !TextUtils.isEmpty( color ) )
                try {
                    if ( !color.startsWith("#") )
                        color = "#" + color;
                    modelColor = Color.parseColor(color);
                } catch ( Exception e ) {
                    modelColor = 0;
                }

            // The fourth and fifth arguments are always false and 0 for genres read from the
            // server.
            return new GenreDataModel(modelRefID, modelName, modelLogo, false, 0, modelColor);
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();

            String modelName = name != null ? name : "--UNK--";
            int modelId = refID;
            String modelColorCode = color != null ? ( color.startsWith("#") ? color.substring(1) : color ).toUpperCase(Locale.ROOT) : "-";

            builder.append(modelName).append(", id: ").append(Integer.toString(modelId));
            builder.append(", color: #").append(modelColorCode);

            return builder.toString();
        }
    }

    public static class PuzzlewarePersonData {
        @SerializedName("id")                   public int refID;
        @SerializedName("name")                 public String name;
        @SerializedName("picture")              public String picture;

        public PersonDataModel toModel() {
            return new PersonDataModel( refID, name, picture );
        }
    }

    public static class PuzzlewareImdbScoreData {
        /**
         * A missing rating keeps -Float.MAX_VALUE and missing votes keep 0; toModel passes both on
         * unchanged.
         */
        @SerializedName("rating")               public float rating    = -Float.MAX_VALUE;
        @SerializedName("votes")                public int votes       = 0;

        public ItemMetadataData.ImdbScoreData toModel() {
            // The model constructor takes votes first and rating second, the reverse of the field
            // order here.
            return new ItemMetadataData.ImdbScoreData( votes, rating );
        }
    }

    public static class PuzzlewareMetadataData {
        @SerializedName("title")                public String title;
        @SerializedName("description")          public String description;
        @SerializedName("original_title")       public String originalTitle;
        @SerializedName("original_description") public String originalDescription;
        @SerializedName("series_id")            public int seriesId;
        @SerializedName("season_id")            public int seasonId;
        @SerializedName("episode_id")           public int episodeId;
        @SerializedName("season_no")            public int seasonNo;
        @SerializedName("episode_no")           public int episodeNo;
        /**
         * Float.MAX_VALUE and Integer.MAX_VALUE mark a missing star rating and metascore and reach
         * the model unchanged. released instead uses Integer.MIN_VALUE.
         */
        @SerializedName("rating_star")          public float ratingStar = Float.MAX_VALUE;
        @SerializedName("metascore")            public int metascore    = Integer.MAX_VALUE;
        @SerializedName("released")             public int released     = Integer.MIN_VALUE;
        @SerializedName("age_rating")           public int ageRating;
        @SerializedName("screenshots")          public List<String> screenshots;
        @SerializedName("posters")              public List<String> posters;
        @SerializedName("covers")               public List<String> covers;
        @SerializedName("directors")            public List<PuzzlewarePersonData> directors;
        @SerializedName("writers")              public List<PuzzlewarePersonData> writers;
        @SerializedName("actors")               public List<PuzzlewarePersonData> actors;
        @SerializedName("audio_tracks")         public List<String> audioTracks;
        @SerializedName("subtitles")            public List<String> subtitles;
        @SerializedName("tva_contents")         public List<String> tvaContents;
        @SerializedName("imdb")                 public PuzzlewareImdbScoreData imdb;

        /**
         * Copies most fields across as they are, keeping the same list references, so a missing
         * list stays null. The person lists are the exception: they are rebuilt as new lists that
         * are empty, not null, when the server omits them. released is widened to long without
         * scaling, so it keeps the server's unit, and only its missing marker becomes
         * Long.MIN_VALUE.
         */
        public ItemMetadataData toModel() {
            String modelTitle               = title;
            String modelDescription         = description;
            String modelOriginalTitle       = originalTitle;
            String modelOriginalDescription = originalDescription;
            long modelReleased              = ( released == Integer.MIN_VALUE )? Long.MIN_VALUE : released;
            int modelAgeRating              = ageRating;
            List<String> modelAudioTracks   = audioTracks;
            List<String> modelSubtitles     = subtitles;
            int modelEpisodeNo              = episodeNo;
            int modelEpisodeId              = episodeId;
            int modelSeasonNo               = seasonNo;
            int modelSeasonId               = seasonId;
            int modelSeriesId               = seriesId;
            List<String> modelScreenshots   = screenshots;
            List<String> modelPosters       = posters;
            List<String> modelCovers        = covers;
            List<PersonDataModel> modelDirectors        = new ArrayList<>();
            List<PersonDataModel> modelWriters          = new ArrayList<>();
            List<PersonDataModel> modelActors           = new ArrayList<>();
            List<String> modelTVAContents               = tvaContents;
            ItemMetadataData.ImdbScoreData modelIMDB    = (imdb != null) ? imdb.toModel() : null;
            float modelRatingStar                       = ratingStar;
            int modelMetascore                          = metascore;

            if ( actors != null )
                for ( PuzzlewarePersonData person : actors )
                    modelActors.add(person.toModel());
            if ( directors != null )
                for ( PuzzlewarePersonData person : directors )
                    modelDirectors.add(person.toModel());
            if ( writers != null )
                for ( PuzzlewarePersonData person : writers )
                    modelWriters.add(person.toModel());

            return new ItemMetadataData( modelTitle, modelDescription, modelOriginalTitle, modelOriginalDescription,
                    modelReleased, modelAgeRating, modelAudioTracks, modelSubtitles, modelEpisodeNo, modelEpisodeId,
                    modelSeasonNo, modelSeasonId, modelSeriesId, modelScreenshots, modelPosters, modelCovers,
                    modelActors, modelDirectors, modelWriters, modelTVAContents, modelIMDB, modelRatingStar, modelMetascore );
        }
    }

    /**
     * Play parameters for one VOD item, taken as sent with no conversion.
     */
    public static class PuzzlewareVodPlayData {
        @SerializedName("url")                  public String url;
        @SerializedName("drm_url")              public String drmUrl;
    }

    public static class PuzzlewareVodPriceData {
        @SerializedName("price")                public String price;
        @SerializedName("old_price")            public String oldPrice; // Previous price, if discounted

        /**
         * A null price becomes an empty string. oldPrice goes into the model's code field
         * unchanged, null included.
         */
        public VodItemPriceDataModel toModel() {
            String modelPrice = price;
            String modelOldPrice = oldPrice;
            VodItemPriceDataModel model = new VodItemPriceDataModel();
            model.amount = ( modelPrice != null ) ? modelPrice : "";
            model.code = modelOldPrice;

            return model;
        }
    }

    public static class PuzzlewareVodContentData {
        @SerializedName("id")                   public int refID;
        @SerializedName("type")                 public String type; // "svod", "tvod"
        @SerializedName("metadata")             public PuzzlewareMetadataData metadata;
        @SerializedName("duration")             public int duration;
        @SerializedName("logo")                 public String logo;
        @SerializedName("trailers")             public List<String> trailerUrls;
        /**
         * A missing subscribed flag counts as subscribed, and a missing provider id becomes -1.
         */
        @SerializedName("subscribed")           public boolean subscribed      = true;
        @SerializedName("provider_id")          public int providerId          = -1;
        @SerializedName("prices")               public List<PuzzlewareVodPriceData> prices;

        /**
         * duration arrives in seconds and becomes milliseconds, so 5,400 gives 5,400,000. type
         * must equal svod or tvod exactly, case-sensitive, or it becomes NONE, null included.
         * Prices become a new list that is empty when absent, while the trailer URLs keep the
         * server's list reference. The model's metadata is null when the reply has none.
         */
        public VodItemDataModel toModel() {
            int modelRefID                      = refID;
            ItemMetadataData modelMetadata      = (metadata != null) ? metadata.toModel() : null;
            long modelDurationMS                = (duration * 1000L);
            String modelLogo                    = logo;
            List<String> modelTrailers          = trailerUrls;
            boolean modelSubscribed             = subscribed;

            VodItemDataModel.Type modelType = VodItemDataModel.Type.NONE;
            if ( TextUtils.equals(type, "svod") )
                modelType = VodItemDataModel.Type.S_VOD;
            else if ( TextUtils.equals( type, "tvod" ) )
                modelType = VodItemDataModel.Type.T_VOD;

            List<VodItemPriceDataModel> modelPrices = new ArrayList<>();
            if ( prices != null && !prices.isEmpty() )
                for ( PuzzlewareVodPriceData price : prices )
                    modelPrices.add(price.toModel());

            return new VodItemDataModel( modelRefID, modelLogo, null, null, modelTrailers,
                    modelDurationMS, modelMetadata, modelSubscribed, providerId, modelType, modelPrices );
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();

            String modelTitle = (metadata != null && metadata.title != null) ? metadata.title : "--UNK--";
            int modelRefID = refID;

            builder.append(modelTitle).append(", id: ").append(modelRefID);

            return builder.toString();
        }
    }

    public static class PuzzlewareChannelsResp {
        @SerializedName("channels")             public List<PuzzlewareChannelData> channels;
    }

    public static class PuzzlewareChannelData {
        @SerializedName("id")                   public int refID;
        @SerializedName("lcn")                  public int lcn;
        @SerializedName("channel_type")         public String channelType;
        @SerializedName("name")                 public String name;
        @SerializedName("logo")                 public String logo;
        /**
         * When the server omits them, ageRating stays 0 and the two subscription flags stay true.
         */
        @SerializedName("age_rating")           public int ageRating           = 0;
        @SerializedName("genre_id")             public int genreID;
        @SerializedName("genres")               public List<Long> genres;
        @SerializedName("subscribed")           public boolean subscribed      = true;
        @SerializedName("subscribable")         public boolean subscribable    = true;
        /**
         * Hours, going by toModel, which multiplies this value by 3,600,000 to get milliseconds.
         */
        @SerializedName("archive_lifetime")     public int archiveLifetime;
        @SerializedName("screenshots")          public List<String> screenshots;
        @SerializedName("posters")              public List<String> posters;
        @SerializedName("addr")                 public String address;
        @SerializedName("catchup_addr")         public String catchupAddr;
        @SerializedName("timeshift_addr")       public String timeshiftAddr;
        @SerializedName("drm_addr")             public String drmAddr;
        /**
         * aux_id from the server is kept as the live DRM channel id.
         */
        @SerializedName("aux_id")               public String liveDrmChannelId;
        @SerializedName("live_drm_addr")        public String liveDrmAddr;

        /**
         * Any age rating of 18 or more becomes 99, so 18 and 21 both give 99 while 16 stays 16. An
         * archiveLifetime of 72 hours gives 259,200,000 ms; the long factor keeps the product from
         * overflowing int. A channelType of radio, compared ignoring case, gives CHANNEL_RADIO,
         * and any other value, null included, gives CHANNEL_TV. The last argument is always false.
         */
        public ChannelDataModel toModel() {
            int modelRefID                  = refID;
            int modelLCN                    = lcn;
            String modelName                = name;
            String modelLogo                = logo;
            int modelAgeRating              = ( ageRating >= 18 ) ? 99 : ageRating;
            long modelArchiveLifetimeMS     = 3600000L * archiveLifetime;
            int modelGenreId                = genreID;
            List<Long> modelGenreIds        = genres;
            boolean modelSubscribed         = subscribed;
            boolean modelSubscribable       = subscribable;
            ChannelDataModel.ChannelTypes modelChannelType = "radio".equalsIgnoreCase(channelType) ?
                    ChannelDataModel.ChannelTypes.CHANNEL_RADIO : ChannelDataModel.ChannelTypes.CHANNEL_TV;
            String modelAddr                = address;
            String modelCatchupAddr         = catchupAddr;
            String modelTimeshiftAddr       = timeshiftAddr;
            String modelDrmAddr             = drmAddr;
            String modelLiveDrmChannelId    = liveDrmChannelId;
            String modelLiveDrmAddr         = liveDrmAddr;
            List<String> modelScreenshots   = screenshots;
            List<String> modelPoster        = posters;

            return new ChannelDataModel(modelRefID, modelLCN, modelName, modelLogo, modelAgeRating,
                    modelArchiveLifetimeMS, modelGenreId, modelGenreIds, modelSubscribed, modelSubscribable,
                    modelChannelType, modelAddr, modelCatchupAddr, modelTimeshiftAddr, modelDrmAddr,
                    modelLiveDrmChannelId, modelLiveDrmAddr, modelScreenshots, modelPoster, false);
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();

            String modelName = name != null ? name : "--UNK--";
            int modelId = refID;
            int modelArchive = archiveLifetime;

            builder.append(modelName).append(", ID: ").append(Integer.toString(modelId)).append(", archive: ").append(Integer.toString(modelArchive));

            return builder.toString();
        }
    }

    public static class PuzzlewareEpgData {
        @SerializedName("id")                   public long refID;
        @SerializedName("channel_id")           public int channelID;
        /**
         * Integer.MIN_VALUE marks a missing start or stop, and toModel maps it to Long.MIN_VALUE.
         * A missing recordable flag counts as true.
         */
        @SerializedName("start")                public int start       = Integer.MIN_VALUE;
        @SerializedName("stop")                 public int stop        = Integer.MIN_VALUE;
        @SerializedName("metadata")             public PuzzlewareMetadataData metadata;
        @SerializedName("recordable")           public boolean recordable = true;
        @SerializedName("tv_app")               public List<PuzzlewareWebView> webViews;

        /**
         * start and stop arrive in seconds and become milliseconds, so 1,700,000,000 gives
         * 1,700,000,000,000; the missing marker becomes Long.MIN_VALUE. From here the interval
         * reference is always Long.MIN_VALUE and the eighth argument always false. Web views stay
         * null, not an empty list, when none are sent. The raw ArrayList cast matches the
         * constructor's parameter type.
         */
        public EpgDataModel toModel() {
            long modelRefID                     = refID;
            int modelChannelID               = channelID;
            long modelStart                     = ( start != Integer.MIN_VALUE ) ? ( start * 1000L ) : Long.MIN_VALUE;
            long modelStop                      = ( stop != Integer.MIN_VALUE ) ? ( stop * 1000L ) : Long.MIN_VALUE;
            ItemMetadataData modelMetadata      = (metadata != null) ? metadata.toModel() : null;
            boolean modelRecordable             = recordable;
            long modelIntervalReference         = Long.MIN_VALUE;
            List<WebViewDataModel> modelWebViews    = null;

            if ( webViews != null && !webViews.isEmpty() ) {
                modelWebViews = new ArrayList<>();
                for (PuzzlewareWebView webView : webViews) {
                    modelWebViews.add( webView.toModel() );
                }
            }

            return new EpgDataModel( modelRefID, modelChannelID, modelStart, modelStop,
                    modelIntervalReference, modelRecordable, modelMetadata, false, (ArrayList) modelWebViews );
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();

            String modelStart = Integer.toString( start );
            String modelStop = Integer.toString( stop );
            String modelTitle = (metadata != null && metadata.title != null) ? metadata.title : "--UNK--";

            builder.append(modelStart).append(" - ").append(modelStop).append(" ").append(modelTitle);

            return builder.toString();
        }
    }

    public static class PuzzlewareEpgResp {
        @SerializedName("epg")                  public List<PuzzlewareEpgData> events;
    }

    public static class PuzzlewareWebView {
        @SerializedName("url")                  public String url;
        /**
         * The JSON keys are hyphenated, which is why they are mapped explicitly here.
         */
        @SerializedName("player-size")          public List<Integer> playerSize;
        @SerializedName("player-position")      public List<Integer> playerPosition;
        @SerializedName("dpi")                  public int dpi;

        /**
         * Size needs at least two entries, width then height, and position needs at least two, x
         * then y; shorter or absent lists give Size(-1, -1) and Point(0, 0). Entries after the
         * second are ignored. The same dpi value fills the first two constructor arguments.
         */
        public WebViewDataModel toModel() {
            String modelUrl = url;
            Size modelSize = new Size(-1, -1);
            if ( playerSize != null && playerSize.size() >= 2 )
                modelSize = new Size( playerSize.get(0), playerSize.get(1) );
            Point modelPosition = new Point(0, 0);
            if ( playerPosition != null && playerPosition.size() >= 2 )
                modelPosition = new Point( playerPosition.get(0), playerPosition.get(1) );
            int modelDPI = dpi;

            return new WebViewDataModel( modelDPI, modelDPI, modelUrl, modelSize, modelPosition );
        }
    }

    public class PuzzlewareGroupData {
        @SerializedName("id")                   public String id;
        @SerializedName("logo")                 public String logo;
        @SerializedName("metadata")             public PuzzlewareMetadataData metadata;
        @SerializedName("type")                 public String type;
        @SerializedName("row_template")         public String rowTemplate;
        @SerializedName("template")             public String template;

        /**
         * generic, an empty value and any unrecognised value all give NONE. Only series and more,
         * compared ignoring case, map to their own types.
         */
        private GroupDataModel.GroupType toGroupType(String value) {
            GroupDataModel.GroupType modelType = GroupDataModel.GroupType.NONE;

            if ( !TextUtils.isEmpty(value) ) {
                if ( "generic".equalsIgnoreCase(value) ) {
                    modelType = GroupDataModel.GroupType.NONE;
                } else if ( "series".equalsIgnoreCase(value) ) {
                    modelType = GroupDataModel.GroupType.SERIES;
                } else if ( "more".equalsIgnoreCase(value) ) {
                    modelType = GroupDataModel.GroupType.MORE;
                }
            }

            return modelType;
        }

        /**
         * Starts from ROW, so null, empty and unknown strings all give ROW, as does an explicit
         * row. This method never returns NONE or any other type that is not listed.
         */
        private GroupDataModel.TemplateType toTemplateType(String value) {
            GroupDataModel.TemplateType modelType = GroupDataModel.TemplateType.ROW;

            if ( !TextUtils.isEmpty(value) ) {
                if ( "2:3-big".equalsIgnoreCase(value) ) {
                    modelType = GroupDataModel.TemplateType.BIG_2_3;
                } else if ( "2:3-medium".equalsIgnoreCase(value) ) {
                    modelType = GroupDataModel.TemplateType.MEDIUM_2_3;
                } else if ( "16:9-big".equalsIgnoreCase(value) ) {
                    modelType = GroupDataModel.TemplateType.BIG_16_9;
                } else if ( "16:9-medium".equalsIgnoreCase(value) ) {
                    modelType = GroupDataModel.TemplateType.MEDIUM_16_9;
                } else if ( "screenwide".equalsIgnoreCase(value) ) {
                    modelType = GroupDataModel.TemplateType.SCREEN_WIDE;
                } else if ( "row".equalsIgnoreCase(value) ) {
                    modelType = GroupDataModel.TemplateType.ROW;
                } else if ( "16:9-huge".equalsIgnoreCase(value) ) {
                    modelType = GroupDataModel.TemplateType.HUGE_16_9;
                }
            }
            return modelType;
        }

        /**
         * A MORE group takes the caller's template for both its row and its own template, unless
         * the caller passed NONE or SCREEN_WIDE. For example, MORE with MEDIUM_2_3 gives
         * MEDIUM_2_3 for both, while MORE with SCREEN_WIDE keeps the templates parsed from the
         * reply. Every other group type always keeps the parsed templates.
         */
        public GroupDataModel toModel(GroupDataModel.TemplateType templateType) {
            String modelId = id;
            String modelLogo = logo;
            ItemMetadataData modelMetadata = metadata.toModel();
            GroupDataModel.GroupType modelGroupType = toGroupType( this.type );
            GroupDataModel.TemplateType modelRowTemplateType = toTemplateType( this.rowTemplate );
            GroupDataModel.TemplateType modelTemplateType = toTemplateType( this.template );

            if ( modelGroupType == GroupDataModel.GroupType.MORE && (templateType != GroupDataModel.TemplateType.NONE) &&
                    (templateType != GroupDataModel.TemplateType.SCREEN_WIDE) ) {
                modelRowTemplateType = templateType;
                modelTemplateType = templateType;
            }
            return new GroupDataModel( modelId, modelLogo, modelMetadata, modelRowTemplateType,
                    modelTemplateType, modelGroupType );
        }
    }

    public class PuzzlewarePlayableItem {
        @SerializedName("live")                 public PuzzlewareChannelData live;
        @SerializedName("catchup")              public PuzzlewareEpgData catchup;
        @SerializedName("npvr")                 public PuzzlewareNpvrData npvr;
        @SerializedName("vod")                  public PuzzlewareVodContentData vod;
        @SerializedName("group")                public PuzzlewareGroupData group;

        /**
         * When several fields are set, the first in the order live, catchup, npvr, vod, group
         * wins. When none is set, an empty model comes back. templateType matters only for group
         * items.
         */
        public PlayableItemDataModel toModel(GroupDataModel.TemplateType templateType) {
            if ( live != null )
                return new PlayableItemDataModel(live.toModel());
            else if ( catchup != null )
                return new PlayableItemDataModel(catchup.toModel());
            else if ( npvr != null )
                return new PlayableItemDataModel(npvr.toModel());
            else if ( vod != null )
                return new PlayableItemDataModel(vod.toModel());
            else if ( group != null )
                return new PlayableItemDataModel(group.toModel(templateType));

            return new PlayableItemDataModel();
        }

        @Override
        public String toString() {
            if ( live != null )
                return live.toString();
            if ( catchup != null )
                return catchup.toString();
            if ( vod != null )
                return vod.toString();
            if ( group != null )
                return group.toString();

            return "";
        }
    }

    public class PuzzlewareSpriteListData {
        @SerializedName("step")                 public int step;
        @SerializedName("scale_width")          public int scale_width;
        @SerializedName("scale_height")         public int scale_height;
        @SerializedName("tile_width")           public int tile_width;
        @SerializedName("tile_height")          public int tile_height;
        @SerializedName("sprites")              public List<PuzzlewareSprite> sprites = null;

        /**
         * Gives how long one sprite sheet spans in milliseconds, taking step seconds per tile and
         * tile_width times tile_height tiles. For example, step 10 with a 5 by 4 grid gives
         * 200,000 ms. The first two products are computed in int before the 1000L factor, and a
         * negative result is returned as 0.
         */
        public long getSpriteDuration() {
            long mult = step * tile_width * tile_height * 1000L;

            if ( mult < 0 ) return 0;
            return mult;
        }

        /**
         * Every size and the step must be at least 1, and the list must be non-null and non-empty.
         * The first and last sprite must have a non-negative start; entries between them are not
         * checked.
         */
        public boolean haveValidData() {
            if ( step < 1 ) return false;
            if ( scale_width < 1 ) return false;
            if ( scale_height < 1 ) return false;
            if ( tile_width < 1 ) return false;
            if ( tile_height < 1 ) return false;
            if ( sprites == null ) return false;
            if ( sprites.size() < 1 ) return false;
            if ( sprites.get(0).start < 0 ) return false;
            if ( sprites.get(sprites.size() - 1).start < 0 ) return false;

            return true;
        }

        /**
         * Combines one sprite entry with the sheet settings held on this object. start in seconds
         * becomes milliseconds, so 120 gives 120,000. Integer.MIN_VALUE becomes Long.MIN_VALUE.
         * The per-tile duration is step times 1000, computed in int.
         */
        public SpriteDataModel toModel(PuzzlewareSprite element) {
            long modelTime = (element.start == Integer.MIN_VALUE) ? Long.MIN_VALUE : (element.start * 1000L);
            String modelURL = element.sprite;
            int modelDuration = step * 1000;
            int modelTileWidth = tile_width;
            int modelTileHeight = tile_height;
            int modelWidth = scale_width;
            int modelHeight = scale_height;

            return new SpriteDataModel( modelTime, modelURL, modelDuration, modelTileWidth, modelTileHeight, modelWidth, modelHeight );
        }
    }

    public class PuzzlewareSprite {
        @SerializedName("start")                public int start = Integer.MIN_VALUE;
        @SerializedName("sprite")               public String sprite;
    }

    /**
     * Search results page like dranoto and add a list of suggestions.
     */
    public static class PuzzlewareSearchResp extends PuzzlewareDranotoResp {
        @SerializedName("suggestions")          public List<String> suggestions;
    }

    public static class PuzzlewareProductGroupResp {
        @SerializedName("id")                   public long id;
        @SerializedName("title")                public String title;
        @SerializedName("products")             public List<PuzzlewareProductData> products;

        /**
         * Products become a new list that is empty when absent. That list is copied again into the
         * model, and the last argument is always null.
         */
        public ProductGroupDataModel toModel() {
            long modelId = id;
            String modelTitle = title;
            List<ProductDataModel> modelProducts = new ArrayList<>();

            if ( products != null )
                for ( PuzzlewareProductData productData : products )
                    modelProducts.add( productData.toModel() );

            return new ProductGroupDataModel( modelId, modelTitle, new ArrayList<>(modelProducts), null );
        }
    }

    public static class PuzzlewareProductData {
        @SerializedName("id")                   public long id;
        @SerializedName("title")                public String title;
        @SerializedName("description")          public String description;
        @SerializedName("screenshot")           public String screenshot;
        @SerializedName("poster")               public String poster;
        @SerializedName("cover")                public String cover;
        @SerializedName("price")                public String price;
        @SerializedName("purchase_options")     public List<PuzzlewareProductPurchaseOptionData> purchaseOptions;
        @SerializedName("subscribed")           public boolean subscribed  = false;
        @SerializedName("valid_until")          public long validUntil;

        /**
         * validUntil arrives in seconds and becomes milliseconds with no missing-value marker, so
         * an absent value gives 0. A null price becomes an empty string, and purchase options
         * become a new list that is empty when absent. The constructor takes only the descriptive
         * fields; price, options, subscription and expiry are set on the model afterwards.
         */
        public ProductDataModel toModel() {
            long modelId = id;
            String modelTitle = title;
            String modelDescription = description;
            String modelScreenshot = screenshot;
            String modelPoster = poster;
            String modelCover = cover;
            String modelPrice = price;
            List<ProductPurchaseOption> modelPurchaseOptions = new ArrayList<>();
            boolean modelSubscribed = subscribed;
            long modelValidUntil = validUntil * 1000L;

            if ( purchaseOptions != null )
                for ( PuzzlewareProductPurchaseOptionData purchaseOption : purchaseOptions )
                    modelPurchaseOptions.add( purchaseOption.toModel() );

            ProductDataModel model = new ProductDataModel( modelId, modelTitle, modelDescription, modelScreenshot,
                    modelPoster, modelCover );
            model.mPrice = ( modelPrice != null ) ? modelPrice : "";
            model.mPurchaseOptions = modelPurchaseOptions;
            model.mSubscribed = modelSubscribed;
            model.mValidUntil = modelValidUntil;

            return model;
        }
    }

    public static class PuzzlewareProductItemResp {
        @SerializedName("id")                   public long id;
        @SerializedName("title")                public String title;
        @SerializedName("description")          public String description;
        @SerializedName("screenshot")           public String screenshot;
        @SerializedName("poster")               public String poster;
        @SerializedName("cover")                public String cover;

        /**
         * Copies the six fields into the model unchanged, with no unit conversion or null
         * handling.
         */
        public ProductItemDataModel toModel() {
            long modelId = id;
            String modelTitle = title;
            String modelDescription = description;
            String modelScreenshot = screenshot;
            String modelPoster = poster;
            String modelCover = cover;

            return new ProductItemDataModel( modelId, modelTitle, modelDescription, modelScreenshot,
                    modelPoster, modelCover );
        }
    }

    public static class PuzzlewareProductPurchaseOptionData {
        @SerializedName("id")                   public long id;
        @SerializedName("price")                public String price;

        /**
         * Null and empty prices both become an empty string; the id is copied as it is.
         */
        public ProductPurchaseOption toModel() {
            long modelId = id;
            String modelPrice = price;

            ProductPurchaseOption option = new ProductPurchaseOption();
            option.id = modelId;
            option.price = (TextUtils.isEmpty(modelPrice)) ? "" : modelPrice;

            return option;
        }
    }

    /**
     * Reply of subscribeProduct, unsubscribeProduct and subscribeTVoD, with the affected ids
     * grouped as subscribed or unsubscribed.
     */
    public static class PuzzlewareProductSubscribeResp {
        @SerializedName("subscribed")           public PuzzlewareProductSubscribeData subscribed;
        @SerializedName("unsubscribed")         public PuzzlewareProductSubscribeData unsubscribed;
    }

    public static class PuzzlewareProductSubscribeData {
        /**
         * The three id kinds match the chid, vodprovid and tvodid filters of getProductGroups.
         */
        @SerializedName("chid")                 public List<Integer> chid;
        @SerializedName("vodprovid")            public List<Integer> vodprovid;
        @SerializedName("tvodid")               public List<Integer> tVodId;
    }

    // Error payload returned by the product API
    @SuppressWarnings({"CanBeFinal", "FieldCanBeLocal", "UnusedAssignment"})
    public static class PuzzlewareProductApiErrorResp {
        // When the body leaves them out, success stays false and code stays 0.
        @SerializedName("success")              public boolean success     = false;
        @SerializedName("error")                public int code            = 0;
        @SerializedName("error_description")    public String message;
    }
}
