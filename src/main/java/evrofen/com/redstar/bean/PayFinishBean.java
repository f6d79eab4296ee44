/*
 * Pairs the coupon result with the order for a finished payment. toString delegates to each part's
 * own toString.
 */
package evrofen.com.redstar.bean;

public class PayFinishBean
{
    public CouponsResultBean coupon;
    public OrderBean order;

    @Override
    public String toString() {
        return "PayFinishBean{" +
                "coupon=" + coupon +
                ", order=" + order +
                '}';
    }
}
