package com.valvavo.android.util

import android.content.Context
import com.valvavo.android.model.storage.AppPreferences

class LaunchConfig {
    companion object {
        /**
         * Flags are distinct bits (1 and 2) so they can be combined and tested with bitwise and; a
         * new flag must use the next unused power of two.
         */
        private var firstFlag: Int = 1
        private var secondFlag: Int = 2
        /**
         * Computed once at init from the current flag values, giving 3 here.
         */
        private var allFlags: Int = firstFlag + secondFlag

        fun getFirstFlag(): Int = firstFlag
        fun getSecondFlag(): Int = secondFlag
        fun getAllFlags(): Int = allFlags

        // Increments the stored launch counter and re-arms every launch flag.
        fun recordLaunch(manager: AppPreferences) {
            val count = manager.getIntOrDefault("launch_count", 0)
            manager.putInt("launch_count", count + 1)
            manager.putInt("launch_config", LaunchConfig.getAllFlags())
        }

        // Removes the given flag bits from the stored config, but only when all of them are set.
        fun clearLaunchFlags(flag: Int, context: Context) {
            val flags: Int = AppPreferences.getInstance(context).getIntOrDefault("launch_config", 0)
            if ((flags and flag) == flag) {
                // Subtraction equals clearing the bits only because the check above guarantees
                // every bit of flag is already set, e.g. 3 - 1 = 2.
                AppPreferences.getInstance(context).putInt("launch_config", flags - flag)
            }
        }
    }
}
