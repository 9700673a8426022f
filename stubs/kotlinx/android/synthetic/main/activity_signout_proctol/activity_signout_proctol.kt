// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_signout_proctol: each property looks
// its view up with findViewById.
package kotlinx.android.synthetic.main.activity_signout_proctol

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import com.dorsabex.yuanyintang.R

val Activity.tv_content: TextView
    get() = findViewById<TextView>(R.id.tv_content)!!

val Activity.check: CheckBox
    get() = findViewById<CheckBox>(R.id.check)!!

val Activity.btn_sure: Button
    get() = findViewById<Button>(R.id.btn_sure)!!

val Activity.ib_back: ImageButton
    get() = findViewById<ImageButton>(R.id.ib_back)!!
