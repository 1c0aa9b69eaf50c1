/*
 * Shows the user's bank cards in a pull-to-refresh list and lets them add a card, mark one as
 * default or unbind one. getData loads the whole card list from WalletRepository and passes it to
 * fillData. Tapping a card's layoutBackCard child opens an options dialog. Its callbacks call
 * setDefaultCard directly, or call deleteCard after a confirmation dialog. An unbind reloads the
 * list from the server, while setting a default only rewrites flags in the adapter's current data.
 */
package com.lorvatix.business.module.wallet

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.selvivex.library.base.BaseRefreshActivity
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.widget.CommonDialog
import com.selvivex.library.widget.RxClick
import com.lorvatix.business.R
import com.lorvatix.business.adpter.BankCardAdapter
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.data.repository.WalletRepository
import com.lorvatix.business.protocol.BankCardProtocol
import com.lorvatix.business.protocol.BaseProtocol
import com.lorvatix.business.widget.BandCardOptDialog

import io.reactivex.functions.Consumer

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class BankCardActivity : BaseRefreshActivity<BankCardProtocol.BankCardVOListBean>() {

    override fun initViews() {

        // Registration lets onBankCardBound reload the list when the "bindBankCardSuc" event is posted;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this)

        intent.getIntExtra("enterFrom", 0)

        // Load-more is off because getData ignores its page argument and fetches every card in one
        // request.
        smartRefreshLayout?.setEnableLoadMore(false)

        RxClick.clicks(findViewById<LinearLayout>(R.id.llAddCardLayout), object : OnClickListener {
            override fun onClick(v: View) {
                start(BindBankCardActivity())
            }
        })

        // Only child views with the id layoutBackCard react; clicks on any other child view fall
        // through to the empty else branch.
        recyclerView?.addOnItemTouchListener(object : OnItemChildClickListener() {
            override fun SimpleOnItemChildClick(
                adapter: BaseQuickAdapter<*>,
                view: View?,
                position: Int
            ) {

            }

            override fun onItemChildClick(adapter: BaseQuickAdapter<*>, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                when (view?.id) {
                    R.id.layoutBackCard -> {
                        showDialog(adapter, position)
                    }
                    else -> {

                    }
                }

            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun showDialog(adapter: BaseQuickAdapter<*>?, position: Int) {

        BandCardOptDialog(this)
            .setChoiceListener(object : BandCardOptDialog.OnSelectCallBack {
                override fun onSetDefault() {
                    // The adapter and position captured when the dialog opened are reused here, so
                    // the item is read at the moment the user picks an option.
                    val cardBean = adapter?.getItem(position) as BankCardProtocol.BankCardVOListBean
                    setDefaultCard(position, cardBean)
                }

                override fun onDelete() {
                    val cardBean = adapter?.getItem(position) as BankCardProtocol.BankCardVOListBean
                    val cardNumber = cardBean.bankCardNo
                    // A card with a null or blank number gets no confirmation dialog, which also
                    // keeps the substring below from running on null.
                    if (cardNumber.isNullOrBlank()) {
                        return
                    }
                    val bankName = cardBean.bankName
                    // Takes the last four characters for the prompt, e.g. a 16-digit number gives
                    // substring(12, 16).
                    val lastDigit = cardNumber.substring(
                        cardNumber.length - 4, cardNumber.length
                    )
                    // Only the positive button unbinds, passing the card's bankCardId to
                    // deleteCard; the negative button just closes the dialog.
                    CommonDialog.showDialog(this@BankCardActivity, "解绑提示",
                        "是否确认解绑" + bankName + "(尾号" + lastDigit + ")的银行卡?", "取消", "确定", object : CommonDialog.OnDialogClickListener {
                            override fun onClickPositiveButton() {
                                val bankCardId = cardBean.bankCardId
                                deleteCard(bankCardId)
                            }

                            override fun onClickNegativeButton() {

                            }
                        })
                }
            }).showDialog()

    }

    /**
     * Returns the chosen card to the caller as RESULT_OK extras under the companion keys, then
     * closes the screen.
     */
    private fun setSelected(cardBean: BankCardProtocol.BankCardVOListBean) {
        val data = Intent()
        data.putExtra(BANK_NAME, cardBean.bankName)
        data.putExtra(BANK_CARD_NUMBER, cardBean.bankCardNo)
        data.putExtra(BANK_CARD_ID, cardBean.bankCardId)
        data.putExtra(PHONE, cardBean.phone)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    fun setDefaultCard(position: Int, cardBean: BankCardProtocol.BankCardVOListBean) {
        WalletRepository.default?.let {
            val id = cardBean.bankCardId
            // The server call runs first, and the local flags change only on success; a failure
            // shows the API error and leaves the list as it was.
            it.setDefaultBank(id)?.subscribe(object : Consumer<BaseProtocol<Any>> {
                override fun accept(protocol: BaseProtocol<Any>) {
                    adapter?.data?.let {
                        for (bean in it) {
                            // Exactly the card with the matching id becomes default and all others
                            // are cleared, e.g. for three cards with the second chosen the flags
                            // become false, true, false.
                            bean.setDefaultBank(bean.bankCardId == cardBean.bankCardId)
                        }
                    }
                    adapter?.notifyDataSetChanged()
                    showToast("设置成功")
                }
            }, object : Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    showAPIError(this@BankCardActivity, e)
                }
            })
        }
    }

    fun deleteCard(bankCardId: String) {
        WalletRepository.default?.deleteBank(bankCardId)?.subscribe(object : Consumer<BaseProtocol<Any>> {
            override fun accept(t: BaseProtocol<Any>) {
                showToast("解绑成功")
                // Reloads from the server so the unbound card drops out of the list.
                getData(FIRST_PAGE)
            }
        }, object : Consumer<Throwable> {
            override fun accept(e: Throwable) {
                showAPIError(this@BankCardActivity, e)
            }
        })
    }

    /**
     * A plain View serves as the empty view, so no extra placeholder layout is shown when the list
     * is empty.
     */
    override fun getCustomEmptyView(): View? {
        return View(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bank
    }

    override fun getData(page: Int) {
        WalletRepository.default?.getBankList()?.subscribe(object : Consumer<BaseProtocol<BankCardProtocol>> {
            override fun accept(t: BaseProtocol<BankCardProtocol>) {
                // A response with no data or no bankCardVOList falls through to an empty list with
                // the "no card added" message.
                val data = t.data
                data?.let {
                    it.bankCardVOList?.let {
                        // The server's list marks the default card (defaultBank).
                        fillData(it, "还没有添加银行卡")
                        // Returns from accept so the empty-list fill below does not overwrite the
                        // list just shown.
                        return
                    }
                }
                fillData(ArrayList(), "还没有添加银行卡")

            }
        }, object : Consumer<Throwable> {
            override fun accept(e: Throwable) {
                showAPIError(this@BankCardActivity, e)
                // On failure the list is cleared and a pull-to-refresh hint is shown as the empty
                // message.
                fillData(ArrayList(), "数据获取失败，下拉刷新试试")
            }
        })
    }

    override fun getCurrentAdapter(): BaseQuickAdapter<BankCardProtocol.BankCardVOListBean> {
        // The adapter starts empty; rows arrive only through fillData.
        return BankCardAdapter(ArrayList())
    }

    override fun requestData() {
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "bindBankCardSuc")
    fun onBankCardBound(event: Any) {
        getData(FIRST_PAGE)
    }

    /**
     * Intent extra keys; setSelected uses the first four for its result, and start uses
     * DEFAULT_BANK_ID.
     */
    companion object {
        const val BANK_NAME = "bankName"
        const val BANK_CARD_NUMBER = "bankCardNumber"
        const val BANK_CARD_ID = "bankCardId"
        const val PHONE = "phone"
        const val DEFAULT_BANK_ID = "defaultBankId"

        /**
         * Launches the screen with startActivity rather than startActivityForResult, passing the
         * current default card's id as an extra.
         */
        fun start(context: Context, defaultBankId: String) {
            context.startActivity(
                Intent(
                    context,
                    BankCardActivity::class.java
                ).putExtra(DEFAULT_BANK_ID, defaultBankId)
            )
        }
    }
}
