/*
 * One priced time span of a content item. The dates come as epoch milliseconds, and the price is
 * copied as an Integer with no unit conversion.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.util.Date;

/**
 * A price period of a content item.
 */
public class Period {
    private Date startDate;
    private Date endDate;
    private Integer price;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }
}
