/*
 * Wraps JSON text, or a Gson JsonObject serialised with toString, in an OkHttp request body typed
 * as UTF-8 application/json.
 */
package app.util;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class JsonRequestBodies {
    public static RequestBody toRequestBody(com.google.gson.JsonObject jsonObject){
        return createJsonRequestBody(jsonObject.toString());
    }

    public static RequestBody createJsonRequestBody(String json){
         return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    }
}
