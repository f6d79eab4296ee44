/*
 * Plain holder for one advert entry: id, type, gain settings, detail URL, points, cover image and
 * title, all kept as raw strings with no parsing or checks.
 */
package evrofen.com.redstar.bean;

/**
 * Unlike the coupon beans, this class does not implement Serializable, so Java serialization of an
 * instance fails.
 */
public class AdvertListBean
{
    public String id;
    public String type;
    public String gain_type;
    public String gain_time;
    public String detail_url;
    public String point;
    public String cover_img;
    public String title;

    @Override
    public String toString()
    {
        return "AdvertListBean{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", gain_type='" + gain_type + '\'' +
                ", gain_time='" + gain_time + '\'' +
                ", detail_url='" + detail_url + '\'' +
                ", point='" + point + '\'' +
                ", cover_img='" + cover_img + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
