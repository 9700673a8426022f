// Stand-in for the Kotlin Android Extensions synthetic views of layout dialog_signout_notice, on an inflated View:
// the property looks its view up with findViewById.
package kotlinx.android.synthetic.main.dialog_signout_notice.view

import android.view.View
import android.widget.Button
import com.dorsabex.yuanyintang.R

val View.btn_sure: Button
    get() = findViewById<Button>(R.id.btn_sure)!!
