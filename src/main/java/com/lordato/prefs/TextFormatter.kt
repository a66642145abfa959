package com.lordato.prefs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.lordato.activities.SplashActivity
import com.lordato.enums.Language
import com.lordato.enums.TeamType
import com.lordato.helpers.AppUtils
import com.lordato.helpers.PreferenceHelper
import com.lordato.retrofit2.ApiClient
import com.lordato.retrofit2.BaseResponse
import com.lordato.retrofit2.RequestParams
import com.wewe.manager.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Locale

/**
 * Labels in the user's own words, agent status badges, the app language, runtime permissions, and
 * the end of a session (logout). Java calls the label, status and language functions statically
 * and the rest through getInstance().
 */
object TextFormatter {

    private val AGENT_WORD = Regex("\\bagent", RegexOption.IGNORE_CASE)

    @JvmStatic
    fun getInstance(): TextFormatter = this

    /**
     * The text with each word starting "agent" ("Agent", "agents", "AGENTS") using the user's own
     * term for an agent (callFleetAs) instead, in the case of the word it replaces. Without a
     * logged-in user or a term the text is returned as it is. The two flags do not change the
     * result.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun format(context: Context?, text: String?, contentAllCaps: Boolean, showProgress: Boolean): String {
        val value = text ?: ""
        val term = context?.let { AppSettings.getUserData(it) }?.data?.callFleetAs
        if (term.isNullOrBlank()) {
            return value
        }
        return AGENT_WORD.replace(value) { match ->
            when {
                match.value == match.value.uppercase() -> term.uppercase()
                match.value[0].isUpperCase() -> term.replaceFirstChar { it.uppercase() }
                else -> term.lowercase()
            }
        }
    }

    @JvmStatic
    fun formatLabel(context: Context?, text: String?, contentAllCaps: Boolean, showProgress: Boolean): String =
        format(context, text, contentAllCaps, showProgress)

    @JvmStatic
    fun formatText(context: Context?, text: String?, contentAllCaps: Boolean, showProgress: Boolean): String =
        format(context, text, contentAllCaps, showProgress)

    @JvmStatic
    fun formatTitle(context: Context?, text: String?, contentAllCaps: Boolean, showProgress: Boolean): String =
        format(context, text, contentAllCaps, showProgress)

    @JvmStatic
    fun getStyledText(context: Context?, text: String?, contentAllCaps: Boolean, showProgress: Boolean): String =
        format(context, text, contentAllCaps, showProgress)

    @JvmStatic
    fun formatEmptyMessage(context: Context?, text: String?, isAppBar: Boolean, showIcon: Boolean): String =
        format(context, text, isAppBar, showIcon)

    /**
     * As format, in the plural: an "s" is added unless the text already ends in one.
     */
    @JvmStatic
    fun formatPluralLabel(context: Context?, text: String?, contentAllCaps: Boolean, showProgress: Boolean): String {
        val value = format(context, text, contentAllCaps, showProgress)
        return when {
            value.isEmpty() || value.endsWith("s", ignoreCase = true) -> value
            value == value.uppercase() -> value + "S"
            else -> value + "s"
        }
    }

    /**
     * Agent status: 0 online, 1 busy, 2 or 3 offline.
     */
    @JvmStatic
    fun getStatusText(context: Context, status: Int): String = context.getString(
        when (status) {
            0 -> R.string.online_text
            1 -> R.string.busy_text
            else -> R.string.offline_text
        }
    )

    @JvmStatic
    fun getStatusDrawable(status: Int): Int = when (status) {
        0 -> R.drawable.ic_agent_online
        1 -> R.drawable.ic_agent_busy
        else -> R.drawable.ic_agent_offline
    }

    @JvmStatic
    fun getStatusBackground(status: Int): Int = getStatusDrawable(status)

    /**
     * Whether a task has a pickup or a delivery stop (flags 1 = yes).
     */
    @JvmStatic
    fun hasPickupOrDelivery(hasPickup: Int, hasDelivery: Int): Boolean = hasPickup == 1 || hasDelivery == 1

    /**
     * Stores the locale of the language code (English when unknown) and applies it to the context's
     * resources.
     */
    @JvmStatic
    fun setLanguage(context: Context, language: String?) {
        val locale = Locale.forLanguageTag(Language.fromCode(language).code)
        AppSettings.setLocale(context, locale)
        val resources = context.resources
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    /**
     * True when every permission is granted. Otherwise the missing ones are requested with
     * requestCode (the message is shown first when the system asks for a reason) and the result
     * is false.
     */
    fun checkPermissions(activity: Activity?, permissions: Array<String>, message: String?, requestCode: Int): Boolean {
        if (activity == null) {
            return false
        }
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            return true
        }
        if (!message.isNullOrEmpty() && missing.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }) {
            AppUtils.showMessage(activity, message, 0)
        }
        ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
        return false
    }

    /**
     * The layout (a TeamType code) of a job type: 0 pickup and 1 delivery are pickup and delivery,
     * 2 is field workforce, 3 is appointment.
     */
    fun getLayoutType(jobType: Int): Int = when (jobType) {
        2 -> TeamType.FIELD_WORKFORCE.code
        3 -> TeamType.APPOINTMENT.code
        else -> TeamType.PICKUP_AND_DELIVERY.code
    }

    fun getTeamType(jobType: Int): Int = getLayoutType(jobType)

    /**
     * Ends the session: tells the back end (manager_logout; its reply is not awaited), clears the
     * stored login and the cached dashboard, and opens SplashActivity as a new task.
     */
    fun logout(activity: Activity) {
        val params = RequestParams.RequestParamsBuilder()
            .add("access_token", AppSettings.getAccessToken(activity))
            .build()
        ApiClient.getApiService(activity).managerLogout(params.map).enqueue(object : Callback<BaseResponse> {
            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {}

            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {}
        })
        // The keys under which AppSettings stores the login.
        PreferenceHelper.getInstance(activity).remove("access_token")
        PreferenceHelper.getInstance(activity).remove("user_details")
        DashboardCache.setDashboardData(null)
        DashboardCache.saveMerchant(null)
        activity.startActivity(
            Intent(activity, SplashActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
        activity.finish()
    }

    /**
     * The plan or trial has ended: the session ends as in logout, so nothing past the billing
     * check opens until the account is paid.
     */
    fun onTrialExpired(activity: Activity) {
        logout(activity)
    }
}
