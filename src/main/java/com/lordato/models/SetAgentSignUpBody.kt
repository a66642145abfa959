/*
 * Gson request body for agent sign-up settings, carrying an action code, user id and access token
 * plus optional sign-up options, with most flags encoded as Int rather than Boolean.
 */
package com.lordato.models

import com.google.gson.annotations.SerializedName

class SetAgentSignUpBody(
    @SerializedName("action")
    var action: Int?,

    @SerializedName("user_id")
    var userId: Int?,

    @SerializedName("access_token")
    var accessToken: String?,

    @SerializedName("auto_verify_signup")
    var autoVerifySignup: Int?,

    @SerializedName("fleet_signup_info")
    var fleetSignupInfo: String?,

    @SerializedName("is_tags_enabled")
    var isTagsEnabled: Int?,

    @SerializedName("is_team_enabled")
    var isTeamEnabled: Int?,

    @SerializedName("is_editable")
    var isEditable: Int?,

    @SerializedName("is_otp_mandatory")
    var isOtpMandatory: Int?,

    @SerializedName("review_verified_agents")
    var reviewVerifiedAgents: Int?,

    @SerializedName("signup_template_layout_type")
    var signupTemplateLayoutType: Int?,

    @SerializedName("signup_template_name")
    var signupTemplateName: String?
) {
    /**
     * Builds a body with only action, user id and access token; the other nine fields are null,
     * which Gson leaves out of the JSON by default.
     */
    constructor(
        action: Int,
        userId: Int,
        accessToken: String
    ) : this(action, userId, accessToken, null, null, null, null, null, null, null, null, null)
}
