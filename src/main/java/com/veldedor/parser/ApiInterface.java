/*
 * Declares the backend endpoints for Retrofit, which generates the implementation from the
 * annotations; each method returns a Call for the caller to execute or enqueue. Every endpoint is
 * a POST to a path relative to the Retrofit instance's base URL, so the same interface serves the
 * second backend when built by a different client. Most methods take one ready-made RequestBody.
 * Three are multipart, getCountries sends no body, and get_deg_deg_orders_on_provider takes a
 * typed object that the registered converter serializes. A few return a raw JsonObject instead of
 * a response class.
 */
package com.veldedor.parser;

import com.google.gson.JsonObject;
import com.veldedor.response.BankDetailResponse;
import com.veldedor.response.CardResponse;
import com.veldedor.response.CityListResponse;
import com.veldedor.response.CountryListResponse;
import com.veldedor.response.DegDegOrdersRequest;
import com.veldedor.response.DocumentResponse;
import com.veldedor.response.DocumentStatusResponse;
import com.veldedor.response.OrderListResponse;
import com.veldedor.response.OrderPaymentResponse;
import com.veldedor.response.OrderSummaryResponse;
import com.veldedor.response.OtpResponse;
import com.veldedor.response.PaymentGatewayWalletResponse;
import com.veldedor.response.PaymentResponse;
import com.veldedor.response.ProfileResponse;
import com.veldedor.response.ProviderStatusResponse;
import com.veldedor.response.RequestDetailResponse;
import com.veldedor.response.RequestHistoryResponse;
import com.veldedor.response.RequestListResponse;
import com.veldedor.response.RequestStatusResponse;
import com.veldedor.response.SettingsResponse;
import com.veldedor.response.VehicleAddResponse;
import com.veldedor.response.VehicleListResponse;
import com.veldedor.response.VehicleResponse;
import com.veldedor.response.WalletBalanceResponse;
import com.veldedor.response.WalletHistoryResponse;
import com.veldedor.response.WalletTransactionResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/**
 * Every backend call of the app. JSON bodies are built with ApiClient.createJsonBody or
 * createGsonBody; uploads are multipart, the image part left out (null) when there is no image.
 */
public interface ApiInterface {

    // Account

    @POST("api/provider/login")
    Call<VehicleResponse> login(@Body RequestBody body);

    /**
     * Retrofit turns each map key into a part name and the RequestBody into its content; a null
     * key or value in the map makes Retrofit throw.
     */
    @Multipart
    @POST("api/provider/register")
    Call<VehicleResponse> register(@Part MultipartBody.Part image, @PartMap Map<String, RequestBody> fields);

    /**
     * ProviderStatusResponse is the shared response type for calls whose reply carries no payload
     * the app needs beyond a status.
     */
    @POST("api/provider/logout")
    Call<ProviderStatusResponse> logOut(@Body RequestBody body);

    @POST("api/provider/forgot_password")
    Call<ProviderStatusResponse> forgotPassword(@Body RequestBody body);

    /**
     * The reply is a raw JsonObject, so callers read its keys by hand and a changed key fails only
     * at runtime.
     */
    @POST("api/provider/verify_otp")
    Call<JsonObject> verify_otp(@Body RequestBody body);

    /**
     * Multipart with text fields only; there is no file part here.
     */
    @Multipart
    @POST("api/provider/new_password")
    Call<ProviderStatusResponse> new_password(@PartMap Map<String, RequestBody> fields);

    @POST("api/provider/otp_verification")
    Call<OtpResponse> getOtpVerify(@Body RequestBody body);

    @POST("api/provider/get_country_list")
    Call<CountryListResponse> getCountries();

    @POST("api/provider/get_city_list")
    Call<CityListResponse> getCities(@Body RequestBody body);

    @POST("api/provider/check_referral")
    Call<ProviderStatusResponse> getCheckReferral(@Body RequestBody body);

    /** Called on the second backend, through SecondaryApiClient. */
    @POST("api/provider/get_dhaweeye_provider_info")
    Call<ProfileResponse> getDhaweeyeProviderInfo(@Body RequestBody body);

    @POST("api/provider/get_setting_detail")
    Call<SettingsResponse> getAppSettingDetail(@Body RequestBody body);

    // Home and deliveries

    @POST("api/provider/change_status")
    Call<ProviderStatusResponse> changeProviderOnlineStatus(@Body RequestBody body);

    @POST("api/provider/get_request_count")
    Call<ProviderStatusResponse> getRequestCount(@Body RequestBody body);

    @POST("api/provider/get_new_requests")
    Call<RequestListResponse> getNewOrder(@Body RequestBody body);

    @POST("api/provider/get_active_requests")
    Call<RequestListResponse> getActiveOrders(@Body RequestBody body);

    /**
     * Setting and reading a delivery's status share RequestStatusResponse, so both replies are
     * parsed the same way.
     */
    @POST("api/provider/set_request_status")
    Call<RequestStatusResponse> setRequestStatus(@Body RequestBody body);

    @POST("api/provider/get_request_status")
    Call<RequestStatusResponse> getRequestStatus(@Body RequestBody body);

    @POST("api/provider/reject_or_cancel_request")
    Call<ProviderStatusResponse> rejectOrCancelDelivery(@Body RequestBody body);

    /**
     * Completing a delivery returns payment details rather than a plain status.
     */
    @POST("api/provider/complete_request")
    Call<OrderPaymentResponse> completeOrder(@Body RequestBody body);

