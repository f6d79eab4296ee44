/*
 * Plain holder for one mall entry: id, city id, name, address and created value, all as strings.
 * toString prints each field.
 */
package evrofen.com.redstar.bean;

public class MallListBean
{
    public String id;
    public String city_id;
    public String name;
    public String address;
    public String created;

    @Override
    public String toString()
    {
        return "MallListBean{" +
                "id='" + id + '\'' +
                ", city_id='" + city_id + '\'' +
                ", name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", created='" + created + '\'' +
                '}';
    }
}
