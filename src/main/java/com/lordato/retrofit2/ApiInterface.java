/*
 * Declares the HTTP endpoints the app calls through Retrofit, which generates the implementation;
 * each method returns a Call that is sent with execute or enqueue and can run only once, so a
 * retry needs clone(). Most methods post URL-encoded form fields from a map such as RequestParams
 * builds, multipart methods take the RequestBody map MultipartParams builds, GET methods turn a
 * map into query parameters, and a few send a typed object through the configured converter.
 * Results are parsed into model types such as BaseResponse or UserExtraResponse, while
 * ResponseBody results stay raw.
 */
package com.lordato.retrofit2;

import com.lordato.models.AllowedFormResponse.AllowedForm;
import com.lordato.models.BaseModel;
import com.lordato.models.ChangePasswordModel;
import com.lordato.models.CustomerList.CustomerList;
import com.lordato.models.CustomersDetailsResponse.CustomerDetailsResponse;
import com.lordato.models.EditCustomerModel.EditCustomer;
import com.lordato.models.FleetSearch.SearchFleetResponse;
import com.lordato.models.FormUserSettingsResponse.FormUserSettings;
import com.lordato.models.MerchantDataModel.MerchantData;
import com.lordato.models.MerchantDataModel.MerchantReport;
import com.lordato.models.MerchantList.MerchantDataList;
import com.lordato.models.ReferenceImages;
import com.lordato.models.SetAgentSignUpBody;
import com.lordato.models.SetTaskLimitsBody;
import com.lordato.models.TemplateData.TemplateDataResponse;
import com.lordato.models.TrackingLinkTextModel;
import com.lordato.models.UpdateWorkFlow;
import com.lordato.models.UserLayoutFields.UserLayoutFieldResponse;
import com.lordato.models.agentdetails.AgentDetails;
import com.lordato.models.consignment.ConsignmentData;
import com.lordato.models.customertags.CustomerTags;
import com.lordato.models.dashboard.DashboardResponse;
import com.lordato.models.driverAppSettings.DriverAppSettingsBody;
import com.lordato.models.fleetdetailmanager.AssignAgentResponse;
import com.lordato.models.hub.HubData;
import com.lordato.models.merchantDetails.AllMerchants;
import com.lordato.models.notification.NotificationsData;
import com.lordato.models.parcel.ParcelData;
import com.lordato.models.parcel.addtasktocosingnment.ParcelTaskData;
import com.lordato.models.taskLimits.TaskLimits;
import com.lordato.models.taskProfile.TaskProfile;
import com.lordato.models.taskdetails.TaskDetails;
import com.lordato.models.userdata.UserData;
import com.lordato.models.userdata.UserExtrasResponse.UserExtraResponse;
import com.lordato.models.vendorSignUpAddon.VendorSignupAddOnModel;
import com.lordato.utility.placeapi.PlaceAutocompleteResponse;
import com.lordato.utility.placeapi.PlaceDetailsResponse;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;

public interface ApiInterface {

    /**
     * A path with a leading slash is resolved against the root of the base URL's host, dropping
     * any path the base URL has. Each map entry becomes one form field, and Retrofit throws
     * IllegalArgumentException for a null key or value in a field map.
     */
    @FormUrlEncoded
    @POST("/fleet/activateOnDemandAddOn")
    Call<BaseResponse> activateOnDemandAddOn(@FieldMap Map<String, String> map);

