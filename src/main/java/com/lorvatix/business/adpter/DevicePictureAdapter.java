/*
 * Binds each certificate template to a row: a sample image, the template name, and either the
 * uploaded picture or an upload prompt. The prompt, the picture and its close icon have click
 * handling registered here, and the adapter's owner decides what each click does.
 */
package com.lorvatix.business.adpter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorvatix.business.R;
import com.lorvatix.business.protocol.DevicePictureProtocol;

import java.util.List;

public class DevicePictureAdapter extends BaseQuickAdapter<DevicePictureProtocol> {

    public DevicePictureAdapter(List<DevicePictureProtocol> data) {
        super(R.layout.item_device_picture, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DevicePictureProtocol item) {
        // Only the first sample URL is shown, so the array must hold at least one entry.
        Glide.with(helper.itemView.getContext()).load(item.getSamplePictureUrls()[0])
                .into(((ImageView) helper.getView(R.id.ivSample)));
        helper.setText(R.id.tvType, item.getTemplateName());
        helper.setText(R.id.tvTakeCer, "上传" + item.getTemplateName());
        // A non-null picture switches the row to its uploaded state. The else branch resets
        // visibility as well, because rows are recycled.
        if (item.getPicture() != null) {
            Glide.with(helper.itemView.getContext()).load(item.getPicture())
                    .into(((ImageView) helper.getView(R.id.ivCertificatePicture)));
            helper.setVisible(R.id.ivCertificatePicture, true);
            helper.setVisible(R.id.ivCerClose, true);
            helper.setVisible(R.id.tvTakeCer, false);
        } else {
            helper.setVisible(R.id.ivCertificatePicture, false);
            helper.setVisible(R.id.ivCerClose, false);
            helper.setVisible(R.id.tvTakeCer, true);
        }
        helper.addOnClickListener(R.id.tvTakeCer);
        helper.addOnClickListener(R.id.ivCerClose);
        helper.addOnClickListener(R.id.ivCertificatePicture);
    }
}
