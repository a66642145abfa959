package com.lordato.settings

import android.view.View
import android.widget.CompoundButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat
import com.lordato.models.SetAgentSignUpBody
import com.lordato.models.TemplateData.Template
import java.util.HashMap

class AgentAppSettingsFragment : AgentsBaseFragment(), View.OnClickListener, CompoundButton.OnCheckedChangeListener,
    RadioGroup.OnCheckedChangeListener {

    private var agentSignUpBody: SetAgentSignUpBody? = null

    private val templates: HashMap<String, Template> = HashMap()

    private lateinit var etGeoFenceAlert: AppCompatEditText
        private lateinit var etDriverOfflineAfterHours: AppCompatEditText

        private lateinit var switchAutoVerifySignUp: SwitchCompat
        private lateinit var switchAllowSelectTeam: SwitchCompat
        private lateinit var switchAllowEditTemplate: SwitchCompat
        private lateinit var switchEnableSignUpOTP: SwitchCompat
        private lateinit var switchEnableAgentReverification: SwitchCompat

        private lateinit var spinnerSignUpTemplates: AppCompatSpinner
        private lateinit var etAwaitingVerification: AppCompatEditText

        private fun populateViews() {
            // A null agentSignUpBody makes each comparison null == 1, so every switch starts
            // unchecked. Only the value 1 turns a switch on.
            switchAutoVerifySignUp.isChecked = agentSignUpBody?.getAutoVerifySignup() == 1
            switchAllowSelectTeam.isChecked = agentSignUpBody?.isTeamEnabled() == 1
            switchAllowEditTemplate.isChecked = agentSignUpBody?.isEditable() == 1
            switchEnableSignUpOTP.isChecked = agentSignUpBody?.isOtpMandatory() == 1
            switchEnableAgentReverification.isChecked = agentSignUpBody?.getReviewVerifiedAgents() == 1
            etAwaitingVerification.setText(agentSignUpBody?.getFleetSignupInfo())

            if (templates.isNotEmpty()) {
                // Select the template whose name matches the saved one, or the first if none does
                var position = 0
                // The index counts keys in HashMap iteration order, which is unspecified. It lines
                // up with the spinner only if the spinner's entries were added in this same key
                // order.
                for (key in templates.keys) {
                    // Matching ignores case. A null saved name matches no key, so position runs up
                    // to the key count.
                    if (key.equals(agentSignUpBody?.getSignupTemplateName(), true)) {
                        break
                    }
                    position++
                }
                // position equals the key count exactly when no key matched.
                if (position < templates.keys.size) {
                    spinnerSignUpTemplates.setSelection(position)
                } else {
                    spinnerSignUpTemplates.setSelection(0)
                }
            }
        }

}
