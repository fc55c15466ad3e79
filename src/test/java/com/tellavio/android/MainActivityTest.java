package com.tellavio.android;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsEveryOwy() {
        new Database().addOwy(new Owy(0, "Fiets", "Jan Jansen", new GregorianCalendar(2017, 2, 5).getTime(), null, true));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        View row = list.getChildAt(0);
        TextView title = (TextView) row.findViewById(R.id.title);
        assertEquals("Fiets van Jan", title.getText().toString());
        assertEquals("5 Mar 2017", ((TextView) row.findViewById(R.id.date)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.owy_empty).getVisibility());
    }
}
