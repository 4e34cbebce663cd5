/*
 * Form-encoded calls to the plugin and extension endpoints: each method posts its String map as
 * form fields and emits a ResponseEntity envelope. operatePlugin picks its path segment at call
 * time, while the other Plugin methods fix theirs. Only operatePlugin returns a ScanDetail and
 * initClient returns a Boolean, while the rest carry Void.
 */
package api;

import com.cn.zenlenix.entity.ResponseEntity;
import com.cn.telbetec.denglu.entity.ScanDetail;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface PluginApi {

    /**
     * The operate argument replaces {operate} and is percent-encoded by Retrofit; a null value
     * makes Retrofit throw.
     */
    @FormUrlEncoded
    @POST("Plugin/{operate}")
    Observable<ResponseEntity<ScanDetail>> operatePlugin(@Path("operate") String operate, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("ClientInit/Android/V2")
    Observable<ResponseEntity<Boolean>> initClient(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("Plugin/push/login")
    Observable<ResponseEntity<Void>> pluginPushLogin(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("Plugin/login")
    Observable<ResponseEntity<Void>> pluginLogin(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("Plugin/newTab")
    Observable<ResponseEntity<Void>> openNewTab(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("Plugin/register_confirm")
    Observable<ResponseEntity<Void>> confirmRegister(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("Plugin/change_password_confirm")
    Observable<ResponseEntity<Void>> confirmChangePassword(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("Plugin/LoginInNewTab")
    Observable<ResponseEntity<Void>> loginInNewTab(@FieldMap Map<String, String> map);

    // 扩展APP
    @FormUrlEncoded
    @POST("Extension/Android/Scan")
    Observable<ResponseEntity<Void>> scanExtension(@FieldMap Map<String, String> map);

    /**
     * The extension methods sit under Extension/Android/ rather than Plugin/, so they reach a
     * separate set of endpoints on the same base URL.
     */
    @FormUrlEncoded
    @POST("Extension/Android/Login")
    Observable<ResponseEntity<Void>> loginExtension(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("Extension/Android/Logout")
    Observable<ResponseEntity<Void>> logoutExtension(@FieldMap Map<String, String> map);

}
