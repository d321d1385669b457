/*
 * Binds a list of games to rows that show an icon and a name, and opens the game detail when a row
 * is clicked. The adapter keeps the caller's list reference instead of a copy, so a caller that
 * adds to the list and calls notifyDataSetChanged sees the new rows.
 */
package com.tellerel.core.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.tellerel.core.R
import com.tellerel.core.beans.Game
import com.tellerel.core.util.openGameDetail

/* 游戏列表: 图标 + 名称, 点击打开详情 */
class GameListAdapter(private val context: Context, private val games: ArrayList<Game>) :
    RecyclerView.Adapter<GameListAdapter.Holder>() {

    /**
     * The views are looked up once per holder, so binding only sets text, image and listener.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.icon)
        val name: TextView = view.findViewById(R.id.name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_game, parent, false))

    override fun getItemCount() = games.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val game = games[position]
        holder.name.text = game.name
        Glide.with(holder.icon).load(game.icon).placeholder(R.drawable.placeholder_image).into(holder.icon)
        // The click captures this row's game, and every bind sets a fresh listener, so a recycled
        // holder opens the right id.
        holder.itemView.setOnClickListener { context.openGameDetail(game.id) }
    }
}
