/*
 * Wraps each account, profile and training-data server call behind the UserApi interface. Every
 * method reads its endpoint from the ServerConfig singleton, builds form fields, a JSON body or a
 * multipart file part, attaches headers, and starts one asynchronous request through
 * HttpRequestFactory. Each request's ResponseCallback turns the outcome into one result object for
 * the caller's RequestCallback: a freshly made result with code "-1" when the request reports an
 * error, the reply parsed by the shared Gson instance, or null when parsing fails. Apart from the
 * log tag and the parser, the methods share no state and can be called in any order, though some
 * read values that PreferenceStore must already hold.
 */
package com.tw.soldeno.control.manger.account;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.tw.soldeno.control.ServerConfig;
import com.tw.soldeno.control.PreferenceStore;
import com.tw.soldeno.control.manger.RequestCallback;
import com.tw.soldeno.control.manger.UserApi;
import com.tw.soldeno.control.manger.model.BaseResult;
import com.tw.soldeno.control.manger.model.HeadResult;
import com.tw.soldeno.control.manger.model.LoginResult;
import com.tw.soldeno.control.validation.Md5Utils;
import com.tw.soldeno.control.validation.RequestHeaders;
import com.tw.soldeno.model.PatientHeadInfo;
import com.tw.soldeno.model.PatientInfo;
import com.tw.soldeno.net.okhttp.HttpRequestFactory;
import com.tw.soldeno.net.okhttp.callback.ResponseCallback;
import com.tw.soldeno.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户接口实现类.
 */

public class UserServiceImpl implements UserApi {
    /**
     * Tag taken from the interface's simple name, so every log entry from this implementation is
     * filed under UserApi and not under UserServiceImpl.
     */
    private String logTag = UserApi.class.getSimpleName();
    /**
     * One Gson parser reused by every response handler below. Gson instances hold no per-call
     * state, so replies that arrive at the same time can share it. It is protected, so subclasses
     * parse with the same instance.
     */
    protected Gson gson = new Gson();



