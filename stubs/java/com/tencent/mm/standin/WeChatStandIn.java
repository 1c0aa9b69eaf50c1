// Stand-in for the WeChat app, the sign-in service that answers an app's WeChat login request
// (SendAuth.Req). WeChat can't be had here. Given the request the app's SDK sent to WeChat (the
// intent it started), it answers as WeChat does: it starts the asking app's
// <package>.wxapi.WXEntryActivity through the served SDK's own channel (MMessageActV2), with an
// approved SendAuth.Resp carrying a fresh one-time code for a WeChat user, or a cancelled one.
// A code reads "<WeChat user>.<n>"; the app's REST stand-in takes the user from it, as the real
// server would learn it from WeChat.
package com.tencent.mm.standin;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.concurrent.atomic.AtomicLong;

public final class WeChatStandIn {

    private static final String PACKAGE = "com.tencent.mm";
    private static final AtomicLong codes = new AtomicLong();

    private WeChatStandIn() {
    }

    /** The WeChat user [user] approves the login request [request]. */
    public static boolean approve(Context context, Intent request, String user) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = user + "." + codes.incrementAndGet();
        // WeChat also fills lang and country on the answer; this stub leaves them unset.
        return answer(context, request, resp);
    }

    /** The user leaves WeChat's login page without approving. */
    public static boolean cancel(Context context, Intent request) {
        SendAuth.Resp resp = new SendAuth.Resp();
        // Only cancelling is imitated; WeChat answers a login the user refuses with
        // ERR_AUTH_DENIED.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        return answer(context, request, resp);
    }

    private static boolean answer(Context context, Intent request, SendAuth.Resp resp) {
        SendAuth.Req req = new SendAuth.Req(request.getExtras());
        resp.state = req.state;
        resp.transaction = req.transaction;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = request.getStringExtra(ConstantsAPI.APP_PACKAGE);
        args.content = request.getStringExtra(ConstantsAPI.CONTENT).replace("sendreq", "sendresp");
        args.bundle = bundle;
        // The answer comes from WeChat's package, as the SDK's checksum expects of the sender.
        Context weChat = new ContextWrapper(context.getApplicationContext()) {
            @Override
            public String getPackageName() {
                return PACKAGE;
            }
        };
        return MMessageActV2.send(weChat, args);
    }
}
