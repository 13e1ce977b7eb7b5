/*
 * Runs each ServiceApi web call against a WebApiServer started fresh for every test, then checks
 * what reached the RequestCallback and what the server kept. startServer points serverAddress and
 * daHost at that server and gives the SDK the server's CRM public key before init; stopServer
 * frees the port. Answer records each callback in order, so a test can tell success from onFailed
 * codes and exceptions. checkDayCache covers the one-day cache of emoji packages and company
 * settings, switching the network type through the ConnectivityManager shadow.
 */
package com.qiyukf.unicorn.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qiyukf.nimlib.sdk.RequestCallback;
import com.qiyukf.stub.WebApiServer;
import com.qiyukf.unicorn.UnicornSdk;
import com.qiyukf.unicorn.api.UnicornOptions;
import com.qiyukf.unicorn.entity.LoginResult;
import com.qiyukf.unicorn.model.CompanySetting;
import com.qiyukf.unicorn.model.EmojiPackage;
import com.qiyukf.unicorn.model.LeaveCustomField;
import com.qiyukf.unicorn.model.PreInquiryForm;
import com.qiyukf.unicorn.model.PreSessionInfo;
import com.qiyukf.unicorn.model.UserEmojiPackage;
import com.qiyukf.unicorn.protocol.attach.consult.Consultancy;
import com.qiyukf.unicorn.storage.LocalCache;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ServiceApiTest {

    private WebApiServer server;
    /**
     * Kept as a field so tests can change addresses after init: changing daHost changes where
     * uploadRecords posts, and changing serverAddress moves createUser and searchConsultancy to
     * another server.
     */
    private UnicornOptions options;

    /** Records what a callback was told, in order. */
    static final class Answer<T> implements RequestCallback<T> {
        /**
         * One entry per callback: "success", "failed <code>" or "exception". Tests read it right
         * after the call returns, so they rely on ServiceApi calling back before it returns.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * The last value given to onSuccess; it stays null if no success came.
         */
        T value;

        @Override
        public void onSuccess(T param) {
            calls.add("success");
            value = param;
        }

        @Override
        public void onFailed(int code) {
            calls.add("failed " + code);
        }

        @Override
        public void onException(Throwable exception) {
            calls.add("exception");
        }
    }

    @Before
    public void startServer() throws Exception {
        // Each test gets a new server on a free loopback port, with no users and all hit counts at
        // zero.
        server = WebApiServer.start();
        options = new UnicornOptions();
        options.serverAddress = server.address();
        options.daHost = server.address();
        options.crmPublicKey = server.crmPublicKey();
        options.crmKeyVersion = "1";
        UnicornSdk.init(RuntimeEnvironment.getApplication(), "key", options);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void createUserMakesOneUserPerDevice() {
        Answer<LoginResult> first = new Answer<>();
        // The server makes one user per device id, with an account starting "ysf_" and a bid of
        // appKey-count. The first user on a fresh server therefore gets "key-1", which ServiceApi
        // stores in LocalCache.
        ServiceApi.createUser("key", "device-1", first);
        assertEquals("[success]", first.calls.toString());
        assertTrue(first.value.getLoginInfo().getAccount().startsWith("ysf_"));
        assertTrue(first.value.isPush());
        assertEquals("key-1", LocalCache.getBid());

        Answer<LoginResult> again = new Answer<>();
        // The same app key and device again return the stored account rather than a new one.
        ServiceApi.createUser("key", "device-1", again);
        assertEquals(first.value.getLoginInfo().getAccount(), again.value.getLoginInfo().getAccount());
    }

    @Test
    public void createUserWithCrmSendsTextTheServerCanDecrypt() {
        Answer<LoginResult> answer = new Answer<>();
        // The server opens the sk with its RSA private key to get an AES key, then opens crminfo
        // with AES-GCM. crmOf must give back exactly the JSON passed in, so the SDK must seal it
        // to match.
        ServiceApi.createUserWithCrm("key", "device-2", "acc-2", "[{\"key\":\"name\",\"value\":\"Ann\"}]", "t", answer);
        assertEquals("[success]", answer.calls.toString());
        assertEquals("[{\"key\":\"name\",\"value\":\"Ann\"}]", server.crmOf("device-2"));
    }

    @Test
    public void visitsAndRecordsReachTheServer() {
        ServiceApi.uploadAccessHistory("key", "device-1", "app://goods/1", "Goods");
        assertEquals("Goods", server.accessHistory().get(0).get("title"));

        // uploadRecords returns the HTTP status. The server answers 200 only when an ak parameter
        // is present, and keeps the parameters, whose bid here is the app's package name.
        assertEquals(200, ServiceApi.uploadRecords("visit"));
        assertEquals("visit", server.records().get(0).get("r"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), server.records().get(0).get("bid"));
        // With the extra path on daHost, the record goes to a path the server has no answer for,
        // and its 404 becomes the return value.
        options.daHost = server.address() + "/missing";
        assertEquals(404, ServiceApi.uploadRecords("visit"));
    }

    @Test
    public void listsAreFetched() {
        Map<String, String> params = new HashMap<>();
        params.put("appKey", "key");
        params.put("deviceid", "device-1");
        Answer<JSONArray> unread = new Answer<>();
        // The server returns only the unread messages whose deviceid matches, and its data holds
        // two for device-1.
        ServiceApi.getUnreadMessages(params, unread);
        assertEquals(2, unread.value.length());

        Answer<List<UserEmojiPackage>> userEmoji = new Answer<>();
        ServiceApi.getUserEmojiPackages(userEmoji);
        assertEquals("My stickers", userEmoji.value.get(0).getName());

        Answer<List<EmojiPackage>> emoji = new Answer<>();
        ServiceApi.getEmojiPackages(emoji);
        assertEquals("Cats", emoji.value.get(1).getName());

        Answer<List<LeaveCustomField>> fields = new Answer<>();
        // Fields come from the server data under the group id given; group 5 holds a single field,
        // Store.
        ServiceApi.getLeaveCustomFields("bid", 5, fields);
        assertEquals("[Store]", names(fields.value));

        Answer<List<Consultancy>> consultancies = new Answer<>();
        // The server matches the keyword against consultancy names, ignoring case. Three match
        // "refund", and the second of them has id 2.
        ServiceApi.searchConsultancy(1, "refund", consultancies);
        assertEquals(3, consultancies.value.size());
        assertEquals(2, consultancies.value.get(1).getId());
    }

    @Test
    public void settingsFormsAndSessionInfoAreFetched() {
        Answer<CompanySetting> setting = new Answer<>();
        // The server returns a copy of its stored setting with lang added; lang is zh_CN when the
        // request sends none.
        ServiceApi.getCompanySetting("key", "Android", "bid", "en", 0, setting);
        assertTrue(setting.value.isShowNavBarNew());
        assertTrue(setting.value.hasShowVisitorPortrait());
        assertFalse(setting.value.hasShowStaffPortrait());

        Answer<PreInquiryForm> form = new Answer<>();
        ServiceApi.getPreInquiryForm("key", 3, form);
        assertEquals("Before we start", form.value.getName());
        Answer<PreInquiryForm> unknown = new Answer<>();
        // An unknown form id gets an HTTP 200 whose JSON code is 404, and that code reaches
        // onFailed.
        ServiceApi.getPreInquiryForm("key", 99, unknown);
        assertEquals("[failed 404]", unknown.calls.toString());

        Answer<PreSessionInfo> before = new Answer<>();
        // Before device-3 has a user the server reports it as not returning; after the createUser
        // below it reports it as returning.
        ServiceApi.getPreSessionInfo("device-3", "acc-3", before);
        assertEquals("acc-3", before.value.getForeignId());
        assertFalse(before.value.isReturning());
        ServiceApi.createUser("key", "device-3", new Answer<>());
        Answer<PreSessionInfo> after = new Answer<>();
        ServiceApi.getPreSessionInfo("device-3", null, after);
        assertTrue(after.value.isReturning());

        Answer<String> protocol = new Answer<>();
        // The protocol URL is the stored base URL with appKey and deviceId appended, handed to the
        // callback as a string.
        ServiceApi.checkVideoProtocol("key", "device-3", null, protocol);
        assertTrue(protocol.value.endsWith("video-protocol.html?appKey=key&deviceId=device-3"));
    }

    @Test
    public void pulseReportsReachTheServerAndTheirFailuresTheCaller() {
        Answer<Integer> finished = new Answer<>();
        // The callback gets the server's code, 200. The server needs taskId and status, and keeps
        // the report with fileSize as text.
        ServiceApi.uploadPulseFile("http://files/log.zip", "acc", 42, "Pixel", "finish", null, "task-1", finished);
        assertEquals((Integer) 200, finished.value);
        assertEquals("42", server.pulseReports().get(0).get("fileSize"));

        // With the server stopped the connection fails, and that reaches onException, not
        // onFailed.
        server.stop();
        Answer<Integer> unreachable = new Answer<>();
        ServiceApi.uploadPulseFile(null, "acc", 0, "Pixel", "fail", "disk full", "task-2", unreachable);
        assertEquals("[exception]", unreachable.calls.toString());
    }

    @Test
    public void emojiPackagesAreCachedForADayOffWifi() {
        checkDayCache("/webapi/emoji/emojiPackage/map", LocalCache::saveEmojiPackageUpdateTime,
                answer -> ServiceApi.getEmojiPackages(answer), answer -> ((List<?>) answer.value).size() == 2);
    }

    @Test
    public void companySettingIsCachedForADayOffWifi() {
        checkDayCache("/webapi/sdk/setting", LocalCache::saveCompanySettingUpdateTime,
                answer -> ServiceApi.getCompanySetting("key", "Android", "bid", null, 0, answer),
                answer -> ((CompanySetting) answer.value).isShowNavBarNew());
    }

    /**
     * Counts server hits on path over five calls. The first call fetches. The second, on
     * Robolectric's default network, is served from the cache. On Wi-Fi the call fetches again.
     * Off Wi-Fi, with the saved time a day and an hour old, it fetches again. With the server
     * stopped and the time set to 0, the failed fetch gives onException and then the cached value
     * through onSuccess.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void checkDayCache(String path, Consumer<Long> saveTime, Consumer<Answer> call,
            java.util.function.Predicate<Answer> served) {
        Answer first = new Answer();
        call.accept(first);
        assertTrue(served.test(first));
        assertEquals(1, server.hits(path));

        Answer cached = new Answer();
        call.accept(cached);
        assertTrue(served.test(cached));
        assertEquals(1, server.hits(path));

        setWifi(true);
        call.accept(new Answer());
        assertEquals(2, server.hits(path));

        setWifi(false);
        // 25 * 60 * 60 * 1000 = 90,000,000 ms, one hour past a day, so the cached copy counts as
        // out of date.
        saveTime.accept(System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        call.accept(new Answer());
        assertEquals(3, server.hits(path));

        server.stop();
        // A saved time of 0 makes the cache stale, so the call tries the stopped server before
        // falling back to the cached value.
        saveTime.accept(0L);
        Answer failed = new Answer();
        call.accept(failed);
        assertEquals("[exception, success]", failed.calls.toString());
        assertTrue(served.test(failed));
    }

    @Test
    public void unparseableBodiesAndErrorCodesReachOnFailed() throws Exception {
        Answer<PreInquiryForm> noAppKey = new Answer<>();
        // With no appKey, appkey or k parameter, the server answers code 400 for any /webapi/
        // path.
        ServiceApi.getPreInquiryForm(null, 3, noAppKey);
        assertEquals("[failed 400]", noAppKey.calls.toString());

        // A second server answers every path with status 200 and the 4-byte body "oops", which is
        // not JSON.
        HttpServer garbage = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        garbage.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("oops".getBytes());
            exchange.close();
        });
        garbage.start();
        // Only serverAddress moves, so createUser and searchConsultancy read that body. Both must
        // report onFailed with 500 instead of throwing.
        options.serverAddress = "http://127.0.0.1:" + garbage.getAddress().getPort();
        try {
            Answer<LoginResult> user = new Answer<>();
            ServiceApi.createUser("key", "device-1", user);
            assertEquals("[failed 500]", user.calls.toString());
            Answer<List<Consultancy>> search = new Answer<>();
            ServiceApi.searchConsultancy(1, "refund", search);
            assertEquals("[failed 500]", search.calls.toString());
        } finally {
            garbage.stop(0);
        }
    }

    /**
     * Sets the shadow's active network to a connected Wi-Fi or mobile network; the day-cache
     * checks switch between the two with this.
     */
    private static void setWifi(boolean wifi) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /**
     * Gives the field names in order as a list string, such as "[Store]".
     */
    private static String names(List<LeaveCustomField> fields) {
        List<String> names = new ArrayList<>();
        for (LeaveCustomField field : fields) {
            names.add(field.getName());
        }
        return names.toString();
    }
}