    /**
     * 删除运动信息
     * @param context
     * @param idList
     * @param callback
     */
    @Override
    public void deleteHisToryData(Context context, List<String> idList, final RequestCallback callback) {
        // The ids are not sent as a JSON body. They go inside one form field named requestData
        // whose value is JSON text. For example, ids "a" and "b" become {"id":["a","b"]}, so the
        // server receives a string that it must parse itself.
        final String url = ServerConfig.getInstance().getDeleteHistoryUrl();
        JSONArray jsonArray=new JSONArray(idList);

        JSONObject jsonObject=new JSONObject();
        // If this put throws, the error is only logged and the request still goes out carrying the
        // text "{}".
        try {
            jsonObject.put("id",jsonArray);
        }catch (Exception e){
            Logger.e(logTag, "deleteHisToryData error.", e);
        }
        // This is the shared header set built from the Context. Every method that takes a Context
        // uses it, except checkAppVersion and uploadHeadPortrait, which build their own maps.
        Map<String, String> headers= RequestHeaders.setHeaders(context);
        HttpRequestFactory.post().headers(headers).addParams("requestData",jsonObject.toString()).url(url).build()
                .execute(new ResponseCallback() {
                    // Request failures never reach the caller as exceptions. Instead a new
                    // BaseResult with result code "-1" is delivered, so callers tell failure apart
                    // by that code and not by a missing object.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        BaseResult baseResult = new BaseResult();
                        baseResult.setResultCode("-1");
                        callback.onRequestComplete(baseResult);
                    }

                    // Delivers whatever Gson makes of the body. If parsing throws, the exception
                    // is logged and the caller receives null, and Gson also yields null for an
                    // empty body. RequestCallback implementations therefore need to handle null as
                    // well as the "-1" code.
                    @Override
                    public void onResponse(String response, int id) {
                        Logger.i(logTag, "deleteHisToryData.onResponse: " + response.toString());
                        BaseResult baseResult = null;

                        try {
                            baseResult = gson.fromJson(response.toString(), BaseResult.class);
                        } catch (Exception e) {
                            Logger.e(logTag, "deleteHisToryData.onResponse.", e);
                        }

                        // Each handler in this class calls the caller's callback exactly once, and
                        // always after the parse attempt, whether or not that attempt succeeded.
                        callback.onRequestComplete(baseResult);
                    }
                });

    }

    /**
     * 找回密码
     * @param context
     * @param cellphone
     * @param smsCode
     * @param password
     * @param callback
     */
    @Override
    public void findUserPwd(Context context, String cellphone, String smsCode, String password, final RequestCallback callback) {

        // The value returned by Md5Utils.encryptPassword is sent in place of the typed password.
        // login, registerUser and resetUserPwd apply the same helper, so any change to it affects
        // all four requests together.
        final String url = ServerConfig.getInstance().getFindPwd();
        Map<String, String> params = new HashMap<>();
        // Order matters only when something fails. If encryptPassword throws, cellphone is already
        // in the map but password and verifyCode are not, and the incomplete form is still posted.
        try {
            params.put("cellphone", cellphone);
            params.put("password", Md5Utils.encryptPassword(password));
            params.put("verifyCode", smsCode);
        } catch (Exception e) {
            Logger.e(logTag, "findUserPwd error.", e);
        }
        Map<String, String> headers = RequestHeaders.setHeaders(context);
        HttpRequestFactory.post().url(url).headers(headers).params(params).build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        BaseResult baseResult = new BaseResult();
                        baseResult.setResultCode("-1");
                        callback.onRequestComplete(baseResult);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Logger.i(logTag, "findUserPwd.onResponse: " + response.toString());
                        BaseResult baseResult = null;

                        try {
                            baseResult = gson.fromJson(response.toString(), BaseResult.class);
                        } catch (Exception e) {
                            Logger.e(logTag, "findUserPwd.onResponse.", e);
                        }

                        callback.onRequestComplete(baseResult);
                    }
                });
    }

    /**
     * 获取找回密码短信验证码
     *
     * @param context
     * @param phone
     * @param callback
     */
    @Override
    public void getFindPwdSmsCode(Context context, String phone, final RequestCallback callback) {
        // Sends the same three-field form as getRegisterSmsCode. The only field that differs
        // between the two requests is operateType, which is "retrieve" here and "register" there.
        final String url = ServerConfig.getInstance().getFindPwdSmsCode();
        Map<String, String> headers = RequestHeaders.setHeaders(context);
        HttpRequestFactory.post().headers(headers).url(url)
                .addParams("sendType", "cellphone")
                .addParams("cellphone", phone)
                .addParams("operateType", "retrieve")
                .build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // This handler writes the exception text with android.util.Log at info
                        // level instead of through Logger, then reports "-1" like the other
                        // handlers.
                        Log.i(logTag, "RegisterSmsCode.onResponse: error" + e.toString());
                        BaseResult baseResult = new BaseResult();
                        baseResult.setResultCode("-1");
                        callback.onRequestComplete(baseResult);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Logger.i(logTag, "RegisterSmsCode.onResponse: " + response.toString());
                        BaseResult baseResult = null;

                        try {
                            baseResult = gson.fromJson(response.toString(), BaseResult.class);
                        } catch (Exception e) {
                            Logger.e(logTag, "RegisterSmsCode.onResponse.", e);
                        }
                        callback.onRequestComplete(baseResult);
                    }
                });
    }


    /**
     * 检查app版本
     *
     * @param context
     * @param currentVersionName
     * @param callback
     */
    @Override
    public void checkAppVersion(Context context, String currentVersionName, final RequestCallback callback) {

        // Does not use RequestHeaders. The header map is built by hand, so only the three app
        // headers set below are sent, and the form carries no fields at all.
        final String url = ServerConfig.getInstance().getCheckVersionUrl();
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers=new HashMap<>();
        headers.put("app_id","zxy");
        headers.put("app_type","android");
        // The version check is driven entirely by headers, and the installed version name that the
        // caller passes in travels under app_version.
        headers.put("app_version",currentVersionName);
        HttpRequestFactory.post().url(url).headers(headers).params(params).build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Both the failure path and the reply path here produce a LoginResult, so
                        // the object a caller receives from the version check is a LoginResult or
                        // null.
                        LoginResult loginResult = new LoginResult();
                        loginResult.setResultCode("-1");
                        callback.onRequestComplete(loginResult);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Logger.i(logTag, "checkAppVersion.onResponse: " + response.toString());
                        LoginResult loginResult = null;

                        try {
                            loginResult = gson.fromJson(response.toString(), LoginResult.class);
                        } catch (Exception e) {
                            Logger.e(logTag, "checkAppVersion.onResponse.", e);
                        }

                        callback.onRequestComplete(loginResult);
                    }
                });

    }

    /**
     * 获取历史数据
     * @param context
     * @param currentPage
     * @param pageSize
     * @param callback
     */
    @Override
    public void getHisToryData(Context context, int currentPage, int pageSize,  final RequestCallback callback) {
        // The user id is not a parameter. It is read from PreferenceStore under account_id at the
        // moment of the call, so that value has to be stored before history is requested.
        final String url = ServerConfig.getInstance().getHistoryDataUrl();
        Map<String, String> params = new HashMap<>();
        try {
            params.put("user_id", PreferenceStore.getInstance().getStringValue("account_id"));
            params.put("mode", "MeasureTestType");
            // Paging numbers are sent as decimal strings. For example, currentPage 2 and pageSize
            // 20 become "2" and "20". The mode field is fixed, so every call asks for the same
            // record type.
            params.put("currentPage", currentPage + "");
            params.put("pageSize", pageSize+"");
        } catch (Exception e) {
            Logger.e(logTag, "getHisToryData error.", e);
        }
        Map<String, String> headers = RequestHeaders.setHeaders(context);
        HttpRequestFactory.post().url(url).headers(headers).params(params).build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // History replies are typed as LoginResult and not BaseResult, so both
                        // paths hand the caller a LoginResult or null.
                        LoginResult baseResult = new LoginResult();
                        baseResult.setResultCode("-1");
                        callback.onRequestComplete(baseResult);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Logger.i(logTag, "getHisToryData.onResponse: " + response.toString());
                        LoginResult baseResult = null;

                        try {
                            baseResult = gson.fromJson(response.toString(), LoginResult.class);
                        } catch (Exception e) {
                            Logger.e(logTag, "getHisToryData.onResponse.", e);
                        }

                        callback.onRequestComplete(baseResult);
                    }
                });
    }


    /**
     * 获取患者信息
     *
     * @param
     * @param
     * @param callback
     */
    @Override
    public void getPatientInfo(Context context, String userId, final RequestCallback callback) {

        // Sends a single userId form field with the shared headers. Both the error path and the
        // reply path deliver a LoginResult.
        final String url = ServerConfig.getInstance().getPatientInfoUrl();
        Map<String, String> headers = RequestHeaders.setHeaders(context);
        Map<String, String> params = new HashMap<String, String>();
        try {
            params.put("userId", userId);
        } catch (Exception e) {
            Logger.e(logTag, "getPatientInfo error.", e);
        }
        HttpRequestFactory.post().url(url).headers(headers).params(params).build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LoginResult loginResult = new LoginResult();
                        loginResult.setResultCode("-1");
                        callback.onRequestComplete(loginResult);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Logger.i(logTag, "getPatientInfo.onResponse: " + response.toString());
                        LoginResult loginResult = null;
                        try {
                            loginResult = gson.fromJson(response.toString(), LoginResult.class);
                        } catch (Exception e) {
                            Logger.e(logTag, "feedBack.onResponse.", e);
                        }
                        callback.onRequestComplete(loginResult);
                    }
                });
    }

    /**
     * 获取注册短信验证码
     *
     * @param
     * @param
     * @param callback
     */
    @Override
    public void getRegisterSmsCode(Context context, String phone, final RequestCallback callback) {
        // Fields are added directly with addParams instead of through a map, so there is no
        // guarded step before the request is built. The form matches getFindPwdSmsCode except for
        // operateType.
        final String url = ServerConfig.getInstance().getregistrationSmsCode();
        Map<String, String> headers = RequestHeaders.setHeaders(context);
        HttpRequestFactory.post().headers(headers).url(url)
                .addParams("sendType", "cellphone")
                .addParams("cellphone", phone)
                .addParams("operateType", "register")
                .build()
                .execute(new ResponseCallback() {

                    @Override
                    public void onError(Call request, Exception e, int id) {
                        Log.i(logTag, "RegisterSmsCode.onResponse: error" + e.toString());
                        BaseResult baseResult = new BaseResult();
                        baseResult.setResultCode("-1");
                        callback.onRequestComplete(baseResult);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Logger.i(logTag, "RegisterSmsCode.onResponse: " + response.toString());
                        BaseResult baseResult = null;

                        try {
                            baseResult = gson.fromJson(response.toString(), BaseResult.class);
                        } catch (Exception e) {
                            Logger.e(logTag, "RegisterSmsCode.onResponse.", e);
                        }
                        callback.onRequestComplete(baseResult);
                    }
                });
    }

    /**
     * 获取头像信息
     *
     * @param token
     * @param type
     * @param callback
     */
    @Override
    public void getUserPic(String token, String type, final RequestCallback callback) {

        // ServerConfig folds the token and type into the URL, and the request is a GET with no
        // body. The Content-type and charset entries below therefore go out only as plain headers,
        // and none of the shared RequestHeaders are attached.
        final String url = ServerConfig.getInstance().getUserPicInfoUrl(token, type);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-type", "application/json");
        headers.put("charset", "utf-8");

        Logger.i(logTag, "url:" + url);

        HttpRequestFactory.get().url(url).headers(headers).build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Failure is reported as a PatientHeadInfo with code "-1".
                        PatientHeadInfo patientHeadInfo = new PatientHeadInfo();
                        patientHeadInfo.setResultCode("-1");
                        callback.onRequestComplete(patientHeadInfo);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The parsed PatientHeadInfo is the same type that uploadHeadPortrait
                        // takes. That method reads its bucket, key and signing fields and posts
                        // them with the file.
                        Logger.i(logTag, "getUserPic.onResponse: " + response.toString());
                        PatientHeadInfo patientHeadInfo = null;

                        try {
                            patientHeadInfo = gson.fromJson(response.toString(), PatientHeadInfo.class);
                        } catch (Exception e) {
                            Logger.e(logTag, "getUserPic.onResponse.", e);
                        }

                        callback.onRequestComplete(patientHeadInfo);
                    }
                });

    }

    /**
     * 登录
     *
     * @param
     * @param loginId,用户名
     * @param password,密码
     * @param callback
     */
    @Override
    public void login(Context context, String loginId, String password, final RequestCallback callback) {

        // ServerConfig builds the login URL from loginId itself, and loginId is also sent as a
        // form field. The id therefore appears both in the address and in the body.
        final String url = ServerConfig.getInstance().getLoginUrl(loginId);
        Map<String, String> params = new HashMap<String, String>();
        try {
            params.put("loginId", loginId);
            params.put("password", Md5Utils.encryptPassword(password));
        } catch (Exception e) {
            Logger.e(logTag, "login error.", e);
        }
        Map<String, String> headers = RequestHeaders.setHeaders(context);

        HttpRequestFactory.post().url(url).headers(headers).params(params).build()
                .execute(new ResponseCallback() {
                    // Unlike most handlers here, this one logs the failure before delivering the
                    // LoginResult with code "-1".
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Logger.e(logTag, "login.onResponse error.", e);
                        LoginResult loginResult = new LoginResult();
                        loginResult.setResultCode("-1");
                        callback.onRequestComplete(loginResult);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Logger.i(logTag, "login.onResponse: " + response.toString());
                        LoginResult loginResult = null;

                        try {
                            loginResult = gson.fromJson(response.toString(), LoginResult.class);
                        } catch (Exception e) {
                            Logger.e(logTag, "login.onResponse.", e);
                        }

                        callback.onRequestComplete(loginResult);
                    }
                });

    }

    /**
     * 注销
     *
     * @param
     * @param userId,用户ID
     * @param token,请求凭证
     * @param callback
     */
    @Override
    public void logout(Context context, String userId, String token, final RequestCallback callback) {

        // Sends userId and token as plain form fields alongside the shared headers, and the reply
        // is parsed as BaseResult.
        final String url = ServerConfig.getInstance().logoutUrl();
        Map<String, String> params = new HashMap<String, String>();
        try {
            params.put("userId", userId);
            params.put("token", token);
        } catch (Exception e) {
            Logger.e(logTag, "logout error.", e);
        }
        Map<String, String> headers = RequestHeaders.setHeaders(context);

        HttpRequestFactory.post().url(url).headers(headers).params(params).build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        BaseResult baseResult = new BaseResult();
                        baseResult.setResultCode("-1");
                        callback.onRequestComplete(baseResult);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Logger.i(logTag, "resetUserPwd.onResponse: " + response.toString());
                        BaseResult baseResult = null;

                        try {
                            baseResult = gson.fromJson(response.toString(), BaseResult.class);
                        } catch (Exception e) {
                            Logger.e(logTag, "resetUserPwd.onResponse.", e);
                        }

                        callback.onRequestComplete(baseResult);
                    }
                });

    }

    /**
     * 注册
     *
     * @param
     * @param cellphone,手机号码
     * @param password,密码
     * @param verifyCode,短信验证码
     * @param callback
     */
    @Override
    public void registerUser(Context context, String cellphone, String password, String verifyCode, final RequestCallback callback) {
        // The password goes through Md5Utils.encryptPassword like the other password fields. If
        // that call throws, only cellphone is in the form, and the request is still posted without
        // password and verifyCode.
        final String url = ServerConfig.getInstance().getRegisterUrl();
        Logger.i(logTag, "url:" + url);
        Map<String, String> params = new HashMap<String, String>();
        try {
            params.put("cellphone", cellphone);
            params.put("password", Md5Utils.encryptPassword(password));
            params.put("verifyCode", verifyCode);
        } catch (Exception e) {
            Logger.e(logTag, "registerUser error.", e);
        }
        Map<String, String> headers = RequestHeaders.setHeaders(context);

        HttpRequestFactory.post().url(url).headers(headers).params(params).build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        BaseResult baseResult = new BaseResult();
                        baseResult.setResultCode("-1");
                        callback.onRequestComplete(baseResult);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Logger.i(logTag, "registerUser.onResponse: " + response.toString());
                        BaseResult baseResult = null;

                        try {
                            baseResult = gson.fromJson(response.toString(), BaseResult.class);
                        } catch (Exception e) {
                            Logger.e(logTag, "registerUser.onResponse.", e);
                        }

                        callback.onRequestComplete(baseResult);
                    }
                });

    }

    /**
     * 重置用户密码
     *
     * @param
     * @param userId,用户ID
     * @param oldPwd,原密码
     * @param newPwd,新密码
     * @param callback
     */
    @Override
    public void resetUserPwd(Context context, String userId, String oldPwd, String newPwd, final RequestCallback callback) {

        // Both passwords pass through Md5Utils.encryptPassword. If the first call throws, only
        // userId is in the map when the form is posted. If the second call throws, oldPassword is
        // present but newPassword is missing.
        final String url = ServerConfig.getInstance().getResetUserPwdUrl();
        Map<String, String> params = new HashMap<String, String>();
        try {
            params.put("userId", userId);
            params.put("oldPassword", Md5Utils.encryptPassword(oldPwd));
            params.put("newPassword", Md5Utils.encryptPassword(newPwd));
        } catch (Exception e) {
            Logger.e(logTag, "resetUserPwd error.", e);
        }
        Map<String, String> headers = RequestHeaders.setHeaders(context);

        HttpRequestFactory.post().url(url).headers(headers).params(params).build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        BaseResult baseResult = new BaseResult();
                        baseResult.setResultCode("-1");
                        callback.onRequestComplete(baseResult);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Logger.i(logTag, "resetUserPwd.onResponse: " + response.toString());
                        BaseResult baseResult = null;

                        try {
                            baseResult = gson.fromJson(response.toString(), BaseResult.class);
                        } catch (Exception e) {
                            Logger.e(logTag, "resetUserPwd.onResponse.", e);
                        }

                        callback.onRequestComplete(baseResult);
                    }
                });
    }

    /**
     * 更新头像信息
     *
     * @param
     * @param userId，用户id
     * @param
     * @param callback
     */
    @Override
    public void updateHeadPortrait(String userId, String head, final RequestCallback callback) {
        // Sends a PUT with a JSON body rather than a form, to the same endpoint that
        // updatePatientInfo POSTs to. The header map is left empty, so none of the shared headers
        // from RequestHeaders are attached.
        final String url = ServerConfig.getInstance().getUpdatePatientInfoUrl();

        // JSONObject.put with a null value removes the name, so a null head or userId is simply
        // left out of the body.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("head", head);
            // The argument named userId is written under the JSON key token.
            jsonObject.put("token", userId);
        } catch (Exception e) {
            Logger.e(logTag, "updateHeadPortrait error.", e);
        }

        Map<String, String> headers = new HashMap<String, String>();

        HttpRequestFactory.put()
                .requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString()))
                .url(url)
                .headers(headers)
                .build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Both paths here deliver a PatientInfo, either with code "-1" or as
                        // parsed from the reply.
                        PatientInfo patientInfo = new PatientInfo();
                        patientInfo.setResultCode("-1");
                        callback.onRequestComplete(patientInfo);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Logger.i(logTag, "updateHeadPortrait.onResponse: " + response.toString());
                        PatientInfo patientInfo = null;

                        try {
                            patientInfo = gson.fromJson(response.toString(), PatientInfo.class);
                        } catch (Exception e) {
                            Logger.e(logTag, "updateHeadPortrait.onResponse.", e);
                        }
                        callback.onRequestComplete(patientInfo);
                    }
                });

    }

    /**
     * 完善患者信息
     *
     * @param context
     * @param userId     用户ID
     * @param userName   用户名字
     * @param gender     性别
     * @param district
     * @param birthday
     * @param illLeg
     * @param callback
     */
    @Override
    public void updatePatientInfo(Context context, String userId, String userName, String gender, String district,
                                  String birthday, String illLeg, final RequestCallback callback) {

        // Mixes caller values with stored ones. The user_name held by PreferenceStore is sent as
        // cellphone, loginType is fixed at "0", and the illLeg argument goes out under ill_leg.
        final String url = ServerConfig.getInstance().getUpdatePatientInfoUrl();
        Map<String, String> params = new HashMap<String, String>();
        try {
            params.put("userId", userId);
            params.put("cellphone", PreferenceStore.getInstance().getStringValue("user_name"));
            params.put("loginType", "0");
            params.put("userName", userName);
            params.put("gender", gender);
            params.put("birthday", birthday);
            params.put("district", district);
            params.put("ill_leg", illLeg);
        } catch (Exception e) {
            Logger.e(logTag, "updatePatientInfo error.", e);
        }

        Map<String, String> headers = RequestHeaders.setHeaders(context);
        HttpRequestFactory.post().url(url).headers(headers).params(params).build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LoginResult loginResult = new LoginResult();
                        loginResult.setResultCode("-1");
                        callback.onRequestComplete(loginResult);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Logger.i(logTag, "updatePatientInfo.onResponse: " + response.toString());
                        LoginResult loginResult = null;
                        try {
                            loginResult = gson.fromJson(response.toString(), LoginResult.class);
                        } catch (Exception e) {
                            Logger.e(logTag, "feedBack.onResponse.", e);
                        }
                        callback.onRequestComplete(loginResult);
                    }
                });

    }

    /**
     * 上传头像
     *
     * @param context
     * @param patientHeadInfo 头像信息
     * @param callback
     */
    @Override
    public void uploadHeadPortrait(Context context, PatientHeadInfo patientHeadInfo, final RequestCallback callback) {
        // Posts the file directly to an Amazon S3 bucket named by getBucket(), using S3's
        // browser-style POST form. The key, acl, policy and x-amz credential, algorithm, date and
        // signature fields all come from patientHeadInfo. S3 checks the signature against that
        // policy, so these values must be used exactly as they were issued together.
        final String url = "https://" + patientHeadInfo.getBucket() + ".s3.cn-north-1.amazonaws.com.cn";
        Map<String, String> params = new HashMap<>();
        try {
            params.put("key", patientHeadInfo.getKey());
            params.put("acl", patientHeadInfo.getAcl());
            params.put("x-amz-meta-uuid", patientHeadInfo.getUuid());
            params.put("x-amz-credential", patientHeadInfo.getCredential());
            params.put("x-amz-algorithm", patientHeadInfo.getAlgorithm());
            params.put("x-amz-date", patientHeadInfo.getDate());
            params.put("x-amz-meta-tag", patientHeadInfo.getTag());
            params.put("policy", patientHeadInfo.getPolicy());
            params.put("x-amz-signature", patientHeadInfo.getSignature());
        } catch (Exception e) {
            Logger.e(logTag, "upload headPortrait error.", e);
        }
        // No RequestHeaders here, because the request goes to S3. Only the Content-type and
        // charset entries are set.
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-type", "application/json");
        headers.put("charset", "utf-8");

        // The multipart part is named file and uses the file's own name. getFile() is read twice,
        // so it must return the same non-null File both times.
        HttpRequestFactory.post().url(url).addFile("file", patientHeadInfo.getFile().getName(), patientHeadInfo.getFile()).params(params).headers(headers).build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        BaseResult baseResult = new BaseResult();
                        baseResult.setResultCode("-1");
                        callback.onRequestComplete(baseResult);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Logger.i(logTag, "upload headPortrait.onResponse: " + response.toString());
                        BaseResult baseResult = null;
                        try {
                            baseResult = new BaseResult();
                            baseResult.setResultCode("0");
                        } catch (Exception e) {
                            Logger.e(logTag, "upload headPortrait.onResponse.", e);
                        }
                        callback.onRequestComplete(baseResult);
                    }
                });

    }

    /**
     * 上传测试数据
     *
     * @param userId          请求凭证
     * @param mode            工作模式
     * @param createTime      创建时间
     * @param stepNum         步数
     * @param speed           运动速度
     * @param strideFrequency 步频
     * @param ill_relyhippart 患病部位
     * @param callback
     */
    @Override
    public void uploadTestData(String userId, String mode, long createTime, int stepNum, String speed,
                               String strideFrequency, String ill_relyhippart, final RequestCallback callback) {
        // Posts the JSON text itself as the request body through postString. uploadWalkTrainData
        // sends the same endpoint a form field that holds its JSON instead. Both methods read
        // getUploadTestDataUrl.
        final String url = ServerConfig.getInstance().getUploadTestDataUrl();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", userId);
            // createTime and stepNum are numeric, so they appear unquoted in the JSON. speed and
            // strideFrequency are strings and appear quoted.
            jsonObject.put("create_time", createTime);
            jsonObject.put("step_num", stepNum);
            jsonObject.put("speed", speed);
            jsonObject.put("stride_frequency", strideFrequency);
            jsonObject.put("mode", mode);
            jsonObject.put("ill_leg", ill_relyhippart);
        } catch (Exception e) {
            Logger.e(logTag, "uploadTestData error.", e);
        }

        // Shared headers are not used here. Only Content-type and charset are set, alongside the
        // media type given to the body.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-type", "application/json");
        headers.put("charset", "utf-8");

        HttpRequestFactory.postString()
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .url(url)
                .headers(headers)
                .build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        BaseResult baseResult = new BaseResult();
                        baseResult.setResultCode("-1");
                        callback.onRequestComplete(baseResult);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Logger.i(logTag, "uploadTestData.onResponse: " + response.toString());
                        BaseResult baseResult = null;
                        try {
                            baseResult = gson.fromJson(response.toString(), BaseResult.class);
                        } catch (Exception e) {
                            Logger.e(logTag, "uploadTestData.onResponse.", e);
                        }
                        callback.onRequestComplete(baseResult);
                    }
                });

    }


    /**
     * 上传用户头像
     *
     * @param
     * @param userId，用户id
     * @param
     * @param callback
     */
    @Override
    public void uploadUserAvatar(Context context, String userId, File file, String fileName, final RequestCallback callback) {
        // Unlike uploadHeadPortrait, this upload goes to the app server with the shared headers.
        // It takes the multipart part's file name from the caller's fileName and sends userId as
        // an extra form field.
        final String url = ServerConfig.getInstance().getUploadUserAvatarUrl();
        Map<String, String> params = new HashMap<>();
        try {
            params.put("userId", userId);
        } catch (Exception e) {
            Logger.e(logTag, "upload headPortrait error.", e);
        }
        Map<String, String> headers = RequestHeaders.setHeaders(context);

        HttpRequestFactory.post().url(url).headers(headers).addFile("file", fileName, file).params(params).build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Failure and reply both arrive as HeadResult, either with code "-1" or as
                        // parsed from the reply.
                        HeadResult headResult = new HeadResult();
                        headResult.setResultCode("-1");
                        callback.onRequestComplete(headResult);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Logger.i(logTag, "upload headPortrait.onResponse: " + response.toString());
                        HeadResult headResult = null;
                        try {
                            headResult = gson.fromJson(response.toString(), HeadResult.class);
                        } catch (Exception e) {
                            Logger.e(logTag, "upload headPortrait.onResponse", e);
                        }
                        callback.onRequestComplete(headResult);
                    }
                });

    }

    /**
     * 上传步行训练数据
     *
     * @param
     * @param id              用户ID
     * @param acceleration    加速度
     * @param beginTime       开始时间
     * @param electricity     电流
     * @param endTime         结束时间
     * @param gyroscope       陀螺仪
     * @param ill_relyhippart 患病部位
     * @param loginId
     * @param mode            工作模式
     * @param speed           运动速度
     * @param stepNum         步数
     * @param strideFrequency 步频
     * @param hipFlection     倾角
     * @param callback
     */
    @Override
    public void uploadWalkTrainData(Context context, String id, float acceleration, String beginTime, String electricity,
                                    String endTime, String gyroscope, String ill_relyhippart, String loginId, String mode,
                                    float speed, int stepNum, String strideFrequency, String hipFlection,
                                    final RequestCallback callback) {

        // Builds one JSON object and sends its text as the requestData form field. The hipFlection
        // argument is written as tilt_angle, and ill_relyhippart is written as ill_leg.
        final String url = ServerConfig.getInstance().getUploadTestDataUrl();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", id);
            // acceleration and speed are floats widened to double by JSONObject.put. A NaN or
            // infinite value makes put throw JSONException, which stops filling the object, so
            // every later key is missing from the posted text. For example, a NaN acceleration
            // leaves only user_id in requestData.
            jsonObject.put("acceleration", acceleration);
            jsonObject.put("beginTime", beginTime);
            jsonObject.put("electricity", electricity);
            jsonObject.put("endTime", endTime);
            jsonObject.put("gyroscope", gyroscope);
            jsonObject.put("ill_leg", ill_relyhippart);
            jsonObject.put("loginId", loginId);
            jsonObject.put("mode", mode);
            jsonObject.put("speed", speed);
            jsonObject.put("step_num", stepNum);
            jsonObject.put("stride_frequency", strideFrequency);
            jsonObject.put("tilt_angle", hipFlection);
        } catch (Exception e) {
            Logger.e(logTag, "uploadWalkTrainData error.", e);
        }

        Map<String, String> headers = RequestHeaders.setHeaders(context);

        HttpRequestFactory.post().headers(headers).addParams("requestData", jsonObject.toString())
                .url(url).build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        BaseResult baseResult = new BaseResult();
                        baseResult.setResultCode("-1");
                        callback.onRequestComplete(baseResult);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Logger.i(logTag, "uploadWalkTrainData.onResponse: " + response.toString());
                        BaseResult baseResult = null;
                        try {
                            baseResult = gson.fromJson(response.toString(), BaseResult.class);
                        } catch (Exception e) {
                            Logger.e(logTag, "uploadWalkTrainData.onResponse.", e);
                        }
                        callback.onRequestComplete(baseResult);
                    }
                });

    }


    /**
     * 用户反馈
     *
     * @param
     * @param contact 未使用
     * @param problem 问题
     * @param type 类型
     * @param callback
     */
    @Override
    public void userFeedBack(Context context, String userID, String contact, String problem, String type, final RequestCallback callback) {
        // Feedback travels like the training upload: a JSON object with user_id, type, problem and
        // a fixed product name, sent as the requestData form field with the shared headers.
        final String url = ServerConfig.getInstance().getFeedBackUrl();
        Map<String, String> headers = RequestHeaders.setHeaders(context);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userID);
            jsonObject.put("type", type);
            jsonObject.put("problem", problem);
            jsonObject.put("productName", "助行仪");

        } catch (Exception e) {
            Logger.e(logTag, "feedBack error.", e);
        }

        HttpRequestFactory.post().headers(headers).addParams("requestData", jsonObject.toString())
                .url(url).build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        BaseResult baseResult = new BaseResult();
                        baseResult.setResultCode("-1");
                        callback.onRequestComplete(baseResult);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The reply is parsed as BaseResult, and the caller receives null if
                        // parsing fails.
                        Logger.i(logTag, "feedBack.onResponse: " + response.toString());
                        BaseResult baseResult = null;
                        try {
                            baseResult = gson.fromJson(response.toString(), BaseResult.class);
                        } catch (Exception e) {
                            Logger.e(logTag, "feedBack.onResponse.", e);
                        }
                        callback.onRequestComplete(baseResult);
                    }
                });

    }
}
