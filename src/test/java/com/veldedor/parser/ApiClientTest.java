/*
 * Checks ApiClient's request-body helpers: a model is serialised under the server's snake_case
 * field names, the same JSON comes back as a JSONObject, and text parts carry the string form of
 * any value, null included.
 */
package com.veldedor.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.veldedor.model.BankDetail;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /**
     * Writes the body into an okio Buffer and reads it back as UTF-8, so the test sees the exact
     * bytes that would be sent.
     */
    private static String text(okhttp3.RequestBody body) throws Exception {
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return buffer.readUtf8();
    }

    @Test
    public void modelsAreSentUnderTheServerFieldNames() throws Exception {
        BankDetail detail = new BankDetail();
        detail.setServerToken("token-1");
        detail.setBankHolderType(8);

        JSONObject sent = new JSONObject(text(ApiClient.createGsonBody(detail)));
        assertEquals("token-1", sent.getString("server_token"));
        assertEquals(8, sent.getInt("bank_holder_type"));
        // The Java field name must not appear next to the server name.
        assertFalse(sent.has("serverToken"));

        JSONObject same = ApiClient.toJsonObject(detail);
        assertEquals("token-1", same.getString("server_token"));
        // The JSON body is labelled with subtype plain, not json.
        assertEquals("plain", ApiClient.createJsonBody(same).contentType().subtype());
    }

    @Test
    public void textPartsSendTheStringFormOfAnyValue() throws Exception {
        // null is sent as the text null, not as an empty part.
        assertEquals("null", text(ApiClient.createTextBody(null)));
        assertEquals("12.5", text(ApiClient.createTextBody(12.5)));
    }
}
