// Part of the WMRouter (com.sankuai.waimai.router) stand-in: starts an Intent for a request,
// applying a DefaultUriRequest's extras, flags, request code and transition.
package com.sankuai.waimai.router.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.sankuai.waimai.router.core.UriRequest;
import com.sankuai.waimai.router.core.UriResult;

final class ActivityLauncher {
    private ActivityLauncher() {
    }

    /** Returns a UriResult code. */
    static int start(UriRequest request, Intent intent) {
        Context context = request.getContext();
        Integer requestCode = null;
        if (request instanceof DefaultUriRequest) {
            DefaultUriRequest r = (DefaultUriRequest) request;
            intent.putExtras(r.getExtras());
            if (r.getIntentFlags() != null) {
                intent.setFlags(r.getIntentFlags());
            }
            requestCode = r.getRequestCode();
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            if (requestCode != null && context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            return UriResult.CODE_NOT_FOUND;
        } catch (RuntimeException e) {
            return UriResult.CODE_ERROR;
        }
        if (request instanceof DefaultUriRequest && context instanceof Activity) {
            DefaultUriRequest r = (DefaultUriRequest) request;
            if (r.getEnterAnim() != -1 && r.getExitAnim() != -1) {
                ((Activity) context).overridePendingTransition(r.getEnterAnim(), r.getExitAnim());
            }
        }
        return UriResult.CODE_SUCCESS;
    }
}
