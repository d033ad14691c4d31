/*
 * Builds its own layout in code: a single-line name field and a continue button. The button passes
 * the trimmed name, together with the type given to newInstance, to
 * SearchModelFragment.createAndLaunchOffline.
 */
package com.elvinor.scar.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.elvinor.scar.R
import com.elvinor.scar.fragments.wizard.SearchModelFragment
import com.elvinor.scar.utils.Scar

/**
 * Offline, a new report's player, team or match is only a name: it is typed here, then the
 * template is chosen and the report is created on the phone.
 */
class FragmentPlaceholder : Fragment() {
    /**
     * Passed on unchanged to createAndLaunchOffline; it stays empty unless newInstance sets it.
     */
    private var type = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val name = EditText(requireContext()).apply { setHint(R.string.Write_here); isSingleLine = true }
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            // The padding is 32 raw pixels on each side and is not scaled by density.
            setPadding(32, 32, 32, 32)
            addView(name)
            addView(Button(context).apply {
                setText(R.string.button_continue)
                setOnClickListener {
                    // A blank or whitespace-only name does nothing. Spaces around a name are
                    // trimmed before it is used.
                    if (name.text.isNotBlank()) {
                        SearchModelFragment.createAndLaunchOffline(Scar.getInstance(), name.text.toString().trim(), type)
                    }
                }
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Scar.getInstance().setToolbarTitle(R.string.Offline_mode)
    }

    companion object {
        fun newInstance(type: String) = FragmentPlaceholder().apply { this.type = type }
    }
}
