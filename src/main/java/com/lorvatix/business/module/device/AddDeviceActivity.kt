/*
 * Runs the add-device form. The user picks a device type from DeviceTypeActivity, which loads that
 * type's picture templates into the list. Each template row is then filled by picking or shooting
 * a photo, cropping it and uploading it. Uploaded URLs are kept in uploadedUrls, keyed by template
 * detail id, while upload progress arrives as "fileUpload" events and is written straight into the
 * row's prompt text. Submit checks the type, then every template's upload, then the location, and
 * only then sends them to DeviceRepository.addDevice and posts a refresh for the device list.
 */
package com.lorvatix.business.module.device

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import cn.utsoft.commons.cropper.CropResultListener
import cn.utsoft.commons.cropper.UTCropManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.selvivex.library.ext.onClick
import com.selvivex.library.utils.LocationHelper
import com.selvivex.library.widget.ChangeAvatarDialog
import com.lorvatix.business.R
import com.lorvatix.business.adpter.DevicePictureAdapter
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.data.repository.DeviceRepository
import com.lorvatix.business.data.repository.FileRepository
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.protocol.DeviceTypeNew
import com.lorvatix.business.protocol.FileUploadProtocol
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.File
import java.net.URI

import kotlinx.android.synthetic.main.activity_add_device.*

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

/**
 * 跳转设备类型intent请求参数
 */
const val CHOOSE_DEVICE_TYPE_INTENT_EXTRA = "choose_device_type_intent_extra"

/**
 * 跳转设备类型请求码
 */
const val GO_TO_DEVICE_TYPE_REQUEST_CODE = 1

/**
 * 添加设备：选择设备类型，按该型号的图片模板逐一上传设备图片，填写备注，带上当前位置提交。
 */
class AddDeviceActivity : BaseDefaultActivity() {

    /**
     * Null until a type comes back from DeviceTypeActivity, and submit refuses to run while it is
     * null.
     */
    private var deviceType: DeviceTypeNew? = null
    private lateinit var pictureAdapter: DevicePictureAdapter
    /**
     * Created in initViews; its crop results only arrive through handleCropResult in
     * onActivityResult.
     */
    private var cropManager: UTCropManager? = null

    // 模板明细id -> 已上传图片的地址
    private val uploadedUrls = mutableMapOf<String, String>()

    // 正在选择图片的模板位置
    private var pickingPosition = -1

    /**
     * Both stay empty until a location fix succeeds, and submit treats an empty value as not
     * located yet.
     */
    private var lat = ""
    private var lng = ""

    override fun getLayoutResID(): Int = R.layout.activity_add_device

    override fun isRegisterEventBus(): Boolean = true

    override fun initViews() {
        cropManager = UTCropManager(this)
        pictureAdapter = DevicePictureAdapter(mutableListOf())
        rvPictures.layoutManager = LinearLayoutManager(this)
        rvPictures.adapter = pictureAdapter
        // Child clicks in a row: the take button or the picture itself starts picking a photo for
        // that row, and the close icon clears that row's picture.
        rvPictures.addOnItemTouchListener(object : OnItemChildClickListener() {
            override fun SimpleOnItemChildClick(adapter: BaseQuickAdapter<*>, view: View?, position: Int) {
                when (view?.id) {
                    R.id.tvTakeCer, R.id.ivCertificatePicture -> choosePicture(position)
                    R.id.ivCerClose -> removePicture(position)
                }
            }
        })

        tvDeviceType.onClick {
            startActivityForResult(Intent(this, DeviceTypeActivity::class.java), GO_TO_DEVICE_TYPE_REQUEST_CODE)
        }
        btnSubmit.onClick {
            submit()
        }
    }

    override fun getData() {
        locate()
    }

