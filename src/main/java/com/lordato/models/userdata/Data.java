/*
 * Holds the "data" object of the login response as Gson fills it from the JSON key named on each
 * field. Most values are only read through getters, but a set of setters lets the app change
 * display and workflow settings on this same object after login. Keys missing from the JSON keep
 * Java defaults: 0 for int, false for boolean, and null for strings, lists and nested objects. Two
 * nested types, BillingPopup and UpdateAppPopUp, carry the popup settings sent with the rest.
 */
package com.lordato.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordato.models.Map;
import com.lordato.models.PolicyData;
import com.lordato.models.UpdatePopup;

import java.util.ArrayList;
import java.util.List;

/**
 * The manager's profile and account flags from the login response. Unless noted, the int values
 * are 0/1 flags.
 */
public class Data {

    /**
     * Read from user_id alone; dispatcherUserId below comes from its own key, and nothing here
     * ties the two together.
     */
    @Expose
    @SerializedName("user_id")
    private int userId;
    @Expose
    @SerializedName("dispatcher_user_id")
    private int dispatcherUserId;
    /**
     * isDispatcher and isMerchant are ints, not booleans, so a test must compare with 1 rather
     * than use them directly as a condition.
     */
    @Expose
    @SerializedName("is_dispatcher")
    private int isDispatcher;
    @Expose
    @SerializedName("is_merchant")
    private int isMerchant;
    @Expose
    @SerializedName("merchant_add_on")
    private int merchantAddOn;
    @Expose
    @SerializedName("username")
    private String username;
    @Expose
    @SerializedName("name")
    private String name;
    /**
     * firstName and lastName are separate keys from name; nothing in this class joins them or
     * fills one from the other.
     */
    @Expose
    @SerializedName("first_name")
    private String firstName;
    @Expose
    @SerializedName("last_name")
    private String lastName;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("phone")
    private String phone;
    @Expose
    @SerializedName("company_name")
    private String companyName;
    @Expose
    @SerializedName("company_address")
    private String companyAddress;
    /**
     * Latitude and longitude arrive as text, so a caller must parse them, e.g. "30.7" through
     * Double.parseDouble, and must handle null when the keys are absent.
     */
    @Expose
    @SerializedName("company_latitude")
    private String companyLatitude;
    @Expose
    @SerializedName("company_longitude")
    private String companyLongitude;
    @Expose
    @SerializedName("country")
    private String country;
    @Expose
    @SerializedName("country_phone_code")
    private String countryPhoneCode;
    @Expose
    @SerializedName("company_image")
    private String companyImage;
    /**
     * accessToken and appAccessToken come from two separate keys; this class keeps both as sent
     * and derives neither from the other.
     */
    @Expose
    @SerializedName("access_token")
    private String accessToken;
    @Expose
    @SerializedName("app_access_token")
    private String appAccessToken;
    @Expose
    @SerializedName("language")
    private String language;
    /**
     * Date and time formats are plain strings with setters, so a settings change can overwrite
     * them in place without a new login response.
     */
    @Expose
    @SerializedName("date_format")
    private String dateFormat;
    @Expose
    @SerializedName("time_format")
    private String timeFormat;
    /**
     * "KM" or "MILE".
     */
    @Expose
    @SerializedName("distance_in")
    private String distanceIn;
    @Expose
    @SerializedName("call_fleet_as")
    private String callFleetAs;
    /**
     * Like the other int flags, these two must be compared with 1; an absent key leaves 0.
     */
    @Expose
    @SerializedName("is_company_image_view")
    private int isCompanyImageView;
    @Expose
    @SerializedName("is_driver_image_view")
    private int isDriverImageView;
    /**
     * A number chosen by the server; setLayoutType later overwrites it with no check on its range.
     */
    @Expose
    @SerializedName("layout_type")
    private int layoutType;
    /**
     * 6 means the setup wizard is done.
     */
    @Expose
    @SerializedName("setup_wizard_step")
    private int setupWizardStep;
    /**
     * Gson reads these as JSON true/false or the strings "true"/"false"; a 0/1 number is not
     * accepted here, unlike the int flags around them.
     */
    @Expose
    @SerializedName("is_logistics_addon_enabled")
    private boolean isLogisticsAddonEnabled;
    @Expose
    @SerializedName("is_hippo_chat_enabled")
    private boolean isHippoChatEnabled;
    @Expose
    @SerializedName("calendar_availability_status")
    private int calendarAvailabilityStatus;
    /**
     * "1" when barcodes are enabled.
     */
    @Expose
    @SerializedName("barcode")
    private String barcode;
    /**
     * automaticBarcode is a boolean while barcode is a String, so the two need different tests:
     * equals("1") for one, a plain condition for the other.
     */
    @Expose
    @SerializedName("automatic_barcode")
    private boolean automaticBarcode;
    @Expose
    @SerializedName("customer_teams_settings")
    private int customerTeamsSettings;
    /**
     * Read through getHas_eta(), the getter's name as it stands; there is no getHasEta().
     */
    @Expose
    @SerializedName("has_eta")
    private int hasEta;
    @Expose
    @SerializedName("has_routing")
    private int hasRouting;
    /**
     * vendorSignup and fleetSignup have no setters, so they change only when a new response
     * replaces this object.
     */
    @Expose
    @SerializedName("vendor_signup")
    private int vendorSignup;
    @Expose
    @SerializedName("fleet_signup")
    private int fleetSignup;
    /**
     * getOnDemandWorkflowEnabled() and getIsOnDemandWorkflowEnabled() both return this one field,
     * so a value stored by the setter shows through either.
     */
    @Expose
    @SerializedName("is_on_demand_workflow_enabled")
    private int isOnDemandWorkflowEnabled;
    /**
     * taskSorting, driverToCustomerChat, mapTheme, hasCompletedTasks and isClusteringEnabled each
     * have a setter that stores the given int as is, with no range check.
     */
    @Expose
    @SerializedName("task_sorting")
    private int taskSorting;
    @Expose
    @SerializedName("driver_to_customer_chat")
    private int driverToCustomerChat;
    @Expose
    @SerializedName("map_theme")
    private int mapTheme;
    @Expose
    @SerializedName("has_completed_tasks")
    private int hasCompletedTasks;
    @Expose
    @SerializedName("is_clustering_enabled")
    private int isClusteringEnabled;
    /**
     * 0 until the manager accepts the terms.
     */
    @Expose
    @SerializedName("terms_and_conditions")
    private int termsAndConditions;
    /**
     * The nested objects here and below are null when their key is absent, so a chained call such
     * as getPolicyData() followed by its own getter needs a null check first.
     */
    @Expose
    @SerializedName("policy_data")
    private PolicyData policyData;
    @Expose
    @SerializedName("billing_popup")
    private BillingPopup billingPopup;
    /**
     * skipAddCard, a boolean, and isSkipCard, an int, come from different keys and are read apart;
     * neither getter consults the other field.
     */
    @Expose
    @SerializedName("skip_add_card")
    private boolean skipAddCard;
    /**
     * -1 when no card is asked for, 1 when the card may be skipped, any other value when it may
     * not.
     */
    @Expose
    @SerializedName("is_skip_card")
    private int isSkipCard;
    @Expose
    @SerializedName("update_app_pop_up")
    private UpdateAppPopUp updateAppPopUp;
    /**
     * teams and fleet are null, not empty, when the key is missing; the getters hand out the list
     * itself, so changes made through them alter this object.
     */
    @Expose
    @SerializedName("teams")
    private ArrayList<Team> teams;
    @Expose
    @SerializedName("fleet")
    private ArrayList<Fleet> fleet;
    /**
     * Kept in response order; finding the rule for one action type needs a scan comparing
     * getActionType() with equals, since it is an Integer.
     */
    @Expose
    @SerializedName("rule_definition")
    private List<RuleDefination> ruleDefinition;
    /**
     * This Map is com.lordato.models.Map as imported above, not java.util.Map.
     */
    @Expose
    @SerializedName("map")
    private Map map;
    @Expose
    @SerializedName("user_extras")
    private UserExtras userExtras;
    @Expose
    @SerializedName("dispatcher_permissions")
    private DispatcherPermissions dispatcherPermissions;
    @Expose
    @SerializedName("mark_task_success_reminder")
    private MarkTaskSuccessReminder markTaskSuccessReminder;

