/*
 * A process-wide singleton holding the signed-in session. parseLoginData fills the token, user
 * data and tips from login JSON, and the other parse methods replace the user-center data or the
 * bind info. The to… methods copy the stored UserData into QGUserData and QGUserBindInfo objects.
 * logout clears the user, tips, user-center data, bindPending, role info and tipsId. It leaves
 * authToken, initData, notices, agreement, loginPending, region and channelId as they are.
 */
package com.torrelia.auth

import android.util.Log
import com.ct.nhld.bean.QGRoleInfo
import com.ct.nhld.bean.QGUserBindInfo
import com.ct.nhld.bean.QGUserData
import com.ct.nhld.http.bean.Agreement
import com.ct.nhld.http.bean.InitData
import com.ct.nhld.http.bean.LoginData
import com.ct.nhld.http.bean.NoticeBean
import com.ct.nhld.http.bean.UserCenterData
import com.ct.nhld.http.bean.UserData
import com.ct.nhld.innerbean.BindInfo
import com.google.gson.Gson

object UserDataManager {

    /**
     * 用户信息
     * */
    var userData: UserData? = null
        /**
         * Within this object it is assigned only by parseLoginData and cleared by logout.
         */
        private set

    /** SSO token */
    var authToken: String? = null
        /**
         * It is set only from the login response, and logout does not clear it.
         */
        private set

    /**
     * 提示信息
     */
    var tips: String? = null

    /**
     * SDK初始化数据
     */
    var initData: InitData = InitData()
    //公告
    var notices: List<NoticeBean> = emptyList()
    //用户协议
    var agreement: Agreement? = null

    //用户中心
    var userCenterData: UserCenterData? = null
        private set

    /**登录等bind界面*/
    var bindPending = false
    /**登录等bind界面*/
    var loginPending = false
    //region 渠道参数
    var region = ""
    var channelId  = ""
    //endregion

    var tipsId : Long = 0
    /**
     * It is written through updateRoleInfo and cleared by logout, and nothing else in this object
     * reads it.
     */
    private var roleInfo : QGRoleInfo?= null

    fun updateRoleInfo(info: QGRoleInfo?) {
        roleInfo = info
    }

    /**
     * Returns null only when no user is loaded. The let block ends in an assignment, so it yields
     * Unit for a loaded user and null otherwise, which triggers the elvis return.
     */
    fun toSdkUserData(): QGUserData?{
        val userInfo: QGUserData = QGUserData()
        userData?.let { data->
            userInfo.uid = data.uid
            userInfo.displayUid = data.displayUid
            userInfo.userName = data.username
            userInfo.token = data.token
            userInfo.isGuest = data.isGuest
            userInfo.isNewUser = data.isNewUser
            userInfo.isPreReg = data.isPreRegister
            // A null, empty or "0" openType falls back to "1" for guests and "13" otherwise. For
            // example, "0" with isGuest false gives "13"; any other value is copied as its string
            // form.
            userInfo.openType = data.openType.let {
                if(it.isNullOrEmpty() || it == "0")
                    if(data.isGuest)  "1" else "13"
                else
                "${data.openType}"
            }
        }?:return null
        return userInfo

    }
    /**
     * Never returns null: without a user or bind info, the new QGUserBindInfo keeps its defaults.
     * Each provider entry present in bindInfo copies its bound flag and account name, and absent
     * entries leave those fields untouched.
     */
    fun toUserBindInfo(): QGUserBindInfo {
        val info = QGUserBindInfo()
        userData?.bindInfo?.let { bindInfo->
            bindInfo.bindFB?.let {
                info.isBindFacebook = it.isBind()
                info.fbAccountName = it.otherAccountName
            }
            bindInfo.bindGoogle?.let {
                info.isBindGoogle = it.isBind()
                info.googleAccountName = it.otherAccountName
            }
            bindInfo.bindEmail?.let {
                info.isBindEmail = it.isBind()
                info.emailAccountName = it.otherAccountName
            }
            bindInfo.bindVK?.let {
                info.isBindVk = it.isBind()
                info.vkAccountName = it.otherAccountName
            }
            bindInfo.bindPlay?.let {
                info.isBindPlay = it.isBind()
                info.playAccountName = it.otherAccountName
            }
            bindInfo.bindLine?.let {
                info.isBindLine = it.isBind()
                info.lineAccountName = it.otherAccountName
            }
            bindInfo.bindTwitter?.let {
                info.isBindTwitter = it.isBind()
                info.twitterAccountName = it.otherAccountName
            }
            bindInfo.bindNaver?.let {
                info.isBindNaver = it.isBind()
                info.naverAccountName = it.otherAccountName
            }
            bindInfo.bd94hi?.let {
                // For this entry only the bound flag is copied; no account name is set.
                info.isBind94Hi = it.isBind()
            }
            bindInfo.bdTapTap?.let {
                info.isBindTapTap = it.isBind()
                info.tapTapAccountName = it.otherAccountName
            }
            bindInfo.bdPPID?.let {
                info.isBindPPID = it.isBind()
                info.ppidAccountName = it.otherAccountName
            }
            bindInfo.signApple?.let {
                info.isBindApple = it.isBind()
                info.appleAccountName = it.otherAccountName
            }
            bindInfo.bdTiktok?.let {
                info.isBindTikTok = it.isBind()
                info.tiktokAccountName = it.otherAccountName
            }
            bindInfo.bdKakao?.let {
                info.isBindKaKao = it.isBind()
                info.kakaoAccountName = it.otherAccountName
            }
        }
        // A null mobile leaves the phone fields at their defaults. A non-empty one marks the phone
        // bound and copies the number, and an empty one explicitly marks it unbound.
        userData?.mobile?.let {
            if(it.length > 0) {
                info.isBindPhone = true
                info.phoneNum = it
            }else { info.isBindPhone = false
                info.phoneNum = ""
            }
        }
        return info
    }
    fun hasAuthToken(): Boolean {
        // True only with a loaded user and a non-null, non-empty token. Because logout keeps
        // authToken, the userData check is what makes this false after logout.
        return userData != null && authToken != null && authToken?.isNotEmpty() ?: false
    }

