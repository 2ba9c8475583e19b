/*
 * Checks the static rules in Constants and ErrorUtils that screens rely on: e-mail and blank
 * validation, the text chosen for an HTTP status or an error body, date and time reformatting,
 * name capitalisation and server nulls turned into empty text. Two tests need the running backend:
 * one turns a real failed login into a toast, and the other confirms that Retrofit callbacks from
 * ApiFactory's client run on the main looper's thread. The rest are plain calls on fixed inputs.
 */
package com.raldatix.helper;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.raldatix.R;
import com.raldatix.TestBackend;
import com.raldatix.webservice.Api;
import com.raldatix.webservice.ApiFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the screens' checks, answers and rows rest on: validation, error texts, formats, callbacks. */
@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

    /**
     * Expected texts are resolved from resources through this context, so the tests follow the
     * string files instead of hard-coding them.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void emailAndBlankChecks() {
        assertTrue(Constants.isValidEmail("cit.user+1@example.co.uk"));
        // Each bad input is also the assertion message, so a failure names the case that passed;
        // null and whitespace are among them.
        for (String bad : new String[]{null, "", "   ", "plain", "a@b", "a @example.com", "a@@example.com", "@example.com"}) {
            assertFalse(bad, Constants.isValidEmail(bad));
        }
        assertTrue(Constants.isStringNullOrBlank(null));
        assertTrue(Constants.isStringNullOrBlank(" \t "));
        assertFalse(Constants.isStringNullOrBlank(" a "));
    }

    @Test
    public void errorTextPerHttpCodeAndErrorBodyMessage() throws Exception {
        assertEquals(ctx.getString(R.string.http_400_error), ErrorUtils.getHtttpCodeError(400));
        assertEquals(ctx.getString(R.string.http_403_error), ErrorUtils.getHtttpCodeError(403));
        assertEquals(ctx.getString(R.string.http_404_error), ErrorUtils.getHtttpCodeError(404));
        assertEquals(ctx.getString(R.string.http_500_error), ErrorUtils.getHtttpCodeError(500));
        // A status without its own text, such as 502, falls back to the generic failled string.
        assertEquals(ctx.getString(R.string.failled), ErrorUtils.getHtttpCodeError(502));

        /*an error body (no body()) is read, then its message is found*/
        Response<ResponseBody> error = Response.error(422, ResponseBody.create(MediaType.parse("application/json"),
                "{\"success\":\"false\",\"error\":[{\"message\":\"Email taken\"}]}"));
        // An error response has no body(), so getResponseBody reads the error body; here the
        // message sits in the first element of an error array.
        assertEquals("Email taken", ErrorUtils.checkJosnErrorBody(new JSONObject(ErrorUtils.getResponseBody(error))));
        // error may also be a single object with its own message.
        assertEquals("Bad zip", ErrorUtils.checkJosnErrorBody(new JSONObject("{\"error\":{\"message\":\"Bad zip\"}}")));
        // A top-level message wins over the one inside error.
        assertEquals("Top", ErrorUtils.checkJosnErrorBody(new JSONObject("{\"message\":\"Top\",\"error\":[{\"message\":\"Inner\"}]}")));
        // With no message anywhere the generic failled text is returned.
        assertEquals(ctx.getString(R.string.failled), ErrorUtils.checkJosnErrorBody(new JSONObject("{\"success\":\"false\"}")));
    }

    @Test
    public void falseAnswerToastsItsMessage() throws Exception {
        TestBackend.start();
        // A nanoTime address has no account, so login answers success false with an error array.
        JSONObject answer = TestBackend.post("login", null, "email", "nobody" + System.nanoTime() + "@example.com", "password", "secret1");
        assertEquals("false", answer.getString("success"));
        Constants.showFalseMessage(answer, ctx);
        // The toast takes the first error element's message; the next call shows that a lone
        // top-level message is used when there is no error array.
        assertEquals(answer.getJSONArray("error").getJSONObject(0).getString("message"), ShadowToast.getTextOfLatestToast());
        Constants.showFalseMessage(new JSONObject("{\"success\":\"false\",\"message\":\"Only message\"}"), ctx);
        assertEquals("Only message", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shownDateAndTimeFormats() {
        TextView date = new TextView(ctx);
        TextView time = new TextView(ctx);
        Constants.getDateFormate("2024-03-05 14:05:00", date);
        Constants.getTimeFormate("2024-03-05 14:05:00", time);
        // 14:05 on 2024-03-05 reads Mar 05, 2024 as a date and 02:05 PM as a twelve-hour time.
        assertEquals("Mar 05, 2024", date.getText().toString());
        assertEquals("02:05 PM", time.getText().toString());
        /*RecentlyContactLawyerAdapter's day and the rating form's unpadded picker values*/
        assertEquals("Mar 05", Constants.getDateInFormat("yyyy-MM-dd HH:mm:ss", "MMM dd", "2024-03-05 14:05:00"));
        // Unpadded parts still parse and come out padded: 2024-3-5 gives Mar 05,2024 and 21:5:0
        // gives 09:05 PM.
        assertEquals("Mar 05,2024", Constants.getDateInFormat("yyyy-MM-dd", "MMM dd,yyyy", "2024-3-5"));
        assertEquals("09:05 PM", Constants.getDateInFormat("HH:mm:ss", "hh:mm aa", "21:5:0"));
        /*a missing or foreign value is not turned into a wrong date*/
        Constants.getTimeFormate("", time);
        // Empty input leaves the view empty, and text that does not parse is returned unchanged.
        assertEquals("", time.getText().toString());
        assertEquals("yesterday", Constants.getDateInFormat("yyyy-MM-dd HH:mm:ss", "MMM dd", "yesterday"));
    }

    @Test
    public void namesAndNullsFromServer() throws Exception {
        JSONObject row = new JSONObject("{\"first_name\":\"jOHN mary\",\"last_name\":null,\"phone\":\"null\"}");
        // Only the first letter of each word is raised and the rest is kept: jOHN stays JOHN and
        // mary becomes Mary.
        assertEquals("JOHN Mary", Constants.wordFirstCap(row.optString("first_name")));
        assertEquals("", Constants.wordFirstCap(null));
        // A JSON null read with optString is the word null, and it must still come out empty after
        // capitalisation and ifNullReplace, like the literal string null below.
        assertEquals("", Constants.ifNullReplace(Constants.wordFirstCap(row.optString("last_name"))));
        assertEquals("", Constants.ifNullReplace(row.optString("phone")));
        assertEquals("", Constants.ifNullReplace(null));
        assertEquals("555 123", Constants.ifNullReplace("555 123"));
    }

    @Test
    public void apiCallsBackOnMainThread() throws Exception {
        TestBackend.start();
        // One-element arrays let the anonymous callback store results that the test thread reads
        // after the wait.
        final Thread[] thread = new Thread[1];
        final String[] body = new String[1];
        ApiFactory.getClient(ctx).create(Api.class).getState().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                body[0] = ErrorUtils.getResponseBody(response);
                thread[0] = Thread.currentThread();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                thread[0] = Thread.currentThread();
            }
        });
        // Polls until either callback has run; onFailure also sets the thread, so the success
        // check on the body is what shows the call worked.
        TestBackend.await(() -> thread[0] != null);
        // The callback must run on the main looper's thread, where screens can touch their views.
        assertEquals(Looper.getMainLooper().getThread(), thread[0]);
        assertEquals("true", new JSONObject(body[0]).getString("success"));
    }
}
