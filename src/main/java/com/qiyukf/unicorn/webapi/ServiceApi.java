/*
 * Wraps the customer-service web API calls on top of HttpRequester. Each public method builds
 * query parameters or a JSON body, sends a GET or POST, and turns the response's "code" plus its
 * "result" or "info" field into a typed value for a RequestCallback. A code of 200 leads to
 * onSuccess, and other codes go to onFailed with that code; transport failures and exceptions are
 * passed on to the caller's callback. Emoji packages and company settings are kept in LocalCache
 * as raw response text with a save time, and are read back from there when fresh enough or after a
 * failed request. uploadRecords is the one call that runs synchronously and returns a status code
 * instead of using a callback.
 */
package com.qiyukf.unicorn.webapi;

import android.text.TextUtils;

import com.qiyukf.module.log.UnicornLog;
import com.qiyukf.nimlib.network.NetworkStatus;
import com.qiyukf.nimlib.util.JsonUtils;
import com.qiyukf.nimlib.sdk.RequestCallback;
import com.qiyukf.nimlib.sdk.auth.LoginInfo;
import com.qiyukf.nimlib.ysf.attach.AttachBinder;
import com.qiyukf.unicorn.UnicornSdk;
import com.qiyukf.unicorn.storage.LocalCache;
import com.qiyukf.unicorn.model.CompanySetting;
import com.qiyukf.unicorn.model.EmojiPackage;
import com.qiyukf.unicorn.model.UserEmojiPackage;
import com.qiyukf.unicorn.model.LeaveCustomField;
import com.qiyukf.unicorn.model.PreInquiryForm;
import com.qiyukf.unicorn.model.PreSessionInfo;
import com.qiyukf.unicorn.entity.LoginResult;
import com.qiyukf.unicorn.protocol.attach.consult.Consultancy;
import com.qiyukf.unicorn.core.SdkContext;
import com.qiyukf.unicorn.crypto.CrmCrypto;
import com.qiyukf.unicorn.webapi.http.HttpRequester;
import com.qiyukf.unicorn.webapi.http.RequestException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has only static methods and no fields, so calls share state only through LocalCache.
 */
public final class ServiceApi {

    /**
     * 创建用户
     */
    public static void createUser(String appKey, String deviceId, final RequestCallback<LoginResult> callback) {
        // The app key is sent twice: in the query string and again inside the JSON body built
        // below.
        String url = "/webapi/user/v2/create.action?appKey=" + appKey;
        JSONObject params = new JSONObject();
        JsonUtils.putString(params, "appKey", appKey);
        JsonUtils.putString(params, "deviceid", deviceId);
        // A null callback makes the method return before any request is sent, so no user is
        // created in that case.
        if (callback == null) {
            return;
        }
        // Adapts the raw string response to a LoginResult. Transport failures and exceptions are
        // forwarded unchanged to the caller's callback.
        RequestCallback<String> requestCallback = new RequestCallback<String>() {

            @Override
            public void onSuccess(String content) {
                try {
                    final JSONObject resp = JsonUtils.parse(content);
                    // A body that parses to null is reported as failure code 500 rather than as an
                    // exception.
                    if (resp == null) {
                        callback.onFailed(500);
                        return;
                    }
                    LoginResult result = new LoginResult();
                    int code = JsonUtils.getInt(resp, "code");
                    if (code == 200) {
                        // On code 200 the account data sits under "info". getString throws when
                        // "accid" or "token" is absent, which lands in the catch below and reaches
                        // the caller as onException.
                        JSONObject jsonInfo = JsonUtils.getJsonObject(resp, "info");
                        UnicornLog.i("YSFClient", "fetchLoginData accid= " + jsonInfo.optString("accid"));
                        String accid = jsonInfo.getString("accid");
                        result.setLoginInfo(new LoginInfo(accid, jsonInfo.getString("token")));
                        // Only the value 1 for "push" turns push on; any other value leaves it
                        // off.
                        result.setPush(JsonUtils.getInt(jsonInfo, "push") == 1);
                        // The bid is stored before the callback fires, so code that reacts to
                        // onSuccess can already read it from LocalCache.
                        LocalCache.saveBid(JsonUtils.getString(jsonInfo, "bid"));
                        callback.onSuccess(result);
                    } else {
                        UnicornLog.i("YSFClient",
                                "fetch login data error, code: " + code);
                        callback.onFailed(code);
                    }
                } catch (Throwable throwable) {
                    callback.onException(throwable);
                    UnicornLog.e("YSFClient", "fetchLoginData is exception", throwable);
                }
            }

            @Override
            public void onFailed(int code) {
                callback.onFailed(code);
            }

            @Override
            public void onException(Throwable exception) {
                callback.onException(exception);
            }
        };
        HttpRequester.postJson(url, params.toString(), requestCallback);
    }


