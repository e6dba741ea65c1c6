package com.renlarix.vast.player.model.vo;

import com.renlarix.vast.player.model.VastUtils;

/**
 * A VAST time value: either a time ("HH:MM:SS" or "HH:MM:SS.mmm") or a percentage ("n%").
 */
public class VastTime {
    private Long millis;
    private Integer percentage;

    private VastTime(Long millis, Integer percentage) {
        this.millis = millis;
        this.percentage = percentage;
    }

    /**
     * Null for a null value. A value ending in '%' is a percentage, any other a time.
     */
    public static VastTime create(String value) {
        if (value == null) {
            return null;
        }
        value = value.trim();
        if (value.endsWith("%")) {
            return new VastTime(null, Integer.valueOf(value.substring(0, value.length() - 1).trim()));
        }
        return new VastTime(VastUtils.formattedTimeToMillis(value), null);
    }

    public boolean isPercentage() {
        return percentage != null;
    }

    public Long getMillis() {
        return millis;
    }

    public Integer getPercentage() {
        return percentage;
    }

    @Override
    public String toString() {
        return isPercentage() ? percentage + "%" : VastUtils.millisToFormattedTime(millis);
    }
}
