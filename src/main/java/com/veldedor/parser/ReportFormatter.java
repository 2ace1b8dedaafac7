/*
 * Turns raw Retrofit responses and billing models into label and value rows for the delivery app's
 * screens, and sets the vehicle map marker icon. One eagerly created singleton holds shared date
 * and price formatters plus a Context and SessionManager that init must supply before any method
 * that reads resources, preferences or shows dialogs. The response handlers first run
 * checkResponse, then either copy the payload into SessionManager or AppRepository, or return the
 * payload's list. The builders return nested lists of TextPair, StringTriple or StringQuad rows
 * whose amounts all go through the two-decimal priceFormat. The vehicle pin URL stored by
 * handleProviderDetail is the one showVehiclePin later downloads and caches in AppRepository.
 */
package com.veldedor.parser;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.appcompat.content.res.AppCompatResources;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.veldedor.model.City;
import com.veldedor.model.Country;
import com.veldedor.model.OrderBill;
import com.veldedor.model.ProviderEarnings;
import com.veldedor.model.ProviderProfile;
import com.veldedor.model.ProviderStatistics;
import com.veldedor.model.RequestList;
import com.veldedor.model.StringQuad;
import com.veldedor.model.StringTriple;
import com.veldedor.model.TextPair;
import com.veldedor.model.WeeklyDates;
import com.veldedor.data.repository.AppRepository;
import com.veldedor.response.CityListResponse;
import com.veldedor.response.CountryListResponse;
import com.veldedor.response.OrderSummaryResponse;
import com.veldedor.response.RequestListResponse;
import com.veldedor.response.SettingsResponse;
import com.veldedor.response.VehicleResponse;
import com.veldedor.logging.DialogUtils;
import com.veldedor.logging.Logger;
import com.veldedor.logging.SessionManager;
import com.faras.deliveryman.R;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Singleton with a private constructor, so every caller shares the same formatters, Context and
 * SessionManager reference set by init.
 */
