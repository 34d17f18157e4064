/*
 * Base for fragments that inflate a layout chosen by the subclass, then call initView before
 * initData once the view exists. It also acts as a main-thread coroutine scope that is cancelled
 * in onDestroy.
 */
package rz.hotel.system.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class BaseFragment : Fragment(), CoroutineScope by MainScope() {
    protected lateinit var mContext: Context
    abstract fun getLayoutResId(): Int

    abstract fun initData()

    abstract fun initView()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set before the hooks run, so initView and initData can use mContext; reading it earlier
        // throws because it is lateinit.
        mContext = requireContext()
        initView()
        initData()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }
}
