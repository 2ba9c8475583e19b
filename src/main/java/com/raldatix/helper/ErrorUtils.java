package com.raldatix.helper;

import com.raldatix.AppController;
import com.raldatix.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Texts of the server's answers: the body as text, a message per HTTP code, the message in an
 * error body.
 */
public class ErrorUtils {

    /*body text, or the error body text when the call failed; "" when there is none*/
    public static String getResponseBody(Response<ResponseBody> response) {
        ResponseBody body = response.body() != null ? response.body() : response.errorBody();
        if (body == null) {
            return "";
        }
        try {
            return body.string();
        } catch (IOException e) {
            ExceptionHandler.printStackTrace(e);
            return "";
        }
    }

    public static String getHtttpCodeError(int code) {
        switch (code) {
            case 400:
                return getString(R.string.http_400_error);
            case 401:
                return getString(R.string.http_401_error);
            case 403:
                return getString(R.string.http_403_error);
            case 404:
                return getString(R.string.http_404_error);
            case 500:
                return getString(R.string.http_500_error);
            default:
                return getString(R.string.failled);
        }
    }

    public static String checkJosnErrorBody(JSONObject jsonObject) {
        String message = jsonObject.optString("message");
        if (Constants.isStringNullOrBlank(message)) {
            message = getErrorMessage(jsonObject);
        }
        return Constants.isStringNullOrBlank(message) ? getString(R.string.failled) : message;
    }

    /*message of "error": an array ([0].message), an object (.message) or a text; "" if none*/
    static String getErrorMessage(JSONObject jsonObject) {
        JSONArray errorArray = jsonObject.optJSONArray("error");
        if (errorArray != null) {
            JSONObject first = errorArray.optJSONObject(0);
            return first != null ? first.optString("message") : errorArray.optString(0);
        }
        JSONObject errorObject = jsonObject.optJSONObject("error");
        if (errorObject != null) {
            return errorObject.optString("message");
        }
        return jsonObject.optString("error");
    }

    public static String getString(int resId) {
        return AppController.getInstance().getString(resId);
    }
}
