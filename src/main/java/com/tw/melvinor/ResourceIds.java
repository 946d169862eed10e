/*
 * Groups fixed Android resource identifiers by kind (colors, view ids, styles, one drawable,
 * layouts and one styleable) as integer constants that other code can use to name resources.
 * Nothing here looks the values up. Each constant must therefore equal the id the packaged
 * resource really has, or a lookup will find a different resource or fail.
 */
package com.tw.melvinor;

public final class ResourceIds {
    public static final class Color {
        public static final int arc_in = 0x7f0c0007;
        public static final int bluegreen = 0x7f0c0012;
        public static final int grey = 0x7f0c0034;
        public static final int lightgreen = 0x7f0c0037;
        public static final int red = 0x7f0c004e;
        public static final int text_color = 0x7f0c005b;
        public static final int transparent2 = 0x7f0c0066;
        public static final int white = 0x7f0c0067;
        public static final int train_walk_textcolor = 0x7f0c0064;
        public static final int green = 0x7f0c0032;
        public static final int black = 0x7f0c0011;


    }

    public static final class Id {
        public static final int waitName = 0x7f0d0109;
        public static final int tv_getPic = 0x7f0d00fc;
        public static final int view1 = 0x7f0d010a;
        public static final int tv_cancel = 0x7f0d00fd;
        public static final int progressBar1 = 0x7f0d0108;
        public static final int tv_getCamera = 0x7f0d00fb;
    }

    public static final class Style {
        public static final int Translucents = 0x7f090131;
        public static final int Animation_Popup = 0x7f0900a0;
        public static final int translucent_dialog = 0x7f090183;
        public static final int Choose_Dialog = 0x7f0900d4;
        public static final int AnimBottom = 0x7f09009c;
    }

    public static final class Drawable {
        public static final int single_color = 0x7f0200b8;
    }

    public static final class Layout {
        public static final int dialog_wait = 0x7f040043;
        public static final int dialog_choose_pic = 0x7f040041;

    }

    public static final class Styleable {
        /**
         * Attribute ids for the CircleImageView styleable, in the order the index constants below
         * assume: border_width is read at index 0 and border_color at index 1 of a TypedArray
         * obtained with this array.
         */
        public static final int[] CircleImageView = {0x7f0100a5, 0x7f0100a6};
        public static final int CircleImageView_border_color = 1;
        public static final int CircleImageView_border_width = 0;
    }

}