    public int getUserId() {
        return userId;
    }

    public int getDispatcherUserId() {
        return dispatcherUserId;
    }

    public int getIsDispatcher() {
        return isDispatcher;
    }

    public int getIsMerchant() {
        return isMerchant;
    }

    public int getMerchantAddOn() {
        return merchantAddOn;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public String getCompanyLatitude() {
        return companyLatitude;
    }

    public String getCompanyLongitude() {
        return companyLongitude;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public String getCompanyImage() {
        return companyImage;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAppAccessToken() {
        return appAccessToken;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * The language code as the edit-settings request sends it.
     */
    public String getLanguageRequestValue() {
        // Returns the stored field unchanged, so it always equals getLanguage().
        return language;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public String getDistanceIn() {
        return distanceIn;
    }

    /**
     * Stores any string given; nothing here checks it against the two units, so the caller must
     * pass one of them.
     */
    public void setDistanceIn(String distanceIn) {
        this.distanceIn = distanceIn;
    }

    public String getCallFleetAs() {
        return callFleetAs;
    }

    public int getIsCompanyImageView() {
        return isCompanyImageView;
    }

    public int getIsDriverImageView() {
        return isDriverImageView;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public int getSetupWizardStep() {
        return setupWizardStep;
    }

    /**
     * Stores the step as given; e.g. writing 6 makes the wizard count as done for any reader of
     * getSetupWizardStep().
     */
    public void setSetupWizardStep(int setupWizardStep) {
        this.setupWizardStep = setupWizardStep;
    }

    /**
     * The method name is spelled istLogisticsAddonEnabled; it returns the boolean field unchanged.
     */
    public boolean istLogisticsAddonEnabled() {
        return isLogisticsAddonEnabled;
    }

    public boolean isHippoChatEnabled() {
        return isHippoChatEnabled;
    }

    public int getCalendarAvailabilityStatus() {
        return calendarAvailabilityStatus;
    }

    public String getBarcode() {
        return barcode;
    }

    public boolean getAutomatic_barcode() {
        return automaticBarcode;
    }

    public int getCustomerTeamsSettings() {
        return customerTeamsSettings;
    }

    public void setCustomerTeamsSettings(int customerTeamsSettings) {
        this.customerTeamsSettings = customerTeamsSettings;
    }

    public int getHas_eta() {
        return hasEta;
    }

    public int getHasRouting() {
        return hasRouting;
    }

    public int getVendorSignup() {
        return vendorSignup;
    }

    public int getFleetSignup() {
        return fleetSignup;
    }

    public int getOnDemandWorkflowEnabled() {
        return isOnDemandWorkflowEnabled;
    }

    public int getIsOnDemandWorkflowEnabled() {
        return isOnDemandWorkflowEnabled;
    }

    public void setIsOnDemandWorkflowEnabled(int isOnDemandWorkflowEnabled) {
        this.isOnDemandWorkflowEnabled = isOnDemandWorkflowEnabled;
    }

    public int getTaskSorting() {
        return taskSorting;
    }

    public void setTaskSorting(int taskSorting) {
        this.taskSorting = taskSorting;
    }

    public int getDriverToCustomerChat() {
        return driverToCustomerChat;
    }

    public void setDriverToCustomerChat(int driverToCustomerChat) {
        this.driverToCustomerChat = driverToCustomerChat;
    }

    public int getMapTheme() {
        return mapTheme;
    }

    public void setMapTheme(int mapTheme) {
        this.mapTheme = mapTheme;
    }

    public int getHasCompletedTasks() {
        return hasCompletedTasks;
    }

    public void setHasCompletedTasks(int hasCompletedTasks) {
        this.hasCompletedTasks = hasCompletedTasks;
    }

    public int getIsClusteringEnabled() {
        return isClusteringEnabled;
    }

    public void setIsClusteringEnabled(int isClusteringEnabled) {
        this.isClusteringEnabled = isClusteringEnabled;
    }

    /**
     * True only while the stored value is 0: e.g. 1 gives false, while a response without the key
     * leaves 0 and so gives true.
     */
    public boolean showTermsAndConditions() {
        return termsAndConditions == 0;
    }

    /**
     * Storing any non-zero value, e.g. 1, makes showTermsAndConditions() return false from then
     * on.
     */
    public void setTermsAndCondition(int termsAndConditions) {
        this.termsAndConditions = termsAndConditions;
    }

    public PolicyData getPolicyData() {
        return policyData;
    }

    public BillingPopup getBillingPopup() {
        return billingPopup;
    }

    public boolean isSkipAddCard() {
        return skipAddCard;
    }

    /**
     * Returns the raw int despite the "is" name; e.g. -1 means no card step, 1 skippable, 0
     * required, following the field's rule.
     */
    public int isSkipCard() {
        return isSkipCard;
    }

    public UpdateAppPopUp getUpdateAppPopUp() {
        return updateAppPopUp;
    }

    public ArrayList<Team> getTeams() {
        return teams;
    }

    public ArrayList<Fleet> getFleet() {
        return fleet;
    }

    public List<RuleDefination> getRuleDefinition() {
        return ruleDefinition;
    }

    public Map getMap() {
        return map;
    }

    public UserExtras getUserExtras() {
        return userExtras;
    }

    /**
     * Replaces the nested object as a whole; passing null clears it, after which getUserExtras()
     * returns null.
     */
    public void setUserExtras(UserExtras userExtras) {
        this.userExtras = userExtras;
    }

    public DispatcherPermissions getDispatcherPermissions() {
        return dispatcherPermissions;
    }

    public MarkTaskSuccessReminder getMarkTaskSuccessReminder() {
        return markTaskSuccessReminder;
    }

    /**
     * Which billing popup the account must see. The billing service decides both flags.
     */
    public static class BillingPopup {
        /**
         * Both flags are false when their keys are absent, so by default neither popup is asked
         * for.
         */
        @Expose
        @SerializedName("show_card_popup")
        private boolean showCardPopup;
        @Expose
        @SerializedName("show_billing_popup")
        private boolean showBillingPopup;

        public boolean isShowCardPopup() {
            return showCardPopup;
        }

        public boolean isShowBillingPopup() {
            return showBillingPopup;
        }
    }

    /**
     * Wraps one nested update_popup object; getUpdatePopup() returns null when that key is
     * missing.
     */
    public static class UpdateAppPopUp {
        @Expose
        @SerializedName("update_popup")
        private UpdatePopup updatePopup;

        public UpdatePopup getUpdatePopup() {
            return updatePopup;
        }
    }
}
