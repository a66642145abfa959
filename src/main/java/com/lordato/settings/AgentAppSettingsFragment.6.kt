package com.lordato.settings

import android.view.View
import android.widget.CompoundButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.lordato.models.UserLayoutFields.AppOptionalFieldsItem
import com.lordato.models.UserLayoutFields.AutoAssign

/**
 * Agent app settings screen. Each user change is sent at once through sendUpdateFormRequest, and
 * refreshViews redraws the screen from appOptionalFields and autoAssignSettings.
 */
class AgentAppSettingsFragment : AgentsBaseFragment(), View.OnClickListener,
    RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {

    private lateinit var cbEnableAddImagesAction: AppCompatCheckBox
    private lateinit var cbEnableAddImageCaption: AppCompatCheckBox
    private lateinit var cbEnableAddNotesAction: AppCompatCheckBox
    private lateinit var cbEnableAddSignatureAction: AppCompatCheckBox
    private lateinit var cbEnableAddBarcodeAction: AppCompatCheckBox
    private lateinit var switchImagesActionRequired: SwitchCompat
    private lateinit var switchImageCaptionRequired: SwitchCompat
    private lateinit var switchNotesActionRequired: SwitchCompat
    private lateinit var switchSignatureActionRequired: SwitchCompat
    private lateinit var switchBarcodeActionRequired: SwitchCompat
    private lateinit var tvDisableAutoAssignmentWarning: AppCompatTextView
    private lateinit var cbEnableArrivedButton: AppCompatCheckBox
    private lateinit var tvAutoArrivalDistance: AppCompatTextView
    private lateinit var cbAutoArrivalDistance: AppCompatCheckBox

    private lateinit var clAutoArrivalDistance: ConstraintLayout
    private lateinit var etAutoArrivalDistance: AppCompatEditText
    private lateinit var tvTaskCancelReasons: AppCompatTextView
    private lateinit var cbHideCancelButton: AppCompatCheckBox
    private lateinit var cbHideFailedButton: AppCompatCheckBox
    private lateinit var cbEnableRestrictedDelivery: AppCompatCheckBox
    private lateinit var cbSuccessfulDistanceRestriction: AppCompatCheckBox
    private lateinit var etSuccessfulDistanceRestriction: AppCompatEditText
    private lateinit var radioGroupAgentWorkflow: RadioGroup
    private lateinit var radioAgentWorkflowNone: AppCompatRadioButton
    private lateinit var radioAgentWorkflowAcknowledge: AppCompatRadioButton
    private lateinit var radioAgentWorkflowAcceptDecline: AppCompatRadioButton
    private lateinit var llTaskCancelReasonsParent: LinearLayoutCompat

    /**
     * When false, refreshViews leaves the check listeners unattached and keeps the edit fields and
     * required switches disabled.
     */
    private var isWritable: Boolean = true
    /**
     * Server field settings keyed by names such as "notes" or "arrived". A missing key reads as
     * off or 0 in refreshViews.
     */
    private val appOptionalFields = HashMap<String, AppOptionalFieldsItem>()
    private var autoAssignSettings: AutoAssign? = null

    /**
     * Forwards toggle events to onClick so a tap and a programmatic or keyboard toggle share one
     * handler. Only the ids listed here are forwarded. The two distance checkboxes reach onClick
     * only through click events.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView.id) {
            R.id.cb_enable_restricted_delivery -> {
                onClick(cbEnableRestrictedDelivery)
            }
            R.id.switch_notes_action_required -> {
                onClick(switchNotesActionRequired)
            }
            R.id.switch_images_action_required -> {
                onClick(switchImagesActionRequired)
            }
            R.id.switch_signature_action_required -> {
                onClick(switchSignatureActionRequired)
            }
            R.id.switch_barcode_action_required -> {
                onClick(switchBarcodeActionRequired)
            }
            R.id.switch_image_caption_required -> {
                onClick(switchImageCaptionRequired)
            }
            R.id.cb_enable_arrived_button -> {
                onClick(cbEnableArrivedButton)
            }
            R.id.cb_hide_cancel_button -> {
                onClick(cbHideCancelButton)
            }
            R.id.cb_hide_failed_button -> {
                onClick(cbHideFailedButton)
            }
            R.id.cb_enable_add_images_action -> {
                onClick(cbEnableAddImagesAction)
            }
            R.id.cb_enable_add_image_caption -> {
                onClick(cbEnableAddImageCaption)
            }
            R.id.cb_enable_add_notes_action -> {
                onClick(cbEnableAddNotesAction)
            }
            R.id.cb_enable_add_signature_action -> {
                onClick(cbEnableAddSignatureAction)
            }
            R.id.cb_enable_add_barcode_action -> {
                onClick(cbEnableAddBarcodeAction)
            }

        }

    }

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        when (checkedId) {
            R.id.radio_agent_workflow_none -> {

                // Auto-assignment and "no acceptance" cannot be combined. A null
                // autoAssignSettings counts as not enabled, so the request is sent. refreshViews
                // also disables this radio button while auto-assignment is on.
                if (autoAssignSettings?.isEnabled != 1) {
                    sendUpdateFormRequest(
                        keyValueList = UpdateFormRequestParams(
                            acceptOption = Constants.AgentAppOptions.NO_ACCEPTANCE_REQUIRED
                        )
                    )
                }

            }
            R.id.radio_agent_workflow_acknowledge -> {
                sendUpdateFormRequest(
                    keyValueList = UpdateFormRequestParams(
                        acceptOption = Constants.AgentAppOptions.ACKNOWLEDGE_AND_CONFIRM
                    )
                )
            }
            R.id.radio_agent_workflow_accept_decline -> {
                sendUpdateFormRequest(
                    keyValueList = UpdateFormRequestParams(
                        acceptOption = Constants.AgentAppOptions.SEND_ACCEPT_AND_DECLINE
                    )
                )
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.cb_auto_arrival_distance -> {
                // The watcher is removed before the text is cleared, so clearing the field does
                // not produce a distance update from the watcher. The request carries only a 1/0
                // flag, not a distance.
                etAutoArrivalDistance.removeTextChangedListener(textWatcherAutoArrivalDistance)
                etAutoArrivalDistance.setText("")
                val newValue = if (cbAutoArrivalDistance.isChecked) 1 else 0
                sendUpdateFormRequest(
                    keyValueList = UpdateFormRequestParams(
                        autoArrivalDistance = newValue,
                    )
                )
            }
            R.id.cb_successful_distance_restriction -> {
                // The watcher is detached before clearing, as with the auto-arrival field, so only
                // the 1/0 flag below is sent.
                etSuccessfulDistanceRestriction.removeTextChangedListener(
                    textWatcherSuccessfulDistanceRestriction
                )
                etSuccessfulDistanceRestriction.setText("")
                val newValue = if (cbSuccessfulDistanceRestriction.isChecked) 1 else 0
                sendUpdateFormRequest(
                    keyValueList = UpdateFormRequestParams(
                        successfulRadius = newValue,
                    )
                )
            }
            R.id.cb_enable_arrived_button -> {
                cbEnableArrivedButton.isChecked.apply {
                    sendUpdateFormRequest(
                        keyValueList = UpdateFormRequestParams(
                            enableArrivedButton = this,
                        )
                    )
                }
            }
            R.id.cb_hide_cancel_button -> {
                cbHideCancelButton.isChecked.apply {
                    // Checked hides the button and is sent as 1. Unchecked is sent as 2, not 0.
                    val reasonForCancellationValue = if (this) 1 else 2
                    sendUpdateFormRequest(
                        keyValueList = UpdateFormRequestParams(
                            reasonForCancellationValue = reasonForCancellationValue,
                        )
                    )
                }
            }
            R.id.cb_hide_failed_button -> {
                cbHideFailedButton.isChecked.apply {
                    // Uses the same 1/2 encoding as the cancel button: 1 when hidden, 2 when
                    // shown.
                    val reasonForFailedTaskValue = if (this) 1 else 2
                    sendUpdateFormRequest(
                        keyValueList = UpdateFormRequestParams(
                            reasonForFailedTaskValue = reasonForFailedTaskValue,
                        )
                    )
                }
            }
            // Any one of these checkboxes sends the state of all five together, so each request
            // carries the whole group. The caption checkbox maps to requireImageCaption, not to an
            // enable flag.
            R.id.cb_enable_add_images_action,
            R.id.cb_enable_add_image_caption,
            R.id.cb_enable_add_notes_action,
            R.id.cb_enable_add_signature_action,
            R.id.cb_enable_add_barcode_action, -> {

                sendUpdateFormRequest(
                    keyValueList = UpdateFormRequestParams(
                        enableNotesAction = if (cbEnableAddNotesAction.isChecked) {
                            NotesAction.ENABLED.value
                        } else NotesAction.DISABLED.value,
                        enableImagesAction = if (cbEnableAddImagesAction.isChecked) {
                            ImagesAction.ENABLED.value
                        } else ImagesAction.DISABLED.value,
                        enableSignatureAction = if (cbEnableAddSignatureAction.isChecked) {
                            SignatureAction.ENABLED.value
                        } else SignatureAction.DISABLED.value,
                        enableBarcodeAction = if (cbEnableAddBarcodeAction.isChecked) {
                            BarcodeAction.ENABLED.value
                        } else BarcodeAction.DISABLED.value,
                        requireImageCaption = if (cbEnableAddImageCaption.isChecked) {
                            ImageCaption.REQUIRED.value
                        } else ImageCaption.NOT_REQUIRED.value
                    )
                )
            }
            // Like the checkbox group, toggling any "required" switch sends all five required
            // flags at once.
            R.id.switch_notes_action_required,
            R.id.switch_images_action_required,
            R.id.switch_signature_action_required,
            R.id.switch_barcode_action_required,
            R.id.switch_image_caption_required -> {
                sendUpdateFormRequest(
                    keyValueList = UpdateFormRequestParams(
                        isNotesActionRequired = if (switchNotesActionRequired.isChecked) {
                            NotesActionRequired.ENABLED.value
                        } else NotesActionRequired.DISABLED.value,
                        isImagesActionRequired = if (switchImagesActionRequired.isChecked) {
                            ImagesActionRequired.ENABLED.value
                        } else ImagesActionRequired.DISABLED.value,
                        isSignatureActionRequired = if (switchSignatureActionRequired.isChecked) {
                            SignatureActionRequired.ENABLED.value
                        } else SignatureActionRequired.DISABLED.value,
                        isBarcodeActionRequired = if (switchBarcodeActionRequired.isChecked) {
                            BarcodeActionRequired.ENABLED.value
                        } else BarcodeActionRequired.DISABLED.value,
                        captionActionRequired = if (switchImageCaptionRequired.isChecked) {
                            ImageCaptionRequired.ENABLED.value
                        } else ImageCaptionRequired.DISABLED.value
                    )
                )
            }
            R.id.cb_enable_restricted_delivery -> {
                sendUpdateFormRequest(
                    keyValueList = UpdateFormRequestParams(
                        enableRestrictedDelivery = if (cbEnableRestrictedDelivery.isChecked) {
                            RestrictedDelivery.ENABLED.value
                        } else RestrictedDelivery.DISABLED.value
                    )
                )
            }
        }
    }


    /**
     * Passing null detaches the listener from every given button. Passing this routes their
     * changes to onCheckedChanged.
     */
    private fun setCheckedListeners(
        listener: CompoundButton.OnCheckedChangeListener?,
        vararg checkboxes: CompoundButton
    ) {
        for (checkbox in checkboxes) {
            checkbox.setOnCheckedChangeListener(listener)
        }
    }

    private fun refreshViews() {

        // Listeners are detached while the views are updated, so the programmatic
        // changes below do not trigger update requests.
        if (isWritable) {
            setCheckedListeners(
                null,
                cbEnableRestrictedDelivery,
                cbEnableAddNotesAction,
                cbEnableAddImagesAction,
                cbEnableAddSignatureAction,
                cbEnableAddBarcodeAction,
                cbEnableAddImageCaption,
                switchNotesActionRequired,
                switchImagesActionRequired,
                switchSignatureActionRequired,
                switchBarcodeActionRequired,
                switchImageCaptionRequired,
                cbEnableArrivedButton,
                cbHideCancelButton,
                cbHideFailedButton
            )
        }

        // The radio listener is detached whether or not the screen is writable, so setting the
        // selection below does not send an accept-option request.
        radioGroupAgentWorkflow.setOnCheckedChangeListener(null)

        // Server codes: 0 is acknowledge, 1 is accept/decline, 2 is none. A missing or unknown
        // value leaves the current radio selection as it is.
        when (appOptionalFields["accept"]?.value) {
            0 -> radioAgentWorkflowAcknowledge.isChecked =
                true

            1 -> radioAgentWorkflowAcceptDecline.isChecked =
                true
            2 -> radioAgentWorkflowNone.isChecked =
                true
        }
        // With auto-assignment on, "none" cannot be picked, and the warning explains why.
        if (autoAssignSettings?.isEnabled == 1) {
            radioAgentWorkflowNone.isEnabled = false
            tvDisableAutoAssignmentWarning.visibility = View.VISIBLE

        } else {
            radioAgentWorkflowNone.isEnabled = true
            tvDisableAutoAssignmentWarning.visibility = View.GONE
        }

        (appOptionalFields["auto_arrival_distance"]?.value ?: 0).run {
            val enable = this > 0
            cbAutoArrivalDistance.isChecked = enable
            etAutoArrivalDistance.apply {
                isEnabled = enable && isWritable
                setText(if (enable) "${this@run}" else "")
            }
        }

        (appOptionalFields["successful_radius"]?.value ?: 0).run {
            val enable = this > 0
            cbSuccessfulDistanceRestriction.isChecked = enable
            etSuccessfulDistanceRestriction.apply {
                isEnabled = enable && isWritable
                setText(if (enable) "${this@run}" else "")
            }
        }

        (appOptionalFields["arrived"]?.value == 1).run {
            cbEnableArrivedButton.isChecked = this
            tvAutoArrivalDistance.isVisible = this
            clAutoArrivalDistance.isVisible = this
        }

        val hideCancelButton = appOptionalFields["cancel_btn"]?.value == 1
        cbHideCancelButton.isChecked = hideCancelButton
        val hideFailedButton = appOptionalFields["failed_btn"]?.value == 1
        cbHideFailedButton.isChecked = hideFailedButton
        // The cancel-reasons section stays visible unless both the cancel and the failed buttons
        // are hidden.
        val visibilityCancelReason = !(hideCancelButton && hideFailedButton)
        tvTaskCancelReasons.isVisible = visibilityCancelReason
        llTaskCancelReasonsParent.isVisible = visibilityCancelReason
        // The server key is "is_delivery_disabled", but a value of 1 checks the
        // restricted-delivery box.
        cbEnableRestrictedDelivery.isChecked =
            appOptionalFields["is_delivery_disabled"]?.value == 1

        cbEnableAddNotesAction.isChecked = appOptionalFields["notes"]?.value == 1
        cbEnableAddImagesAction.isChecked = appOptionalFields["images"]?.value == 1
        cbEnableAddSignatureAction.isChecked =
            appOptionalFields["signature"]?.value == 1
        cbEnableAddBarcodeAction.isChecked = appOptionalFields["barcode"]?.value == 1
        cbEnableAddImageCaption.isChecked =
            appOptionalFields["images_caption"]?.value == 1

        // "required" is read separately from "value". A field can be marked required while its
        // action is off.
        switchNotesActionRequired.isChecked =
            appOptionalFields["notes"]?.required == 1
        switchImagesActionRequired.isChecked =
            appOptionalFields["images"]?.required == 1
        switchSignatureActionRequired.isChecked =
            appOptionalFields["signature"]?.required == 1
        switchBarcodeActionRequired.isChecked =
            appOptionalFields["barcode"]?.required == 1
        switchImageCaptionRequired.isChecked =
            appOptionalFields["images_caption"]?.required == 1

        // A required switch can be toggled only when the screen is writable and its action is
        // enabled.
        switchNotesActionRequired.isEnabled =
            isWritable && appOptionalFields["notes"]?.value == 1
        switchImagesActionRequired.isEnabled =
            isWritable && appOptionalFields["images"]?.value == 1
        switchSignatureActionRequired.isEnabled =
            isWritable && appOptionalFields["signature"]?.value == 1
        switchBarcodeActionRequired.isEnabled =
            isWritable && appOptionalFields["barcode"]?.value == 1
        switchImageCaptionRequired.isEnabled =
            isWritable && appOptionalFields["images_caption"]?.value == 1


        // Reattached only after every view above holds server state, so later changes come from
        // the user.
        radioGroupAgentWorkflow.setOnCheckedChangeListener(this)

        // In read-only mode no check listeners are attached, so toggles send no requests.
        if (isWritable) {
            setCheckedListeners(
                this,
                cbEnableRestrictedDelivery,
                cbEnableAddNotesAction,
                cbEnableAddImagesAction,
                cbEnableAddSignatureAction,
                cbEnableAddBarcodeAction,
                cbEnableAddImageCaption,
                switchNotesActionRequired,
                switchImagesActionRequired,
                switchSignatureActionRequired,
                switchBarcodeActionRequired,
                switchImageCaptionRequired,
                cbEnableArrivedButton,
                cbHideCancelButton,
                cbHideFailedButton,
            )
        }
    }
}
