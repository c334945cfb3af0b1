/*
 * RecyclerView adapter that shows a list of Media items as image tiles, loading each item's url
 * with Picasso, scaled to fit and center-cropped, with a placeholder until it arrives. Each tile
 * has a delete icon that hands its Media item to the listener; when isViewing is true the icon is
 * hidden instead.
 */
package com.sydato.survey.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.sydato.survey.R
import com.sydato.survey.model.Media
import com.squareup.picasso.Picasso

class HorizontalImageRVAdapter(
    private val context: Context, private val photoArray: MutableList<Media>, private val isViewing: Boolean,
    private val deleteClickListener: OnDeleteClickListener
) :
    RecyclerView.Adapter<HorizontalImageRVAdapter.HorizontalViewHolder>() {

    override fun getItemCount(): Int {
        return photoArray.size
    }

    override fun onBindViewHolder(holder: HorizontalViewHolder, position: Int) {
        Picasso.with(context).load(photoArray[position].url)
            .fit()
            .centerCrop()
            .placeholder(R.drawable.photo_placeholder)
            .into(holder.image)

        holder.deleteImageView.setOnClickListener {
            // The lambda reads photoArray at the position captured during this bind.
            deleteClickListener.onDeleteClick(photoArray[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HorizontalViewHolder {
        return HorizontalViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.rv_image_list_item, parent, false))
    }

    interface OnDeleteClickListener {
        fun onDeleteClick(photo: Media)
    }

    inner class HorizontalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var image: ImageView = itemView.findViewById(R.id.imageView)
        var deleteImageView: ImageView = itemView.findViewById(R.id.deleteImageView)

        init {
            // isViewing is fixed for the adapter, so hiding once at holder creation covers every
            // later bind.
            if (isViewing) {
                deleteImageView.visibility = View.GONE
            }
        }
    }

}
