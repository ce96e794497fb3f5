/*
 * Builds one shared Retrofit REST client and declares the server's endpoints. getApiClient creates
 * the service on first use and returns that same instance afterward. The endpoint comes from the
 * kshyapp.api system property, or a built-in default when the property is unset. Each interface
 * method POSTs its request object as the body to a .do path and returns nothing. Results arrive
 * through the Callback as either the parsed response type or a RetrofitError.
 */
package com.pelbera.api;

import com.pelbera.model.COMBjRequest;
import com.pelbera.model.COMCallphoneRequest;
import com.pelbera.model.COMJydjRequest;
import com.pelbera.model.COMJydjResponse;
import com.pelbera.model.COMLoginRequest;
import com.pelbera.model.COMLoginResponse;
import com.pelbera.model.COMLogoutRequest;
import com.pelbera.model.COMLsjyRequest;
import com.pelbera.model.COMLsjyResponse;
import com.pelbera.model.COMMxRequest;
import com.pelbera.model.COMNormalResponse;
import com.pelbera.model.COMPhoneRequest;
import com.pelbera.model.COMReasonResponse;
import com.pelbera.model.COMRegisterPinCodeRequest;
import com.pelbera.model.COMRegisterRequest;
import com.pelbera.model.COMSfbzRequest;
import com.pelbera.model.COMSfbzResponse;
import com.pelbera.model.COMUpdatePasswordRequest;
import com.pelbera.model.COMUpdatePhonePinCodeRequest;
import com.pelbera.model.COMUpdatePhoneRequest;
import com.pelbera.model.COMVerifyRegisterPinCodeRequest;
import com.pelbera.model.COMWxddRequest;
import com.pelbera.model.COMWxddResponse;
import com.pelbera.model.COMXctbRequest;
import com.pelbera.model.COMXctbResponse;
import com.pelbera.model.COMXctbfkRequest;
import com.pelbera.model.COMXctbqsRequest;
import com.pelbera.model.COMZhmmRequest;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * Callers reach every endpoint as ApiClient.getApiClient().method(request, callback).
 */
public class ApiClient {

    /**
     * Cached service proxy shared by every caller; it stays null until the first getApiClient
     * call.
     */
    private static ZDHTApiInterface sZDHTService;

    public static ZDHTApiInterface getApiClient() {
        // The endpoint is read only when the service is first built, so changing the system
        // property later does not affect the cached service.
        if (sZDHTService == null) {
            // Only the endpoint is set, so the builder's default converter and HTTP client handle
            // serialization and transport.
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(System.getProperty("kshyapp.api", "https://mobile.example:8081/mobileapi1/ks")).build();
            // create returns a proxy implementing the interface below; each method call becomes an
            // HTTP request through this adapter.
            sZDHTService = restAdapter.create(ZDHTApiInterface.class);
        }
        return sZDHTService;
    }


    public interface ZDHTApiInterface {

        //注册
        @POST("/register.do")
        void register(@Body COMRegisterRequest comRegisterRequest, Callback<COMNormalResponse> normalResponseCallback);

        //登录
        @POST("/login.do")
        void login(@Body COMLoginRequest comLoginRequest, Callback<COMLoginResponse> loginResponseCallback);

        //注册验证码
        @POST("/registerpincoderequest.do")
        void getregisterpincode(@Body COMRegisterPinCodeRequest comRegisterPinCodeRequest, Callback<COMReasonResponse> reasonResponseCallback);

        //验证码校验
        @POST("/registerpincodeverify.do")
        void verifyregisterpincode(@Body COMVerifyRegisterPinCodeRequest comVerifyRegisterPinCodeRequest, Callback<COMReasonResponse> reasonResponseCallback);

        //修改手机号
        @POST("/updatephone.do")
        void updatephone(@Body COMUpdatePhoneRequest comUpdatePhoneRequest, Callback<COMNormalResponse> normalResponseCallback);

        //修改密码
        @POST("/updatepassword.do")
        void updatepassword(@Body COMUpdatePasswordRequest comUpdatePasswordRequest, Callback<COMNormalResponse> normalResponseCallback);

        //重置密码
        @POST("/resetpassword.do")
        void zhmm(@Body COMZhmmRequest comZhmmRequest, Callback<COMNormalResponse> normalResponseCallback);

        //修改手机号验证码
        @POST("/updatephonepincoderequest.do")
        void getupdatephonepincode(@Body COMUpdatePhonePinCodeRequest comUpdatePhonePinCodeRequest, Callback<COMReasonResponse> reasonResponseCallback);

        //重置密码校验
        @POST("/resetpasswordcheck.do")
        void phone(@Body COMPhoneRequest comPhoneRequest, Callback<COMNormalResponse> normalResponseCallback);

        //记录上送
        @POST("/updaterecord.do")
        void updaterecord(@Body COMJydjRequest comJydjRequest, Callback<COMJydjResponse> jydjResponseCallback);

        //报警上送
        @POST("/warn.do")
        void warn(@Body COMBjRequest comBjRequest, Callback<COMNormalResponse> normalResponseCallback);

        //定位
        @POST("/location.do")
        void location(@Body COMBjRequest comBjRequest, Callback<COMNormalResponse> normalResponseCallback);

        //历史记录下载
        @POST("/downloadrecords.do")
        void downloadrecords(@Body COMLsjyRequest comLsjyRequest, Callback<COMLsjyResponse> lsjyResponseCallback);

        //签收
        @POST("/sign.do")
        void sign(@Body COMXctbqsRequest comXctbqsRequest, Callback<COMNormalResponse> normalResponseCallback);

        //巡查提报反馈
        @POST("/feedback.do")
        void feedback(@Body COMXctbfkRequest comXctbfkRequest, Callback<COMNormalResponse> normalResponseCallback);

        //巡查提报检查通知
        @POST("/notices.do")
        void notices(@Body COMXctbRequest comXctbRequest, Callback<COMXctbResponse> xctbResponseCallback);

        //费用标准
        @POST("/coststandard.do")
        void coststandard(@Body COMSfbzRequest comSfbzRequest, Callback<COMSfbzResponse> sfbzResponseCallback);

        //请求
        @POST("/request.do")
        void request(@Body COMWxddRequest comWxddRequest, Callback<COMWxddResponse> wxddResponseCallback);

        //注销
        @POST("/logout.do")
        void logout(@Body COMLogoutRequest comLogoutRequest, Callback<COMNormalResponse> normalResponseCallback);

        //回拨
        @POST("/phonecallback.do")
        void phonecallback(@Body COMCallphoneRequest comCallphoneRequest, Callback<COMNormalResponse> normalResponseCallback);

        /**
         * Posts a COMMxRequest to smithstatus.do. Like most endpoints here, it answers with a
         * COMNormalResponse.
         */
        @POST("/smithstatus.do")
        void smithstatus(@Body COMMxRequest comMxRequest, Callback<COMNormalResponse> normalResponseCallback);
    }
}
