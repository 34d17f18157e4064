/*
 * Logs a staff member in and opens the home screen. A stored token skips the form. Otherwise the
 * button posts the phone and password to wor_login. A reply with code "000000" has its token,
 * phone, password, type and hotel id written to Preference, sets the JPush tag to the hotel id,
 * reports any pending push id and starts MainActivity; any other code goes to
 * HotelUtil.requestErrorDeal. App's interceptor reads the token from Preference on every request,
 * so every later call carries it.
 */
package rz.hotel.system.activity

import android.content.Intent
import android.util.Log
import android.widget.Button
import android.widget.EditText
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import rz.hotel.system.App
import rz.hotel.system.R
import rz.hotel.system.data.HttpResponse
import rz.hotel.system.data.LoginBean
import rz.hotel.system.util.ApiConfig
import rz.hotel.system.util.HotelUtil
import rz.hotel.system.util.Preference

/**
 * 登录. With a stored token the home opens directly.
 */
class LoginActivity : BaseActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_login

    override fun initView() {
        // Only the token's presence is checked, not whether it is valid; an unknown token still
        // opens the home, and the home's requests then send the user back here.
        if (Preference.getValue(Preference.TOKEN, "").isNotEmpty()) {
            openMain()
            return
        }
        val etPhone = findViewById<EditText>(R.id.etPhone)
        val etPassword = findViewById<EditText>(R.id.etPassword)
        // Prefills the fields from the last successful log-in; after log-out the phone is still
        // filled in.
        etPhone.setText(Preference.getValue(Preference.PHONE, ""))
        etPassword.setText(Preference.getValue(Preference.PASSWORD, ""))
        findViewById<Button>(R.id.btnLogin).setOnClickListener {
            login(etPhone.text.toString(), etPassword.text.toString())
        }
    }

    override fun initData() {
    }

    private fun login(phone: String, password: String) {
        OkGo.post<String>(ApiConfig.BASE_URL + "/wor_login")
            .params("phone", phone)
            .params("password", password)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    // A null response or body ends the callback with no message shown.
                    val body = response?.body() ?: return
                    Log.e("Login", body)
                    val result = Gson().fromJson<HttpResponse<LoginBean>>(body)
                    if (result.code == "000000") {
                        val bean = result.data
                        // The token is saved before reportPushToken and openMain because the
                        // interceptor reads it per request, so the push registration and the
                        // home's first requests already send it.
                        Preference.putValue(Preference.TOKEN, bean.token)
                        Preference.putValue(Preference.PHONE, phone)
                        Preference.putValue(Preference.PASSWORD, password)
                        Preference.putValue(Preference.TYPE, bean.type)
                        Preference.putValue(Preference.HOTEL_ID, bean.hotel_id)
                        HotelUtil.jpushSetTag(bean.hotel_id.toString())
                        reportPushToken()
                        openMain()
                    } else {
                        HotelUtil.requestErrorDeal(mContext, result)
                    }
                }
            })
    }

    /**
     * A push id that arrived before log-in is reported now, as MyHmsMessageService does.
     */
    private fun reportPushToken() {
        // With no push id held, nothing is sent; the held id is not cleared afterwards.
        val pushToken = App.getPushToken() ?: return
        OkGo.post<String>("https://hotel.example/wor_push_reg")
            .params("pushId", pushToken)
            .params("phoneType", 1)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    Log.e("PushReg", response?.body() ?: "")
                }
            })
    }

    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the login screen, so Back from the home does not return here.
        finish()
    }
}
