/*
 * Shows an email and password sign-in form, fills it from the stored app config credentials, and
 * keeps its submit button enabled only while both fields hold text. Text watchers on both fields
 * toggle a check icon and call manageLoginButton, which restyles the button and clears the error
 * line. Focus changes also clear that line. Submitting hides the keyboard, shows progress and
 * passes the typed values to loginByUser. Its callback then opens the main screen, or maps the
 * failure code to a message in errorText and disables the button until the user edits a field
 * again.
 */
package com.elvinor.scar.fragments

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.elvinor.scar.MainActivity
import com.elvinor.scar.R
import com.elvinor.scar.utils.Scar
import com.elvinor.scar.utils.ElvinorUtils
import com.elvinor.wybase.api.Wy
import com.elvinor.wybase.api.WyException
import com.elvinor.wybase.config.ElvinorApplication
import com.elvinor.wybase.model.Restrictor

class LoginByEmailFragment : Fragment() {
    companion object {
        fun newInstance() = LoginByEmailFragment()
    }

    /**
     * Submit button for this email login form; its enabled state and styling are only ever set
     * through btnLoginEnabled.
     */
    private lateinit var btnRegister: Button
    private lateinit var email: TextView
    private lateinit var password: TextView
    private lateinit var errorText: TextView

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.login_by_email, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        btnRegister = view.findViewById(R.id.registerByEmailBtn)
        email = view.findViewById(R.id.emailText)
        password = view.findViewById(R.id.passwordText)
        val forgotPasswordText = view.findViewById<TextView>(R.id.forgotPasswordText)
        errorText = view.findViewById(R.id.errorText)
        forgotPasswordText.paintFlags = forgotPasswordText.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        val config = ElvinorApplication.getInstance().config
        var credentialsUsername: String? = config.credentialsUsername

        // A stored username is skipped whenever ElvinorUtils.isAllDigits returns true for it, so
        // the email field stays empty in that case.
        if (credentialsUsername != null && !ElvinorUtils.isAllDigits(credentialsUsername)) {
            email.text = credentialsUsername
        }
        // Prefilled before the text watchers are attached below, so these assignments do not
        // trigger manageLoginButton.
        if (config.credentialsPassword != null) {
            password.text = config.credentialsPassword
        }

        email.onFocusChangeListener = View.OnFocusChangeListener { v: View?, hasFocus: Boolean -> clearErrors() }
        email.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            // Reads the field's current text rather than charSequence: an empty field loses its
            // end drawable, and any text shows check_fill at the right edge.
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                if (email.text.toString().isEmpty()) {
                    email.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                } else {
                    email.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_fill, 0)
                }
            }

            // Runs after every edit, and is the only path that re-enables the button after a
            // failed login has disabled it.
            override fun afterTextChanged(editable: Editable) {
                manageLoginButton()
            }
        })
        password.onFocusChangeListener = View.OnFocusChangeListener { v: View?, hasFocus: Boolean -> clearErrors() }
        password.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                if (password.text.toString().isEmpty()) {
                    password.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                } else {
                    password.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_fill, 0)
                }
            }

            override fun afterTextChanged(editable: Editable) {
                manageLoginButton()
            }
        })
        btnRegister.setOnClickListener { loginByEmail() }
        forgotPasswordText.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://settings.teamportal.example/password/reset")))
        }
        // Prefilling did not fire the watchers, so the starting state is computed here; for
        // example, a stored username and password enable the button at once.
        val isEnabled = password.text.toString().isNotEmpty() && email.text.toString().isNotEmpty()
        btnLoginEnabled(isEnabled)
    }

    private fun manageLoginButton() {
        // Whitespace counts as text, so a single space in each field is enough to enable the
        // button.
        val isEnabled = !(password.text.toString().isEmpty() || email.text.toString().isEmpty())
        btnLoginEnabled(isEnabled)
        clearErrors()
    }

    private fun clearErrors() {
        errorText.text = ""
    }

    /**
     * Sets enabled state, background drawable and text color together, using white when enabled
     * and light gray when disabled.
     */
    private fun btnLoginEnabled(enable: Boolean) {
        btnRegister.isEnabled = enable
        if (enable) {
            btnRegister.background = resources.getDrawable(R.drawable.custom_edit_text_login)
            btnRegister.setTextColor(Color.WHITE)
        } else {
            btnRegister.background = resources.getDrawable(R.drawable.custom_edit_text_login_disable)
            btnRegister.setTextColor(Color.LTGRAY)
        }
    }

    private fun loginByEmail() {
        // Progress is hidden again in both callbacks below, on a result and on a Restrictor.
        Scar.getInstance().showAppProgress()
        val activity = requireActivity()
        val mgr = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        mgr.hideSoftInputFromWindow(email.windowToken, 0)
        val username = email.text.toString()
        // This local value hides the password field inside the rest of the method; it holds the
        // text captured at click time.
        val password = password.text.toString()
        Wy.instance().loginByUser(username, password, { isSuccess: Boolean, ex: Exception? ->
            Scar.getInstance().hideAppProgress()
            if (isSuccess) {
                (this@LoginByEmailFragment.activity as MainActivity).goToMainScreen()
            } else {
                // A failure that is not a WyException keeps code 0 and falls to the else branch,
                // which shows ex's message (empty if that message is null).
                var exCode = 0
                if (ex is WyException) {
                    exCode = ex.code
                }
                // Error codes returned by the login service
                when (exCode) {
                    // This code shows an alert dialog instead of setting the inline error text.
                    99699 -> ElvinorUtils.showAlertNewVersion(this@LoginByEmailFragment.activity, R.string.AlertOldVersion)
                    54321 -> errorText.text = getString(R.string.Invalid_username_or_password)
                    12346 -> errorText.text = getString(R.string.ScoutingArea_Unavailable)
                    else -> errorText.text = ex?.message
                }
                // Any failure disables the button; the next edit re-enables it through
                // afterTextChanged.
                btnLoginEnabled(false)
            }
        }, { r: Restrictor -> Scar.getInstance().hideAppProgress(); Log.d("Restrictor", r.toString()) }, true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (activity as MainActivity).clearStack()
        ElvinorUtils.hideKeyboard()
    }
}