    /**
     * 创建带crm数据的用户
     */
    public static void createUserWithCrm(String appKey, String deviceId, String accId,
            String crmInfo, String authToken, final RequestCallback<LoginResult> callback) {
        // Uses the same endpoint and base fields as createUser, and adds foreignid and authtoken
        // plus the optional CRM fields.
        String url = "/webapi/user/v2/create.action?appKey=" + appKey;
        JSONObject params = new JSONObject();
        JsonUtils.putString(params, "appKey", appKey);
        JsonUtils.putString(params, "deviceid", deviceId);
        JsonUtils.putString(params, "foreignid", accId);
        JsonUtils.putString(params, "authtoken", authToken);
        // The CRM text is sent encrypted. A key from generateKey encrypts crmInfo into "crminfo",
        // that key is encrypted with the configured CRM public key into "sk", and "pv" carries the
        // configured key version.
        if (!TextUtils.isEmpty(crmInfo)) {
            try {
                String secretKey = CrmCrypto.generateKey();
                String encryptedCrmInfo = CrmCrypto.encrypt(crmInfo, secretKey);
                String sk = CrmCrypto.encryptKey(secretKey, SdkContext.getInstance().getOptions().getCrmPublicKey());
                JsonUtils.putString(params, "crminfo", encryptedCrmInfo);
                JsonUtils.putString(params, "sk", sk);
                JsonUtils.putString(params, "pv", SdkContext.getInstance().getOptions().getCrmKeyVersion());
            } catch (Exception e) {
                UnicornLog.e("YSFClient", "fetchCrmData encrypt is exception", e);
            }
        }

        // Parsing follows createUser: code 200 builds a LoginResult from "info" and saves the bid,
        // and other codes go to onFailed. There is no separate null check on the parsed body here,
        // so an unparsable response takes whatever path getInt and the catch below give it.
        RequestCallback<String> requestCallback = new RequestCallback<String>() {
            @Override
            public void onSuccess(String content) {
                try {
                    final JSONObject resp = JsonUtils.parse(content);
                    LoginResult result = new LoginResult();
                    int code = JsonUtils.getInt(resp, "code");
                    if (code == 200) {
                        JSONObject jsonInfo = JsonUtils.getJsonObject(resp, "info");
                        UnicornLog.i("YSFClient", "fetchCrmData accid= " + jsonInfo.optString("accid"));
                        String accid = jsonInfo.getString("accid");
                        result.setLoginInfo(new LoginInfo(accid, jsonInfo.getString("token")));
                        result.setPush(JsonUtils.getInt(jsonInfo, "push") == 1);
                        LocalCache.saveBid(JsonUtils.getString(jsonInfo, "bid"));
                        callback.onSuccess(result);
                    } else {
                        UnicornLog.i("YSFClient", "fetch login data error, code= " + code);
                        callback.onFailed(code);
                    }
                } catch (Throwable e) {
                    UnicornLog.e("YSFClient", "fetchCrmData is catch", e);
                    callback.onException(e);
                }
            }

            @Override
            public void onFailed(int code) {
                callback.onFailed(code);
            }

            @Override
            public void onException(Throwable exception) {
                callback.onException(exception);
            }
        };

        HttpRequester.postJson(url, params.toString(), requestCallback);
    }

    /**
     * 上传访问记录
     */
    public static void uploadAccessHistory(String appKey, String deviceId, String uri, String title) {
        Map<String, String> params = new HashMap<>(4);
        params.put("appkey", appKey);
        params.put("deviceid", deviceId);
        params.put("uri", uri);
        params.put("title", title);
        // The caller gets no result: failures are only logged. The outer try also catches anything
        // HttpRequester.get throws synchronously, so this method never throws to its caller.
        try {
            HttpRequester.get("/webapi/user/accesshistory.action", params, new RequestCallback<String>() {
                @Override
                public void onFailed(int code) {
                    UnicornLog.i("YSFClient",
                            "/webapi/user/accesshistory.action request is failed code= " + code);
                }

                @Override
                public void onException(Throwable exception) {
                    UnicornLog.i("YSFClient", "/webapi/user/accesshistory.action request is exception", exception);
                }

                // A successful upload needs no handling, so the content is ignored.
                @Override
                public void onSuccess(String content) {
                }
            });
        } catch (Throwable throwable) {
            UnicornLog.i("YSFClient", "/webapi/user/accesshistory.action request is exception", throwable);
        }
    }


