/*
 * Serializable holder for one payment record: codes, amount, points, cost, payment method and
 * status, all kept as raw strings.
 */
package evrofen.com.redstar.bean;

import java.io.Serializable;

public class PayBean implements Serializable
{
    public String id;
    public String code;
    public String exchnage_type;
    public String amount;
    public String point;
    public String cost;
    public String pay_way;
    public String pay_code;
    public String status;


    /**
     * Prints each of the nine fields as name='value'.
     */
    @Override
    public String toString() {
        return "PayBean{" +
                "id='" + id + '\'' +
                ", code='" + code + '\'' +
                ", exchnage_type='" + exchnage_type + '\'' +
                ", amount='" + amount + '\'' +
                ", point='" + point + '\'' +
                ", cost='" + cost + '\'' +
                ", pay_way='" + pay_way + '\'' +
                ", pay_code='" + pay_code + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
