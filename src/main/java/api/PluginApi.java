package api;

import com.cn.zenlenix.entity.ResponseEntity;
import com.cn.telbetec.denglu.entity.ScanDetail;

import fa.d_2;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface PluginApi {

    /**
     * The operate value becomes part of the path after "Plugin/", so it must be a single path
     * segment.
     */
    @FormUrlEncoded
    @POST("Plugin/{operate}")
    d_2<ResponseEntity<ScanDetail>> operatePlugin(@Path("operate") String operate, @FieldMap Map<String, String> map);

    /**
     * This path has a fixed platform and version in it.
     */
    @FormUrlEncoded
    @POST("ClientInit/Android/V2")
    d_2<ResponseEntity<Boolean>> initClient(@FieldMap Map<String, String> map);

    /**
     * Most plugin calls here return no data, so only the ResponseEntity status matters.
     */
    @FormUrlEncoded
    @POST("Plugin/push/login")
    d_2<ResponseEntity<Void>> pluginPushLogin(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("Plugin/login")
    d_2<ResponseEntity<Void>> pluginLogin(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("Plugin/newTab")
    d_2<ResponseEntity<Void>> openNewTab(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("Plugin/register_confirm")
    d_2<ResponseEntity<Void>> confirmRegister(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("Plugin/change_password_confirm")
    d_2<ResponseEntity<Void>> confirmChangePassword(@FieldMap Map<String, String> map);

    /**
     * Separate from openNewTab and pluginLogin, with its own path.
     */
    @FormUrlEncoded
    @POST("Plugin/LoginInNewTab")
    d_2<ResponseEntity<Void>> loginInNewTab(@FieldMap Map<String, String> map);

    // 扩展APP
    @FormUrlEncoded
    @POST("Extension/Android/Scan")
    d_2<ResponseEntity<Void>> scanExtension(@FieldMap Map<String, String> map);

    /**
     * The extension calls sit under "Extension/Android/", apart from the "Plugin/" paths.
     */
    @FormUrlEncoded
    @POST("Extension/Android/Login")
    d_2<ResponseEntity<Void>> loginExtension(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("Extension/Android/Logout")
    d_2<ResponseEntity<Void>> logoutExtension(@FieldMap Map<String, String> map);

}