    /**
     * 获取未读取消息
     */
    public static void getUnreadMessages(Map<String, String> params,
            final RequestCallback<JSONArray> callback) {
        // The caller's params are sent unchanged, and this adapter only unwraps the "result"
        // array. onSuccess has no try block, so an exception thrown while parsing, or thrown by
        // the callback, leaves onSuccess instead of reaching onException.
        RequestCallback<String> requestCallback = new RequestCallback<String>() {

            @Override
            public void onSuccess(String content) {
                UnicornLog.i("YSFClient", "服务端返回未读消息的 json= " + content);
                final JSONObject resp = JsonUtils.parse(content);
                // A body that parses to null is reported as failure code 500.
                if (resp == null) {
                    callback.onFailed(500);
                    return;
                }
                int code = JsonUtils.getInt(resp, "code");
                if (code == 200) {
                    // Whatever getJSONArray returns for "result", including null, is passed to the
                    // callback without a check.
                    JSONArray jsonInfo = JsonUtils.getJSONArray(resp, "result");
                    callback.onSuccess(jsonInfo);
                } else {
                    callback.onFailed(code);
                }
            }

            @Override
            public void onFailed(int code) {
                callback.onFailed(code);
            }

            @Override
            public void onException(Throwable exception) {
                callback.onException(exception);
            }
        };
        HttpRequester.get("/webapi/sdk/user/message/history", params, requestCallback);
    }

    /**
     * 上传记录
     */
    public static int uploadRecords(String record) {

        // This call goes to the host from getDaHost instead of the default one. It returns a code
        // instead of taking a callback, so requestSync runs on the caller's thread.
        String host = HttpRequester.getDaHost();

        String appKey = UnicornSdk.getAppKey();
        // Here bid is the app's package name, not the bid that createUser saves to LocalCache.
        String bid = UnicornSdk.getContext().getPackageName();

        // 调用/mobileda/da.gif， 传递的参数为ak、bid、r
        // r是用户的行为记录

        String path = String.format(Locale.getDefault(), "%s?ak=%s&bid=%s&r=%s", "/mobileda/da.gif", appKey,
                bid, record);
        // String.format puts ak, bid and r into the query as given, with no encoding here. The
        // code starts at 200 and only a RequestException changes it, so any request that ends
        // without one counts as success. Other exception types are not caught and reach the
        // caller. Example: a RequestException carrying 404 makes the method log and return 404.
        int code = 200;
        try {
            HttpRequester.requestSync(host, path);
        } catch (RequestException e) {
            code = e.getCode();
        }

        UnicornLog.i("YSFClient", "upload records, code= " + code);
        return code;
    }

