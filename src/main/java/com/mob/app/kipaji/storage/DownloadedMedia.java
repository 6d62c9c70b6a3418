/*
 * Immutable Room row: the constructor sets every column once and the getters only read them back.
 * Room can build rows through this constructor because its parameter names match the fields.
 */
package com.mob.app.kipaji.storage;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A bought item kept for offline use. The id is the content's id, the media url the path of the
 * encrypted local file, and the subscription dates are "yyyy-MM-dd HH:mm:ss".
 */
@Entity(tableName = "downloaded_media")
public class DownloadedMedia {
    /**
     * Set by the caller, never generated, so there is at most one row per content id.
     */
    @PrimaryKey
    final int id;
    final String title;
    @ColumnInfo(name = "creator_name")
    final String creatorName;
    /**
     * Kept as text, as it arrives.
     */
    final String amount;
    @ColumnInfo(name = "media_url")
    final String mediaUrl;
    @ColumnInfo(name = "media_type")
    final String mediaType;
    @ColumnInfo(name = "banner_url")
    final String bannerUrl;
    final String description;
    @ColumnInfo(name = "subscription_start_date")
    final String subscriptionStartDate;
    /**
     * In the fixed "yyyy-MM-dd HH:mm:ss" layout, comparing two such strings character by character
     * gives the same order as comparing the times, since the largest unit comes first and every
     * field is zero-padded.
     */
    @ColumnInfo(name = "subscription_end_date")
    final String subscriptionEndDate;

    public DownloadedMedia(int id, String title, String creatorName, String amount, String mediaUrl,
                           String mediaType, String bannerUrl, String description,
                           String subscriptionStartDate, String subscriptionEndDate) {
        this.id = id;
        this.title = title;
        this.creatorName = creatorName;
        this.amount = amount;
        this.mediaUrl = mediaUrl;
        this.mediaType = mediaType;
        this.bannerUrl = bannerUrl;
        this.description = description;
        this.subscriptionStartDate = subscriptionStartDate;
        this.subscriptionEndDate = subscriptionEndDate;
    }

    public int getId() { return id; }

    public String getTitle() { return title; }

    public String getCreatorName() { return creatorName; }

    public String getAmount() { return amount; }

    public String getMediaUrl() { return mediaUrl; }

    public String getMediaType() { return mediaType; }

    public String getBannerUrl() { return bannerUrl; }

    public String getDescription() { return description; }

    public String getSubscriptionStartDate() { return subscriptionStartDate; }

    public String getSubscriptionEndDate() { return subscriptionEndDate; }
}