    /**
     * Only the first location emitted is used, and a non-zero errorCode counts as a failure just
     * like an error in the stream. On success the coordinates are stored and shown with six
     * decimals, for example 31.2304 and 121.4737 become "31.230400, 121.473700", before the city
     * lookup may replace that text.
     */
    private fun locate() {
        addDisposable(
            LocationHelper.requestLocation()
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ location ->
                    if (location.errorCode != 0) {
                        tvLocation.text = "定位失败"
                        return@subscribe
                    }
                    lat = location.latitude.toString()
                    lng = location.longitude.toString()
                    tvLocation.text = String.format("%.6f, %.6f", location.latitude, location.longitude)
                    showCityName(location.latitude, location.longitude)
                }, {
                    tvLocation.text = "定位失败"
                })
        )
    }

    // 用定位城市的名称替换经纬度
    private fun showCityName(latitude: Double, longitude: Double) {
        // If the lookup fails or returns no name, the coordinate text stays.
        addDisposable(
            DeviceRepository.getDefault()?.getCityCode(latitude, longitude)?.subscribe({
                it.data?.name?.let { name -> tvLocation.text = name }
            }, {
                it.printStackTrace()
            })
        )
    }

    /**
     * Clears the uploaded URLs and empties the list before the new templates arrive, so nothing
     * uploaded for the previous type counts toward this one.
     */
    private fun chooseDeviceType(type: DeviceTypeNew) {
        deviceType = type
        // trim drops the space left over when the parent name or the model is empty.
        tvDeviceType.text = "${type.parentName} ${type.goodsModel}".trim()
        uploadedUrls.clear()
        pictureAdapter.setNewData(mutableListOf())
        addDisposable(
            DeviceRepository.getDefault()?.getPictureModel(type.goodsId)?.subscribe({
                // A null data list leaves no templates, and submit then asks for no pictures.
                pictureAdapter.setNewData(it.data?.toMutableList() ?: mutableListOf())
            }, {
                showAPIError(it)
            })
        )
    }

    private fun choosePicture(position: Int) {
        // Remembered so the crop started later knows which row the photo belongs to.
        pickingPosition = position
        ChangeAvatarDialog(this).setChoiceListener(object : ChangeAvatarDialog.IChoicePictureListener {
            override fun onChoiceFromGallery() {
                selectPicture(UTCropManager.SourceType.GALLERY)
            }

            override fun onTakePhoto() {
                selectPicture(UTCropManager.SourceType.CAMERA)
            }
        }).showDialog()
    }

    /**
     * RxPermissions emits true only when all three permissions are granted; otherwise nothing is
     * opened and a toast asks for them.
     */
    private fun selectPicture(type: UTCropManager.SourceType) {
        addDisposable(
            RxPermissions(this)
                .request(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .subscribe({ granted ->
                    if (granted) {
                        crop(type)
                    } else {
                        showToast("请先打开拍照和读取文件权限")
                    }
                }, {
                    it.printStackTrace()
                })
        )
    }

    private fun crop(type: UTCropManager.SourceType) {
        // The row is copied now, so the callback uploads to this row even if pickingPosition
        // changes before the crop finishes.
        val position = pickingPosition
        cropManager?.crop(this, null, type, UTCropManager.CropOption(), object : CropResultListener {
            override fun onSuccess(uri: Uri) {
                uploadPicture(position, uri)
            }

            override fun onFailure(reason: String) {
                showToast("图片获取失败，请重试")
            }
        })
    }

    /**
     * The template's position goes with the upload as its imgType, so the "fileUpload" progress
     * events find their row.
     */
    private fun uploadPicture(position: Int, uri: Uri) {
        // A position with no item ends here without an upload; the prompt then shows 0% at once,
        // before any progress event arrives.
        val template = pictureAdapter.getItem(position) ?: return
        showUploadProgress(position, 0)
        addDisposable(
            FileRepository.getDefault()
                ?.upLoadPictureWithProgress(File(URI.create(uri.toString())), position)
                ?.subscribe({
                    val url = it.data?.msg
                    // An empty or missing URL counts as a failure and the row keeps its earlier
                    // picture state. The rebind below replaces the progress text in either case.
                    if (url.isNullOrEmpty()) {
                        showToast("图片上传失败，请重试")
                    } else {
                        template.picture = uri
                        template.hasUploaded = true
                        // Keyed by template detail id, so a new upload for the same row replaces
                        // the earlier URL.
                        uploadedUrls[template.templateDetailId] = url
                    }
                    pictureAdapter.notifyItemChanged(position)
                }, {
                    // Rebinding the row puts its upload prompt back.
                    pictureAdapter.notifyItemChanged(position)
                    showAPIError(it)
                })
        )
    }

    @Subscriber(tag = "fileUpload", mode = ThreadMode.MAIN)
    fun onUploadProgress(progress: FileUploadProtocol) {
        // Skips events without a length, which would otherwise divide by zero.
        if (progress.fileLength <= 0) return
        // The percentage uses integer division after multiplying by 100, for example 512 of 2048
        // bytes gives 25.
        showUploadProgress(progress.imgType, (progress.uploadedLength * 100 / progress.fileLength).toInt())
    }

    private fun showUploadProgress(position: Int, percent: Int) {
        // Rows scrolled off screen have no view holder and simply get no progress text.
        val row = rvPictures.findViewHolderForAdapterPosition(position)?.itemView ?: return
        row.findViewById<TextView>(R.id.tvTakeCer)?.text = "上传中 $percent%"
    }

    private fun removePicture(position: Int) {
        val template = pictureAdapter.getItem(position) ?: return
        template.picture = null
        template.hasUploaded = false
        // Without this URL the row again blocks submit.
        uploadedUrls.remove(template.templateDetailId)
        pictureAdapter.notifyItemChanged(position)
    }

    private fun submit() {
        val type = deviceType
        if (type == null) {
            showToast("请选择设备类型")
            return
        }
        val templates = pictureAdapter.data
        // The toast names the first template that has no uploaded URL; with no templates at all
        // this check passes.
        templates.firstOrNull { uploadedUrls[it.templateDetailId] == null }?.let {
            showToast("请上传${it.templateName}")
            return
        }
        // A missing location starts a new lookup, and the user must tap submit again.
        if (lat.isEmpty() || lng.isEmpty()) {
            showToast("正在获取设备位置，请稍后再试")
            locate()
            return
        }
        // getValue cannot fail here because the check above found a URL for every template; each
        // id maps to a one-item list.
        val pictures = templates.associate { it.templateDetailId to listOf(uploadedUrls.getValue(it.templateDetailId)) }
        addDisposable(
            DeviceRepository.getDefault()
                ?.addDevice(type.goodsId, etRemark.text.toString().trim(), lat, lng, pictures)
                ?.subscribe({
                    // This tag is what DeviceListActivity.refreshDeviceList listens for, and it
                    // reloads that list's first page.
                    EventBus.getDefault().post("", "tag_refresh_device_list")
                    start(AddDeviceSuccessActivity())
                    finishActivity(this)
                }, {
                    showAPIError(it)
                })
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is offered to the crop manager first, which is how crop results reach the
        // listener set in crop.
        cropManager?.handleCropResult(requestCode, resultCode, data)
        if (requestCode == GO_TO_DEVICE_TYPE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A missing extra is ignored and the current type stays.
            val type: DeviceTypeNew? = data?.getParcelableExtra(CHOOSE_DEVICE_TYPE_INTENT_EXTRA)
            type?.let { chooseDeviceType(it) }
        }
    }
}
