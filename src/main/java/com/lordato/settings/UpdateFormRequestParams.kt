/*
 * Collects the agent workflow settings for one form update into two maps keyed by
 * appOptionalFields entry names: values holds each setting's number and required holds its
 * required flag. The notes, images, signature, barcode and images_caption keys appear in both
 * maps. The file also defines the accept option constants and one 1/0 enum per toggle setting.
 */
package com.lordato.settings

/**
 * The agent workflow values that one sendUpdateFormRequest changes: each parameter given sets the
 * value (values) or the required flag (required) of the appOptionalFields entry it names; a
 * parameter left null changes nothing.
 */
class UpdateFormRequestParams(
    acceptOption: Int? = null,
    autoArrivalDistance: Int? = null,
    successfulRadius: Int? = null,
    enableArrivedButton: Boolean? = null,
    reasonForCancellationValue: Int? = null,
    reasonForFailedTaskValue: Int? = null,
    enableNotesAction: Int? = null,
    enableImagesAction: Int? = null,
    enableSignatureAction: Int? = null,
    enableBarcodeAction: Int? = null,
    requireImageCaption: Int? = null,
    isNotesActionRequired: Int? = null,
    isImagesActionRequired: Int? = null,
    isSignatureActionRequired: Int? = null,
    isBarcodeActionRequired: Int? = null,
    captionActionRequired: Int? = null,
    enableRestrictedDelivery: Int? = null
) {
    /**
     * Every key is always present, and an unset parameter maps to null rather than being left out,
     * so a reader must skip null entries itself. The Boolean enableArrivedButton is stored as an
     * Int: true gives 1, false gives 0, and null stays null.
     */
    val values = mapOf(
        "accept" to acceptOption,
        "auto_arrival_distance" to autoArrivalDistance,
        "successful_radius" to successfulRadius,
        "arrived" to enableArrivedButton?.let { if (it) 1 else 0 },
        "cancel_btn" to reasonForCancellationValue,
        "failed_btn" to reasonForFailedTaskValue,
        "notes" to enableNotesAction,
        "images" to enableImagesAction,
        "signature" to enableSignatureAction,
        "barcode" to enableBarcodeAction,
        "images_caption" to requireImageCaption,
        "is_delivery_disabled" to enableRestrictedDelivery
    )
    /**
     * captionActionRequired goes under images_caption here, while requireImageCaption fills the
     * same key in values.
     */
    val required = mapOf(
        "notes" to isNotesActionRequired,
        "images" to isImagesActionRequired,
        "signature" to isSignatureActionRequired,
        "barcode" to isBarcodeActionRequired,
        "images_caption" to captionActionRequired
    )
}

/** The "accept" values of the agent workflow: 0 acknowledge, 1 accept or decline, 2 none. */
object Constants {
    /**
     * These are the Ints that acceptOption takes, since acceptOption fills the accept key.
     */
    object AgentAppOptions {
        const val ACKNOWLEDGE_AND_CONFIRM = 0
        const val SEND_ACCEPT_AND_DECLINE = 1
        const val NO_ACCEPTANCE_REQUIRED = 2
    }
}

/**
 * Each enum carries 1 for its enabled or required state and 0 otherwise, the same 1/0 form that
 * the values and required maps hold.
 */
enum class NotesAction(val value: Int) { ENABLED(1), DISABLED(0) }
enum class ImagesAction(val value: Int) { ENABLED(1), DISABLED(0) }
enum class SignatureAction(val value: Int) { ENABLED(1), DISABLED(0) }
enum class BarcodeAction(val value: Int) { ENABLED(1), DISABLED(0) }
enum class RestrictedDelivery(val value: Int) { ENABLED(1), DISABLED(0) }
enum class ImageCaption(val value: Int) { REQUIRED(1), NOT_REQUIRED(0) }
enum class NotesActionRequired(val value: Int) { ENABLED(1), DISABLED(0) }
enum class ImagesActionRequired(val value: Int) { ENABLED(1), DISABLED(0) }
enum class SignatureActionRequired(val value: Int) { ENABLED(1), DISABLED(0) }
enum class BarcodeActionRequired(val value: Int) { ENABLED(1), DISABLED(0) }
enum class ImageCaptionRequired(val value: Int) { ENABLED(1), DISABLED(0) }
