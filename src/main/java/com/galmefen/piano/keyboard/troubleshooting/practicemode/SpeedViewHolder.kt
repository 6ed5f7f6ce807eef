/*
 * Keeps one speed row's item view for a RecyclerView, plus a nullable MenuAdapter reference.
 */
package com.galmefen.piano.keyboard.troubleshooting.practicemode

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.troubleshoot.MenuAdapter

class SpeedViewHolder(val listener: MenuAdapter?, 
                      itemView: View): RecyclerView.ViewHolder(itemView)
