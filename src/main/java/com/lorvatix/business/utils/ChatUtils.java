/*
 * Wraps the instant-messaging SDK for login, logout and opening a chat, through a single shared
 * instance. Opening a chat first asks for runtime permissions on the current activity. Only when
 * they are granted does it store the user's own name and avatar in preferences and in the contact
 * database, and then start the chat screen with the peer's details.
 */
package com.lorvatix.business.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.SharedPreferencesUtils;
import com.hyphenate.easeui.dao.EaseContractDBManager;
import com.hyphenate.easeui.dao.EaseContractEntity;
import com.lorvatix.business.module.message.ChatActivity;
import com.selvivex.library.utils.ToastUtils;
import com.lorvatix.business.App;
import com.lorvatix.business.interfaces.OnPermissionCallback;
import com.lorvatix.business.manager.AccountManager;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.observers.DefaultObserver;

public class ChatUtils {
    /**
     * The holder class is loaded on the first call, so the instance is created lazily and once,
     * with the JVM's class initialization guarding concurrent first calls.
     */
    public static ChatUtils getInstance() {
        return ImHolder.instance;
    }

    public void requestPermission(OnPermissionCallback permissionCallback) {
        // Bound to whatever activity is current at call time; with RxPermissions, request emits
        // one Boolean that is true only if all six permissions are granted.
        RxPermissions rxPermissions = new RxPermissions(App.getCurrentActivity());
        rxPermissions
                .request(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_PHONE_STATE)
                .subscribe(new DefaultObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean granted) {
                        if (permissionCallback != null) {
                            permissionCallback.onCallback(granted);
                        }
                    }

                    // Errors are swallowed, so the permission callback is not invoked when the
                    // request fails.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public void login(String userName, String password, EMCallBack emCallBack) {
        // The SDK login runs on a new thread so the caller returns at once; the outcome is
        // reported only through emCallBack.
        new Thread(() -> EMClient.getInstance().login(userName, password, emCallBack)).start();
    }

    public void logout(boolean unbind, final EMCallBack callBack) {
        // unbind is passed straight to the SDK, and completion is reported through callBack.
        EMClient.getInstance().logout(unbind, callBack);
    }

    private static class ImHolder {
        static final ChatUtils instance = new ChatUtils();
    }

    public void chat(Activity activity, String nickName, String userId) {
        requestPermission(new OnPermissionCallback() {
            @Override
            public void onCallback(boolean success) {
                // The user's own nickname, avatar and contact record are written before the chat
                // screen starts, so they are in place when it opens.
                if (success) {
                    SharedPreferencesUtils.setParam(activity, "nickName", AccountManager.getDefault().getRealName());
                    SharedPreferencesUtils.setParam(activity, "userAvatar", AccountManager.getDefault().getAvatar());
                    saveSenderInfo(activity);
                    Intent intent = new Intent(activity, ChatActivity.class);
                    Bundle bundle = new Bundle();
                    // chatType 1, together with the peer's nickname and userId, are the extras
                    // that ChatActivity receives.
                    bundle.putInt("chatType", 1);
                    bundle.putString("nickName", nickName);
                    bundle.putString("userId", userId);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                } else {
                    ToastUtils.showShortToast(activity, "请先允许使用相关权限");
                }
            }
        });
    }

    /**
     * Records the logged-in user as a type-1 contact, keyed by the account's user ID and IM user
     * name, in the easeui contact database.
     */
    private void saveSenderInfo(Context activity) {
        EaseContractEntity contract = new EaseContractEntity();
        contract.setUserId(AccountManager.getDefault().getUserId());
        contract.setContractId(AccountManager.getDefault().getImUser());
        contract.setNickName(AccountManager.getDefault().getRealName());
        contract.setType(1);
        contract.setAvatar(AccountManager.getDefault().getAvatar());
        EaseContractDBManager.getInstance().insertContract(activity, contract);
    }

}
