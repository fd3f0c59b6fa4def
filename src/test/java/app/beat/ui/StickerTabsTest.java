/*
 * Binds a StickerAdapter's holders by hand, with no RecyclerView, against a ViewPager of three
 * blank pages showing page 1. The holder bound to the pager's current page must show its selected
 * icon. Clicking another holder must turn the pager to that holder's position and mark that
 * holder.
 */
package app.beat.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalsanex.video.maker.sticker2.model.ListSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import app.ui.Prefs;

/** The sticker picker's category tabs: the pager's page is marked, and a tap turns the pager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StickerTabsTest {

    @Test
    public void theCurrentPageIsMarkedAndATapTurnsThePager() {
        Context context = RuntimeEnvironment.getApplication();
        Prefs.init(context);
        ViewPager pager = new ViewPager(context);
        // Three pages, one per sticker category. Each page is a bare View that is also its own
        // key, as isViewFromObject expects.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
        });
        // Set before the adapter is built, so binding position 1 finds it current.
        pager.setCurrentItem(1);
        StickerAdapter adapter = new StickerAdapter(context, Arrays.asList(
                new ListSticker("hearts", "a.png"), new ListSticker("shapes", "b.png"),
                new ListSticker("xmas", "c.png")), pager);
        FrameLayout parent = new FrameLayout(context);

        // Two holders from the same parent and view type, bound below to positions 0 and 1.
        StickerAdapter.StickerHolder first = (StickerAdapter.StickerHolder) adapter.onCreateViewHolder(parent, 0);
        StickerAdapter.StickerHolder second = (StickerAdapter.StickerHolder) adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(first, 0);
        adapter.onBindViewHolder(second, 1);
        assertEquals(View.GONE, first.selectedIcon.getVisibility());
        assertEquals(View.VISIBLE, second.selectedIcon.getVisibility());
        assertEquals("hearts", first.nameText.getText().toString());

        // No rebind follows the click: the first holder's icon is checked as the click itself left
        // it.
        first.itemView.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, first.selectedIcon.getVisibility());
    }
}
