package com.mivorio.dev232445.app401607;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A scalable ImageView where the image can be scaled to fit width and/or height.
 * <p/>
 * The fit mode attribute is read as bit flags:
 * <ul>
 * <li>1 = Fit Width
 * <li>2 = Fit Height
 * </ul>
 * The available size may additionally be limited by a ratio of the dimensions of an
 * ancestor view referenced by its id.
 */
public class AspectRatioImageView extends ImageView {

    /**
     * Read once from the XML attributes in the constructor and never changed afterwards.
     */
    private final boolean fitWidth;
    private final boolean fitHeight;
    private final int parentId;
    private final double widthRatio;
    private final double heightRatio;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);

        // Fit mode 3 sets both flags.
        int fitMode = typedArray.getInt(R.styleable.AspectRatioImageView_fitMode, 0);

        // Bit 1 requests fit width, bit 2 requests fit height
        fitWidth = ((fitMode & 1) == 1);
        fitHeight = ((fitMode & 2) == 2);
        parentId = typedArray.getResourceId(R.styleable.AspectRatioImageView_parentId, View.NO_ID);
        // Ratios default to 1.0, and at 1:1 the ancestor limit in onMeasure is skipped.
        widthRatio = typedArray.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1.0f);
        heightRatio = typedArray.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1.0f);

        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int paddingHorizontal = getPaddingLeft() + getPaddingRight();
        int paddingVertical = getPaddingTop() + getPaddingBottom();
        // Container size excludes padding. Padding is added back whenever an exact spec is forced.
        double containerWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingHorizontal;
        double containerHeight = MeasureSpec.getSize(heightMeasureSpec) - paddingVertical;

        // With both ratios exactly 1.0 the ancestor is ignored even when an id is set.
        if (parentId != View.NO_ID && (widthRatio != 1.0 || heightRatio != 1.0)) {
            // We have a parent referenced by it's id and a ratio that is not 1:1
            // The reason is to provide a way for the view to set it's dimensions based on a ratio
            // of the parents dimensions.
            View parent = (View) getParent();
            // Walks up through ancestors until the id matches. If none matches, the container size
            // stays as it is.
            while (parent != null) {
                if (parent.getId() == parentId) {
                    // We've found the parent
                    ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
                    if (layoutParams != null) {
                        // The parent dimensions as calculated from the layout params
                        double pWidth;
                        // Only a positive value is an explicit pixel size. MATCH_PARENT and
                        // WRAP_CONTENT fall back to the measured size, which is 0 before the
                        // ancestor has been measured.
                        if (layoutParams.width > 0) {
                            // Child view's width defined so we can use it to calculate the size
                            pWidth = (layoutParams.width * widthRatio) - paddingHorizontal;
                        } else {
                            // Not a defined width so use the measured dimensions. This works when
                            // the container has been measured because all dimensions are resolved
                            // into a single number.
                            pWidth = (parent.getMeasuredWidth() * widthRatio) - paddingHorizontal;
                        }
                        double pHeight;
                        if (layoutParams.height > 0) {
                            // Child view's height defined so we can use it to calculate the size
                            pHeight = (layoutParams.height * heightRatio) - paddingVertical;
                        } else {
                            // Not a defined height so use the measured dimensions. This works when
                            // the container has been measured because all dimensions are resolved
                            // into a single number.
                            pHeight = (parent.getMeasuredHeight() * heightRatio) - paddingVertical;
                        }
                        // The ancestor limit can only shrink the container, and a non-positive
                        // limit is ignored. E.g. container 800, ancestor width 1000, ratio 0.5,
                        // padding 20: the width becomes 480.
                        containerHeight = (pHeight > 0) ? (containerHeight > pHeight ? pHeight : containerHeight) : containerHeight;
                        containerWidth = (pWidth > 0) ? (containerWidth > pWidth ? pWidth : containerWidth) : containerWidth;
                    }
                    break;
                }
                // We haven't found the parent yet
                parent = (View) parent.getParent();
            }
        }

        Drawable d = getDrawable();
        if (d != null) {
            // We have a drawable
            if (fitWidth && fitHeight) {
                // Want to fit both dimensions
                double drawableWidth = d.getIntrinsicWidth();
                double drawableHeight = d.getIntrinsicHeight();
                // Drawables without an intrinsic size report -1, so those fall back to the
                // incoming specs.
                if (drawableWidth > 0 && drawableHeight > 0) {
                    // The height and width are > 0 so we have sensible values
                    double ratioWidth = Math.abs(containerWidth / drawableWidth);
                    // abs keeps the scale positive when padding is larger than the spec size.
                    double ratioHeight = Math.abs(containerHeight / drawableHeight);
                    // The smaller scale makes the image fit both ways. E.g. container 400x300 and
                    // drawable 200x100 give ratios 2 and 3, so scale 2 and a 400x200 result.
                    double scale = Math.min(ratioWidth, ratioHeight);
                    // Adding 0.5 before the int cast rounds to the nearest pixel instead of
                    // truncating.
                    int newWidth = (int) ((drawableWidth * scale) + 0.5);
                    int newHeight = (int) ((drawableHeight * scale) + 0.5);
                    // Force the view dimensions
                    super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth + paddingHorizontal, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(newHeight + paddingVertical, MeasureSpec.EXACTLY));
                } else {
                    // We have no size yet so measure using the parent specs
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else {
                if (fitWidth) {
                    // Fit-width is required
                    double drawableWidth = d.getIntrinsicWidth();
                    if (drawableWidth > 0) {
                        // Height follows the width ratio, e.g. container width 300 and drawable
                        // 150x100 give 200. The width spec passes through unchanged.
                        int scaledHeight = (int) ((containerWidth * d.getIntrinsicHeight() / drawableWidth) + 0.5);
                        // Force the view dimensions
                        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(scaledHeight + paddingVertical, MeasureSpec.EXACTLY));
                    } else {
                        // We have no size yet so measure using the parent specs
                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    }
                } else if (fitHeight) {
                    // Fit-height is required
                    double drawableHeight = d.getIntrinsicHeight();
                    if (drawableHeight > 0) {
                        // Width follows the height ratio, and the height spec passes through
                        // unchanged.
                        int scaledWidth = (int) ((d.getIntrinsicWidth() * containerHeight / drawableHeight) + 0.5);
                        // Force the container height
                        super.onMeasure(MeasureSpec.makeMeasureSpec(scaledWidth + paddingHorizontal, MeasureSpec.EXACTLY),
                                heightMeasureSpec);
                    } else {
                        // We have no size yet so measure using the parent specs
                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    }
                } else {
                    // No fit mode set
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        } else {
            // No drawable
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
