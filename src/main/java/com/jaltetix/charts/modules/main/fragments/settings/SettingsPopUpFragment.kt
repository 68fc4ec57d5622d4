/*
 * Shows a settings dialog whose switches and text field read from and write to the shared Settings
 * object. onStart sizes and dims the dialog window each time it becomes visible, and onCreateView
 * binds the views, fills them from Settings and wires their listeners. Switches store their values
 * as soon as they are toggled. Save turns the chart-mode switch into the runtime chart mode and
 * stores the trimmed user name. Logout clears the stored tokens and hands control to the login
 * screen.
 */
package com.jaltetix.charts.modules.main.fragments.settings

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.kyleduo.switchbutton.SwitchButton
import com.jaltetix.charts.App
import com.jaltetix.charts.R
import com.jaltetix.charts.authentication.configuration.ClientConfiguration
import com.jaltetix.charts.events.route.UnloadFlightEvent
import com.jaltetix.charts.modules.login.LoginActivity
import com.jaltetix.charts.modules.main.MainActivity
import com.jaltetix.charts.singletons.ChartMode
import com.jaltetix.charts.singletons.RuntimeModel
import com.jaltetix.charts.singletons.Settings
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dip
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.singleTop
import org.jetbrains.anko.AnkoLogger

/**
 * Every view field is lateinit and is assigned in onCreateView, so it must not be read before the
 * view has been created.
 */
class SettingsPopUpFragment : DialogFragment(), AnkoLogger{

    lateinit var caoSwitch: SwitchButton
    lateinit var titleTextView: TextView
    lateinit var cancelButton: Button
    lateinit var saveButton: Button
    lateinit var simbriefEditText: EditText
    lateinit var caoWarningSwitch: SwitchButton
    lateinit var logoutButton: Button
    lateinit var versionTextView: TextView
    lateinit var jaltetixUsernameTextView : TextView
    var simbriefUserName : String? = null

    lateinit var warningSwitch: SwitchButton
    lateinit var autolockSwitch: SwitchButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // The window is only reachable here, after the dialog exists, so the size and dim are
        // applied on each start rather than in onCreate.
        val dialog = dialog
        if (dialog != null){
            // Sizes are in dp: 500 by 430 on a tablet, otherwise 320 by 430.
            if (RuntimeModel.isTablet(activity!!)){
                dialog.window?.setLayout(requireActivity().dip(500), requireActivity().dip(430))
            }else{
                dialog.window?.setLayout(requireActivity().dip(320), requireActivity().dip(430))
            }
            val window = dialog.window
            val wlp = window?.attributes
            wlp?.dimAmount = 0.4f
            // The dim flag is combined with the existing flags so dimAmount takes effect and no
            // other window flag is cleared.
            wlp?.let { it.flags = it.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND }
            // The edited attributes are assigned back so the window applies the new dim.
            dialog.window?.attributes = wlp
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.settings_popup_fragment, container, false)

        titleTextView = view.findViewById(R.id.settings_title)
        cancelButton = view.findViewById(R.id.settings_cancel_button)
        saveButton = view.findViewById(R.id.settings_save_button)
        simbriefEditText = view.findViewById(R.id.simbrief_edittext)
        caoSwitch = view.findViewById(R.id.cao_switch)
        caoWarningSwitch = view.findViewById(R.id.cao_warning_switch)
        warningSwitch = view.findViewById(R.id.warnings_switch)
        autolockSwitch = view.findViewById(R.id.autolock_switch)
        logoutButton = view.findViewById(R.id.logout_button)
        versionTextView = view.findViewById(R.id.version_textview)
        versionTextView.text = "Jaltetix Charts Beta 7.0.3 build: 106"
        jaltetixUsernameTextView = view.findViewById(R.id.jaltetix_username_textview)


        // Switch states are set before their listeners are attached, so filling them in writes
        // nothing back to Settings.
        caoWarningSwitch.isChecked = Settings.isDisplayCaoWarnings
        warningSwitch.isChecked = Settings.isDisplayWarnings
        autolockSwitch.isChecked = Settings.isDisableAutoLock

        caoSwitch.isChecked = Settings.isCaoMode

        // Each switch saves immediately, so pressing Cancel leaves the toggled values in place.
        caoSwitch.setOnCheckedChangeListener { _, isOn ->
            Settings.isCaoMode = isOn
        }

        caoWarningSwitch.setOnCheckedChangeListener { _, isOn ->
            Settings.isDisplayCaoWarnings = isOn
        }

        warningSwitch.setOnCheckedChangeListener { _, isOn ->
            Settings.setDisplayWarnings(isOn)
        }

        autolockSwitch.setOnCheckedChangeListener { _, isOn ->
            Settings.isDisableAutoLock = isOn
        }


        // "N/A" marks an unset SimBrief user
        simbriefEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE){
                simbriefEditText.clearFocus()
                // The input is trimmed before it is stored: "  abc " is saved as "abc", while "
                // " is saved as the "N/A" marker.
                if (simbriefEditText.text.toString().trim().isNotBlank()){
                    Settings.setSimbriefUser(simbriefEditText.text.toString().trim())
                }else{
                    Settings.setSimbriefUser("N/A")
                }
            }
            // Returning false does not consume the action, so the default handling of the IME
            // action still runs.
            return@setOnEditorActionListener false
        }

        // When no user is set, the field is left empty instead of showing the marker text.
        if (Settings.simbriefUsername != "N/A"){
            simbriefEditText.setText(Settings.simbriefUsername)
        }

        titleTextView.text = "Settings"

        cancelButton.setOnClickListener {
            dismiss()
        }

        // A checked switch selects the CAO chart mode, and an unchecked one selects the standard
        // mode.
        saveButton.setOnClickListener {
            if (caoSwitch.isChecked){
                RuntimeModel.chartMode = ChartMode.CAO
            }else{
                RuntimeModel.chartMode = ChartMode.STANDARD
            }

            (activity as MainActivity).updateAutoLockBehavior()

            // The trimming rule is repeated here so that text typed without pressing Done is still
            // stored on save.
            if (simbriefEditText.text.toString().trim().isNotBlank()){
                Settings.setSimbriefUser(simbriefEditText.text.toString().trim())
            }else{
                Settings.setSimbriefUser("N/A")
            }

            dismiss()

        }

        jaltetixUsernameTextView.text = Settings.username


        logoutButton.setOnClickListener {

            // The unload event is posted before any credentials are cleared.
            EventBus.getDefault().post(UnloadFlightEvent())

            // The refresh token is overwritten with a marker string and not removed.
            App.instance.sharedPreferences.edit().putString("refresh_token", "no_token").apply()
            ClientConfiguration.client?.accessToken = null
            ClientConfiguration.client?.idToken = null
            App.instance.hasClientConfiguration = false

            // The login screen is started as single-top, and the host activity is then finished so
            // the dialog closes with it.
            startActivity(requireActivity().intentFor<LoginActivity>().singleTop())
            activity!!.finish()
        }

        return view
    }

    /**
     * Calls only the base implementation, and no state depends on attachment.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

}
