package app.util;

import okhttp3.MediaType;
import okhttp3.h0_2;

public class JsonRequestBodies {
    /**
     * Serializes the object with toString() and sends it as a UTF-8 JSON body.
     */
    public static h0_2 toRequestBody(com.google.gson.m_2 jsonObject){
        return createJsonRequestBody(jsonObject.toString());
    }

    public static h0_2 createJsonRequestBody(String json){
         return h0_2.c(MediaType.d("application/json; charset=utf-8"), json);
    }
}
