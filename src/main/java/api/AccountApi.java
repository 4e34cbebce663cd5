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
import com.google.gson.k_2;

import fa.d_2;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Paths are relative to the Retrofit base URL; most take a prebuilt RequestBody, so the body's
 * content type is set by whoever builds it.
 */
public interface AccountApi {

    @POST("API/getVCode")
    d_2<ResponseEntity<Void>> getVerifyCode(@Body RequestBody req);

    @POST("API/ExistedUserName")
    d_2<ResponseEntity<Boolean>> existedUserName(@Body RequestBody req);

    @POST("API/Register")
    d_2<ResponseEntity<UserEntity>> register(@Body RequestBody req);

    @POST("API/getBindVCode")
    d_2<ResponseEntity<Void>> getBindVerifyCode(@Body RequestBody req);

    @POST("API/BindPhoneNumber")
    d_2<ResponseEntity<Void>> bindPhoneNumber(@Body RequestBody req);

    @POST("API/CheckInviteCode")
    d_2<ResponseEntity<Boolean>> checkInviteCode(@Body RequestBody req);

    @POST("API/BindEmail")
    d_2<ResponseEntity<Void>> bindEmail(@Body RequestBody req);

    @POST("API/ChangePassword")
    d_2<ResponseEntity<String>> changePassword(@Body RequestBody req);

    /**
     * The GET calls send no body and depend on the client for any identity they need.
     */
    @GET("API/GetInviteActivityInfo")
    d_2<ResponseEntity<InviteActivityInfo>> getInviteActivityInfo();

    @POST("API/cancelAccount")
    d_2<ResponseEntity<Boolean>> cancelAccount(@Body RequestBody req);

    @POST("API/UpdatePasswordTip")
    d_2<ResponseEntity<Boolean>> updatePasswordTip(@Body RequestBody req);

    @POST("API/GetCloudNumberDetail")
    d_2<ResponseEntity<CloudDataDetail>> getCloudNumberDetail(@Body RequestBody req);

    @POST("API/SharedWithMeAccounts")
    d_2<ResponseEntity<List<ShareAccount>>> getSharedWithMeAccounts(@Body RequestBody req);

    @POST("API/LogoutLoginDevice")
    d_2<ResponseEntity<Boolean>> logoutLoginDevice(@Body RequestBody req);

    @POST("API/GetMemberInfo")
    d_2<ResponseEntity<MemberInfo>> getMemberInfo(@Body RequestBody req);

    @POST("API/SearchUser")
    d_2<ResponseEntity<List<UserEntity>>> searchUser(@Body RequestBody req);

    @POST("API/CheckAccountStatus")
    d_2<ResponseEntity<CheckStatus>> checkAccountStatus(@Body RequestBody req);

    @POST("API/BackupThingBindInfo")
    d_2<ResponseEntity<Boolean>> backupThingBindInfo(@Body RequestBody req);

    @POST("API/LoginBy2FactorAuth")
    d_2<ResponseEntity<UserEntity>> loginByTwoFactorAuth(@Body RequestBody req);

    @POST("API/Enable2FactorAuth")
    d_2<ResponseEntity<Boolean>> enable2FactorAuth(@Body RequestBody req);

    @POST("API/MySharedUsers")
    d_2<ResponseEntity<List<UserEntity>>> getMySharedUsers(@Body RequestBody req);

    /**
     * Orders come back wrapped in AssetJsonObject instead of a plain List.
     */
    @GET("API/GetMemberOrders")
    d_2<ResponseEntity<AssetJsonObject<MemberOrder>>> getMemberOrders();

    @POST("API/RestoreThingBindInfo")
    d_2<ResponseEntity<SecureThing>> restoreThingBindInfo(@Body RequestBody req);

    @POST("API/Feedback")
    d_2<ResponseEntity<Void>> sendFeedback(@Body RequestBody req);

    @POST("API/SearchPasswordTip")
    d_2<ResponseEntity<String>> searchPasswordTip(@Body RequestBody req);

    @POST("API/DeleteSharedAccount")
    d_2<ResponseEntity<Boolean>> deleteSharedAccount(@Body RequestBody req);

    @POST("API/ExchangeMember")
    d_2<ResponseEntity<MemberInfo>> exchangeMember(@Body RequestBody req);

    @POST("API/MySharedAccounts")
    d_2<ResponseEntity<List<ShareAccount>>> getMySharedAccounts(@Body RequestBody req);

    @POST("API/ShareAccount")
    d_2<ResponseEntity<Boolean>> shareAccount(@Body RequestBody req);

    @POST("API/DeleteCloudData")
    d_2<ResponseEntity<Void>> deleteCloudData(@Body RequestBody req);

    @POST("API/Backup2Cloud")
    d_2<ResponseEntity<CloudDataDetail>> backupToCloud(@Body RequestBody req);

    @POST("API/EnableAccountShare")
    d_2<ResponseEntity<Boolean>> enableAccountShare(@Body RequestBody req);

    /**
     * Templates use the same AssetJsonObject wrapper as member orders.
     */
    @GET("API/GetLoginTemplates")
    d_2<ResponseEntity<AssetJsonObject<LoginTemplate>>> getLoginTemplates();

    @POST("API/GetLoginDeviceList")
    d_2<ResponseEntity<List<DeviceInfo>>> getLoginDeviceList(@Body RequestBody req);

    /**
     * Returns a raw Gson tree, leaving each caller to parse the account list.
     */
    @POST("API/GetAllAccounts")
    d_2<ResponseEntity<k_2>> getAllAccounts(@Body RequestBody req);

    @POST("API/DeleteThingBindInfo")
    d_2<ResponseEntity<Boolean>> deleteThingBindInfo(@Body RequestBody req);

    @POST("API/RenameLoginDevice")
    d_2<ResponseEntity<Boolean>> renameLoginDevice(@Body RequestBody req);

    @POST("API/DeleteLoginDevice")
    d_2<ResponseEntity<Boolean>> deleteLoginDevice(@Body RequestBody req);

    /**
     * Both this and the 2FA login above return a UserEntity, so callers treat either as a login
     * result.
     */
    @POST("API/TwoFAuth")
    d_2<ResponseEntity<UserEntity>> twoFactorAuth(@Body RequestBody req);

    @POST("API/ChangeUserName")
    d_2<ResponseEntity<Boolean>> changeUserName(@Body RequestBody req);

    /**
     * Like the plain exchange above, this returns the updated MemberInfo.
     */
    @POST("API/ExchangeMemberByPoint")
    d_2<ResponseEntity<MemberInfo>> exchangeMemberByPoint(@Body RequestBody req);

    /**
     * This path has no "API/" prefix, unlike the rest of this interface, so it resolves directly
     * under the base URL.
     */
    @GET("GetDynActivityInfo")
    d_2<ResponseEntity<InviteActivityInfo>> getDynActivityInfo();
}
