package evrofen.com.redstar.application;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import evrofen.com.redstar.bean.MallListBean;
import evrofen.com.redstar.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the signed-in user, the preferences, the chosen city and the malls. The user saved by
 * sign-in is read back from the preferences at start.
 */
public class MyApplication extends Application {
	public static UserBean bean;
	public static SharedPreferences sf;
	public static boolean first;
	public static String cityId = "2";
	public static String cityName = "上海";
	public static Typeface font;
	public static List<MallListBean> mallList;

	@Override
	public void onCreate() {
		super.onCreate();
		sf = getSharedPreferences("redstar", MODE_PRIVATE);
		first = sf.getBoolean("first", false);
		bean = new UserBean();
		bean.token = sf.getString("token", "");
		bean.mobile = sf.getString("mobile", "");
		bean.point = sf.getString("point", "0");
		bean.sign = sf.getString("sign", "0");
		font = Typeface.createFromAsset(getAssets(), "fonts/redstar.ttf");
	}

	/**
	 * The malls of the city, or all of them for null; an empty list before they are loaded.
	 */
	public static List<MallListBean> getMallList(String cityId) {
		List<MallListBean> list = new ArrayList<MallListBean>();
		if (mallList != null) {
			for (MallListBean mall : mallList) {
				if (cityId == null || cityId.equals(mall.city_id)) {
					list.add(mall);
				}
			}
		}
		return list;
	}

	public static void saveUser() {
		sf.edit().putString("token", bean.token).putString("point", bean.point)
				.putString("mobile", bean.mobile).putString("sign", bean.sign).commit();
	}
}
