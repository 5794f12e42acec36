package com.lanrevo.nestletv;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startListsBundledChannelsAndAppFooters() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listChannel);

        assertEquals(1, list.getFooterViewsCount());
        assertEquals(3, list.getAdapter().getCount());
    }
}
