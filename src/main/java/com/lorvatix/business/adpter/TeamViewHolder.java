/*
 * Shows one team summary header: its title, and the month total formatted to two decimals with
 * NumberUtils.
 */
package com.lorvatix.business.adpter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvivex.library.utils.NumberUtils;
import com.lorvatix.business.R;
import com.lorvatix.business.protocol.Team;

public class TeamViewHolder extends RecyclerView.ViewHolder {

    private final TextView mTitleView;
    private final TextView tvMonthAmount;

    public TeamViewHolder(View view) {
        super(view);
        mTitleView = view.findViewById(R.id.tvDate);
        tvMonthAmount = view.findViewById(R.id.tvMonthAmount);
    }

    public void update(Team team) {
        mTitleView.setText(team.title);
        // monthTotal is passed straight to formatDecimal with two places, as the member amount is.
        tvMonthAmount.setText(NumberUtils.formatDecimal(team.monthTotal, 2));
    }
}
