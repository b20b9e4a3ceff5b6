/*
 * Measures an AspectRatioImageView that holds a 200x100 drawable under different measure specs and
 * compares the result with hand-worked sizes. The first test covers each fitMode value set through
 * XML attributes, with and without padding. The second nests the view below an ancestor whose id
 * is named by parentId and checks that widthRatio caps the width the view may take.
 */
package com.mivorio.dev232445.app401607;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.GradientDrawable;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilder;

@RunWith(RobolectricTestRunner.class)
public class AspectRatioImageViewTest {

    /** A view with a 200x100 drawable, built from the given XML attribute pairs (attr id, value). */
    private static AspectRatioImageView view(Object... attrs) {
        // Builds an AttributeSet as XML inflation would, so the view reads fitMode, parentId and
        // widthRatio through its normal constructor.
        AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        // Arguments come in pairs, so an odd count would fail at attrs[i + 1].
        for (int i = 0; i < attrs.length; i += 2) {
            builder.addAttribute((Integer) attrs[i], (String) attrs[i + 1]);
        }
        AspectRatioImageView view = new AspectRatioImageView(RuntimeEnvironment.getApplication(), builder.build());
        // A GradientDrawable with an explicit size reports 200x100 as its intrinsic size, giving
        // the 2:1 ratio behind every expected value.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setSize(200, 100);
        view.setImageDrawable(drawable);
        return view;
    }

    private static void assertMeasures(AspectRatioImageView view, int wSpec, int hSpec, int width, int height) {
        view.measure(wSpec, hSpec);
        // Width and height are compared as one string, so a failure message shows both dimensions.
        assertEquals(width + "x" + height, view.getMeasuredWidth() + "x" + view.getMeasuredHeight());
    }

    private static int exactly(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    private static int atMost(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
    }

    @Test
    public void measuresByFitModeFromXml() {
        // Fit width: height follows the width (300 * 100 / 200).
        assertMeasures(view(R.attr.fitMode, "fitWidth"), exactly(300), atMost(1000), 300, 150);
        // Padding is taken off the container and added back: (300 - 20) / 2 + 20.
        AspectRatioImageView padded = view(R.attr.fitMode, "fitWidth");
        padded.setPadding(10, 10, 10, 10);
        assertMeasures(padded, exactly(300), atMost(1000), 300, 160);
        // Fit height: width follows the height (200 * 50 / 100).
        assertMeasures(view(R.attr.fitMode, "fitHeight"), atMost(1000), exactly(50), 100, 50);
        // Both: the smaller scale wins (min(300/200, 300/100) = 1.5).
        assertMeasures(view(R.attr.fitMode, "fitWidth|fitHeight"), atMost(300), atMost(300), 300, 150);
        // With exact specs of 400x300 the scale is min(400/200, 300/100) = 2, giving 400x200, so
        // the view ends up shorter than the EXACTLY height it was offered.
        assertMeasures(view(R.attr.fitMode, "fitWidth|fitHeight"), exactly(400), exactly(300), 400, 200);
        // No fit mode: the specs pass through.
        assertMeasures(view(), exactly(300), exactly(300), 300, 300);
    }

    @Test
    public void ancestorLimitsTheContainerByRatio() {
        AspectRatioImageView view = view(R.attr.fitMode, "fitWidth|fitHeight",
                R.attr.parentId, "@id/photo", R.attr.widthRatio, "0.5");
        FrameLayout ancestor = new FrameLayout(RuntimeEnvironment.getApplication());
        ancestor.setId(R.id.photo);
        // These layout params supply the 1000 px that widthRatio is applied to; the middle
        // FrameLayout shows that the ancestor does not have to be the direct parent.
        ancestor.setLayoutParams(new ViewGroup.LayoutParams(1000, 1000));
        FrameLayout middle = new FrameLayout(RuntimeEnvironment.getApplication());
        ancestor.addView(middle);
        middle.addView(view);
        // Width limited to 1000 * 0.5 = 500, so the scale is min(500/200, 1000/100) = 2.5.
        assertMeasures(view, exactly(800), exactly(1000), 500, 250);
    }
}
