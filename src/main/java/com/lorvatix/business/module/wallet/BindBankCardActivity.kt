/*
 * Lets the user bind a bank card. A click handler checks that name, card number, reserved mobile
 * and ID number are all filled in, then asks WalletRepository to send a bind-card captcha. The
 * response is parsed into BindCardCaptchaProtocol and handed to BindCardCaptchaDialog. That
 * dialog's callback reports success, posts the bindBankCardSuc event and closes the screen after a
 * short delay. Separately, when the card-number field loses focus, the card type is looked up so
 * the user is warned early about unsupported cards.
 */
package com.lorvatix.business.module.wallet

import android.os.Handler
import android.text.InputFilter
import android.view.View
import com.selvivex.library.interfaces.OnClickListener
import com.lorvatix.business.utils.FilterUtils
import com.selvivex.library.utils.GsonUtils
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.widget.RxClick
import com.selvivex.library.widget.WeakRefHandler
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.data.printAPIError
import com.lorvatix.business.data.repository.WalletRepository
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.interfaces.OnInputCaptchaCallBack
import com.lorvatix.business.protocol.BindCardCaptchaProtocol
import com.lorvatix.business.widget.BindCardCaptchaDialog
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_add_bank.*
import org.simple.eventbus.EventBus

/**
 * 添加银行卡
 */
open class BindBankCardActivity : BaseDefaultActivity() {
    override fun isRegisterEventBus(): Boolean {
        return true
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_add_bank
    }

    override fun initViews() {
        EventBus.getDefault().register(this)
        // The name field takes at most 10 characters and also passes through the filter from
        // FilterUtils.
        etName.filters = arrayOf(FilterUtils.getFilter(this), InputFilter.LengthFilter(10))
        RxClick.clicks(btnAddBank, object : OnClickListener {
            override fun onClick(view: View) {
                val name = StringUtil.getTxtString(etName)
                val bankNumber = StringUtil.getTxtString(etBankNumber)
                val bankMobile = StringUtil.getTxtString(etBankMobile)
                val idNumber = StringUtil.getTxtString(etIdNumber)
                // Fields are checked in form order, and the first empty one stops the click with a
                // toast asking for it, so no request is sent until all four hold text.
                if(name.isNullOrBlank()){
                    showToast("请输入持卡人姓名")
                    return
                }
                if(bankNumber.isNullOrBlank()){
                    showToast("请输入银行卡号")
                    return
                }
                if(bankMobile.isNullOrBlank()){
                    showToast("请输入银行预留手机号")
                    return
                }
                if(idNumber.isNullOrBlank()){
                    showToast("请输入持卡人身份证号")
                    return
                }
                sendBindCaptcha(name,bankNumber,bankMobile,idNumber)
            }
        })

        // This runs only on focus loss. Spaces typed as group separators are removed before the
        // length test, so "6222 0212 3456 7890" becomes 16 digits and triggers the lookup, while
        // 15 or fewer digits do not.
        etBankNumber.setOnFocusChangeListener { _, hasFocus ->
            if(!hasFocus){
                var bankNumber = StringUtil.getTxtString(etBankNumber)
                if(!bankNumber.isBlank()){
                    bankNumber = bankNumber.replace(" ","")
                }
                if(bankNumber.length>15){
                    WalletRepository.getDefault()?.getCardType(bankNumber)?.subscribe(Consumer {
                        // Any card type other than 1 gets a toast saying credit cards can't be
                        // added yet. The field is not cleared, so the click path can still send
                        // that number.
                        if(it.data!=null&&it.data.cardType!=1){
                            showToast("暂不支持添加信用卡")
                        }
                    }, Consumer { printAPIError(this@BindBankCardActivity,it) })
                }
            }
        }
    }

    private fun sendBindCaptcha(name:String,bankNumber: String,mobile: String,idNumber: String){
        // Only the request gets the space-free card number; the dialog below receives the number
        // as typed.
        val disposable=WalletRepository.getDefault()?.sendBindCardCaptcha(bankNumber.replace(" ",""),name,mobile,idNumber)?.subscribe(Consumer {
            val protocol=GsonUtils.parseJsonWithGson(it.data,BindCardCaptchaProtocol::class.java) as BindCardCaptchaProtocol
            BindCardCaptchaDialog.showCaptchaDialog(this@BindBankCardActivity,name,protocol.bankName,bankNumber,protocol.cardType.toInt(),protocol.tranceNum,mobile,idNumber,object :
                OnInputCaptchaCallBack{
                override fun onCallBack(params: Array<String>) {
                    // The dialog signals success with a non-blank first element; a blank one
                    // leaves the screen open with no message.
                    if (!params[0].isNullOrBlank()) {
                        showToast("银行卡已绑定")
                        // Subscribers to the bindBankCardSuc tag learn of the new card; the
                        // payload is an empty string.
                        EventBus.getDefault().post("","bindBankCardSuc")
                        WeakRefHandler(Handler.Callback {
                            return@Callback false
                        }).postDelayed({
                            finishActivity(this@BindBankCardActivity)
                        },860)
                    }
                }
            })
        }, Consumer { showAPIError(this@BindBankCardActivity,it) })
        addDisposable(disposable)
    }

    override fun getData() {

    }
}
