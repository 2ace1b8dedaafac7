/*
 * Holds a provider's job statistics parsed by Gson: counts of received, accepted, rejected,
 * not-answered, completed and cancelled jobs, the matching ratios, and total online and active job
 * time. The ratios arrive under their own keys rather than being computed from the counts here, so
 * no getter divides and a zero count cannot cause a division error.
 */
package com.veldedor.model;

import com.google.gson.annotations.SerializedName;

public class ProviderStatistics {
    @SerializedName("rejection_ratio")
    private double rejectionRatio;
    @SerializedName("completed_ratio")
    private double completedRatio;
    /**
     * Int counts are parsed strictly by Gson: a fractional JSON number such as 2.5 raises a
     * JsonSyntaxException instead of being truncated.
     */
    @SerializedName("rejected")
    private int rejectedCount;
    @SerializedName("cancellation_ratio")
    private double cancellationRatio;
    /**
     * Held as long; the unit is whatever the server sends and is not converted here.
     */
    @SerializedName("total_active_job_time")
    private long totalActiveJobTime;
    @SerializedName("accepted")
    private int acceptedCount;
    @SerializedName("received")
    private int receivedCount;
    @SerializedName("completed")
    private int completedCount;
    @SerializedName("not_answered")
    private int notAnsweredCount;
    @SerializedName("total_online_time")
    private long totalOnlineTime;
    @SerializedName("cancelled")
    private int cancelledCount;
    @SerializedName("acception_ratio")
    private double acceptionRatio;

    public double getRejectionRatio() {
        return rejectionRatio;
    }

    public double getCompletedRatio() {
        return completedRatio;
    }

    public int getRejectedCount() {
        return rejectedCount;
    }

    public double getCancellationRatio() {
        return cancellationRatio;
    }

    public long getTotalActiveJobTime() {
        return totalActiveJobTime;
    }

    public int getAcceptedCount() {
        return acceptedCount;
    }

    public int getReceivedCount() {
        return receivedCount;
    }

    public int getCompletedCount() {
        return completedCount;
    }

    public int getNotAnsweredCount() {
        return notAnsweredCount;
    }

    public long getTotalOnlineTime() {
        return totalOnlineTime;
    }

    public int getCancelledCount() {
        return cancelledCount;
    }

    public double getAcceptionRatio() {
        return acceptionRatio;
    }
}
