// Stand-in for the core SDK's buttons (com.brisatra.core.flow.views.uiComponents.buttons), which are
// not served: plain platform buttons whose text colour tells the kinds apart, grey when disabled.
package com.brisatra.core.flow.views.uiComponents.buttons

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.widget.Button

open class BrisatraButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : Button(context, attrs) {
    protected fun setEnabledTextColor(color: Int) {
        val states = arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf())
        setTextColor(ColorStateList(states, intArrayOf(Color.GRAY, color)))
    }
}

class BrisatraPositiveButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : BrisatraButton(context, attrs) {
    init {
        setEnabledTextColor(Color.rgb(0x2E, 0x7D, 0x32))
    }
}

class BrisatraNegativeOutlineButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : BrisatraButton(context, attrs) {
    init {
        setEnabledTextColor(Color.rgb(0xC6, 0x28, 0x28))
    }
}

class BrisatraCameraShutterButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : BrisatraButton(context, attrs) {
    init {
        setEnabledTextColor(Color.rgb(0x15, 0x65, 0xC0))
    }
}
