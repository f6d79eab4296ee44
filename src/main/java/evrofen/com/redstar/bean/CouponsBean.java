/*
 * Serializable holder for the full details of one coupon: dates, prices, limits, a main shop and
 * any further shops. getLimit turns the three per-period purchase caps into display text. toString
 * prints every field except use_range_text.
 */
package evrofen.com.redstar.bean;

import java.io.Serializable;
import java.util.List;

public class CouponsBean implements Serializable
{
    public String id;
    public String title;
    /**
     * Dates are numeric here, while CouponsListBean and CouponsResultBean keep them as strings.
     */
    public long start_date;
    public long end_date;
    public String amount;
    public String remaind;
    public String used;
    public String point;
    public String type;
    public String type_limit;
    public String price;
    public String use_limit;
    public AddressBean main_shop;
    public String use_range;
    public String use_range_text;
    /**
     * Defaults to an empty string, so it is not null when nothing assigns it.
     */
    public String use_range_type = "";
    /**
     * Zero in limit_user, limit_day or limit_month means no cap for that period, as getLimit reads
     * it.
     */
    public int limit_user;
    public int limit_day;
    public int limit_month;
    public String discount;
    public String note;
    public String return_type;
    public String collection;//：是否已收藏
    public List<AddressBean> more_shop;

    public String getLimit()
    {
        // When all three caps are zero, the fixed no-limit text is returned and no lines are
        // built.
        if (limit_user==0&&limit_day==0&&limit_month==0)
            return "不限";

        String limit = "";
        // Each positive cap adds one line ending in a newline. limit_user comes first, so plain
        // assignment is enough there.
        if(limit_user>0)
            limit = "每人限购" + this.limit_user + "张\n";
        if(limit_day > 0)
            limit += "每日限购" + this.limit_day + "张\n";
        if(limit_month > 0)
            limit += "每月限购" + this.limit_month + "张\n";
        // Drops the trailing newline. For example, limit_user=2, limit_day=0 and limit_month=5
        // give two lines joined by a single newline, with no newline after the second.
        return limit.substring(0,limit.length()-1);
    }

    @Override
    public String toString()
    {
        return "CouponsBean{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", start_date=" + start_date +
                ", end_date=" + end_date +
                ", amount='" + amount + '\'' +
                ", remaind='" + remaind + '\'' +
                ", used='" + used + '\'' +
                ", point='" + point + '\'' +
                ", type='" + type + '\'' +
                ", type_limit='" + type_limit + '\'' +
                ", price='" + price + '\'' +
                ", use_limit='" + use_limit + '\'' +
                ", main_shop=" + main_shop +
                ", limit_user=" + limit_user +
                ", limit_day=" + limit_day +
                ", limit_month=" + limit_month +
                ", discount='" + discount + '\'' +
                ", use_range='" + use_range + '\'' +
                ", use_range_type='" + use_range_type + '\'' +
                ", note='" + note + '\'' +
                ", return_type='" + return_type + '\'' +
                ", collection='" + collection + '\'' +
                ", more_shop=" + more_shop +
                '}';
    }
}
