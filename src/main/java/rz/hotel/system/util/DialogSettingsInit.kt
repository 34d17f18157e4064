/*
 * Sets the global dialog library options once, when an observed lifecycle reaches ON_CREATE.
 */
package rz.hotel.system.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.kongzue.dialog.util.DialogSettings
import rz.hotel.system.App

class DialogSettingsInit : LifecycleObserver {

    /**
     * Runs only after this observer is added to a lifecycle, and App.CONTEXT must be set by then.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun initDialogSettings() {
        //初始化
        DialogSettings.init()
        //检查支持的模糊类型
        DialogSettings.checkRenderscriptSupport(App.CONTEXT)
        //开启调试模式
        DialogSettings.DEBUGMODE = true
        // Blur is turned on only where render script support is detected; otherwise the library
        // default stays.
        if (DialogSettings.checkRenderscriptSupport(App.CONTEXT)) {
            //开启模糊功能
            DialogSettings.isUseBlur = true
        }
        //开启输入框唤醒输入法的模式
        DialogSettings.autoShowInputKeyboard = true
        //设置样式：IOS
        DialogSettings.style = DialogSettings.STYLE.STYLE_IOS

        //设置主题：亮色
        DialogSettings.theme = DialogSettings.THEME.LIGHT
    }


}
