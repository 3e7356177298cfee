/*
 * Turns the app's backend endpoints into callback-style calls. Each public method builds its input
 * as a hand-made JSON body, query parameters or a multipart part, then sends it asynchronously
 * through the shared ApiService proxy. In every handler that reports outcomes, responseFailure
 * decides the result: success hands over the parsed body, and failure hands over the server's msg
 * text or the throwable's text. One OkHttpClient lives for the object's lifetime. The Retrofit
 * instance and its proxy are replaced together by switchUrl, which is driven by the persisted
 * DEBUG_ENV flag. Signed-in endpoints get an Authorization header built from getToken() when they
 * are called.
 */
package com.lanneto.user.net

import android.os.Build
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.lanneto.user.net.bean.BaseBean
import com.lanneto.user.net.bean.CheckUserMobile
import com.lanneto.user.net.bean.CheckVersionBean
import com.lanneto.user.net.bean.ForgetPasswordBean
import com.lanneto.user.net.bean.FreeConsultingBean
import com.lanneto.user.net.bean.HomeBean
import com.lanneto.user.net.bean.HomeDoctorBean
import com.lanneto.user.net.bean.HomeRecommendBean
import com.lanneto.user.net.bean.KepuFenLei
import com.lanneto.user.net.bean.KepuFenLeiContent
import com.lanneto.user.net.bean.LawBean
import com.lanneto.user.net.bean.LoginAdBean
import com.lanneto.user.net.bean.LoginBean
import com.lanneto.user.net.bean.MyQuestionDetailBean
import com.lanneto.user.net.bean.NoDataBean
import com.lanneto.user.net.bean.SmsBean
import com.lanneto.user.net.bean.UploadBean
import com.lanneto.user.net.bean.UserInfoBean
import com.lanneto.user.net.bean.UserOrderNumberBean
import com.lanneto.user.utils.DEBUG_ENV
import com.lanneto.user.utils.PAGE_SIZE
import com.lanneto.user.utils.getToken
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * As a Kotlin object, its properties are initialized once, in declaration order, on first access.
 * apiService reads retrofit, so apiService must stay declared after it, and the first touch
 * already reads the stored DEBUG_ENV flag through SPUtils.
 */
object RequestManager {

    /**
     * Both methods default to no-ops, so a caller overrides only the outcome it cares about. With
     * Retrofit's default Android executor, they are invoked on the main thread.
     */
    interface RequestManagerCallback<T> {
        /**
         * Because the default body is empty, a callback that does not override this drops the
         * parsed result, even though the request still runs.
         */
        fun requestSuccess(t: T) {}
        /**
         * errorMsg is either a throwable's toString() from onFailure or the server body's msg
         * passed through toString(), which becomes the text "null" when no body was parsed.
         */
        fun requestFailure(errorMsg: String) {}
    }

    /**
     * Use this when failures should be shown to the user: after the default no-op, any failure
     * message is shown as a short toast. Success still does nothing unless overridden.
     */
    open class RequestManagerSuccessCallback<T> : RequestManagerCallback<T> {
        /**
         * This delegates to the interface's empty default, so an instance that does not override
         * it ignores the result. Subclasses override it to consume the bean.
         */
        override fun requestSuccess(t: T) {
            super.requestSuccess(t)
        }

        override fun requestFailure(errorMsg: String) {
            // The interface default does nothing, so the toast comes only from the next line. A
            // subclass that overrides requestFailure loses the toast unless it calls super.
            super.requestFailure(errorMsg)
            ToastUtils.showShort(errorMsg)
        }
    }

    /**
     * Request bodies are built by hand with JSONObject and sent with this type. The Gson converter
     * is used only to read responses.
     */
    private val mediaType = MediaType.parse("application/json; charset=utf-8")

