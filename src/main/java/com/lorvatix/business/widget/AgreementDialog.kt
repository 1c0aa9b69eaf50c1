/*
 * Shows a full-screen consent dialog whose message is built from string resources in one
 * SpannableStringBuilder, with the user agreement and privacy clause phrases made clickable.
 * onCreate appends the text pieces in reading order, and each span helper appends its own phrase
 * before marking the range it just added. Taps on the two spans and on the cancel and confirm
 * views are passed to the listener field. The caller must set that field beforehand, because while
 * it is null the buttons still dismiss the dialog but report nothing.
 */
package com.lorvatix.business.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.ViewGroup
import android.widget.TextView
import com.selvivex.library.ext.onClick
import com.selvivex.library.widget.texturlspan.ClickData
import com.selvivex.library.widget.texturlspan.TextUrlClickListenner
import com.selvivex.library.widget.texturlspan.TextUrlSpan
import com.lorvatix.business.R

class AgreementDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_agreement)
        // A transparent window background with match-parent size leaves only the layout's own
        // views visible, stretched across the whole screen.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // LinkMovementMethod routes taps on the text to clickable spans, and the transparent
        // highlight on the next line hides the tint a tapped span would otherwise show.
        findViewById<TextView>(R.id.act_login_tv_useragreement)?.movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.act_login_tv_useragreement)?.highlightColor = Color.TRANSPARENT
        // The order is fixed: intro, agreement phrase, "and", privacy phrase, consent sentence.
        // Both helpers rely on the builder's current end being where their phrase starts.
        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append(context.getString(R.string.you_can_read))
        setUserAgreementSpan(spannableStringBuilder,findViewById(R.id.act_login_tv_useragreement))
        spannableStringBuilder.append(context.getString(R.string.and))
        setPrivacyClauseSpan(spannableStringBuilder,findViewById(R.id.act_login_tv_useragreement))
        spannableStringBuilder.append(context.getString(R.string.login_means_consent))
        findViewById<TextView>(R.id.act_login_tv_useragreement).text = spannableStringBuilder

        // The dialog is dismissed before the listener is told, so the callback always sees it
        // closed.
        findViewById<TextView>(R.id.act_login_cancel).onClick (onNext = {
            dismiss()
            listener?.onCancelClick()
        })

        findViewById<TextView>(R.id.act_login_confirm).onClick (onNext = {
            dismiss()
            listener?.onConfirmClick()
        })
    }

    /**
     * Read only at click time, so it can be set at any point before the user taps.
     */
    var listener: OnAgreementListener? = null

    private fun setUserAgreementSpan(spannableStringBuilder:SpannableStringBuilder,textView: TextView){
        val userAgreement = context.getString(R.string.useragreement)
        spannableStringBuilder.append(userAgreement)
        val userAgreementData = ClickData()
        userAgreementData.color = context.resources.getColor(R.color.color_38a5fc)
        userAgreementData.clickListenner = object : TextUrlClickListenner {
            override fun click(clickData: ClickData) {
                listener?.onAgreementClick(
                    "https://www.builder-portal.example:8090/protocol/customerService",
                    context.getString(R.string.kb_useragreement)
                )
            }
        }
        // The span covers the phrase just appended. For example, if the builder held 10 chars and
        // the phrase has 4, the length is now 14, so the span runs from 10 to 14.
        // EXCLUSIVE_EXCLUSIVE keeps the later "and" append outside the span.
        spannableStringBuilder.setSpan(
            TextUrlSpan(
                userAgreementData
            ),
            spannableStringBuilder.length - userAgreement.length,
            spannableStringBuilder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    private fun setPrivacyClauseSpan(spannableStringBuilder:SpannableStringBuilder ,textView: TextView){
        val privacyClause = context.getString(R.string.privacy_clause)
        spannableStringBuilder.append(privacyClause)
        val privacyClauseData = ClickData()
        privacyClauseData.color = context.resources.getColor(R.color.color_38a5fc)
        privacyClauseData.clickListenner = object : TextUrlClickListenner {
            override fun click(clickData: ClickData) {
                listener?.onAgreementClick(
                    "https://www.builder-portal.example:8090/protocol/secret",
                    context.getString(R.string.kb_privacyclause)
                )
            }
        }
        // Same range rule as the user agreement span. The append above must come first, or
        // the span would cover the wrong characters.
        spannableStringBuilder.setSpan(
            TextUrlSpan(
                privacyClauseData
            ),
            spannableStringBuilder.length - privacyClause.length,
            spannableStringBuilder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    /**
     * Span taps pass a fixed address and a localized title to onAgreementClick without closing the
     * dialog.
     */
    interface OnAgreementListener{
        fun onConfirmClick()
        fun onCancelClick()
        fun onAgreementClick(url:String,title:String)
    }
}
