/*
 * Shows the splash layout full screen, points the API configuration at the base URL from WyUtils,
 * then hands off to MainActivity. For a logged-in user it registers the app id and name with Wy
 * along with a callback and requests v1/feeds/token_status. That callback and both outcomes of the
 * request each lead to continueStartup; otherwise startup continues at once.
 */
package com.elvinor.scar

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import com.elvinor.scar.utils.WyUtils
import com.elvinor.wybase.api.Wy
import com.elvinor.wybase.api.WyException
import com.elvinor.wybase.config.ElvinorApplication

class SplashActivity : Activity() {

    private val TAG = "SplashActivity"

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        setContentView(R.layout.splash_layout)

        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        //set the API base url
        ElvinorApplication.getInstance().config.base = WyUtils.getWyBaseUrl(this)

        if (ElvinorApplication.getInstance().isLoggedIn) {

            Wy.instance().setAppIdAppNameAndLogout(Constants.APPLICATION_ID, Constants.APP_NAME) { success, e ->
                Log.e(TAG, "Token refresh failed forcing logout, exception:${e.message}")

                continueStartup()
            }

            // A failed status check still calls continueStartup, so the hand-off to MainActivity
            // happens either way.
            Wy.instance().restGet("v1/feeds/token_status", null,
                { status, result ->
                    Log.d("WYBASE", "Successfully checked OAUTH token")
                    //if we got here we know the token is good

                    continueStartup()
                },
                { err: WyException ->
                    continueStartup()
                }
            )

        } else {
            continueStartup()
        }

    }

    private fun continueStartup() {
        //a little pause for showing the splash screen
        Thread {
            try {
                // An interrupt only cuts the pause short; startup still proceeds.
                Thread.sleep(900)
            } catch (e: InterruptedException) {
            }


            val intent = Intent(this, MainActivity::class.java)
            this.startActivity(intent)

            finish()
        }.start()

    }
}
