/*
 * Gathers copies of the R layout and view ids that the custom notification views use into two
 * nested classes, so callers write Resources2.Layout2 and Resources2.Id instead of R. Each field
 * holds the value of the R entry with the same name.
 */
package com.valvavo.resources;

import com.valvavo.android.R;

/**
 * Layouts and view ids of the custom push notification views (carousel, product, gif).
 */
public class Resources2 {

    /**
     * Three layouts, one each for the carousel, product and gif views.
     */
    public static class Layout2 {
        /**
         * A renamed layout resource breaks compilation here until the field is changed to match.
         */
        public static final int carousel_notification_layout = R.layout.carousel_notification_layout;
        public static final int product_notification_layout = R.layout.product_notification_layout;
        public static final int gif_notification_layout = R.layout.gif_notification_layout;
    }

    /**
     * View ids inside those layouts. The left, center and right groups each have one image id, one
     * container id, and title, description and offer text ids.
     */
    public static class Id {
        public static final int tvContent = R.id.tvContent;
        public static final int ivAppIcon = R.id.ivAppIcon;
        public static final int ivImage = R.id.ivImage;
        public static final int ivImageLeft = R.id.ivImageLeft;
        public static final int ivImageCenter = R.id.ivImageCenter;
        public static final int ivImageRight = R.id.ivImageRight;
        public static final int ivArrowLeft = R.id.ivArrowLeft;
        public static final int ivArrowRight = R.id.ivArrowRight;
        public static final int llLeftItemLayout = R.id.llLeftItemLayout;
        public static final int llCenterItemLayout = R.id.llCenterItemLayout;
        public static final int llRightItemLayout = R.id.llRightItemLayout;
        public static final int tvLeftTitleText = R.id.tvLeftTitleText;
        public static final int tvLeftDescriptionText = R.id.tvLeftDescriptionText;
        public static final int tvLeftOfferText = R.id.tvLeftOfferText;
        public static final int tvCenterTitleText = R.id.tvCenterTitleText;
        public static final int tvCenterDescriptionText = R.id.tvCenterDescriptionText;
        public static final int tvCenterOfferText = R.id.tvCenterOfferText;
        public static final int tvRightTitleText = R.id.tvRightTitleText;
        public static final int tvRightDescriptionText = R.id.tvRightDescriptionText;
        public static final int tvRightOfferText = R.id.tvRightOfferText;
        /**
         * The ids from tvBrandName to tvDiscount sit in the same class as the carousel ids; each
         * still equals the R id of its own name.
         */
        public static final int tvBrandName = R.id.tvBrandName;
        public static final int tvStyleName = R.id.tvStyleName;
        public static final int btBuy = R.id.btBuy;
        public static final int tvPrice = R.id.tvPrice;
        public static final int tvDiscountedPrice = R.id.tvDiscountedPrice;
        public static final int tvDiscount = R.id.tvDiscount;
    }
}
