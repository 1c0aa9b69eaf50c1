/*
 * Bottom dialog that lists bank cards and hands the one chosen in SelectBankCardAdapter to a
 * Listener. initView builds the list and buttons and creates the adapter, and setData then
 * replaces the adapter's contents. The OK button reads the adapter's current selection.
 */
package com.lorvatix.business.widget;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.selvivex.library.base.BaseBottomDialog;
import com.lorvatix.business.R;
import com.lorvatix.business.adpter.SelectBankCardAdapter;
import com.lorvatix.business.protocol.BankCardProtocol;

import java.util.ArrayList;
import java.util.List;

public class SelectBandCardDialog extends BaseBottomDialog {
    private SelectBankCardAdapter adapter;

    private Listener listener;

    public SelectBandCardDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_select_bank_card;
    }

    @Override
    public void initView(View contentView) {
        // With nothing selected, OK only shows a toast and keeps the dialog open. With a
        // selection, the listener, if one is set, gets the card and the dialog closes.
        contentView.findViewById(R.id.btnOk).setOnClickListener(view -> {
            BankCardProtocol.BankCardVOListBean item = adapter.getSelectedBankCard();
            if (item == null) {
                ToastUtils.showShort("请选择银行卡");
                return;
            }
            if (listener != null) {
                listener.onSelectBankCard(item);
            }

            dismissDialog();
        });

        contentView.findViewById(R.id.ivClose)
                .setOnClickListener(view -> dismissDialog());

        RecyclerView recyclerView = contentView.findViewById(R.id.rvBankCard);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(initAdapter());
    }

    /**
     * Starts with an empty list and keeps the adapter in a field, which setData and the OK button
     * use afterwards.
     */
    private SelectBankCardAdapter initAdapter() {
        adapter = new SelectBankCardAdapter(new ArrayList<>());
        return adapter;
    }

    /**
     * Needs initView to have run, since the adapter is null until then; the new list replaces
     * whatever the adapter held.
     */
    public void setData(List<BankCardProtocol.BankCardVOListBean> data) {
        adapter.setNewData(data);
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onSelectBankCard(BankCardProtocol.BankCardVOListBean item);
    }
}
