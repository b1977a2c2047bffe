// Stand-in for androidx.appcompat's AppCompatActivity, which no registry reachable here serves:
// a plain Activity whose findViewById returns T, as AppCompat declares it.
package androidx.appcompat.app

import android.app.Activity
import android.view.View

open class AppCompatActivity : Activity() {
    @Suppress("UNCHECKED_CAST")
    override fun <T : View> findViewById(id: Int): T = super.findViewById<T>(id) as T
}
