package evrofen.com.redstar.bean;

import java.io.Serializable;

/**
 * The order part of a finished payment; status "2" means paid.
 */
public class OrderBean implements Serializable
{
    public String status;

    @Override
    public String toString() {
        return "OrderBean{" +
                "status='" + status + '\'' +
                '}';
    }
}
