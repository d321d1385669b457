// Stand-in for the Anko library (not served): only the members this app calls.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import java.io.Serializable

const val matchParent = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT

// Holds the views built in a UI {} block; the first one added becomes the root.
class AnkoContext(val ctx: Context) : ViewManager {
    lateinit var view: View

    override fun addView(view: View, params: ViewGroup.LayoutParams?) {
        // Only the first view becomes the root and any later views are silently dropped, unlike
        // Anko, whose AnkoContext throws IllegalStateException when a second view is added.
        if (!this::view.isInitialized) this.view = view
    }

    /**
     * Both this method and removeView do nothing in this stub, while Anko's AnkoContext throws
     * UnsupportedOperationException for each.
     */
    override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams?) {}

    override fun removeView(view: View) {}
}

fun Context.UI(init: AnkoContext.() -> Unit): AnkoContext = AnkoContext(this).apply(init)

private fun <T : View> ViewManager.build(make: (Context) -> T, init: T.() -> Unit): T {
    val ctx = if (this is AnkoContext) ctx else (this as ViewGroup).context
    val view = make(ctx)
    view.init()
    if (this is ViewGroup) addView(view) else addView(view, view.layoutParams)
    return view
}

fun ViewManager.verticalLayout(init: LinearLayout.() -> Unit = {}): LinearLayout =
    build({ LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }, init)

fun ViewManager.linearLayout(init: LinearLayout.() -> Unit = {}): LinearLayout = build(::LinearLayout, init)

fun ViewManager.progressBar(init: ProgressBar.() -> Unit = {}): ProgressBar = build(::ProgressBar, init)

fun ViewManager.textView(text: CharSequence?, init: TextView.() -> Unit = {}): TextView =
    build({ TextView(it).apply { this.text = text } }, init)

fun ViewManager.button(text: CharSequence?, init: Button.() -> Unit = {}): Button =
    build({ Button(it).apply { this.text = text } }, init)

fun ViewManager.webView(init: WebView.() -> Unit = {}): WebView = build(::WebView, init)

fun <T : View> T.lparams(
    width: Int = wrapContent,
    height: Int = wrapContent,
    init: LinearLayout.LayoutParams.() -> Unit = {}
): T {
    // Every view gets LinearLayout params here, whatever its parent, whereas Anko takes the params
    // type from the enclosing layout.
    layoutParams = LinearLayout.LayoutParams(width, height).apply(init)
    return this
}

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun View.dip(value: Int): Int = context.dip(value)

private fun noGetter(): Nothing = throw UnsupportedOperationException("Property does not have a getter")

var View.padding: Int
    get() = paddingLeft
    set(value) = setPadding(value, value, value, value)

var View.horizontalPadding: Int
    get() = paddingLeft
    set(value) = setPadding(value, paddingTop, value, paddingBottom)

var View.bottomPadding: Int
    get() = paddingBottom
    set(value) = setPadding(paddingLeft, paddingTop, paddingRight, value)

var ViewGroup.MarginLayoutParams.margin: Int
    get() = leftMargin
    set(value) = setMargins(value, value, value, value)

var View.backgroundResource: Int
    get() = noGetter()
    set(value) = setBackgroundResource(value)

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var TextView.textColorResource: Int
    get() = noGetter()
    set(value) = setTextColor(ContextCompat.getColor(context, value))

var TextView.textAppearance: Int
    get() = noGetter()
    set(value) = TextViewCompat.setTextAppearance(this, value)

// Starts activity T with the pairs as extras; does nothing on a null context.
inline fun <reified T : Activity> Context?.startActivity(vararg params: Pair<String, Any?>) {
    val ctx = this ?: return
    val intent = Intent(ctx, T::class.java)
    if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    putExtras(intent, params)
    ctx.startActivity(intent)
}

@PublishedApi
internal fun putExtras(intent: Intent, params: Array<out Pair<String, Any?>>) {
    for ((key, value) in params) {
        // A Bundle, a CharSequence that is not a String, or a Parcelable that is not Serializable
        // throws here, all of which Anko puts as extras.
        when (value) {
            null -> intent.putExtra(key, null as Serializable?)
            is String -> intent.putExtra(key, value)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Extra $key has an unsupported type ${value.javaClass.name}")
        }
    }
}
