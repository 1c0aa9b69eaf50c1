/*
 * Lazily created singleton that keeps the signed-in account and app flags as key-value pairs in
 * shared preferences, using SharePreferenceUtils and the application context. Each setter writes
 * one key, and the matching getter reads it back with a default of an empty string, 0 or false.
 * Login state comes only from whether a non-empty token is stored, so removing the token makes
 * isLogin false. The class also acts as the router's UserService: it answers login checks and
 * clears stored keys on logout.
 */
package com.lorvatix.business.manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dorvoria.lib_router.service.UserService;
import com.selvivex.lib.router.interceptor.UserEntity;
import com.selvivex.library.utils.SharePreferenceUtils;
import com.lorvatix.business.App;
import com.lorvatix.business.module.user.LoginActivity;
import com.lorvatix.business.protocol.LoginProtocol;

public class AccountManager implements UserService {

    /**
     * volatile so the double-checked locking in getDefault hands other threads a fully constructed
     * instance.
     */
    private volatile static AccountManager instance;

    private AccountManager() {
    }

    /**
     * The outer null test skips the lock once the instance exists; the inner test stops two
     * threads that both saw null from each building an instance.
     */
    public static AccountManager getDefault() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    public void setImUser(String user) {
        // Writes the same "imId" key as setChatId, so either setter overwrites the other, and
        // getImUser and getChatId return the same value.
        SharePreferenceUtils.putString(App.getAppContext(), "imId", user);
    }

    public String getImUser() {
        return SharePreferenceUtils.getString(App.getAppContext(), "imId", "");
    }

    /**
     * Stores only the token, mobile and user id from a login response; unlike
     * LoginManager.saveUser, it writes no chat credentials or auth state.
     */
    public void saveAccountInfo(LoginProtocol user, String mobile) {
        setToken(user.getToken());
        // The same key as LoginManager.saveUser, which getMobile reads.
        setMobile(mobile);
        setUserId(user.getUserId());
    }

    /**
     * 清理用户信息
     */
    public void cleanAccountInfo() {
        // Removes exactly these five keys. loginAccount, imPassword, personalAuthState, gtId and
        // the notify and agreement flags stay stored, so getMobile still returns the last login
        // number afterwards.
        SharePreferenceUtils.remove(App.getAppContext(), "token");
        SharePreferenceUtils.remove(App.getAppContext(), "userId");
        SharePreferenceUtils.remove(App.getAppContext(), "isOpenWallet");
        SharePreferenceUtils.remove(App.getAppContext(), "authStatus");
        SharePreferenceUtils.remove(App.getAppContext(), "imId");
    }

    /**
     * 保存token
     */
    public void setToken(String token) {
        SharePreferenceUtils.putString(App.getAppContext(), "token", token);
    }

    /**
     * 获取token
     */
    public String getToken() {
        // Returns an empty string when no token was saved or after cleanAccountInfo; isLogin reads
        // that as logged out.
        return SharePreferenceUtils.getString(App.getAppContext(), "token", "");
    }

    // 保存个推 ClientId
    public void setGtClientId(String gtClientId) {
        SharePreferenceUtils.putString(App.getAppContext(), "gtId", gtClientId);
    }

    // 获取个推 ClientId
    public String getGtClientId() {
        return SharePreferenceUtils.getString(App.getAppContext(), "gtId", "");
    }

    // 保存个推 ClientId 上传状态
    public void setGtClientIdUploadFlag(boolean flag) {
        // Kept separately from the id itself, so the id and its upload flag can be changed
        // independently.
        SharePreferenceUtils.putBoolean(App.getAppContext(), "isGtIdUploaded", flag);
    }

    // 获取个推 ClientId 上传状态
    public boolean isGtIdUploaded() {
        return SharePreferenceUtils.getBoolean(App.getAppContext(), "isGtIdUploaded", false);
    }

    /**
     * 是否登录
     */
    public boolean isLogin() {
        // TextUtils.isEmpty is true for both null and "", so a stored empty token also counts as
        // logged out.
        return !TextUtils.isEmpty(getToken());
    }

    // 用户电话
    public String getPhoneNum() {
        // Reads the "phoneNum" key, which is separate from the "loginAccount" key used by
        // setMobile and getMobile.
        return SharePreferenceUtils.getString(App.getAppContext(), "phoneNum",
                "");
    }

    // 用户id
    public void setUserId(String userId) {
        SharePreferenceUtils.putString(App.getAppContext(), "userId", userId);
    }

    // 用户id
    public String getUserId() {
        return SharePreferenceUtils.getString(App.getAppContext(), "userId", "");
    }