    /**
     * Shares the UserData result type with managerLogin and registerManagerToServer, so all three
     * login and registration results are parsed by one model.
     */
    @FormUrlEncoded
    @POST("/manager_login_via_access_token")
    Call<UserData> accessTokenLogin(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/manager/activate_vendor_signup")
    Call<BaseResponse> activateVendorSignup(@FieldMap Map<String, String> map);

    /**
     * Object values in a field map are turned into text by the converter's string conversion,
     * toString() by default, so a nested object is sent as that text.
     */
    @FormUrlEncoded
    @POST("/consignment/add_consignment")
    Call<UserData> addConsignment(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("/consignment/add_consignment_tasks")
    Call<ParcelTaskData> addConsignmentTask(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/customer/add_customer")
    Call<BaseResponse> addCustomer(@FieldMap Map<String, String> map);

    /**
     * Each map entry becomes one part named by its key; a key made by MultipartParams.addFile also
     * carries a filename, so that part is sent as a file upload.
     */
    @Multipart
    @POST("/add_fleet_manager")
    Call<BaseResponse> addFleetManager(@PartMap Map<String, RequestBody> map);

    @FormUrlEncoded
    @POST("/assign_fleet_to_related_task_manager")
    Call<BaseResponse> assignAgentToRelatedTask(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/assign_fleet_to_task_manager")
    Call<BaseResponse> assignFleetToTask(@FieldMap Map<String, String> map);

    @POST("/manager/merchant/assign_merchant_to_task")
    @FormUrlEncoded
    Call<BaseResponse>  assignMerchantToTask(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/block_unblock_fleet_account_manager")
    Call<BaseResponse> blockAgent(@FieldMap Map<String, String> map);

    @POST("/manager/merchant/block_merchant")
    @FormUrlEncoded
    Call<BaseModel> blockMerchant(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/customer/block_unblock_vendor")
    Call<BaseResponse> blockUnblockVendor(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/change_fleet_availability_via_manager")
    Call<BaseResponse> changeFleetAvailabilityManager(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/change_password")
    Call<ChangePasswordModel> changePassword(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/fleet/changeUserAddon")
    Call<BaseResponse> changeUserAddon(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/check_email_exists_manager")
    Call<BaseResponse> checkEmailAlreadyExists(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/check_skip_card_in_region_manager")
    Call<BaseModel> checkSkipCardInRegionManager(@FieldMap Map<String, String> map);

    @POST("/manager/configure_distance_round_off_addon")
    @FormUrlEncoded
    Call<BaseResponse> configureDistanceRoundOff(@FieldMap Map<String, String> map);

    /**
     * Same path and parameter type as createMultipleTasksManager; the two differ only in name, so
     * a change to that endpoint affects both.
     */
    @FormUrlEncoded
    @POST("/create_multiple_tasks_manager")
    Call<UserData> createDuplicateTask(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("/create_multiple_tasks_manager")
    Call<UserData> createMultipleTasksManager(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("/create_recurring_tasks_manager")
    Call<UserData> createRecurringTasksManager(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/delete_fleet_account_manager")
    Call<BaseResponse> deleteAgent(@FieldMap Map<String, String> map);

    @POST("/consignment/edit_consignment")
    @FormUrlEncoded
    Call<BaseResponse> deleteConsignment(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/customer/delete_customer")
    Call<BaseResponse> deleteCustomer(@FieldMap Map<String, String> map);

    @POST("/manager/merchant/delete")
    @FormUrlEncoded
    Call<BaseModel> deleteMerchant(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/delete_job_manager")
    Call<BaseResponse> deleteTask(@FieldMap Map<String, String> map);

    /**
     * A ResponseBody result skips the converter, so the bytes reach the caller unparsed; the body
     * holds an open stream that the caller must read fully or close.
     */
    @FormUrlEncoded
    @POST("/download_bulk_import_sample_manager")
    Call<ResponseBody> downloadTaskCsvSmapleFile(@FieldMap Map<String, String> map);

    @Multipart
    @POST("/edit_fleet_manager")
    Call<BaseResponse> editAgent(@PartMap Map<String, RequestBody> map);

    @FormUrlEncoded
    @POST("/customer/edit")
    Call<BaseResponse> editCustomer(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/manager/merchant/edit_merchant")
    Call<BaseModel> editMerchant(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/edit_profile")
    Call<UserData> editProfile(@FieldMap Map<String, String> map);

    @Multipart
    @POST("/edit_settings")
    Call<UserData> editSettings(@PartMap Map<String, RequestBody> map);

    @FormUrlEncoded
    @POST("/customer/edit_signup_vendor")
    Call<BaseResponse> editSignupVendor(@FieldMap Map<String, String> map);

    /**
     * Takes Object values like addConsignment, each sent as its string conversion.
     */
    @FormUrlEncoded
    @POST("/edit_job_via_manager")
    Call<BaseResponse> editTask(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("/manager/enable_disable_customer_teams")
    Call<BaseResponse> enableDisableCustomerTeams(@FieldMap Map<String, String> map);

    /**
     * This path has no leading slash, so Retrofit appends it to the base URL's full path rather
     * than the host root; Retrofit requires that base URL to end in "/".
     */
    @FormUrlEncoded
    @POST("export_customers")
    Call<UserExtraResponse> exportCustomer(@FieldMap Map<String, String> map);

    /**
     * Returns the raw export body, which must be read or closed like downloadTaskCsvSmapleFile's.
     */
    @FormUrlEncoded
    @POST("/export_task_manager")
    Call<ResponseBody> exportTaskManager(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/customer/fetch_vendor_allowed_form")
    Call<AllowedForm> fetchVendorAllowedForm(@FieldMap Map<String, String> map);

    /**
     * Relative path, resolved under the base URL's path like exportCustomer.
     */
    @FormUrlEncoded
    @POST("find_customer_with_name_manager")
    Call<CustomerList> findCustomerWithName(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/forgot_password_manager")
    Call<BaseResponse> forgetPasswordManager(@FieldMap Map<String, String> map);

    /**
     * Query map entries are appended to the URL, and null keys or values are rejected as in field
     * maps. Only the scheme and host of the creating Retrofit instance's base URL are used with
     * this absolute path.
     */
    @GET("/maps/api/place/autocomplete/json")
    Call<PlaceAutocompleteResponse> getAddressFromGooglePlaceApi(@QueryMap Map<String, String> query);

    /**
     * Parses into the same PlaceAutocompleteResponse as the Google variant, so both sources' JSON
     * must fit that one model.
     */
    @GET("/search")
    Call<PlaceAutocompleteResponse> getAddressFromJunglePlaceApi(@QueryMap Map<String, String> query);

    @FormUrlEncoded
    @POST("/get_agent_details")
    Call<AgentDetails> getAgentDetails(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/consignment/get_all_consignment")
    Call<ConsignmentData> getAllConsignment(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/get_all_fleet_details_manager")
    Call<AssignAgentResponse> getAllFleetDetails(@FieldMap Map<String, String> map);

    @POST("/hubs/get_all_hubs")
    @FormUrlEncoded
    Call<HubData> getAllHubs(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/get_available_fleets_manager")
    Call<SearchFleetResponse> getAvailableFleets(@FieldMap Map<String, String> map);

    @GET("/requestCountryCodeGeoIP2")
    Call<BaseModel> getCountryCode();

    @FormUrlEncoded
    @POST("/customer/view_customers_with_pagination")
    Call<CustomerList> getCustomerList(@FieldMap Map<String, String> map);

    @POST("/customer/get_customer_tags")
    @FormUrlEncoded
    Call<CustomerTags> getCustomerTags(@FieldMap Map<String, String> map);

    /**
     * Declares HashMap rather than Map, matching what MultipartParams.getMap returns; a value
     * typed only as Map would not compile here.
     */
    @POST("/upload_reference_images_manager")
    @Multipart
    Call<ReferenceImages> getImageUrl(@PartMap HashMap<String, RequestBody> requestBodyMap);

    @GET("/search_reverse")
    Call<BaseModel> getJungleMapsSearchReverse(@QueryMap Map<String, String> query);

    /**
     * Same endpoint as getAllHubs.
     */
    @POST("/hubs/get_all_hubs")
    @FormUrlEncoded
    Call<HubData> getManagerHubs(@FieldMap Map<String, String> map);

    @GET("/manager/merchant/get_merchant_data")
    Call<MerchantData> getMerchantData(@QueryMap Map<String, String> query);

    @FormUrlEncoded
    @POST("/manager/merchant/get_merchant")
    Call<MerchantDataList> getMerchantDetails(@FieldMap Map<String, String> map);

    @GET("/manager/merchant/view_merchant_with_pagination_filter")
    Call<AllMerchants> getMerchantDetailsWithPagination(@QueryMap Map<String, String> query);

    @FormUrlEncoded
    @POST("/get_all_notifications")
    Call<NotificationsData> getNotifications(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/parcel/get_parcel_list")
    Call<ParcelData> getParcelList(@FieldMap Map<String, String> map);

    @GET("/geocode")
    Call<PlaceDetailsResponse> getPlaceDetailsFromPlaceID(@QueryMap Map<String, String> query);

    @FormUrlEncoded
    @POST("/parcel/scanParcel")
    Call<ParcelTaskData> getScanParcel(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/get_task_details")
    Call<TaskDetails> getTaskDetails(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/fleet/getTaskLimits")
    Call<TaskLimits> getTaskLimits(@Field("access_token") String token);

    @FormUrlEncoded
    @POST("/get_task_view_and_fleet_details_manager")
    Call<DashboardResponse> getTaskViewWithFleetDetails(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/manager/get_all_layout_template_names")
    Call<TemplateDataResponse> getTemplatesName(@FieldMap Map<String, String> map);

    /**
     * The JSON payload under "data" lands in UserExtraResponse.data, beside the inherited status
     * and message.
     */
    @FormUrlEncoded
    @POST("/manager/get_user_extras")
    Call<UserExtraResponse> getUserExtras(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/customer/get_form_settings_by_user")
    Call<FormUserSettings> getUserFormSettings(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/get_user_layout_fields_manager")
    Call<UserLayoutFieldResponse> getUserLayoutFields(@FieldMap Map<String, String> map);

    /**
     * Relative path like exportCustomer, and form-encoded rather than multipart, so only text
     * fields from the map are sent.
     */
    @FormUrlEncoded
    @POST("import_customers_csv")
    Call<UserExtraResponse> importCustomerCsv(@FieldMap Map<String, String> map);

    /**
     * Multipart, so a file added with MultipartParams.addFile travels as a file part here.
     */
    @Multipart
    @POST("/import_task_csv_manager")
    Call<BaseResponse> importTaskCsvManager(@PartMap Map<String, RequestBody> map);

    /**
     * Form fields usually come from RequestParams, whose add method never puts a null value into
     * the map.
     */
    @FormUrlEncoded
    @POST("/manager_login")
    Call<UserData> managerLogin(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/manager_logout")
    Call<BaseResponse> managerLogout(@FieldMap Map<String, String> map);

    /**
     * GET with a query map; the map's values appear in the URL rather than a body.
     */
    @GET("/manager/merchant/report")
    Call<MerchantReport> previewData(@QueryMap Map<String, String> query);

    @FormUrlEncoded
    @POST("/add_credit_card_manager")
    Call<BaseResponse> registerCardToServer(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/manager_register")
    Call<UserData> registerManagerToServer(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/consignment/remove_consignment_tasks")
    Call<BaseResponse> removeConsignmentTask(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/resend_email_sms_manager")
    Call<BaseResponse> resendAgentCredentials(@FieldMap Map<String, String> map);

    @POST("/fleet/activateFleetSignup")
    Call<BaseResponse> setAgentSignUp(@Body SetAgentSignUpBody body);

    @FormUrlEncoded
    @POST("/fleet/setCustomerLimit")
    Call<BaseResponse> setCustomerLimit(@FieldMap Map<String, String> map);

    /**
     * Serializes the same body type to the same path as updateTaskDelay.
     */
    @POST("/manager/set_driver_app_settings")
    Call<BaseResponse> setDriverAppSettings(@Body DriverAppSettingsBody driverAppSettingsBody);

    @POST("/fleet/setTaskLimits")
    Call<BaseResponse> setTaskLimits(@Body SetTaskLimitsBody body);

    /**
     * Sends the model as a converter-serialized body, not as form fields.
     */
    @POST("/manager/set_tracking_link")
    Call<BaseResponse> setTrackingLinkText(@Body TrackingLinkTextModel trackingLinkTextModel);

    @FormUrlEncoded
    @POST("/manager/merchant/sign_up")
    Call<BaseModel> signupMerchant(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/manager/update_action")
    Call<BaseResponse> updateActionManager(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/update_user_consent_manager")
    Call<BaseResponse> updateManagerConsent(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/update_notification_settings")
    Call<BaseResponse> updateNotificationSettings(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/customer/update_signup_vendor_status")
    Call<BaseResponse> updateSignupVendorStatus(@FieldMap Map<String, String> map);

    /**
     * Same endpoint as setDriverAppSettings; only the fields of DriverAppSettingsBody are sent.
     */
    @POST("/manager/set_driver_app_settings")
    Call<BaseResponse> updateTaskDelay(@Body DriverAppSettingsBody driverAppSettings);

    @FormUrlEncoded
    @POST("/update_job_via_manager")
    Call<BaseResponse> updateTaskStatus(@FieldMap Map<String, String> map);

    /**
     * Body-based like setTaskLimits; the converter decides the wire format of UpdateWorkFlow.
     */
    @POST("/manager/update_workflow")
    Call<BaseResponse> updateWorkflow(@Body UpdateWorkFlow updateWorkFlow);

    /**
     * Part keys from MultipartParams become the part names, and each document file keeps its
     * filename through the key.
     */
    @POST("/manager/merchant/upload_merchant_docs")
    @Multipart
    Call<BaseModel> uploadMerchantDocs(@PartMap Map<String, RequestBody> map);

    @FormUrlEncoded
    @POST("/manager/view_vendor_sign_up_addon")
    Call<VendorSignupAddOnModel> vendorSignupAddon(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/customer/view_customer_profile")
    Call<CustomerDetailsResponse> viewCustomerProfile(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/customer/view_signup_vendor")
    Call<EditCustomer> viewSignupVendor(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/view_task_profile_manager")
    Call<TaskProfile> viewTaskProfile(@FieldMap Map<String, String> map);

    /**
     * Returns the same TaskProfile type as viewTaskProfile, so a barcode lookup and an ID lookup
     * are parsed by one model.
     */
    @FormUrlEncoded
    @POST("/manager/get_job_information_via_barcode")
    Call<TaskProfile> viewTaskViaBarcode(@FieldMap Map<String, String> map);

}
