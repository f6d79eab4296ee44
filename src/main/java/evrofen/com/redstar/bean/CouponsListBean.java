/*
 * Serializable holder for one coupon row in a list. Dates, amounts and prices stay as raw strings;
 * only the remaining count is an int. toString prints each field except type_limit.
 */
package evrofen.com.redstar.bean;

import java.io.Serializable;

public class CouponsListBean implements Serializable
{
    public String id;
    public String title;
    public String start_date;
    public String end_date;
    public String amount;
    /**
     * An int here, while CouponsBean keeps remaind as a string.
     */
    public int remaind;
    public String point;
    public String price;
    public String type;
    public String use_limit;
    public String use_range;
    public String discount;
    /**
     * Starts as an empty string rather than null.
     */
    public String use_range_type = "";
    public String type_limit;

    @Override
    public String toString() {
        return "CouponsBean{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", start_date='" + start_date + '\'' +
                ", end_date='" + end_date + '\'' +
                ", amount='" + amount + '\'' +
                ", remaind='" + remaind + '\'' +
                ", point='" + point + '\'' +
                ", price='" + price + '\'' +
                ", type='" + type + '\'' +
                ", use_limit='" + use_limit + '\'' +
                ", use_range='" + use_range + '\'' +
                ", discount='" + discount + '\'' +
                ", use_range_type='" + use_range_type + '\'' +
                '}';
    }
}
