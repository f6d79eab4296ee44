package evrofen.com.redstar.bean;

/**
 * The signed-in user, kept in MyApplication.bean and saved to preferences under these names.
 */
public class UserBean
{
    public String token;
    public String point;
    public String mobile;
    public String sign;
}
