/*
 * Serializable holder for a named place: its name, street address, and latitude and longitude kept
 * as strings, all printed by toString.
 */
package evrofen.com.redstar.bean;

import java.io.Serializable;

public class AddressBean implements Serializable
{
    public String name;
    public String address;
    public String lat;
    public String lng;

    @Override
    public String toString()
    {
        return "AddressBean{" +
                "name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", lat='" + lat + '\'' +
                ", lng='" + lng + '\'' +
                '}';
    }
}
