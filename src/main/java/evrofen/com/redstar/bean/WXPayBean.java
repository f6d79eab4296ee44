package evrofen.com.redstar.bean;

/**
 * WeChat pay parameters of an order, as wxpay/prepay answers them.
 */
public class WXPayBean
{
    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    public String sign;
}