public class ReportFormatter {
    /**
     * Created when the class loads, so getInstance never returns null, but context and prefs stay
     * null until init runs.
     */
    private static ReportFormatter instance = new ReportFormatter();
    /**
     * Parses and prints timestamps such as 2024-01-05T09:30:00.000Z; the constructor pins it to
     * UTC, while the other formats use the device's default time zone.
     */
    public SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            Locale.US);
    /**
     * Target of every setter call in handleProviderDetail and handleSettingDetail; assigned only
     * in init.
     */
    private SessionManager prefs;
    /**
     * Used for string resources and error dialogs; any method reading it before init would fail on
     * a null reference.
     */
    private Context context;
    public SimpleDateFormat dayFormat;
    public SimpleDateFormat timeFormat;
    public SimpleDateFormat dayOfMonthFormat;
    public SimpleDateFormat monthYearFormat;
    public SimpleDateFormat timeAmPmFormat;
    public SimpleDateFormat dateTimeFormat;
    public SimpleDateFormat usDateFormat;
    public SimpleDateFormat shortDateFormat;
    public SimpleDateFormat weekdayFormat;
    public SimpleDateFormat dateTimeAmPmFormat;
    /**
     * Shared by all amount and ratio text, so changing its pattern changes every price, surge
     * factor and percentage shown.
     */
    public DecimalFormat priceFormat;

    /**
     * Every format is built with Locale.US, so digits and month or weekday names do not change
     * with the device language.
     */
    private ReportFormatter() {
        // Needed because the pattern ends in a literal Z: without UTC, a server time would be read
        // in local time and shifted.
        isoDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        dayOfMonthFormat = new SimpleDateFormat("d", Locale.US);
        monthYearFormat = new SimpleDateFormat("MMM yyyy", Locale.US);
        timeAmPmFormat = new SimpleDateFormat("h:mm a", Locale.US);
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        usDateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        shortDateFormat = new SimpleDateFormat("dd MMM yy", Locale.US);
        weekdayFormat = new SimpleDateFormat("EEE, dd MMMM", Locale.US);
        dateTimeAmPmFormat = new SimpleDateFormat("yyyy-MM-dd h:mm a", Locale.US);


        // US symbols force a dot as decimal separator, so 3.456 is rendered as 3.46 and not 3,46
        // on devices with other locales.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        priceFormat = new DecimalFormat("0.00", symbols);
    }

    /**
     * TextPair with the label in first and the value in second, used for stats rows and for the
     * weekly day rows.
     */
    private TextPair createInfoItem(String key, String value) {
        TextPair pair = new TextPair();
        pair.setFirst(key);
        pair.setSecond(value);
        return pair;
    }

    /**
     * Builds a StringTriple whose first is the section header, second is the row label, and third
     * is the sign or symbol plus the two-decimal amount, for example "+" and 12.5 give "+12.50".
     */
    private StringTriple createLineItem(String type, String name, String symbol, double amount) {
        StringTriple lineItem = new StringTriple();
        lineItem.setSecond(name);
        lineItem.setFirst(type);
        lineItem.setThird(symbol + instance.priceFormat.format(amount));
        return lineItem;
    }

    /**
     * Builds one fare row: first is the label, second is the rate text from formatPriceLabel,
     * third is the currency symbol plus the total, and fourth carries the comment, which
     * buildFareBreakdown uses for the section title of the earnings group.
     */
    private StringQuad createFareItem(String name, double totalAmount, String currencySymbol,
                                      double firstValue, String firstSymbol, double secondValue,
                                      String secondSymbol, String comment) {
        StringQuad lineItem = new StringQuad();
        lineItem.setThird(currencySymbol + priceFormat.format(totalAmount));
        lineItem.setSecond(formatPriceLabel(firstSymbol, firstValue, secondValue, secondSymbol));
        lineItem.setFirst(name);
        lineItem.setFourth(comment);
        return lineItem;
    }

    /**
     * Returns the one eagerly created instance; callers still need init before methods that use
     * context or prefs.
     */
    public static ReportFormatter getInstance() {
        return instance;
    }

    /**
     * Builds rate text as symbol, then the price if above zero, then "/" and the measure when a
     * measure is given, with the quantity placed before the measure only if above 1.
     */
    private String formatPriceLabel(String symbol, Double price, Double quantity, String measure) {
        StringBuilder sb = new StringBuilder();
        // The symbol is always written, so a zero price with an empty measure yields just the
        // symbol, as in the tax row where the symbol is the percent text.
        sb.append(symbol);
        // Add value
        if (price > 0.0) {
            sb.append(priceFormat.format(price));
        }
        // Add measure if not empty
        if (!TextUtils.isEmpty(measure)) {
            sb.append("/");
            // A quantity of exactly 1 is omitted to read as a unit rate: "$", 2.5, 1, "km" gives
            // "$2.50/km", while a quantity of 3 gives "$2.50/3.00km".
            if (quantity > 1.0) {
                sb.append(priceFormat.format(quantity));
            }
            sb.append(measure);
        }
        return sb.toString();
    }

    /**
     * Returns two groups for a bill: the first holds only charge rows whose total is positive, the
     * second always holds cash, paid order and profit rows, each with the other-earning title as
     * comment.
     */
    public ArrayList<ArrayList<StringQuad>> buildFareBreakdown(OrderBill bill) {
        // The currency symbol prefixes both the totals and the rate text of rows that show a
        // per-unit price.
        final String currencySymbol = AppRepository.getInstance().getCurrency();
        String distanceUnit;
        // The unit string comes from resources, so the base and distance rows read per mile or per
        // km to match the bill.
        if (bill.isDistanceUnitMile()) {
            distanceUnit = context.getResources().getString(R.string.unit_mile);
        } else {
            distanceUnit = context.getResources().getString(R.string.unit_km);
        }

        ArrayList<ArrayList<StringQuad>> result = new ArrayList<ArrayList<StringQuad>>();
        // Build detailed price list
        ArrayList<StringQuad> items = new ArrayList<>();
        // Each row is added only when its total is above zero, so a bill with no time charge gets
        // no time row at all.
        if (bill.getTotalBasePrice() > 0.0) {
            String label = context.getResources().getString(R.string.text_base_price);
            Double basePrice = bill.getBasePrice();
            Double basePriceDistance = bill.getBasePriceDistance();
            // The rate shows base price over base distance, for example base price 5 and distance
            // 2 give "$5.00/2.00km".
            items.add(createFareItem(label, bill.getTotalBasePrice(), currencySymbol, basePrice,
                    currencySymbol, basePriceDistance, distanceUnit, ""));
        }
        // Distance row passes quantity 0, so its rate reads as a plain per-unit price such as
        // "$1.20/km".
        if (bill.getDistancePrice() > 0.0) {
            String label = context.getResources().getString(R.string.text_distance_price);
            items.add(createFareItem(label, bill.getDistancePrice(), currencySymbol,
                    bill.getPricePerUnitDistance(), currencySymbol, 0D, distanceUnit, ""));
        }
        // time price section
        if (bill.getTotalTimePrice() > 0.0) {
            String label = context.getResources().getString(R.string.text_time_price);
            items.add(createFareItem(label, bill.getTotalTimePrice(), currencySymbol,
                    bill.getPricePerUnitTime(), currencySymbol, 0D,
                    context.getResources().getString(R.string.unit_mins), ""));
        }

        if (bill.getTotalServicePrice() > 0.0) {
            String label = context.getResources().getString(R.string.text_service_price);
            // Empty symbol, zero price and empty measure give an empty rate text, so only the
            // total is shown for this row.
            items.add(createFareItem(label, bill.getTotalServicePrice(), currencySymbol, 0D, "", 0D,
                    "", ""));
        }

        // tax section
        if (bill.getTotalAdminTaxPrice() > 0.0) {
            String label = context.getResources().getString(R.string.text_service_tax);
            // The tax percentage is passed as the symbol with a zero price, so the rate text is
            // just that value plus "%".
            items.add(createFareItem(label, bill.getTotalAdminTaxPrice(), currencySymbol,
                    0D, bill.getServiceTax() + "%", 0D, "", ""));
        }

        // surge section
        if (bill.getTotalSurgePrice() > 0.0) {
            String label = context.getResources().getString(R.string.text_surge_price);
            // Surge uses "x" as symbol, so a surge factor of 1.5 renders as "x1.50" beside the
            // surge total.
            items.add(createFareItem(label, bill.getTotalSurgePrice(), currencySymbol,
                    bill.getSurgeCharges(), "x", 0D, "", ""));
        }

        // Order payment details
        if (bill.getTotalDeliveryPrice() > 0.0) {
            String label = context.getResources().getString(R.string.text_total_service_cost);
            items.add(createFareItem(label, bill.getTotalDeliveryPrice(), currencySymbol, 0D,
                    "", 0D, "", ""));
        }

        if (bill.getTotalOrderPrice() > 0.0) {
            String label = context.getResources().getString(R.string.text_total_item_cost);
            // The symbol here is the item count followed by the items label, and with a zero price
            // nothing else is appended.
            items.add(createFareItem(label, bill.getTotalOrderPrice(), currencySymbol, 0D,
                    bill.getTotalItemCount() + " " + context.getResources().getString(R.string.text_items), 0D, "",
                    ""));
        }
        // The charge group is added even when empty, so the result always has exactly two groups
        // in the same order.
        result.add(items);
        // Build other earning
        ArrayList<StringQuad> itemList = new ArrayList<>();
        // This title is passed as the comment of each earnings row, which is the only place fourth
        // is set to a non-empty value.
        String otherEarning = context.getResources().getString(R.string.text_other_earning);
        String cashLabel = context.getResources().getString(R.string.text_cash_amount);
        // Unlike the charge rows, these three rows are added without a positive-total check, so
        // zero amounts still appear.
        itemList.add(createFareItem(cashLabel, bill.getProviderHaveCashPayment(), currencySymbol, 0D, "",
                0D, "", otherEarning));

        String paidOrderPayment = context.getResources().getString(R.string.text_paid_order_amount);
        itemList.add(createFareItem(paidOrderPayment, bill.getProviderPaidOrderPayment(), currencySymbol, 0D, "",
                0D, "", otherEarning));

        String profit = context.getResources().getString(R.string.text_profit);
        itemList.add(createFareItem(profit, bill.getTotalProviderIncome(), currencySymbol, 0D, "",
                0D, "", otherEarning));

        result.add(itemList);

        return result;
    }

    /**
     * Must run before any other use of the instance: it stores the Context for resources and
     * dialogs and obtains the SessionManager used by the handlers.
     */
    public void init(Context context) {
        this.prefs = SessionManager.getInstance(context);
        this.context = context;
    }

    /**
     * Chooses the marker icon from three sources: an already cached downloaded pin, a fresh
     * download of the pin URL, or the bundled driver_car drawable when no URL is set.
     */
    public void showVehiclePin(final Context con, final Marker marker) {
        Bitmap bitmap;
        // The pin URL is stored by handleProviderDetail; when empty, the default drawable is used.
        if (!TextUtils.isEmpty(AppRepository.getInstance().getVehiclePin())) {
            // No cached bitmap yet, so the pin is fetched and the icon is set later from the
            // listener instead of below.
            if (AppRepository.getInstance().getVehiclePinBitmap() == null) {

                // submit starts an asynchronous load at the vehicle pin dimension size and its
                // returned future is not kept, so the result only reaches the marker through the
                // listener callbacks.
                Glide.with(con)
                        .asBitmap().load(AppRepository.getInstance().getVehiclePin())
                        .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.driver_car)
                        .listener(new RequestListener<Bitmap>() {

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target,
                                                       boolean isFirstResource) {
                                // On failure the marker falls back to the bundled drawable, so it
                                // never keeps a blank icon after a failed download.
                                Logger.logError(getClass().getSimpleName(), e);
                                Logger.log("VEHICLE_PIN", "Download failed");
                                if (marker != null) {
                                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(DialogUtils.drawableToBitmap(
                                            AppCompatResources.getDrawable(con, R.drawable.driver_car))));
                                }
                                // Returning true tells Glide the failure is handled, so it does
                                // not pass it on to the target.
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap bitmap, Object model,
                                                           Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                if (marker != null) {
                                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                                    // The bitmap is cached only when a marker was given, and later
                                    // calls reuse it through the else branch below without
                                    // downloading again.
                                    AppRepository.getInstance().setVehiclePinBitmap(bitmap);
                                }
                                Logger.log("VEHICLE_PIN", "Download Successfully");
                                return true;
                            }
                        }).dontAnimate()
                        .override(con.getResources().getDimensionPixelSize(R.dimen.vehicle_pin_width),
                                con.getResources()
                                        .getDimensionPixelSize(R.dimen.vehicle_pin_height))
                        .submit(con.getResources().getDimensionPixelSize(R.dimen.vehicle_pin_width),
                                con.getResources().getDimensionPixelSize(R.dimen.vehicle_pin_height));

                // Logs the requested pixel size as width*height from the dimension resources.
                Logger.log("VEHICLE_PIN_SIZE", con.getResources()
                        .getDimensionPixelSize(R.dimen.vehicle_pin_width) + "*"
                        + con.getResources().getDimensionPixelSize(R.dimen.vehicle_pin_height));


                // Returns before the shared setIcon call because the download has not finished
                // yet.
                return;
            } else {
                // A null marker is skipped here and below, as setIcon would otherwise be called on
                // null.
                if (marker == null)
                    return;
                bitmap = AppRepository.getInstance().getVehiclePinBitmap();
            }
        } else {
            if (marker == null)
                return;
            bitmap = DialogUtils.drawableToBitmap(AppCompatResources.getDrawable(con, R.drawable.driver_car));
        }

        // Reached only with a cached or default bitmap and a non-null marker.
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));

    }

    /**
     * Appends three fare groups and twelve stats rows to the caller's lists and refills weekly;
     * response.body() is read without checkResponse, so the caller passes a successful response
     * with a body.
     */
    public void fillDriverStats(retrofit2.Response<OrderSummaryResponse> response,
                                ArrayList<ArrayList<StringTriple>> fares,
                                ArrayList<TextPair> stats,
                                List<Object> weekly,
                                boolean isTabWeekly) {

        // Read response
        ProviderEarnings item = response.body().getOrderTotal();
        // A missing totals object is replaced by an empty one so the line items below still get
        // built, with whatever defaults ProviderEarnings gives.
        if (item == null) {
            item = new ProviderEarnings();
        }
        // fares and stats are not cleared here, unlike weekly, so calling again with the same
        // lists adds rows after the existing ones.
        Resources resources = context.getResources();
        String headerTotal = resources.getString(R.string.text_service_earning);

        String totalPayment = resources.getString(R.string.text_provider_transactions);
        String sumTitle = resources.getString(R.string.text_payment);

        ArrayList<StringTriple> tripFare = new ArrayList<StringTriple>();
        tripFare.add(createLineItem(headerTotal, context.getResources()
                .getString(R.string.text_service_price), "", item.getTotalServicePrice()));
        // Only the tax row carries a "+" sign; the other rows pass an empty symbol and show just
        // the formatted amount, with no currency symbol.
        tripFare.add(createLineItem(headerTotal, context.getResources().getString(R.string.text_tax_price), "+", item
                .getTotalAdminTaxPrice()));
        tripFare.add(createLineItem(headerTotal, resources.getString(R.string.text_delivery_price),
                "", item.getTotalDeliveryPrice()));
        tripFare.add(createLineItem(headerTotal, resources.getString(R.string.text_admin_profit), "", item
                .getTotalAdminProfitOnDelivery()));
        tripFare.add(createLineItem(headerTotal, resources.getString(R.string.text_provider_profit),
                "", item.getTotalProviderProfit()));
        // Group order is fixed: service earnings, then transactions, then payment totals, and each
        // row's first field names its group.
        fares.add(tripFare);

        // Create other earning frame
        ArrayList<StringTriple> earningList = new ArrayList<StringTriple>();
        earningList.add(createLineItem(totalPayment,
                resources.getString(R.string.text_paid_order_amount), "",
                item.getProviderPaidOrderPayment()));
        earningList.add(createLineItem(totalPayment,
                resources.getString(R.string.text_cash_amount), "",
                item.getProviderHaveCashPayment()));
        earningList.add(createLineItem(totalPayment,
                resources.getString(R.string.text_cash_on_hand), "",
                item.getTotalProviderHaveCashPaymentOnHand()));
        earningList.add(createLineItem(totalPayment,
                resources.getString(R.string.text_deduct_from_wallet), "",
                item.getTotalDeductWalletIncome()));
        earningList.add(createLineItem(totalPayment,
                resources.getString(R.string.text_added_in_wallet), "",
                item.getTotalAddedWalletIncome()));

        fares.add(earningList);

        // The payment group lists total earning, the amount paid in wallet and the total
        // transferred amount.
        ArrayList<StringTriple> balanceList = new ArrayList<StringTriple>();
        balanceList.add(createLineItem(sumTitle, resources.getString(R.string.text_total_earning), "",
                item.getTotalEarning()));
        balanceList.add(createLineItem(sumTitle, resources.getString(R.string.text_paid_in_wallet), "",
                item.getTotalWalletIncomeSet()));
        balanceList.add(createLineItem(sumTitle, resources.getString(R.string.text_total_paid),
                "", item.getTotalTransferredAmount()));

        fares.add(balanceList);

        // Convert analytics to string format
        ProviderStatistics statItem;
        // The tab flag selects which analytics block feeds the stats rows and, further down,
        // whether weekly gets day totals or order payments.
        if (isTabWeekly) {
            statItem = response.body().getProviderAnalyticWeekly();
        } else {
            statItem = response.body().getProviderAnalyticDaily();
        }

        // Durations go through DialogUtils.formatDuration, while counts use String.valueOf.
        stats.add(createInfoItem(resources.getString(R.string.text_time_online),
                DialogUtils.formatDuration(statItem.getTotalOnlineTime())));

        stats.add(createInfoItem(resources.getString(R.string.text_job_time),
                DialogUtils.formatDuration(statItem.getTotalActiveJobTime())));

        stats.add(createInfoItem(resources.getString(R.string.text_total_order),
                String.valueOf(statItem.getReceivedCount())));

        stats.add(createInfoItem(resources.getString(R.string.text_not_answered),
                String.valueOf(statItem.getNotAnsweredCount())));


        stats.add(createInfoItem(resources.getString(R.string.text_accepted_order),
                String.valueOf(statItem.getAcceptedCount())));

        // Ratios use the price format plus a percent sign, for example 87.5 becomes "87.50%".
        stats.add(createInfoItem(resources.getString(R.string.text_accepted_ratio),
                priceFormat.format(statItem.getAcceptionRatio()) + "%"));

        stats.add(createInfoItem(resources.getString(R.string.text_completed_order),
                String.valueOf(statItem.getCompletedCount())));

        stats.add(createInfoItem(resources.getString(R.string.text_complete_ratio),
                priceFormat.format(statItem.getCompletedRatio()) + "%"));

        stats.add(createInfoItem(resources.getString(R.string.text_rejected_order),
                String.valueOf(statItem.getRejectedCount())));

        stats.add(createInfoItem(resources.getString(R.string.text_rejected_ratio),
                priceFormat.format(statItem.getRejectionRatio()) + "%"));

        stats.add(createInfoItem(resources.getString(R.string.text_canceled_order),
                String.valueOf(statItem.getCancelledCount())));

        stats.add(createInfoItem(resources.getString(R.string.text_canceled_ratio),
                priceFormat.format(statItem.getCancellationRatio()) + "%"));

        // Parse weekly payment details
        weekly.clear();
        // Weekly mode produces exactly seven TextPair rows pairing each date label with that day's
        // total.
        if (isTabWeekly) {
            // Missing day totals become an empty WeeklyDates, so each row still gets its date
            // label from the keys.
            WeeklyDates values = response.body().getOrderDayTotal();
            if (values == null) {
                values = new WeeklyDates();
            }
            WeeklyDates keys = response.body().getDate();
            weekly.add(createInfoItem(keys.getDate1Value(), values.getDate1Value()));
            weekly.add(createInfoItem(keys.getDate2Value(), values.getDate2Value()));
            weekly.add(createInfoItem(keys.getDate3Value(), values.getDate3Value()));
            weekly.add(createInfoItem(keys.getDate4Value(), values.getDate4Value()));
            weekly.add(createInfoItem(keys.getDate5Value(), values.getDate5Value()));
            weekly.add(createInfoItem(keys.getDate6Value(), values.getDate6Value()));
            weekly.add(createInfoItem(keys.getDate7Value(), values.getDate7Value()));
        } else {
            // Daily view lists the order payments
            if (response.body().getOrderPayments() != null) {
                // Daily mode puts the raw order payment objects in the list, which is why weekly
                // is typed List<Object>.
                weekly.addAll(response.body().getOrderPayments());
            }
        }
    }

    /**
     * Returns the API success flag; on success it copies the provider profile into SessionManager
     * and records the vehicle pin URL, and on API failure it shows the error code dialog.
     */
    public boolean handleProviderDetail(retrofit2.Response<VehicleResponse> response) {
        Logger.log("PROVIDER_DETAIL", ApiClient.toGsonString(response.body()));
        // On an HTTP error checkResponse has already shown the dialog and dismissed the progress.
        if (!checkResponse(response)) return false;
        // Dismiss request
        DialogUtils.dismissProgress();
        // The progress dialog is dismissed before success is read, so it closes on both API
        // success and API failure.
        boolean result = response.body().getSuccess();
        if (result) {
            ProviderProfile profile = response.body().getProvider();
            prefs.setProviderId(profile.getProviderId());
            prefs.setServerToken(profile.getServerToken());
            prefs.setFirstName(profile.getFirstName());
            prefs.setLastName(profile.getLastName());
            prefs.setAddress(profile.getAddress());
            prefs.setZipCode(profile.getZipcode());
            prefs.setPhoneNumber(profile.getPhone());
            prefs.setCountryPhoneCode(profile.getCountryPhoneCode());
            prefs.setEmail(profile.getEmail());
            prefs.setProfilePicture(profile.getImageUrl());
            prefs.setIsProviderOnline(profile.isOnline());
            prefs.setIsProviderActiveForJob(profile.isActiveForJob());
            prefs.setIsDocumentUploaded(profile.isDocumentUploaded());
            prefs.setIsApproved(profile.isApproved());
            prefs.setIsPhoneNumberVerified(profile.isPhoneNumberVerified());
            prefs.setIsEmailVerified(profile.isEmailVerified());
            prefs.setReferralCode(profile.getReferralCode());
            prefs.setWalletCurrencyCode(profile.getWalletCurrencyCode());
            // The wallet is stored as a float, so its double value is narrowed here.
            prefs.setWalletAmount((float) profile.getWallet());
            prefs.setCityId(profile.getCityId());
            prefs.setSelectedVehicleId(profile.getSelectedVehicleId());
            prefs.setIsVehicleDocumentUploaded(response.body().getVehicleDocumentUploaded());
            prefs.setProviderUniqueId(profile.getUniqueId());
            // Only the first social id is kept; a null or empty list stores an empty string.
            if (profile.getSocialIds() != null && !profile.getSocialIds().isEmpty()) {
                prefs.setSocialId(profile.getSocialIds().get(0));
            } else {
                prefs.setSocialId("");
            }

            prefs.setMaxPhoneNumberLength(response.body().getMaximumPhoneNumberLength());
            prefs.setMinPhoneNumberLength(response.body().getMinimumPhoneNumberLength());
            // The pin URL is stored only when non-empty, so a provider without one keeps whatever
            // value AppRepository already had.
            if (response.body().getVehicleDetail() != null
                    && !TextUtils.isEmpty(response.body().getVehicleDetail().getMapPinImageUrl())) {
                AppRepository.getInstance().setVehiclePin(response.body().getVehicleDetail().getMapPinImageUrl());
                Logger.log("VEHICLE_PIN_IMAGE_URL", response.body().getVehicleDetail().getMapPinImageUrl());
            } else {
                Logger.log("VEHICLE_PIN", "is Empty");
            }

        } else {
            DialogUtils.showErrorCode(response.body().getErrorCode(), context);
        }
        return result;
    }

    /**
     * Never returns null: an HTTP failure, API failure or missing list all give a new empty list.
     */
    public ArrayList<RequestList> parseOrderList(retrofit2.Response<RequestListResponse> response) {
        if (!checkResponse(response)) return new ArrayList<>();
        // Dismiss request
        DialogUtils.dismissProgress();
        if (response.body().getSuccess()) {
            // The list from the body is returned as is, so callers get the response's own list
            // object.
            ArrayList<RequestList> tripList = (ArrayList<RequestList>) response.body().getRequestList();
            if (tripList == null) {
                tripList = new ArrayList<>();
            }
            return tripList;
        }
        // Unlike the country and city parsers, an API failure here returns quietly with no error
        // dialog.
        return new ArrayList<>();
    }

    /**
     * Returns null on an HTTP failure, the country list on success, and an empty list after
     * showing the error code dialog on API failure or when the list is missing.
     */
    public ArrayList<Country> parseCountryList(retrofit2.Response<CountryListResponse> response) {
        if (checkResponse(response)) {
            // Dismiss request
            DialogUtils.dismissProgress();
            boolean result = response.body().getSuccess();
            CountryListResponse item = response.body();
            if (result) {
                // Read response into list
                ArrayList<Country> countries = (ArrayList<Country>) item.getCountries();
                if (countries == null) {
                    countries = new ArrayList<>();
                }
                return countries;
            } else {
                DialogUtils.showErrorCode(item.getErrorCode(), context);
            }
        } else {
            // Null lets callers tell an HTTP failure apart from an API failure, which falls
            // through to the empty list below.
            return null;
        }
        return new ArrayList<>();
    }

    /**
     * Same contract as parseCountryList: null on an HTTP failure, an empty list on an API failure
     * or a missing list.
     */
    public ArrayList<City> parseCityList(retrofit2.Response<CityListResponse> response) {
        if (checkResponse(response)) {
            // Dismiss request
            DialogUtils.dismissProgress();
            boolean result = response.body().getSuccess();
            CityListResponse item = response.body();
            if (result) {
                // Read response into list
                ArrayList<City> cities = (ArrayList<City>) item.getCities();
                // A missing city list on success becomes an empty list.
                if (cities == null) {
                    cities = new ArrayList<>();
                }
                return cities;
            } else {
                DialogUtils.showErrorCode(item.getErrorCode(), context);
            }
        } else {
            return null;
        }
        return new ArrayList<>();
    }

    /**
     * Returns true only when the API reports success, after copying the app settings into
     * SessionManager; any failure returns false.
     */
    public boolean handleSettingDetail(retrofit2.Response<SettingsResponse> response) {
        Logger.log("SETTING_DETAIL", ApiClient.toGsonString(response.body()));
        if (!checkResponse(response)) {
            return false;
        }
        // Reached only after a 2xx response, so the body is read directly here.
        if (response.body().getSuccess()) {
            prefs.setIsShowOptionalField(response.body().getShowOptionalField());
            prefs.setIsVerifyEmail(response.body().getVerifyEmail());
            prefs.setIsVerifyPhone(response.body().getVerifyPhone());
            prefs.setIsProfilePictureRequired(response.body().getProfilePictureRequired());
            prefs.setIsDocumentMandatory(response.body().getDocumentMandatory());
            prefs.setGoogleKey(response.body().getGoogleKey());
            prefs.setIsLoginByEmail(response.body().getLoginByEmail());
            prefs.setIsLoginByPhone(response.body().getLoginByPhone());
            prefs.setAdminContactEmail(response.body().getAdminContactEmail());
            prefs.setIsUseReferral(response.body().getUseReferral());
            prefs.setIsLoginBySocial(response.body().getLoginBySocial());
            prefs.setAdminContactPhone(response.body().getAdminContactPhoneNumber());
            prefs.setTermsAndConditionUrl(response.body().getTermsAndConditionUrl());
            prefs.setPrivacyPolicyUrl(response.body().getPrivacyPolicyUrl());
            return true;
        } else {
            // API failure shows the error code dialog before returning false.
            DialogUtils.showErrorCode(response.body().getErrorCode(), context);
            return false;
        }
    }

    /**
     * Shared first step of the handlers: returns true for a 2xx status; otherwise it shows the
     * HTTP error dialog with the status code, dismisses the progress dialog and returns false.
     */
    public boolean checkResponse(retrofit2.Response<?> response) {
        // On success no dialog is touched, so each caller decides when to dismiss the progress
        // dialog.
        if (response.isSuccessful()) {
            return true;
        } else {
            DialogUtils.showHttpError(response.code(), context);
            DialogUtils.dismissProgress();
            return false;
        }
    }

}