    /**
     * The body is a DegDegOrdersRequest serialized by the converter, unlike the other calls, whose
     * JSON the callers build themselves.
     */
    @POST("api/provider/get_deg_deg_orders")
    Call<OrderListResponse> get_deg_deg_orders_on_provider(@Body DegDegOrdersRequest body);

    /**
     * Both deg-deg order calls here return a raw JsonObject, so callers read the reply's keys by
     * hand.
     */
    @POST("api/provider/deg_deg_order_request")
    Call<JsonObject> deg_deg_order_request(@Body RequestBody body);

    @POST("api/provider/update_deg_deg_order_status")
    Call<JsonObject> update_deg_deg_order_status(@Body RequestBody body);

    @POST("api/provider/update_location")
    Call<ProviderStatusResponse> updateProviderLocation(@Body RequestBody body);

    // History and earnings

    @POST("api/provider/request_history")
    Call<RequestHistoryResponse> getOrdersHistory(@Body RequestBody body);

    @POST("api/provider/order_history_detail")
    Call<RequestDetailResponse> getOrderHistoryDetail(@Body RequestBody body);

    /**
     * The daily and weekly earnings share OrderSummaryResponse; callers pick the part that fits
     * the period they asked for.
     */
    @POST("api/provider/daily_earning")
    Call<OrderSummaryResponse> getDailyEarning(@Body RequestBody body);

    @POST("api/provider/weekly_earning")
    Call<OrderSummaryResponse> getWeeklyEarning(@Body RequestBody body);

    // Payments and wallet

    @POST("api/provider/get_payment_gateway")
    Call<PaymentGatewayWalletResponse> getPaymentGateway(@Body RequestBody body);

    @POST("api/provider/get_card_list")
    Call<CardResponse> getAllCreditCards(@Body RequestBody body);

    /**
     * Adding and selecting a card both return a CardResponse, the same type as the card list.
     */
    @POST("api/provider/add_card")
    Call<CardResponse> getAddCreditCard(@Body RequestBody body);

    @POST("api/provider/select_card")
    Call<CardResponse> selectCreditCard(@Body RequestBody body);

    @POST("api/provider/delete_card")
    Call<ProviderStatusResponse> deleteCreditCard(@Body RequestBody body);

    /**
     * Returns a WalletBalanceResponse instead of the plain status most wallet calls use.
     */
    @POST("api/provider/add_wallet_amount")
    Call<WalletBalanceResponse> getAddWalletAmount(@Body RequestBody body);

    @POST("api/provider/get_wallet_history")
    Call<WalletHistoryResponse> getWalletHistory(@Body RequestBody body);

    @POST("api/provider/get_wallet_request_list")
    Call<WalletTransactionResponse> getWalletTransaction(@Body RequestBody body);

    @POST("api/provider/create_wallet_request")
    Call<ProviderStatusResponse> createWithdrawalRequest(@Body RequestBody body);

    @POST("api/provider/cancel_wallet_request")
    Call<ProviderStatusResponse> cancelWithdrawalRequest(@Body RequestBody body);

    // Bank details

    @POST("api/provider/get_bank_detail")
    Call<BankDetailResponse> getBankDetail(@Body RequestBody body);

    @POST("api/provider/add_bank_detail")
    Call<BankDetailResponse> addBankDetail(@Body RequestBody body);

    @POST("api/provider/select_bank_detail")
    Call<ProviderStatusResponse> selectBankDetail(@Body RequestBody body);

    /**
     * Deleting a bank detail returns a BankDetailResponse, while deleteCreditCard returns only a
     * status.
     */
    @POST("api/provider/delete_bank_detail")
    Call<BankDetailResponse> deleteBankDetail(@Body RequestBody body);

    // Vehicles and documents

    @POST("api/provider/get_vehicle_list")
    Call<VehicleListResponse> getVehicleList(@Body RequestBody body);

    @POST("api/provider/select_vehicle")
    Call<ProviderStatusResponse> selectVehicle(@Body RequestBody body);

    /**
     * Adding and updating a vehicle share VehicleAddResponse; the endpoint path, not the body
     * type, tells them apart.
     */
    @POST("api/provider/add_vehicle")
    Call<VehicleAddResponse> addVehicle(@Body RequestBody body);

    @POST("api/provider/update_vehicle")
    Call<VehicleAddResponse> updateVehicle(@Body RequestBody body);

    @POST("api/provider/get_document_list")
    Call<DocumentResponse> getAllDocument(@Body RequestBody body);

    /**
     * The same multipart layout as register: one optional file part and a map of named text parts.
     */
    @Multipart
    @POST("api/provider/upload_document")
    Call<DocumentStatusResponse> uploadDocument(@Part MultipartBody.Part image, @PartMap Map<String, RequestBody> fields);

    // Order completion

    @POST("api/provider/get_invoice")
    Call<PaymentResponse> getInvoice(@Body RequestBody body);

    /**
     * The invoice is fetched with getInvoice and marked as shown through this separate call.
     */
    @POST("api/provider/show_invoice")
    Call<ProviderStatusResponse> setShowInvoice(@Body RequestBody body);

    @POST("api/provider/rating_to_user")
    Call<ProviderStatusResponse> setFeedbackUser(@Body RequestBody body);

    /**
     * Store and user ratings go to separate endpoints with the same status-only reply.
     */
    @POST("api/provider/rating_to_store")
    Call<ProviderStatusResponse> setFeedbackStore(@Body RequestBody body);
}
