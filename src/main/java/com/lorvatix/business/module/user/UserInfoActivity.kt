/*
 * Shows and edits the user's profile. getData fetches user info, copies two notify flags into
 * AccountManager, and fills in the avatar, real name and join date. Tapping the avatar row opens a
 * gallery-or-camera dialog. selectPicture then requests camera and storage permissions on Android
 * 6.0 and later before crop starts UTCropManager. The cropped file is uploaded through
 * FileRepository, the returned attachment id is saved with updateUserInfo, and the returned URL is
 * displayed. onActivityResult has to forward results to cropManager, otherwise crop results are
 * not handled here.
 */
package com.lorvatix.business.module.user

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.utsoft.commons.cropper.CropResultListener
import cn.utsoft.commons.cropper.UTCropManager
import com.allen.library.SuperTextView
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.GlideUtils
import com.selvivex.library.utils.TimeUtils
import com.selvivex.library.widget.ChangeAvatarDialog
import com.selvivex.library.widget.RxClick
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.data.repository.FileRepository
import com.lorvatix.business.data.repository.UserRepository
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.manager.AccountManager
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import io.reactivex.observers.DefaultObserver
import java.io.File
import java.net.URI

class UserInfoActivity : BaseDefaultActivity() {

    /**
     * Created in initViews. Until then it is null, and the safe calls in crop and onActivityResult
     * do nothing.
     */
    private var cropManager: UTCropManager? = null

    /**
     * Holds the avatar URL returned by the latest upload, taken from the response's msg field. It
     * is only written after a successful upload.
     */
    var headerUrl = ""


    override fun initViews() {
        cropManager = UTCropManager(this)
        RxClick.clicks(findViewById<ConstraintLayout>(R.id.layoutUserAvatar), OnClickListener {
            ChangeAvatarDialog(this).setChoiceListener(object : ChangeAvatarDialog.IChoicePictureListener {
                override fun onChoiceFromGallery() {
                    selectPicture(UTCropManager.SourceType.GALLERY)
                }

                override fun onTakePhoto() {
                    selectPicture(UTCropManager.SourceType.CAMERA)
                }
            }).showDialog()
        })
    }

    override fun getData() {
        // Passes true to getUserInfo. Everything in the success block runs only when data is
        // non-null.
        addDisposable(
            UserRepository.getDefault()?.getUserInfo(true)
                ?.subscribe(Consumer {
                    if (it.data != null) {
                        AccountManager.getDefault().setAllNotify(it.data.isAllNotify)
                        AccountManager.getDefault().setInfoNotify(it.data.isInfoNotify)
                        // The avatar is loaded only when headUrl is present. The name and join
                        // date are set in either case.
                        if (it.data.headUrl != null) {
                            GlideUtils.loadAvatar(
                                this,
                                it.data.headUrl,
                                findViewById<ImageView>(R.id.ivUserAvatar)
                            )
                        }
                        findViewById<TextView>(R.id.tvUserRealName).text = it.data.realName
                        // createTime is treated as seconds: appending "000" to its string turns it
                        // into milliseconds for formatMils. For example, 1600000000 becomes
                        // "1600000000000".
                        findViewById<SuperTextView>(R.id.stvJoinDate).setRightString(
                            TimeUtils.formatMils(
                                it.data.createTime.toString() + "000",
                                "yyyy年MM月dd日"
                            )
                        )

                    }
                }, Consumer {
                    showAPIError(this, it)
                })
        )
    }

    /**
     * Sends the attachment id and sex with an empty string and false. Success only shows a toast
     * and does not reload the profile.
     */
    fun updateUserInfo(headerUrlId: String, sex: Int) {
        addDisposable(
            UserRepository.getDefault()?.updateUserInfo(headerUrlId, sex, "", false)
                ?.subscribe(Consumer {
                    showToast("修改成功")
                }, Consumer {
                    showAPIError(this, it)
                })
        )
    }

    fun selectPicture(type: UTCropManager.SourceType) {
        // Below Android 6.0 permissions are granted at install time, so crop runs straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val rxPermissions = RxPermissions(this)
            rxPermissions
                .request(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .subscribe(object : DefaultObserver<Boolean>() {
                    // RxPermissions request with several permissions emits one combined value,
                    // which is true only when all three are granted.
                    override fun onNext(granted: Boolean) {
                        if (granted) {
                            crop(type)
                        } else {
                            showToast("请先打开拍照和读取文件权限")
                        }
                    }

                    // Errors and completion are ignored, so a failed request gives no feedback.
                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
        } else {
            crop(type)
        }
    }

    /**
     * 照片回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Lets cropManager pick out its own camera, gallery and crop results and pass them to the
        // CropResultListener.
        cropManager?.handleCropResult(requestCode, resultCode, data)
    }

    private fun crop(type: UTCropManager.SourceType) {
        val cropOption = UTCropManager.CropOption()
        // Uses a default CropOption and null for the second argument.
        cropManager?.crop(this, null, type, cropOption, object : CropResultListener {
            override fun onSuccess(uri: Uri) {
                addDisposable(
                    FileRepository.getDefault()
                        ?.upLoadPicture(File(URI.create(uri.toString())))
                        ?.subscribe(Consumer {
                            // The profile update is sent before the new avatar is shown, and
                            // neither step waits for the other.
                            val attachmentId = it.data.attachmentId
                            updateUserInfo(
                                attachmentId, 2
                            )
                            headerUrl = it.data.msg
                            GlideUtils.loadAvatar(
                                this@UserInfoActivity,
                                headerUrl,
                                findViewById<ImageView>(R.id.ivUserAvatar)
                            )
                        }, Consumer {
                            showAPIError(this@UserInfoActivity, it)
                        })
                )
            }

            override fun onFailure(reason: String) {
                // The failure reason is ignored and a fixed retry toast is shown.
                showToast("头像获取失败，请重试")
            }
        })
    }

    override fun getLayoutResID() = R.layout.activity_user_info

    /**
     * Unlike SelectRoleActivity, this screen registers for the event bus.
     */
    override fun isRegisterEventBus() = true
}