    /**
     * The interceptor adds an Accept: application/json header to every request through this
     * client. The connect timeout stays at OkHttp's default, while read and write get 60 seconds
     * each, which also bounds an image upload.
     */
    private val okHttpClient = OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(chain
                        .request()
                        .newBuilder()
                        .addHeader("Accept", "application/json")
                        .build())
            }
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()

    /**
     * The host is chosen once, when the object is first touched, from the persisted "debugEnv"
     * flag. Retrofit requires the base URL to end with "/", so the relative paths in ApiService
     * resolve under it.
     */
    private var retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(if (SPUtils.getInstance().getBoolean(DEBUG_ENV, false)) System.getProperty("dev.api.url", "https://dev-api.example/") else System.getProperty("api.url", "https://api.example/"))
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()
    /**
     * This is reassigned by switchUrl. Every request method reads it at call time, so a switch
     * affects all later calls.
     */
    private var apiService = retrofit.create(ApiService::class.java)

    /**
     * The flag is stored so that the retrofit initializer picks the same host on the next process
     * start. Rebuilding retrofit and apiService here applies it right away. Calls already created
     * keep the host they were built with. The same okHttpClient is reused, so its header and
     * timeouts carry over.
     */
    fun switchUrl(debug: Boolean) {
        // The flag is written before the rebuild, so the stored flag and the live host agree both
        // now and after a restart.
        SPUtils.getInstance().put(DEBUG_ENV, debug)
        // These are the same builder steps as the initial retrofit, except that the host comes
        // from the argument instead of from storage.
        retrofit = Retrofit.Builder()
                .baseUrl(if (debug) System.getProperty("dev.api.url", "https://dev-api.example/") else System.getProperty("api.url", "https://api.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build()
        // This must follow the retrofit assignment. A proxy created from the old instance would
        // keep sending requests to the previous host.
        apiService = retrofit.create(ApiService::class.java)
    }

    /**
     * value is the exact string sent as "scene" by getSms.
     */
    enum class SmsScene(val value: String) {
        /**
         * getSms sends value, not the constant's name, so the string sent to the server changes
         * only if the constructor argument changes. userSendSmsCode does not use this enum and
         * takes a raw string.
         */
        REG("reg"),//注册
        LOGIN("login"),//登录
        EDIT_PASS("edit_pass"),//修改密码
        EDIT_OLD_MOBILE("edit_old_mobile"),//修改原手机号前验证验证码
        EDIT_MOBILE("edit_mobile"),//修改新手机号前验证验证码
        FORGET_PASS("forget_pass")//忘记密码前验证验证码
    }

    /**
     * A call counts as failed unless the HTTP status is 200, a body was parsed, and that body's
     * own code is 200. For example, an HTTP 200 whose body carries code 401 is a failure. When
     * this returns false, body() is non-null, which the !! calls below rely on.
     */
    fun responseFailure(response: Response<out BaseBean>) = response.code() != 200 || response.body() == null || response.body()?.code != 200

    /**
     * 获取短信验证码
     */
    fun getSms(mobile: String, scene: SmsScene, requestManagerCallback: RequestManagerCallback<SmsBean>) {
        // This request is sent without an Authorization header, unlike the account calls that pass
        // a token.
        val jsonObject = JSONObject()
        // Both fields go into one JSON object. Its toString() becomes the request body below, sent
        // with mediaType.
        jsonObject.put("mobile", mobile)
        jsonObject.put("scene", scene.value)
        apiService
                .getSms(RequestBody.create(mediaType, jsonObject.toString()))
                .enqueue(object : Callback<SmsBean> {
                    override fun onFailure(call: Call<SmsBean>, t: Throwable) {
                        // Transport errors, timeouts and response-parsing errors arrive here and
                        // are passed on as the throwable's toString(), which is its class name
                        // followed by its message.
                        requestManagerCallback.requestFailure(t.toString())
                    }

                    override fun onResponse(call: Call<SmsBean>, response: Response<SmsBean>) {
                        // A reply with HTTP 200 whose body code is not 200 also lands in this
                        // branch, and the server's msg is reported.
                        if (responseFailure(response)) {
                            // If no body was parsed, msg is read through a null and toString()
                            // yields the text "null", which is what requestFailure then receives.
                            requestManagerCallback.requestFailure(response.body()?.msg.toString())
                            return
                        }
                        requestManagerCallback.requestSuccess(response.body()!!)
                    }

                })
    }

    /**
     * 获取登录页广告图
     */
    fun getLoginAd(requestManagerCallback: RequestManagerCallback<LoginAdBean>) {
        // This request carries no headers or parameters. Unlike the other methods, neither branch
        // below ever calls requestFailure.
        apiService.getLoginAd().enqueue(object : Callback<LoginAdBean> {
            // Transport errors are dropped here. A caller waiting for either outcome hears nothing
            // when the ad request cannot reach the server.
            override fun onFailure(call: Call<LoginAdBean>, t: Throwable) {}

            override fun onResponse(call: Call<LoginAdBean>, response: Response<LoginAdBean>) {
                // A rejected response also returns silently, so only requestSuccess can ever fire
                // for this request.
                if (responseFailure(response)) {
                    return
                }
                requestManagerCallback.requestSuccess(response.body()!!)
            }
        })
    }

    /**
     * 获取首页数据
     */
    fun getHomeData(requestManagerCallback: RequestManagerCallback<HomeBean>) {
        // This is a GET with no token and no parameters, handled with the same check-then-dispatch
        // steps as getSms.
        apiService.getHomeData().enqueue(object : Callback<HomeBean> {
            override fun onFailure(call: Call<HomeBean>, t: Throwable) {
                requestManagerCallback.requestFailure(t.toString())
            }

            override fun onResponse(call: Call<HomeBean>, response: Response<HomeBean>) {
                if (responseFailure(response)) {
                    // For any non-2xx status Retrofit leaves body() null, so the callback gets the
                    // text "null" instead of a server message. For example, a 500 reply produces
                    // requestFailure("null").
                    requestManagerCallback.requestFailure(response.body()?.msg.toString())
                    return
                }
                requestManagerCallback.requestSuccess(response.body()!!)
            }
        })
    }

    /**
     * 获取首页热门医生
     */
    fun getHomeDoctor(requestManagerCallback: RequestManagerCallback<HomeDoctorBean>) {
        // Like getHomeData, this sends no token and no parameters.
        apiService.getHomeDoctor().enqueue(object : Callback<HomeDoctorBean> {
            override fun onFailure(call: Call<HomeDoctorBean>, t: Throwable) {
                requestManagerCallback.requestFailure(t.toString())
            }

            override fun onResponse(call: Call<HomeDoctorBean>, response: Response<HomeDoctorBean>) {
                if (responseFailure(response)) {
                    requestManagerCallback.requestFailure(response.body()?.msg.toString())
                    return
                }
                requestManagerCallback.requestSuccess(response.body()!!)
            }
        })
    }

    /**
     * 获取首页热门推荐帖子
     */
    fun getHomeRecommend(page: Int, requestManagerCallback: RequestManagerCallback<HomeRecommendBean>) {
        // page is sent unchanged as the "page" query parameter. No size is sent, so the server
        // decides how many items a page holds.
        apiService.getHomeRecommend(page).enqueue(object : Callback<HomeRecommendBean> {
            override fun onFailure(call: Call<HomeRecommendBean>, t: Throwable) {
                requestManagerCallback.requestFailure(t.toString())
            }

            override fun onResponse(call: Call<HomeRecommendBean>, response: Response<HomeRecommendBean>) {
                if (responseFailure(response)) {
                    requestManagerCallback.requestFailure(response.body()?.msg.toString())
                    return
                }
                requestManagerCallback.requestSuccess(response.body()!!)
            }
        })
    }

    /**
     * 获取科普分类列表
     */
    fun getKepuFenLei(requestManagerCallback: RequestManagerCallback<KepuFenLei>) {
        // This is a category list request with no parameters, and the parsed body is a KepuFenLei.
        apiService.getKepuFenLei().enqueue(object : Callback<KepuFenLei> {
            override fun onFailure(call: Call<KepuFenLei>, t: Throwable) {
                requestManagerCallback.requestFailure(t.toString())
            }

            override fun onResponse(call: Call<KepuFenLei>, response: Response<KepuFenLei>) {
                if (responseFailure(response)) {
                    requestManagerCallback.requestFailure(response.body()?.msg.toString())
                    return
                }
                requestManagerCallback.requestSuccess(response.body()!!)
            }

        })
    }

    /**
     * 获取科普内容列表
     */
    fun getKepuFenLeiContent(topicId: Int, page: Int, requestManagerCallback: RequestManagerCallback<KepuFenLeiContent>) {
        // topicId becomes the topic_id query parameter and page becomes page. For example, topicId
        // 3 and page 2 request api/get_topic_detail?topic_id=3&page=2 under the base URL.
        apiService
                .getKepuFenLeiContent(topicId, page)
                .enqueue(object : Callback<KepuFenLeiContent> {
                    override fun onFailure(call: Call<KepuFenLeiContent>, t: Throwable) {
                        requestManagerCallback.requestFailure(t.toString())
                    }

                    override fun onResponse(call: Call<KepuFenLeiContent>, response: Response<KepuFenLeiContent>) {
                        if (responseFailure(response)) {
                            requestManagerCallback.requestFailure(response.body()?.msg.toString())
                            return
                        }
                        requestManagerCallback.requestSuccess(response.body()!!)
                    }
                })
    }

    /**
     * 获取用户信息
     */
    fun getUserInfo(requestManagerCallback: RequestManagerCallback<UserInfoBean>) {
        // getToken() is read on each call, so the header carries whatever token is stored at that
        // moment.
        apiService.getUserInfo(" Bearer ${getToken()}").enqueue(object : Callback<UserInfoBean> {
            override fun onFailure(call: Call<UserInfoBean>, t: Throwable) {
                requestManagerCallback.requestFailure(t.toString())
            }

            override fun onResponse(call: Call<UserInfoBean>, response: Response<UserInfoBean>) {
                // On success the UserInfoBean is handed over exactly as Gson parsed it. No fields
                // are checked beyond the body code.
                if (responseFailure(response)) {
                    requestManagerCallback.requestFailure(response.body()?.msg.toString())
                    return
                }
                requestManagerCallback.requestSuccess(response.body()!!)
            }
        })
    }

    /**
     * 获取用户订单数量
     */
    fun getUserOrderNumber(requestManagerCallback: RequestManagerCallback<UserOrderNumberBean>) {
        // This uses the same header form as getUserInfo, so each call carries whatever token is
        // stored at the moment it is made.
        apiService.getUserOrderNumber(" Bearer ${getToken()}").enqueue(object : Callback<UserOrderNumberBean> {
            override fun onFailure(call: Call<UserOrderNumberBean>, t: Throwable) {
                requestManagerCallback.requestFailure(t.toString())
            }

            override fun onResponse(call: Call<UserOrderNumberBean>, response: Response<UserOrderNumberBean>) {
                if (responseFailure(response)) {
                    requestManagerCallback.requestFailure(response.body()?.msg.toString())
                    return
                }
                requestManagerCallback.requestSuccess(response.body()!!)
            }
        })
    }

    /**
     * 获取用户提问
     */
    fun getFreeConsultingList(page: Int, requestManagerCallback: RequestManagerCallback<FreeConsultingBean>) {
        // The page size is fixed at 15 items per request; only page changes between calls.
        apiService.getFreeConsultingList(" Bearer ${getToken()}", page, PAGE_SIZE).enqueue(object : Callback<FreeConsultingBean> {
            override fun onFailure(call: Call<FreeConsultingBean>, t: Throwable) {
                requestManagerCallback.requestFailure(t.toString())
            }

            // The caller tracks the page number itself. For example, after page 1 it calls again
            // with page 2, and size stays PAGE_SIZE on every request.
            override fun onResponse(call: Call<FreeConsultingBean>, response: Response<FreeConsultingBean>) {
                if (responseFailure(response)) {
                    requestManagerCallback.requestFailure(response.body()?.msg.toString())
                    return
                }
                requestManagerCallback.requestSuccess(response.body()!!)
            }
        })
    }

    /**
     * 获取用户提问回复详情
     */
    fun getMyQuestionDetail(question_id: String, requestManagerCallback: RequestManagerCallback<MyQuestionDetailBean>) {
        // question_id is sent as a string query parameter together with the token header. Its
        // value goes to the server without any check here.
        apiService.getMyQuestionDetail(" Bearer ${getToken()}", question_id).enqueue(object : Callback<MyQuestionDetailBean> {
            override fun onFailure(call: Call<MyQuestionDetailBean>, t: Throwable) {
                requestManagerCallback.requestFailure(t.toString())
            }

            override fun onResponse(call: Call<MyQuestionDetailBean>, response: Response<MyQuestionDetailBean>) {
                if (responseFailure(response)) {
                    requestManagerCallback.requestFailure(response.body()?.msg.toString())
                    return
                }
                requestManagerCallback.requestSuccess(response.body()!!)
            }
        })
    }

    /**
     * 登录
     */
    fun login(pushId: String, mobile: String, smsCode: String?, password: String?, requestManagerCallback: RequestManagerCallback<LoginBean>) {
        val jsonObject = JSONObject()
        jsonObject.put("mobile", mobile)
        // When only smsCode is given, the body carries smscode and login_type "2". When only
        // password is given, the next block adds password and login_type "1".
        smsCode?.let {
            jsonObject.put("smscode", smsCode)
            jsonObject.put("login_type", "2")
        }
        // When both smsCode and password are given, this block runs second and JSONObject.put
        // replaces the existing key, so login_type ends up as "1". When both are null, no
        // login_type is sent at all.
        password?.let {
            jsonObject.put("password", password)
            jsonObject.put("login_type", "1")
        }

        // Brand and model come from the running device's Build fields. register sends the same set
        // of device fields.
        jsonObject.put("device_brand", Build.BRAND)
        jsonObject.put("device_model", Build.MODEL)
        // This produces values such as "Android:13", and the next line turns a version name
        // "2.1.0" into "v2.1.0".
        jsonObject.put("device_system", "Android:${Build.VERSION.RELEASE}")
        jsonObject.put("device_version", "v${AppUtils.getAppVersionName()}")
        // pushId is forwarded unchanged as jpush_device.
        jsonObject.put("jpush_device", pushId)

        // This is sent without an Authorization header. On success the parsed LoginBean goes to
        // requestSuccess unchanged.
        apiService.login(RequestBody.create(mediaType, jsonObject.toString())).enqueue(object : Callback<LoginBean> {
            override fun onFailure(call: Call<LoginBean>, t: Throwable) {
                requestManagerCallback.requestFailure(t.toString())
            }

            override fun onResponse(call: Call<LoginBean>, response: Response<LoginBean>) {
                if (responseFailure(response)) {
                    requestManagerCallback.requestFailure(response.body()?.msg.toString())
                    return
                }
                requestManagerCallback.requestSuccess(response.body()!!)
            }
        })
    }

    /**
     * 注册
     */
    fun register(pushId: String, mobile: String, smsCode: String, password: String, requestManagerCallback: RequestManagerCallback<LoginBean>) {
        // Unlike login, smsCode and password are both required non-null parameters, and no
        // login_type is sent. The device fields match login's.
        val jsonObject = JSONObject()
        jsonObject.put("mobile", mobile)
        jsonObject.put("smscode", smsCode)
        jsonObject.put("password", password)
        jsonObject.put("device_brand", Build.BRAND)
        jsonObject.put("device_model", Build.MODEL)
        jsonObject.put("device_system", "Android:${Build.VERSION.RELEASE}")
        jsonObject.put("device_version", "v${AppUtils.getAppVersionName()}")
        jsonObject.put("jpush_device", pushId)

        // The reply is parsed into the same LoginBean type that login uses.
        apiService.register(RequestBody.create(mediaType, jsonObject.toString())).enqueue(object : Callback<LoginBean> {
            override fun onFailure(call: Call<LoginBean>, t: Throwable) {
                requestManagerCallback.requestFailure(t.toString())
            }

            override fun onResponse(call: Call<LoginBean>, response: Response<LoginBean>) {
                if (responseFailure(response)) {
                    requestManagerCallback.requestFailure(response.body()?.msg.toString())
                    return
                }
                requestManagerCallback.requestSuccess(response.body()!!)
            }
        })
    }

    /**
     * 忘记密码
     */
    fun forgetPassword(mobile: String, smsCode: String, password: String, requestManagerCallback: RequestManagerCallback<ForgetPasswordBean>) {
        // No Authorization header is sent. The request carries only mobile, smscode and the new
        // password, along with its repeat.
        val jsonObject = JSONObject()
        jsonObject.put("mobile", mobile)
        jsonObject.put("smscode", smsCode)
        jsonObject.put("password", password)
        // confirm_password always carries the same value as password, so the two fields sent are
        // always identical.
        jsonObject.put("confirm_password", password)

        apiService
                .forgetPassword(RequestBody.create(mediaType, jsonObject.toString()))
                .enqueue(object : Callback<ForgetPasswordBean> {
                    override fun onFailure(call: Call<ForgetPasswordBean>, t: Throwable) {
                        requestManagerCallback.requestFailure(t.toString())
                    }

                    override fun onResponse(call: Call<ForgetPasswordBean>, response: Response<ForgetPasswordBean>) {
                        if (responseFailure(response)) {
                            requestManagerCallback.requestFailure(response.body()?.msg.toString())
                            return
                        }
                        requestManagerCallback.requestSuccess(response.body()!!)
                    }

                })
    }

    /**
     * 修改资料发送验证码
     */
    fun userSendSmsCode(scene: String, requestManagerCallback: RequestManagerCallback<ForgetPasswordBean>) {
        // scene is sent as the raw string given, not through SmsScene.
        val jsonObject = JSONObject()
        // The body holds only scene, and no mobile is sent. Apart from scene, the only data in the
        // request is the token header.
        jsonObject.put("scene", scene)

        apiService
                .userSendSmsCode(" Bearer ${getToken()}", RequestBody.create(mediaType, jsonObject.toString()))
                .enqueue(object : Callback<ForgetPasswordBean> {
                    override fun onFailure(call: Call<ForgetPasswordBean>, t: Throwable) {
                        requestManagerCallback.requestFailure(t.toString())
                    }

                    override fun onResponse(call: Call<ForgetPasswordBean>, response: Response<ForgetPasswordBean>) {
                        if (responseFailure(response)) {
                            requestManagerCallback.requestFailure(response.body()?.msg.toString())
                            return
                        }
                        requestManagerCallback.requestSuccess(response.body()!!)
                    }
                })
    }

    /**
     * 验证原手机号
     */
    fun checkUserOldMobile(smscode: String, requestManagerCallback: RequestManagerCallback<CheckUserMobile>) {
        // Only the sms code is sent in the body, with the token in the header. The CheckUserMobile
        // result is handed over as parsed.
        val jsonObject = JSONObject()
        jsonObject.put("smscode", smscode)

        apiService
                .checkUserOldMobile(" Bearer ${getToken()}", RequestBody.create(mediaType, jsonObject.toString()))
                .enqueue(object : Callback<CheckUserMobile> {
                    override fun onFailure(call: Call<CheckUserMobile>, t: Throwable) {
                        requestManagerCallback.requestFailure(t.toString())
                    }

                    override fun onResponse(call: Call<CheckUserMobile>, response: Response<CheckUserMobile>) {
                        if (responseFailure(response)) {
                            requestManagerCallback.requestFailure(response.body()?.msg.toString())
                            return
                        }
                        requestManagerCallback.requestSuccess(response.body()!!)
                    }

                })
    }

    /**
     * 修改新的手机号
     */
    fun replaceMobile(forgetToken: String, smsCode: String, mobile: String, requestManagerCallback: RequestManagerCallback<ForgetPasswordBean>) {
        val jsonObject = JSONObject()
        jsonObject.put("smscode", smsCode)
        // forgetToken is passed through unchanged as forget_token, together with the new mobile
        // and its sms code.
        jsonObject.put("forget_token", forgetToken)
        jsonObject.put("mobile", mobile)

        // The token header and forget_token travel together. The header comes from getToken() at
        // call time, and the body field comes from the argument.
        apiService
                .replaceMobile(" Bearer ${getToken()}", RequestBody.create(mediaType, jsonObject.toString()))
                .enqueue(object : Callback<ForgetPasswordBean> {
                    override fun onFailure(call: Call<ForgetPasswordBean>, t: Throwable) {
                        requestManagerCallback.requestFailure(t.toString())
                    }

                    override fun onResponse(call: Call<ForgetPasswordBean>, response: Response<ForgetPasswordBean>) {
                        if (responseFailure(response)) {
                            requestManagerCallback.requestFailure(response.body()?.msg.toString())
                            return
                        }
                        requestManagerCallback.requestSuccess(response.body()!!)
                    }

                })
    }

    /**
     * 修改密码
     */
    fun replacePassword(smsCode: String, password: String, requestManagerCallback: RequestManagerCallback<ForgetPasswordBean>) {
        // This body matches forgetPassword's but has no mobile, and it is sent with the token
        // header.
        val jsonObject = JSONObject()
        jsonObject.put("smscode", smsCode)
        jsonObject.put("password", password)
        // As in forgetPassword, confirm_password always repeats password, so the two fields sent
        // are always identical.
        jsonObject.put("confirm_password", password)

        // The interface method and its path are both spelled replcePassword. The path string is
        // what reaches the server, so editing it changes which endpoint is called.
        apiService
                .replcePassword(" Bearer ${getToken()}", RequestBody.create(mediaType, jsonObject.toString()))
                .enqueue(object : Callback<ForgetPasswordBean> {
                    override fun onFailure(call: Call<ForgetPasswordBean>, t: Throwable) {
                        requestManagerCallback.requestFailure(t.toString())
                    }

                    override fun onResponse(call: Call<ForgetPasswordBean>, response: Response<ForgetPasswordBean>) {
                        if (responseFailure(response)) {
                            requestManagerCallback.requestFailure(response.body()?.msg.toString())
                            return
                        }
                        requestManagerCallback.requestSuccess(response.body()!!)
                    }

                })
    }

    /**
     * 提交评论
     */
    fun commentStore(question_id: String, content: String, fujian: String, requestManagerCallback: RequestManagerCallback<NoDataBean>) {
        // fujian is sent as a single string field exactly as given, alongside question_id and
        // content.
        val jsonObject = JSONObject()
        jsonObject.put("question_id", question_id)
        jsonObject.put("content", content)
        jsonObject.put("fujian", fujian)

        // Success hands over a NoDataBean, which has passed the same responseFailure check as
        // every other reply.
        apiService
                .commentStore(" Bearer ${getToken()}", RequestBody.create(mediaType, jsonObject.toString()))
                .enqueue(object : Callback<NoDataBean> {
                    override fun onFailure(call: Call<NoDataBean>, t: Throwable) {
                        requestManagerCallback.requestFailure(t.toString())
                    }

                    override fun onResponse(call: Call<NoDataBean>, response: Response<NoDataBean>) {
                        if (responseFailure(response)) {
                            requestManagerCallback.requestFailure(response.body()?.msg.toString())
                            return
                        }
                        requestManagerCallback.requestSuccess(response.body()!!)
                    }

                })
    }

    /**
     * 检测App版本
     */
    fun checkVersion(requestManagerCallback: RequestManagerCallback<CheckVersionBean>) {
        val jsonObject = JSONObject()
        // device_type is the fixed string "android", and no token is sent.
        jsonObject.put("device_type", "android")
        // The version is sent with a "v" prefix, in the same form as device_version in login and
        // register.
        jsonObject.put("app_version", "v${AppUtils.getAppVersionName()}")

        apiService.checkVersion(RequestBody.create(mediaType, jsonObject.toString()))
                .enqueue(object : Callback<CheckVersionBean> {
                    override fun onFailure(call: Call<CheckVersionBean>, t: Throwable) {
                        requestManagerCallback.requestFailure(t.toString())
                    }

                    override fun onResponse(call: Call<CheckVersionBean>, response: Response<CheckVersionBean>) {
                        if (responseFailure(response)) {
                            requestManagerCallback.requestFailure(response.body()?.msg.toString())
                            return
                        }
                        requestManagerCallback.requestSuccess(response.body()!!)
                    }
                })
    }

    /**
     * 上传图片
     */
    fun uploadImage(file: File, requestManagerCallback: RequestManagerCallback<UploadBean>) {
        // The part is always labelled image/jpeg under the form name "photo", with the file's own
        // name as filename, whatever the file's real format.
        val requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file)
        val body = MultipartBody.Part.createFormData("photo", file.name, requestFile)

        // No Authorization header is sent with the upload. OkHttp reads the file from disk when
        // the request body is written, so the file must still exist when the call actually runs.
        apiService.uploadImg(body).enqueue(object : Callback<UploadBean> {
            override fun onFailure(call: Call<UploadBean>, t: Throwable) {
                requestManagerCallback.requestFailure(t.toString())
            }

            override fun onResponse(call: Call<UploadBean>, response: Response<UploadBean>) {
                // Retrofit leaves body() null for any non-2xx status and for 204 or 205 replies.
                // Such a reply is reported as "response bean is null" instead of the "null" the
                // other methods pass on; for example, a 413 reply ends here.
                if (response.body() == null) {
                    requestManagerCallback.requestFailure("response bean is null")
                    return
                }
                // This point is reached only when a body exists. A failure here is therefore
                // either a 2xx status other than 200 or a body code other than 200, and msg is the
                // server's text.
                if (responseFailure(response)) {
                    requestManagerCallback.requestFailure(response.body()?.msg.toString())
                    return
                }
                requestManagerCallback.requestSuccess(response.body()!!)
            }
        })
    }

    /**
     * Retrofit generates the implementation from these annotations. No path has a leading slash,
     * so each one resolves under the base URL's path instead of at the host root. Each method
     * returns a fresh Call, which the wrapper methods above enqueue once.
     */
    interface ApiService {

        /**
         * The body must already be serialized JSON. getSms builds it and sets the content type
         * through mediaType.
         */
        @POST("api/sendSmsCode")
        fun getSms(@Body requestBody: RequestBody): Call<SmsBean>

        @GET("api/loginAdv")
        fun getLoginAd(): Call<LoginAdBean>

        @GET("api/get_sys_info")
        fun getHomeData(): Call<HomeBean>

        @GET("api/hot_doctor")
        fun getHomeDoctor(): Call<HomeDoctorBean>

        /**
         * page is added as a query parameter. Since its type is a non-null Int, the parameter is
         * always present.
         */
        @GET("api/get_hot_topic")
        fun getHomeRecommend(@Query("page") page: Int): Call<HomeRecommendBean>

        @GET("api/get_topic_list")
        fun getKepuFenLei(): Call<KepuFenLei>

        @GET("api/get_topic_detail")
        fun getKepuFenLeiContent(@Query("topic_id") topic_id: Int, @Query("page") page: Int): Call<KepuFenLeiContent>

        /**
         * The Authorization header is passed per call instead of by the interceptor, so each
         * wrapper decides whether to send it.
         */
        @GET("api/userInfo")
        fun getUserInfo(@Header("Authorization") token: String): Call<UserInfoBean>

        @GET("api/get_work_num")
        fun getUserOrderNumber(@Header("Authorization") token: String): Call<UserOrderNumberBean>

        /**
         * This takes three inputs: the token header, plus page and size as query parameters.
         */
        @GET("api/myQuestion")
        fun getFreeConsultingList(@Header("Authorization") token: String, @Query("page") page: Int, @Query("size") size: Int): Call<FreeConsultingBean>

        @GET("api/myQuestionDetail")
        fun getMyQuestionDetail(@Header("Authorization") token: String, @Query("question_id") question_id: String): Call<MyQuestionDetailBean>

        /**
         * This takes no header parameter, so login requests carry only the interceptor's Accept
         * header.
         */
        @POST("api/login")
        fun login(@Body requestBody: RequestBody): Call<LoginBean>

        @POST("api/register")
        fun register(@Body requestBody: RequestBody): Call<LoginBean>

        @POST("api/forgetPassword")
        fun forgetPassword(@Body requestBody: RequestBody): Call<ForgetPasswordBean>

        @POST("api/userSendSmsCode")
        fun userSendSmsCode(@Header("Authorization") token: String, @Body requestBody: RequestBody): Call<ForgetPasswordBean>

        @POST("api/checkUserOldMobile")
        fun checkUserOldMobile(@Header("Authorization") token: String, @Body requestBody: RequestBody): Call<CheckUserMobile>

        @POST("api/replaceMobile")
        fun replaceMobile(@Header("Authorization") token: String, @Body requestBody: RequestBody): Call<ForgetPasswordBean>

        /**
         * This is the path spelling that replacePassword reaches through the method of the same
         * name.
         */
        @POST("api/replcePassword")
        fun replcePassword(@Header("Authorization") token: String, @Body requestBody: RequestBody): Call<ForgetPasswordBean>

        @POST("api/commentStore")
        fun commentStore(@Header("Authorization") token: String, @Body requestBody: RequestBody): Call<NoDataBean>

        @POST("api/check_version")
        fun checkVersion(@Body requestBody: RequestBody): Call<CheckVersionBean>

        /**
         * vararg lets several parts go in one multipart request; uploadImage sends exactly one.
         */
        @Multipart
        @POST("api/imgUpload")
        fun uploadImg(@Part vararg file: MultipartBody.Part): Call<UploadBean>

        /**
         * filter becomes the filter query parameter, and the reply is parsed into LawBean. This
         * endpoint takes no Authorization header.
         */
        @GET("api/page_info")
        fun getHtmlText(@Query("filter") filter: String): Call<LawBean>
    }
}
