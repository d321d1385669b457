// Stand-in for the maker's atools library (not served), rewritten from its calls: a button with rounded ends.
package com.gushenge.atools.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class ArcButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs) {

    private val shape = GradientDrawable().apply { setColor((background as? ColorDrawable)?.color ?: Color.WHITE) }

    init {
        background = shape
    }

    override fun setBackgroundColor(color: Int) {
        shape.setColor(color)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        shape.cornerRadius = h / 2f
    }
}
