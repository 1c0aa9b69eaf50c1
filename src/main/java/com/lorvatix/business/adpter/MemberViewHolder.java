/*
 * Fills one member transaction row: the item lines are merged into one text, the total is
 * formatted to two decimals, and the divider is hidden on the last row.
 */
package com.lorvatix.business.adpter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvivex.library.utils.NumberUtils;
import com.lorvatix.business.R;
import com.lorvatix.business.protocol.Member;

public class MemberViewHolder extends RecyclerView.ViewHolder {

    private final TextView tvCompanyName;
    private final TextView mTradeDate;
    private final TextView mTradeAmount;
    private final View itemLine;

    public MemberViewHolder(View itemView) {
        super(itemView);
        tvCompanyName = itemView.findViewById(R.id.tvCompanyName);
        mTradeDate = itemView.findViewById(R.id.tvCreateDate);
        mTradeAmount = itemView.findViewById(R.id.tvTradeAmount);
        itemLine = itemView.findViewById(R.id.itemLine);
    }

    public void update(Member member, boolean isLastItem) {
        StringBuilder stringBuilder = new StringBuilder();
        // Each item becomes remark, colon, sign, amount, with lines joined by newline. tradeType 0
        // gives a minus and any other value a plus, so remark Fee, type 0, amount 5 reads Fee:-5.
        for (Member.MemberItem item : member.items) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append("\n");
            }
            stringBuilder.append(item.remark);
            stringBuilder.append(":");
            stringBuilder.append(item.tradeType == 0 ? "-" : "+");
            stringBuilder.append(item.tradeAmount);
        }
        tvCompanyName.setText(stringBuilder.toString());
        String money = NumberUtils.formatDecimal(member.amount.doubleValue(), 2);
        mTradeAmount.setText(money);
        mTradeDate.setText(member.completedTimeStr);
        // INVISIBLE keeps the divider's space, so the last row stays the same height as the
        // others.
        itemLine.setVisibility(isLastItem ? View.INVISIBLE : View.VISIBLE);
    }
}