    fun logout() {
        this.userData = null
        this.tips = null
        this.userCenterData = null
        this.bindPending = false
        this.roleInfo = null
        this.tipsId = 0
    }

    /**
     * Marks the loaded user's email bind as bound or not; without a loaded user nothing changes.
     */
    fun setEmailBound(bound: Boolean) {
        val data = userData ?: return
        // Missing bindInfo or bindEmail entries are created and attached to the user, so a later
        // toUserBindInfo sees the new flag.
        val info = data.bindInfo ?: BindInfo().also { data.bindInfo = it }
        val email = info.bindEmail ?: BindInfo.Item().also { info.bindEmail = it }
        email.bind = if (bound) 1 else 0
    }

    fun parseUserCenterData(dataStr: String?): Boolean {
        try {
            // Gson returns null for null or empty input. In that case the previous userCenterData
            // is kept and true is still returned; malformed JSON throws and yields false.
            val data = Gson().fromJson(dataStr, UserCenterData::class.java);
            if (data != null) {
                userCenterData = data;
            }
        } catch (e: Exception) {
            Log.w("GSDataManager", "parseUserCenterData " + e.message)
            return false
        }
        return true

    }
    fun parseLoginData(dataStr: String, accountType: Int): Boolean {
        try {
            val data = Gson().fromJson(dataStr, LoginData::class.java)
            if (data != null) {
                // These fields are overwritten together from the response, including with null
                // values.
                authToken = data.authToken
                userData = data.userData
                tips = data.tips
                // A missing or zero tipsId becomes 0; any other value is converted with toLong, so
                // 5 becomes 5L.
                tipsId = data.tipsId.let {
                    if(it == null || it.compareTo(0) == 0) 0; else it.toLong()
                }
            }
            // This runs even when the response parsed to null, so any parse that does not throw
            // records the account type.
            AccountStore.getInstance().setAccountType(accountType)
            userData?.let {
                // Only for a new user is the registration reported and the registered listener, if
                // any, notified with uid and username.
                if(it.isNewUser) {
                    var uid = it.uid
                    var uname = it.username
                    var otype = it.openType
                    Log.d("GSDataManager","new User:"+uid+" "+otype)
                    EventReporter.reportRegister(uid,uname,otype.toString())
                    if(com.ct.nhld.ActivityStackManager.getInstance().getRegisterListener() != null) {
                        com.ct.nhld.ActivityStackManager.getInstance().getRegisterListener().succeed(uid,uname)
                    }
                }
            }

        } catch (e: Exception) {
            // Any exception, from parsing or from the reporting calls above, returns false. Fields
            // assigned before the exception stay set.
            Log.w("GSDataManager", "parseLoginData " + e.message)
            return false
        }
        return true
    }
    /**
     * Unlike the other parse methods, this returns nothing and only logs failures. With no loaded
     * user, the parsed bind info is dropped.
     */
    fun parseBindData(dataStr: String?){
        try {
            val data = Gson().fromJson(dataStr, BindInfo::class.java)
            data?.let {
                userData?.bindInfo = it
            }

        } catch (e: Exception) {
            Log.w("GSDataManager", "parseBindData " + e.message)
        }

    }


}