    // 用户身份证
    public void setIdNumber(String idNumber) {
        SharePreferenceUtils.putString(App.getAppContext(), "idNumber", idNumber);
    }

    // 用户身份证
    public String getIdNumber() {
        return SharePreferenceUtils.getString(App.getAppContext(), "idNumber", "");
    }

    // 保存用户真实姓名
    public void setRealName(String realName) {
        SharePreferenceUtils.putString(App.getAppContext(), "personalRealName", realName);
    }

    // 获取用户真实姓名
    public String getRealName() {
        return SharePreferenceUtils.getString(App.getAppContext(), "personalRealName", "");
    }

    // 保存用户头像
    public void setAvatar(String avatar) {
        SharePreferenceUtils.putString(App.getAppContext(), "avatar", avatar);
    }

    // 获取用户头像
    public String getAvatar() {
        return SharePreferenceUtils.getString(App.getAppContext(), "avatar", "");
    }

    // 保存手机号
    public void setMobile(String mobile) {
        SharePreferenceUtils.putString(App.getAppContext(), "loginAccount",
                mobile);
    }

    // 获取手机号
    public String getMobile() {
        return SharePreferenceUtils.getString(App.getAppContext(), "loginAccount", "");
    }

    // 保存环信号
    public void setChatId(String chatId) {
        // Shares the "imId" key with setImUser; LoginManager.saveUser stores the chat user name
        // here.
        SharePreferenceUtils.putString(App.getAppContext(), "imId", chatId);
    }

    // 获取环信号
    public String getChatId() {
        return SharePreferenceUtils.getString(App.getAppContext(), "imId", "");
    }

    // 保存环信密码
    public void setChatPassword(String chatPassword) {
        SharePreferenceUtils.putString(App.getAppContext(), "imPassword", chatPassword);
    }

    // 获取环信密码
    public String getChatPassword() {
        return SharePreferenceUtils.getString(App.getAppContext(), "imPassword", "");
    }

    // 保存个人认证状态
    public void setPersonalAuthState(int authState) {
        SharePreferenceUtils.putInt(App.getAppContext(), "personalAuthState", authState);
    }

    // 获取个人认证状态
    public int getPersonalAuthState() {
        // Returns 0 until something is saved; LoginManager.saveUser stores the login response's
        // authStatus here.
        return SharePreferenceUtils.getInt(App.getAppContext(), "personalAuthState", 0);
    }

    // 获取用户是否碰到用户协议
    public boolean isReadUserAgreement() {
        return SharePreferenceUtils.getBoolean(App.getAppContext(), "userAgreementIsRead", false);
    }

    // 保存用户是否碰到用户协议
    public void setReadUserAgreement(boolean readUserAgreement) {
        SharePreferenceUtils.putBoolean(App.getAppContext(), "userAgreementIsRead", readUserAgreement);
    }

    // 保存全部消息推送状态
    public void setAllNotify(boolean allNotify) {
        SharePreferenceUtils.putBoolean(App.getAppContext(), "push_all_notify", allNotify);
    }

    // 获取全部消息推送状态
    public boolean allNotify() {
        return SharePreferenceUtils.getBoolean(App.getAppContext(), "push_all_notify", false);
    }

    // 保存信息推送状态
    public void setInfoNotify(boolean infoNotify) {
        SharePreferenceUtils.putBoolean(App.getAppContext(), "push_info_notify", infoNotify);
    }

    // 获取信息推送状态
    public boolean infoNotify() {
        return SharePreferenceUtils.getBoolean(App.getAppContext(), "push_info_notify", false);
    }

    /**
     * The router's login check (routes marked needLogin=1): the user when logged in, else the
     * login screen opens and the route is cancelled.
     */
    @Override
    public void runIfLogin(UserService.Callback callback) {
        // On success the callback receives getLoginUser(), a new empty UserEntity, rather than
        // values read from preferences.
        if (isLogin()) {
            callback.onSuccess(getLoginUser());
            return;
        }
        // With no current activity the login screen is skipped, but onCancel still runs. In either
        // branch the caller gets exactly one callback.
        Activity activity = App.getCurrentActivity();
        if (activity != null) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
        callback.onCancel();
    }

    @Override
    public UserEntity getLoginUser() {
        // Built with the no-argument constructor; nothing from preferences is passed into it.
        return new UserEntity();
    }

    @Override
    public void saveUser(UserEntity user) {
    }

    @Override
    public boolean clearUserInfo() {
        // Always returns true, because cleanAccountInfo gives no result that could signal failure.
        cleanAccountInfo();
        return true;
    }

    @Override
    public void logout() {
        // Performs the same key removal as clearUserInfo and does not open the login screen
        // itself.
        cleanAccountInfo();
    }
}
