/*
 * Turns each account call into a POST through SDKHttpUtils to a fixed path, or to the caller's
 * path for thirdAccount. The arguments are sent as a map body, and the result is delivered to a
 * ResultCallback2 of JSONObject. callback adapts two lambdas to that interface, so presenters can
 * write success and failure inline. prefetch is the only call that handles its own result: it
 * keeps the agreement in UserDataManager for the register form.
 */
package com.torrelia.auth

import com.ct.nhld.http.SDKHttpUtils
import com.ct.nhld.http.bean.Agreement
import com.google.gson.Gson
import org.json.JSONObject

/**
 * The SDK server's account calls.
 */
object AccountApi {

    /** A ResultCallback2 from two lambdas. */
    fun callback(success: (JSONObject?) -> Unit, failed: (ApiError) -> Unit) = object : ResultCallback2<JSONObject> {
        // The body may be null; success receives it unchanged.
        override fun onSuccess(t: JSONObject?) = success(t)

        override fun onFailed(apiError: ApiError) = failed(apiError)
    }

    /** Loads the user agreement that the register form links to. */
    fun prefetch() {
        // The result is parsed with Gson into an Agreement. A failure is ignored, so
        // UserDataManager.agreement keeps whatever it held, and AgreementLinkHelper opens nothing
        // while it has no url.
        SDKHttpUtils.post("/v1/sys/agreement", null, callback({
            UserDataManager.agreement = Gson().fromJson(it?.toString(), Agreement::class.java)
        }, {}))
    }

    /** type 1 register, 2 bind a new email, 3 the bound email, 4 password reset. */
    fun sendVerificationCode(email: String, type: Int, callback: ResultCallback2<JSONObject>) =
        SDKHttpUtils.post("/v1/auth/sendCode", mapOf("email" to email, "type" to type), callback)

    /**
     * The code is one sent for password reset, which is type 4 in the list of sendVerificationCode
     * types.
     */
    fun resetPassword(email: String, code: String, newPassword: String, callback: ResultCallback2<JSONObject>) =
        SDKHttpUtils.post("/v1/auth/resetPwd", mapOf("email" to email, "code" to code, "password" to newPassword), callback)

    fun login(email: String, password: String, callback: ResultCallback2<JSONObject>) =
        SDKHttpUtils.post("/v1/auth/login", mapOf("email" to email, "password" to password), callback)

    /**
     * code may be null and then goes into the map as a null value.
     */
    fun register(email: String, password: String, code: String?, inviteCode: String, callback: ResultCallback2<JSONObject>) =
        SDKHttpUtils.post("/v1/auth/register",
            mapOf("email" to email, "password" to password, "code" to code, "inviteCode" to inviteCode), callback)

    /**
     * Logs in by device id alone, with no email or password.
     */
    fun guestLogin(deviceId: String, callback: ResultCallback2<JSONObject>) =
        SDKHttpUtils.post("/v1/auth/guest", mapOf("deviceId" to deviceId), callback)

    /** Logs in with, or binds, an account the provider's sign-in has verified. */
    fun thirdAccount(path: String, openType: String, openId: String, token: String, callback: ResultCallback2<JSONObject>) =
        SDKHttpUtils.post(path, mapOf("openType" to openType, "openId" to openId, "token" to token), callback)

    /**
     * The old password is only sent along; nothing here checks it.
     */
    fun changePassword(oldPassword: String, newPassword: String, callback: ResultCallback2<JSONObject>) =
        SDKHttpUtils.post("/v1/user/changePwd", mapOf("oldPassword" to oldPassword, "newPassword" to newPassword), callback)

    /**
     * code may be null; BindEmailPresenter passes its own through unchanged.
     */
    fun bindEmail(email: String, password: String, code: String?, callback: ResultCallback2<JSONObject>) =
        SDKHttpUtils.post("/v1/user/bindEmail", mapOf("email" to email, "password" to password, "code" to code), callback)

    /**
     * type selects which sent code the server checks; EmailBindChangePresenter uses 3, the bound
     * email.
     */
    fun verifyCode(email: String, code: String, type: Int, callback: ResultCallback2<JSONObject>) =
        SDKHttpUtils.post("/v1/user/verifyCode", mapOf("email" to email, "code" to code, "type" to type), callback)

    /**
     * oldCode belongs to oldEmail and code to the new email, as the two steps of
     * EmailBindChangePresenter gather them.
     */
    fun changeEmail(oldEmail: String, oldCode: String, email: String, code: String, callback: ResultCallback2<JSONObject>) =
        SDKHttpUtils.post("/v1/user/changeEmail",
            mapOf("oldEmail" to oldEmail, "oldCode" to oldCode, "email" to email, "code" to code), callback)

    /**
     * Like deleteUser, this posts with no body.
     */
    fun userCenter(callback: ResultCallback2<JSONObject>) = SDKHttpUtils.post("/v1/user/center", null, callback)

    fun deleteUser(callback: ResultCallback2<JSONObject>) = SDKHttpUtils.post("/v1/user/delete", null, callback)
}
