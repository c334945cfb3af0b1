package com.sydato.module_common.util

/**
 * The soft keyboard's coming and going, as views that hold text fields follow it.
 */
class SoftKeyboardHelper {

    interface Listener {
        fun onKeyboardDeployed()
        fun onKeyboardDismissed()
    }
}