    /**
     * Fetches the user's emoji packages, sending the app key as "k". There is no caching here,
     * unlike getEmojiPackages.
     */
    public static void getUserEmojiPackages(final RequestCallback<List<UserEmojiPackage>> result) {
        Map<String, String> requestJson = new HashMap<>();
        requestJson.put("k", UnicornSdk.getAppKey());
        HttpRequester.get("/webapi/emoji/emojiPackage/user/get", requestJson,
                new RequestCallback<String>() {

                    @Override
                    public void onSuccess(String content) {
                        try {
                            List<UserEmojiPackage> packages = new ArrayList<>();
                            UnicornLog.i("YSFClient", "emojiPackage/get content= " + content);
                            JSONObject resp = JsonUtils.parse(content);
                            // A non-200 code goes to onFailed. A 200 response with no "result"
                            // array gives an empty list, not a failure.
                            if (JsonUtils.getInt(resp, "code") == 200) {
                                JSONArray array = JsonUtils.getJSONArray(resp, "result");
                                if (array == null) {
                                    result.onSuccess(packages);
                                    return;
                                }
                                // Each array element is bound field by field through AttachBinder
                                // into a new UserEmojiPackage, keeping the server's order.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject item = JsonUtils.getJSONObject(array, i);
                                    UserEmojiPackage emojiPackage = new UserEmojiPackage();
                                    AttachBinder.bind(emojiPackage, item);
                                    packages.add(emojiPackage);
                                }
                                result.onSuccess(packages);
                            } else {
                                result.onFailed(JsonUtils.getInt(resp, "code"));
                            }

                        } catch (Exception e) {
                            // A parse or bind error reaches the caller as onException, and the
                            // packages built so far are dropped.
                            result.onException(e);
                            UnicornLog.e("YSFClient", "emojiPackage/get", e);
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        result.onFailed(code);
                        UnicornLog.i("YSFClient", "emojiPackage/get code= " + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        result.onException(exception);
                        UnicornLog.e("YSFClient", "emojiPackage/get", exception);
                    }
                });
    }


    /**
     * 获取表情的自定义映射
     */

    public static void getEmojiPackages(final RequestCallback<List<EmojiPackage>> result) {
        // Created once and shared by the network callbacks and readEmojiPackagesFromCache, which
        // all append to this same instance before handing it to the caller.
        final List<EmojiPackage> packages = new ArrayList<>();
        // 判断上次请求的时间 和 当前的网络类型
        int network = NetworkStatus.getNetworkType();
        // Cache rule: the stored packages are used when the last save is at most one day old (24 *
        // 60 * 60 * 1000 ms) and the network type is not Wi-Fi. On Wi-Fi the server is always
        // asked. Example: a save 3 hours ago on mobile data returns the cache, while a save 25
        // hours ago, or any call on Wi-Fi, sends a request.
        if (System.currentTimeMillis() - LocalCache.getEmojiPackageUpdateTime() <= 24 * 60 * 60 * 1000
                && network != NetworkStatus.WIFI) {
            readEmojiPackagesFromCache(result, packages);
            return;
        }

        // The app key is sent as "appKey" here but as "k" in getUserEmojiPackages.
        Map<String, String> requestJson = new HashMap<>();
        requestJson.put("appKey", UnicornSdk.getAppKey());
        HttpRequester.get("/webapi/emoji/emojiPackage/map", requestJson,
                new RequestCallback<String>() {
                    @Override
                    public void onSuccess(final String content) {
                        try {
                            UnicornLog
                                    .i("YSFClient", "/webapi/emoji/emojiPackage/map content= " + content);
                            JSONObject resp = JsonUtils.parse(content);
                            // A body that parses to null counts as success with an empty list and
                            // does not fall back to the cache.
                            if (resp == null) {
                                result.onSuccess(packages);
                                return;
                            }
                            if (JsonUtils.getInt(resp, "code") == 200) {
                                JSONArray array = JsonUtils.getJSONArray(resp, "result");
                                // A 200 response without "result" also returns an empty list and
                                // leaves the old cache and its save time unchanged.
                                if (array == null) {
                                    result.onSuccess(packages);
                                    return;
                                }
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject item = JsonUtils.getJSONObject(array, i);
                                    EmojiPackage emojiPackage = new EmojiPackage();
                                    AttachBinder.bind(emojiPackage, item);
                                    packages.add(emojiPackage);
                                }
                                // The whole raw response is stored, not just the array, because
                                // readEmojiPackagesFromCache reads "result" out of it again. Cache
                                // and time are written only after every item is bound, so a throw
                                // while binding saves nothing.
                                LocalCache.saveEmojiPackageCache(content);
                                LocalCache.saveEmojiPackageUpdateTime(System.currentTimeMillis());
                                result.onSuccess(packages);
                            } else {
                                // A non-200 code goes to onFailed without a cache fallback, unlike
                                // the transport failures below.
                                result.onFailed(JsonUtils.getInt(resp, "code"));
                            }

                        } catch (Exception e) {
                            result.onException(e);
                            UnicornLog.e("YSFClient",
                                    "/webapi/emoji/emojiPackage/map is exception", e);
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        // On a transport failure the caller first gets onFailed. It then gets a
                        // second callback from readEmojiPackagesFromCache: onSuccess with the
                        // cached packages or an empty list, or onException.
                        result.onFailed(code);
                        UnicornLog
                                .i("YSFClient",
                                        "/webapi/emoji/emojiPackage/map is error code= " + code);
                        readEmojiPackagesFromCache(result, packages);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        // Reports the same way as onFailed: onException first, then the cached
                        // result as a second callback.
                        result.onException(exception);
                        UnicornLog.e("YSFClient", "/webapi/emoji/emojiPackage/map", exception);
                        readEmojiPackagesFromCache(result, packages);
                    }
                });

    }

    /**
     * Rebuilds the package list from the raw response text saved by getEmojiPackages. An empty
     * cache, or one without a "result" array, ends in onSuccess with whatever the list already
     * holds.
     */
    private static void readEmojiPackagesFromCache(RequestCallback<List<EmojiPackage>> result,
            List<EmojiPackage> packages) {
        String cacheResult = LocalCache.getEmojiPackageCache();

        if (TextUtils.isEmpty(cacheResult)) {
            result.onSuccess(packages);
            return;
        }

        JSONObject resp = JsonUtils.parse(cacheResult);
        JSONArray array = JsonUtils.getJSONArray(resp, "result");
        if (array == null) {
            result.onSuccess(packages);
            return;
        }

        // Only NullPointerException is caught and turned into onException. Any other exception
        // thrown while binding leaves this method and goes to its caller.
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = JsonUtils.getJSONObject(array, i);
                EmojiPackage emojiPackage = new EmojiPackage();
                AttachBinder.bind(emojiPackage, item);
                packages.add(emojiPackage);
            }
            result.onSuccess(packages);
        } catch (NullPointerException e) {
            UnicornLog.e("YSFClient", "emojiPackage/map is exception for read in sp", e);
            result.onException(e);
        }

    }

    /**
     * 获取自定义留言字段
     */
    public static void getLeaveCustomFields(String partnerId, long groupId,
            final RequestCallback<List<LeaveCustomField>> result) {
        // groupId is sent as its decimal string, and fromtype is fixed to "Android".
        Map<String, String> requestJson = new HashMap<>();
        requestJson.put("appKey", UnicornSdk.getAppKey());
        requestJson.put("bid", partnerId);
        requestJson.put("groupid", String.valueOf(groupId));
        requestJson.put("fromtype", "Android");
        // Created before the request and filled only inside onSuccess, so the failure paths never
        // see it.
        final List<LeaveCustomField> leaveCustomFieldList = new ArrayList<>();
        HttpRequester.get("/webapi/user/getLeaveCustomfield", requestJson,
                new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String content) {
                        UnicornLog
                                .i("YSFClient", "/webapi/user/getLeaveCustomfield content= " + content);
                        // This onSuccess has no try block, so a parse or bind exception escapes
                        // instead of reaching result.onException.
                        JSONObject resp = JsonUtils.parse(content);
                        int code = JsonUtils.getInt(resp, "code");
                        if (code == 200) {
                            JSONArray array = JsonUtils.getJSONArray(resp, "result");
                            // A 200 response with no "result" array gives an empty list rather
                            // than a failure.
                            if (array == null) {
                                result.onSuccess(leaveCustomFieldList);
                                return;
                            }
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = JsonUtils.getJSONObject(array, i);
                                LeaveCustomField leaveCustomField = new LeaveCustomField();
                                AttachBinder.bind(leaveCustomField, item);
                                leaveCustomFieldList.add(leaveCustomField);
                            }
                            result.onSuccess(leaveCustomFieldList);
                        } else {
                            result.onFailed(code);
                            UnicornLog.i("YSFClient",
                                    "getModelResponseList is error errorcode=" + code);
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        result.onFailed(code);
                        UnicornLog.i("YSFClient",
                                "getModelResponseList is error errorCode= " + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        result.onException(exception);
                        UnicornLog.e("YSFClient", "getModelResponseList is exception", exception);
                    }

                });
    }

    /**
     * Loads the company settings, reusing a cache no older than one day unless the network type is
     * Wi-Fi, the same rule as getEmojiPackages. staffId is sent as "templateId".
     */
    public static void getCompanySetting(String appKey, String fromType, String partnerId,
            String lang, long staffId, final RequestCallback<CompanySetting> result) {
        // One CompanySetting instance is filled either by the response or by the cache reader and
        // then handed to the caller.
        final CompanySetting data = new CompanySetting();
        // 判断上次请求的时间 和 当前的网络类型
        int network = NetworkStatus.getNetworkType();
        // Same freshness rule as getEmojiPackages, with its own save time. Within one day and not
        // on Wi-Fi, the cached setting is returned without a request. Example: a save 10 hours ago
        // on mobile data returns the cache, while the same call on Wi-Fi posts to the server.
        if (System.currentTimeMillis() - LocalCache.getCompanySettingUpdateTime() <= 24 * 60 * 60 * 1000
                && network != NetworkStatus.WIFI) {
            // The same three key names as the live path are passed in, so the cache reader records
            // key presence the same way.
            readCompanySettingFromCache(result, "showNavBarNew", "showVisitorPortrait",
                    "showStaffPortrait", data);
            return;
        }

        Map<String, String> requestJson = new HashMap<>();
        requestJson.put("appKey", appKey);
        requestJson.put("fromType", fromType);
        requestJson.put("bundleid", partnerId);
        // staffId goes out as a decimal string under "templateId". "lang" is sent only when
        // non-empty and is otherwise omitted.
        requestJson.put("templateId", String.valueOf(staffId));
        if (!TextUtils.isEmpty(lang)) {
            requestJson.put("lang", lang);
        }

        // This endpoint is called with a form POST, not a GET.
        HttpRequester.post("/webapi/sdk/setting", requestJson,
                new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String content) {
                        try {
                            UnicornLog
                                    .i("YSFClient", "CompanySettingResponse response content= " + content);
                            JSONObject resp = JsonUtils.parse(content);
                            int code = JsonUtils.getInt(resp, "code");
                            // A 200 code alone is not enough: the body must also have parsed.
                            // Anything else goes to onFailed with the code that was read, and does
                            // not fall back to the cache.
                            if (code == 200 && resp != null) {
                                JSONObject jo = JsonUtils.getJsonObject(resp, "result");
                                // Presence of each of the three keys is read from the JSON before
                                // binding and stored through the hasShow setters. This keeps
                                // whether the server sent each key apart from the bound values.
                                boolean showNavBarNew = jo.has("showNavBarNew");
                                boolean showVisitor = jo.has("showVisitorPortrait");
                                boolean showStaff = jo.has("showStaffPortrait");
                                AttachBinder.bind(data, jo);
                                data.setHasShowNavBarNew(showNavBarNew);
                                data.setHasShowVisitorPortrait(showVisitor);
                                data.setHasShowStaffPortrait(showStaff);
                                // The raw content is saved with its time, because
                                // readCompanySettingFromCache later reads "result" out of it
                                // again.
                                LocalCache.saveCompanySettingCache(content);
                                LocalCache.saveCompanySettingUpdateTime(System.currentTimeMillis());
                                result.onSuccess(data);
                            } else {
                                result.onFailed(code);
                                UnicornLog.i("YSFClient",
                                        "getModelResponseList is error errorCode= " + code);
                            }
                        } catch (Exception e) {
                            // A parse or bind error ends in onException only, with no cache
                            // fallback.
                            result.onException(e);
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        // The caller gets onFailed(code) and then a second callback from the cache
                        // reader: onSuccess with the cached setting, or onFailed(-1) when there is
                        // no cache.
                        result.onFailed(code);
                        UnicornLog.i("YSFClient", "getModelResponseList is error" + code);
                        readCompanySettingFromCache(result, "showNavBarNew", "showVisitorPortrait",
                                "showStaffPortrait", data);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        // Reports the same way as onFailed: onException first, then the cached
                        // setting or onFailed(-1).
                        result.onException(exception);
                        UnicornLog
                                .e("YSFClient", "getModelResponseList is exception", exception);
                        readCompanySettingFromCache(result, "showNavBarNew", "showVisitorPortrait",
                                "showStaffPortrait", data);
                    }
                });
    }

    /**
     * 从缓存中获取 CompanySetting 数据
     */
    private static void readCompanySettingFromCache(RequestCallback<CompanySetting> result,
            String showNavBarNew, String showVisitor, String showStaff, CompanySetting data) {
        // An empty or absent cache is reported as failure code -1.
        String resultCache = LocalCache.getCompanySettingCache();
        if (TextUtils.isEmpty(resultCache)) {
            result.onFailed(-1);
            return;
        }
        // There is no try block here, so a parse or bind exception goes to the caller. On the
        // fresh-cache path that caller is getCompanySetting's caller.
        JSONObject cacheJO = JsonUtils.parse(resultCache);
        UnicornLog.i("YSFClient", "getModelResponseList use cache " + resultCache);
        // The cached text has the full response shape, so the setting is read from "result", as in
        // the live response.
        JSONObject cachedResult = JsonUtils.getJsonObject(cacheJO, "result");
        // Key names arrive as parameters; every call in this class passes "showNavBarNew",
        // "showVisitorPortrait" and "showStaffPortrait".
        boolean hasShowNavBarNew = cachedResult.has(showNavBarNew);
        boolean hasShowVisitor = cachedResult.has(showVisitor);
        boolean hasShowStaff = cachedResult.has(showStaff);
        AttachBinder.bind(data, cachedResult);
        data.setHasShowNavBarNew(hasShowNavBarNew);
        data.setHasShowVisitorPortrait(hasShowVisitor);
        data.setHasShowStaffPortrait(hasShowStaff);
        result.onSuccess(data);
    }


    /**
     * Fetches one pre-inquiry form by id, with formId sent as a decimal string. There is no
     * caching and no fallback.
     */
    public static void getPreInquiryForm(String appKey, long formId,
            final RequestCallback<PreInquiryForm> result) {

        Map<String, String> requestJson = new HashMap<>();
        requestJson.put("appKey", appKey);
        requestJson.put("formId", String.valueOf(formId));
        HttpRequester.get("/webapi/openplatform/pre/inquiry/form/get", requestJson,
                new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String content) {
                        try {
                            UnicornLog.i("YSFClient", "getPreInquiryForm response content= " + content);
                            JSONObject resp = JsonUtils.parse(content);
                            int code = JsonUtils.getInt(resp, "code");
                            // Success needs both a 200 code and a parsed body; anything else
                            // reaches onFailed with the code that was read.
                            if (code == 200 && resp != null) {
                                PreInquiryForm data = new PreInquiryForm();
                                JSONObject jo = JsonUtils.getJsonObject(resp, "result");
                                // The form fields are bound directly from "result" into a new
                                // PreInquiryForm.
                                AttachBinder.bind(data, jo);
                                result.onSuccess(data);
                            } else {
                                result.onFailed(code);
                                UnicornLog.i("YSFClient", "getPreInquiryForm is error errorCode= " + code);
                            }
                        } catch (Exception e) {
                            result.onException(e);
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        result.onFailed(code);
                        UnicornLog.i("YSFClient", "getPreInquiryForm is error" + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        result.onException(exception);
                        UnicornLog.i("YSFClient", "getPreInquiryForm is exception", exception);

                    }
                });

    }

    /**
     * foreignId is added only when non-empty, so a lookup by device sends deviceId alone. The app
     * key and the fixed "Android" fromType are always added.
     */
    public static void getPreSessionInfo(String deviceId, String foreignId,
            final RequestCallback<PreSessionInfo> result) {
        Map<String, String> getPreSessionInfoParam = new HashMap<>();
        getPreSessionInfoParam.put("deviceId", deviceId);
        if (!TextUtils.isEmpty(foreignId)) {
            getPreSessionInfoParam.put("foreignId", foreignId);
        }
        getPreSessionInfoParam.put("appKey", UnicornSdk.getAppKey());
        getPreSessionInfoParam.put("fromType", "Android");
        HttpRequester.get("/webapi/user/getPreSessionInfo", getPreSessionInfoParam,
                new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String content) {
                        UnicornLog
                                .i("YSFClient", "getPreSessionInfo response content=" + content);
                        // Parse and bind errors are caught and reported through onException.
                        try {
                            JSONObject resp = JsonUtils.parse(content);
                            int code = JsonUtils.getInt(resp, "code");
                            // Success needs both a 200 code and a parsed body; other codes go to
                            // onFailed without logging.
                            if (code == 200 && resp != null) {
                                PreSessionInfo preSessionInfo = new PreSessionInfo();
                                JSONObject jo = JsonUtils.getJsonObject(resp, "result");
                                AttachBinder.bind(preSessionInfo, jo);
                                result.onSuccess(preSessionInfo);
                            } else {

                                result.onFailed(code);
                            }
                        } catch (Exception e) {
                            result.onException(e);
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        result.onFailed(code);
                        UnicornLog.i("YSFClient", "getPreSessionInfo is error" + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        result.onException(exception);
                        UnicornLog
                                .e("YSFClient", "getPreSessionInfo is exception", exception);
                    }
                });
    }

    /**
     * 搜索会话顾问消息
     */
    public static void searchConsultancy(long sessionId, String keyword,
            final RequestCallback<List<Consultancy>> result) {
        // The app key travels in the query string, while sessionId and keyword form the JSON body
        // posted below.
        String url = "/webapi/user/consultancy/list?appKey=" + UnicornSdk.getAppKey();
        JSONObject body = new JSONObject();
        JsonUtils.putLong(body, "sessionId", sessionId);
        JsonUtils.putString(body, "keyword", keyword);

        RequestCallback<String> requestCallback = new RequestCallback<String>() {
            @Override
            public void onSuccess(String content) {
                try {
                    UnicornLog.i("YSFClient", "searchConsultancy response: " + content);
                    JSONObject resp = JsonUtils.parse(content);
                    // A body that parses to null is reported as failure code 500.
                    if (resp == null) {
                        result.onFailed(500);
                        return;
                    }
                    int code = JsonUtils.getInt(resp, "code");
                    if (code == 200) {
                        List<Consultancy> consultancies = new ArrayList<>();
                        // Items live under "result" and then "list". When either is missing the
                        // caller still gets onSuccess, with an empty list. Example:
                        // {"code":200,"result":{}} yields an empty list, not a failure.
                        JSONObject jsonResult = JsonUtils.getJsonObject(resp, "result");
                        if (jsonResult != null) {
                            JSONArray jsonArray = JsonUtils.getJSONArray(jsonResult, "list");
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject item = JsonUtils.getJSONObject(jsonArray, i);
                                    Consultancy consultancy = new Consultancy();
                                    // Each list item is bound into a new Consultancy, keeping the
                                    // server's order.
                                    AttachBinder.bind(consultancy, item);
                                    consultancies.add(consultancy);
                                }
                            }
                        }
                        result.onSuccess(consultancies);
                    } else {
                        UnicornLog.i("YSFClient", "searchConsultancy error, code: " + code);
                        result.onFailed(code);
                    }
                } catch (Exception e) {
                    // Parse or bind errors are logged and reported through onException.
                    UnicornLog.e("YSFClient", "searchConsultancy parse exception", e);
                    result.onException(e);
                }
            }

            @Override
            public void onFailed(int code) {
                UnicornLog.i("YSFClient", "searchConsultancy request failed, code: " + code);
                result.onFailed(code);
            }

            @Override
            public void onException(Throwable exception) {
                UnicornLog.e("YSFClient", "searchConsultancy request exception", exception);
                result.onException(exception);
            }
        };

        HttpRequester.postJson(url, body.toString(), requestCallback);
    }


    /**
     * Reports the outcome of a log-file upload task to "/nuwa/api/log/report" as a form POST.
     * accountId is sent under the name "deviceId".
     */
    public static void uploadPulseFile(String url, String accountId, long fileSize,
            String deviceName, String state, String errorMsg, String taskId,
            final RequestCallback<Integer> result) {
        Map<String, String> requestJson = new HashMap<>(7);
        // state "finish" sends status "1" with fileSize and fileUrl. Any other state, null
        // included since equals is called on the literal, sends status "2" with errorMsg.
        // deviceName, deviceId and taskId are sent in both cases.
        if ("finish".equals(state)) {
            requestJson.put("deviceName", deviceName);
            requestJson.put("deviceId", accountId);
            requestJson.put("fileSize", String.valueOf(fileSize));
            requestJson.put("fileUrl", url);
            requestJson.put("status", "1");
            requestJson.put("taskId", taskId);
        } else {
            requestJson.put("deviceName", deviceName);
            requestJson.put("deviceId", accountId);
            requestJson.put("status", "2");
            requestJson.put("errorMsg", errorMsg);
            requestJson.put("taskId", taskId);
        }
        HttpRequester.post("/nuwa/api/log/report", requestJson,
                new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String content) {
                        try {
                            final JSONObject resp = JsonUtils.parse(content);
                            // A body that parses to null is reported as failure code 500.
                            if (resp == null) {
                                result.onFailed(500);
                            } else {
                                int code = JsonUtils
                                        .getInt(resp, "code");
                                if (code == 200) {
                                    // The callback receives the code itself, so a success always
                                    // delivers 200.
                                    result.onSuccess(code);
                                } else {
                                    UnicornLog
                                            .i("YSFClient",
                                                    "HTTP upload pulse file error, code= " + code);
                                    result.onFailed(code);
                                }
                            }
                        } catch (Throwable e) {
                            result.onException(e);
                            UnicornLog
                                    .e("YSFClient", "upload pulse file is exception", e);
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        result.onFailed(code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        result.onException(exception);
                    }
                });
    }

    /**
     * Checks the video protocol and returns its "protocolUrl". foreignId is added only when accId
     * is non-empty.
     */
    public static void checkVideoProtocol(String appKey, String deviceId, String accId,
            final RequestCallback<String> callback) {
        // Sent as a GET with the parameters below; the answer is reduced to one string.
        String url = "/webapi/user/video/protocol/check.action";
        Map<String, String> params = new HashMap<>();
        params.put("appKey", appKey);
        params.put("deviceId", deviceId);
        // foreignId is included only for a non-empty accId, so a device-only check sends appKey
        // and deviceId alone.
        if (!TextUtils.isEmpty(accId)) {
            params.put("foreignId", accId);
        }
        HttpRequester.get(url, params, new RequestCallback<String>() {
            @Override
            public void onSuccess(String content) {
                try {
                    final JSONObject resp = JsonUtils.parse(content);
                    int code = JsonUtils.getInt(resp, "code");
                    if (code == 200) {
                        // On code 200 the URL is read from "result"."protocolUrl", and whatever
                        // getString returns is passed through, including for a missing key.
                        JSONObject result = JsonUtils.getJsonObject(resp, "result");
                        String protocolUrl = JsonUtils.getString(result, "protocolUrl");
                        callback.onSuccess(protocolUrl);
                    } else {
                        UnicornLog.i("YSFClient", "get video protocol error, code= " + code);
                        callback.onFailed(code);
                    }
                } catch (Throwable throwable) {
                    // Any Throwable while parsing, or from callback.onSuccess, is logged and
                    // turned into onException.
                    UnicornLog.e("YSFClient", "get video protocol is catch", throwable);
                    callback.onException(throwable);
                }
            }

            @Override
            public void onFailed(int code) {
                // Transport failures are logged and forwarded with their code unchanged.
                UnicornLog.i("YSFClient", "get video protocol error, code= " + code);
                callback.onFailed(code);
            }

            @Override
            public void onException(Throwable exception) {
                UnicornLog.e("YSFClient", "get video protocol is catch", exception);
                callback.onException(exception);
            }
        });
    }

}
