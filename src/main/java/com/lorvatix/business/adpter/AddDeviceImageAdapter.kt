/*
 * Shows picked device images followed by one add tile while fewer than maxImage images are held.
 * Callers change the list through setNewData, addData or modify, and each change redraws the list.
 * Taps come back through onAddClick and onImageClick. showProgressBar and hideProgressBar set a
 * per-item flag, and binding turns that flag into a visible progress bar.
 */
package com.lorvatix.business.adpter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.selvivex.library.ext.onClick
import com.selvivex.library.ext.setVisible
import com.lorvatix.business.R
import com.lorvatix.business.protocol.AddDeviceImage
import com.lorvatix.business.utils.load

class AddDeviceImageAdapter(
    val templateDetailId: String,
    private val maxImage: Int = 3
) : RecyclerView.Adapter<AddDeviceImageAdapter.ViewHolder>() {
    /**
     * Holds only real images, never the add tile, so realSize leaves that tile out.
     */
    private val mData = mutableListOf<AddDeviceImage>()

    val realSize get() = mData.size

    fun setNewData(data: List<AddDeviceImage>) {
        mData.clear()
        mData.addAll(data)
        notifyDataSetChanged()

    }

    fun addData(image: AddDeviceImage) {
        mData.add(image)
        notifyDataSetChanged()
    }

    fun getDataSet() = mData

    var onAddClick: (() -> Unit)? = null
    var onImageClick: ((AddDeviceImage, View) -> Unit)? = null

    /**
     * An index outside the real images, including the add tile's position, is ignored and nothing
     * redraws.
     */
    fun showProgressBar(position: Int) {
        if (position in 0 until mData.size) {
            mData[position].showProgress = true
            notifyItemChanged(position)
        }
    }

    fun hideProgressBar(position: Int) {
        if (position in 0 until mData.size) {
            mData[position].showProgress = false
            notifyItemChanged(position)
        }
    }

    fun modify(position: Int, block: (AddDeviceImage) -> Unit) {
        if (position in 0 until mData.size) {
            block(mData[position])
            notifyItemChanged(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val resId = when (viewType) {
            TYPE_IMAGE -> R.layout.item_device_image_with_state
            TYPE_ADD -> R.layout.item_add_device_image
            else -> throw RuntimeException("error view type")
        }
        val view = LayoutInflater.from(parent.context).inflate(resId, parent, false)
        return ViewHolder(view)
    }

    /**
     * Example with maxImage 3: two images give image rows at 0 and 1 and the add tile at 2, while
     * three images leave no add tile.
     */
    override fun getItemViewType(position: Int) = when {
        position < maxImage && position == mData.size -> TYPE_ADD
        else -> TYPE_IMAGE
    }

    override fun getItemCount(): Int {
        return if (mData.size < maxImage) mData.size + 1 else mData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only the add tile can sit at index mData.size, because getItemCount adds that extra slot
        // only below maxImage.
        if (position == mData.size) {
            holder.itemView.onClick { onAddClick?.invoke() }
            return
        }
        val item = mData[position]
        holder.itemView.apply {
            val ivImage = findViewById<ImageView>(R.id.ivImage)
            ivImage.load(item.path, null)
            val progressBar = findViewById<ProgressBar>(R.id.progressBar)
            progressBar.setVisible(item.showProgress)
            // Here this is the item view, so the caller gets both the tapped image and its view.
            onClick { onImageClick?.invoke(item, this) }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        const val TYPE_IMAGE = 0
        const val TYPE_ADD = 1
    }
}
