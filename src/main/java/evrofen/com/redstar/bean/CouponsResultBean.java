/*
 * Serializable holder for one coupon result. Besides the coupon's terms, it carries a code and a
 * code URL. toString prints the fields except point and use_range_type.
 */
package evrofen.com.redstar.bean;

import java.io.Serializable;

public class CouponsResultBean implements Serializable
{
    public String id;
    public String title;
    public String start_date;
    public String end_date;
    public String amount;
    public String type;
    public String use_range;
    public String use_limit;
    public String discount;
    /**
     * Starts as an empty string rather than null.
     */
    public String use_range_type = "";
    public String code;
    public String code_url;
    public String note;
    public String point;

    @Override
    public String toString() {
        return "CouponsResultBean{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", start_date='" + start_date + '\'' +
                ", end_date='" + end_date + '\'' +
                ", amount='" + amount + '\'' +
                ", type='" + type + '\'' +
                ", use_range='" + use_range + '\'' +
                ", use_limit='" + use_limit + '\'' +
                ", discount='" + discount + '\'' +
                ", code='" + code + '\'' +
                ", code_url='" + code_url + '\'' +
                ", note='" + note + '\'' +
                '}';
    }
}
