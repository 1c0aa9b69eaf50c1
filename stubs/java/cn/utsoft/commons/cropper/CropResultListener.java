// Stand-in for UTCropper's (cn.utsoft.commons.cropper) result callback, which no registry here
// serves: the Uri of the cropped image file, or why there is none.
package cn.utsoft.commons.cropper;

import android.net.Uri;

public interface CropResultListener {
    void onSuccess(Uri uri);

    void onFailure(String reason);
}
