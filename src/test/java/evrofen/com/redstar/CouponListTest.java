package evrofen.com.redstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import evrofen.com.redstar.application.MyApplication;

import org.junit.Test;

public class CouponListTest extends AppTest {

    @Test
    public void theListPagesUpAndReloadsDown() {
        View screen = launch().findViewById(android.R.id.content);
        ViewGroup pull = (ViewGroup) screen.findViewById(R.id.discount_lv);
        ListView list = list(screen, R.id.discount_lv);
        String rows = texts(list);
        assertTrue(rows, rows.contains("满减 | 全场通用 | 徐汇店沙发满200减20 | 20 | 元 | 满 | 200 | 使用 | 有效期"));
        assertTrue(rows, rows.contains("满折") && rows.contains("| 8.5 | 折 |") && rows.contains("(剩余30张)"));

        scroll(list, list.getCount() - 1);
        drag(pull, -300);
        waitFor(() -> list.getCount() == 12);

        MyApplication.bean.point = "1";
        scroll(list, 0);
        drag(pull, 300);
        waitFor(() -> list.getCount() == 10 && "500".equals(text(screen, R.id.discount_money)));

        scroll(list, list.getCount() - 1);
        drag(pull, -300);
        waitFor(() -> list.getCount() == 12);
        scroll(list, list.getCount() - 1);
        drag(pull, -300);
        waitFor(() -> pull.getChildAt(2).getVisibility() == View.GONE);
        // the empty page leaves only pull-down: pulling up asks for nothing more
        scroll(list, list.getCount() - 1);
        drag(pull, -300);
        assertEquals(View.GONE, pull.getChildAt(2).getVisibility());
        scroll(list, 0);
        drag(pull, 300);
        assertEquals(View.VISIBLE, pull.getChildAt(0).getVisibility());
    }

    static void scroll(ListView list, int row) {
        list.setSelection(row);
        idle(100);
    }
}
