/*
 * Declares the account service's HTTP endpoints for Retrofit. Each POST method sends a
 * caller-built RequestBody unchanged as the request body, and each GET method takes no arguments.
 * Every method returns an RxJava 3 Observable of a ResponseEntity envelope, so the Retrofit
 * instance that creates this interface needs an RxJava 3 call adapter and a converter that can
 * read ResponseEntity. Paths are relative, so they resolve against the base URL, which must end in
 * a slash. The request is made on subscription, not when the method is called.
 */
package api;

import com.cn.zenlenix.entity.ResponseEntity;
import com.cn.telbetec.denglu.entity.AssetJsonObject;
import com.cn.telbetec.denglu.entity.CheckStatus;
import com.cn.telbetec.denglu.entity.CloudDataDetail;
import com.cn.telbetec.denglu.entity.DeviceInfo;
import com.cn.telbetec.denglu.entity.InviteActivityInfo;
import com.cn.telbetec.denglu.entity.LoginTemplate;
import com.cn.telbetec.denglu.entity.MemberInfo;
import com.cn.telbetec.denglu.entity.MemberOrder;
import com.cn.telbetec.denglu.entity.SecureThing;
import com.cn.telbetec.denglu.entity.ShareAccount;
import com.cn.telbetec.denglu.entity.UserEntity;
import com.google.gson.JsonElement;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface AccountApi {

    /**
     * With Void as the data type only the envelope carries meaning; the same goes for every
     * ResponseEntity<Void> method in this interface.
     */
    @POST("API/getVCode")
    Observable<ResponseEntity<Void>> getVerifyCode(@Body RequestBody req);

    @POST("API/ExistedUserName")
    Observable<ResponseEntity<Boolean>> existedUserName(@Body RequestBody req);

    /**
     * True when no account uses the email yet.
     */
    @POST("API/CheckEmail")
    Observable<ResponseEntity<Boolean>> checkEmail(@Body RequestBody req);

    /**
     * Register, login, loginByTwoFactorAuth and twoFactorAuth each return a UserEntity inside the
     * envelope; which fields the body must hold is decided by the code that builds the
     * RequestBody.
     */
    @POST("API/Register")
    Observable<ResponseEntity<UserEntity>> register(@Body RequestBody req);

    @POST("API/getBindVCode")
    Observable<ResponseEntity<Void>> getBindVerifyCode(@Body RequestBody req);

    @POST("API/BindPhoneNumber")
    Observable<ResponseEntity<Void>> bindPhoneNumber(@Body RequestBody req);

    @POST("API/CheckInviteCode")
    Observable<ResponseEntity<Boolean>> checkInviteCode(@Body RequestBody req);

    @POST("API/BindEmail")
    Observable<ResponseEntity<Void>> bindEmail(@Body RequestBody req);

    /**
     * The result is a String rather than a Boolean, as with searchPasswordTip, so callers must
     * read it as text.
     */
    @POST("API/ChangePassword")
    Observable<ResponseEntity<String>> changePassword(@Body RequestBody req);

    /**
     * Takes no arguments, so the identical request goes out on every subscription.
     */
    @GET("API/GetInviteActivityInfo")
    Observable<ResponseEntity<InviteActivityInfo>> getInviteActivityInfo();

    @POST("API/cancelAccount")
    Observable<ResponseEntity<Boolean>> cancelAccount(@Body RequestBody req);

    @POST("API/UpdatePasswordTip")
    Observable<ResponseEntity<Boolean>> updatePasswordTip(@Body RequestBody req);

    @POST("API/GetCloudNumberDetail")
    Observable<ResponseEntity<CloudDataDetail>> getCloudNumberDetail(@Body RequestBody req);

    /**
     * Shares come back in two shapes: shared-with-me and my-shared-accounts both yield
     * ShareAccount lists, while getMySharedUsers yields UserEntity lists.
     */
    @POST("API/SharedWithMeAccounts")
    Observable<ResponseEntity<List<ShareAccount>>> getSharedWithMeAccounts(@Body RequestBody req);

    @POST("API/LogoutLoginDevice")
    Observable<ResponseEntity<Boolean>> logoutLoginDevice(@Body RequestBody req);

    @POST("API/GetMemberInfo")
    Observable<ResponseEntity<MemberInfo>> getMemberInfo(@Body RequestBody req);

    @POST("API/SearchUser")
    Observable<ResponseEntity<List<UserEntity>>> searchUser(@Body RequestBody req);

    @POST("API/CheckAccountStatus")
    Observable<ResponseEntity<CheckStatus>> checkAccountStatus(@Body RequestBody req);

    @POST("API/BackupThingBindInfo")
    Observable<ResponseEntity<Boolean>> backupThingBindInfo(@Body RequestBody req);

    @POST("API/LoginBy2FactorAuth")
    Observable<ResponseEntity<UserEntity>> loginByTwoFactorAuth(@Body RequestBody req);

    @POST("API/Enable2FactorAuth")
    Observable<ResponseEntity<Boolean>> enable2FactorAuth(@Body RequestBody req);

    @POST("API/MySharedUsers")
    Observable<ResponseEntity<List<UserEntity>>> getMySharedUsers(@Body RequestBody req);

    /**
     * Orders arrive nested in an AssetJsonObject inside the envelope, so callers unwrap two
     * layers; getLoginTemplates uses the same nesting.
     */
    @GET("API/GetMemberOrders")
    Observable<ResponseEntity<AssetJsonObject<MemberOrder>>> getMemberOrders();

    /**
     * Unlike the Boolean results of backupThingBindInfo and deleteThingBindInfo, restoring returns
     * the bind data itself as a SecureThing.
     */
    @POST("API/RestoreThingBindInfo")
    Observable<ResponseEntity<SecureThing>> restoreThingBindInfo(@Body RequestBody req);

    @POST("API/Feedback")
    Observable<ResponseEntity<Void>> sendFeedback(@Body RequestBody req);

    @POST("API/SearchPasswordTip")
    Observable<ResponseEntity<String>> searchPasswordTip(@Body RequestBody req);

    @POST("API/DeleteSharedAccount")
    Observable<ResponseEntity<Boolean>> deleteSharedAccount(@Body RequestBody req);

    /**
     * Both exchange endpoints return the resulting MemberInfo, the same type that getMemberInfo
     * yields.
     */
    @POST("API/ExchangeMember")
    Observable<ResponseEntity<MemberInfo>> exchangeMember(@Body RequestBody req);

    @POST("API/MySharedAccounts")
    Observable<ResponseEntity<List<ShareAccount>>> getMySharedAccounts(@Body RequestBody req);

    @POST("API/ShareAccount")
    Observable<ResponseEntity<Boolean>> shareAccount(@Body RequestBody req);

    @POST("API/DeleteCloudData")
    Observable<ResponseEntity<Void>> deleteCloudData(@Body RequestBody req);

    /**
     * Returns a CloudDataDetail, the same type getCloudNumberDetail reads, so one type covers both
     * replies.
     */
    @POST("API/Backup2Cloud")
    Observable<ResponseEntity<CloudDataDetail>> backupToCloud(@Body RequestBody req);

    @POST("API/EnableAccountShare")
    Observable<ResponseEntity<Boolean>> enableAccountShare(@Body RequestBody req);

    @GET("API/GetLoginTemplates")
    Observable<ResponseEntity<AssetJsonObject<LoginTemplate>>> getLoginTemplates();

    @POST("API/GetLoginDeviceList")
    Observable<ResponseEntity<List<DeviceInfo>>> getLoginDeviceList(@Body RequestBody req);

    /**
     * The data comes as a raw Gson JsonElement, not a typed entity, so the caller must walk or
     * convert the tree itself.
     */
    @POST("API/GetAllAccounts")
    Observable<ResponseEntity<JsonElement>> getAllAccounts(@Body RequestBody req);

    @POST("API/DeleteThingBindInfo")
    Observable<ResponseEntity<Boolean>> deleteThingBindInfo(@Body RequestBody req);

    @POST("API/RenameLoginDevice")
    Observable<ResponseEntity<Boolean>> renameLoginDevice(@Body RequestBody req);

    @POST("API/DeleteLoginDevice")
    Observable<ResponseEntity<Boolean>> deleteLoginDevice(@Body RequestBody req);

    @POST("API/TwoFAuth")
    Observable<ResponseEntity<UserEntity>> twoFactorAuth(@Body RequestBody req);

    @POST("API/ChangeUserName")
    Observable<ResponseEntity<Boolean>> changeUserName(@Body RequestBody req);

    @POST("API/ExchangeMemberByPoint")
    Observable<ResponseEntity<MemberInfo>> exchangeMemberByPoint(@Body RequestBody req);

    /**
     * Its path has no API/ prefix, so it resolves directly under the base URL rather than under
     * API/ like the rest of this interface.
     */
    @GET("GetDynActivityInfo")
    Observable<ResponseEntity<InviteActivityInfo>> getDynActivityInfo();

    @POST("API/Login")
    Observable<ResponseEntity<UserEntity>> login(@Body RequestBody req);

    @POST("API/Logout")
    Observable<ResponseEntity<Boolean>> logout(@Body RequestBody req);

    @POST("API/ChangeEmail")
    Observable<ResponseEntity<Void>> changeEmail(@Body RequestBody req);

    @POST("API/ChangePhoneNumber")
    Observable<ResponseEntity<Void>> changePhoneNumber(@Body RequestBody req);

    @POST("API/RefreshDeviceInfo")
    Observable<ResponseEntity<Boolean>> refreshDeviceInfo(@Body RequestBody req);

    @POST("API/FetchSharedAccount")
    Observable<ResponseEntity<Boolean>> fetchSharedAccount(@Body RequestBody req);
}
