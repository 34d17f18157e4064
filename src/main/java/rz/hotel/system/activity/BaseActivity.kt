/*
 * Gives every screen the same start-up order inside onCreate: layout, then initView, then
 * initData; coroutines launched on the activity run on the main thread and are cancelled in
 * onDestroy.
 */
package rz.hotel.system.activity

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class BaseActivity : AppCompatActivity(), CoroutineScope by MainScope() {
    protected lateinit var mContext: Context

    abstract fun getLayoutResId(): Int

    abstract fun initView()

    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        // setContentView has to come first so that findViewById inside initView can find the
        // layout's views.
        setContentView(getLayoutResId())
        initView()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }
}
