package me.grantland.autofittextview;

public final class R {
    public static final class attr {
        /**
         * The minimum size to use for scaling text
         * 
         * @attr ref me.grantland.autofittextview.R.styleable#AutofitTextView_minTextSize
         */
        public static final int minTextSize=0x7f010059;
        /**
         * Specifies at which size intervals readjustments to the font should be made
         * 
         * @attr ref me.grantland.autofittextview.R.styleable#AutofitTextView_precision
         */
        public static final int precision=0x7f01005a;
        /**
         * Specifies if text should be resized to fit
         * 
         * @attr ref me.grantland.autofittextview.R.styleable#AutofitTextView_sizeToFit
         */
        public static final int sizeToFit=0x7f01005b;
    }
    public static final class styleable {
        /**
         * Attributes that can be used with a AutofitTextView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #AutofitTextView_minTextSize me.grantland.autofittextview:minTextSize}</code></td><td>The minimum size to use for scaling text</td></tr>
         * <tr><td><code>{@link #AutofitTextView_precision me.grantland.autofittextview:precision}</code></td><td>Specifies at which size intervals readjustments to the font should be made</td></tr>
         * <tr><td><code>{@link #AutofitTextView_sizeToFit me.grantland.autofittextview:sizeToFit}</code></td><td>Specifies if text should be resized to fit</td></tr>
         * </table>
         * @see #AutofitTextView_minTextSize
         * @see #AutofitTextView_precision
         * @see #AutofitTextView_sizeToFit
         */
        public static final int[] AutofitTextView={
            0x7f010059, 0x7f01005a, 0x7f01005b
        };
        /**
         * <p>This symbol is the offset where the {@link me.grantland.autofittextview.R.attr#minTextSize}
         * attribute's value can be found in the {@link #AutofitTextView} array.
         *
         * @attr ref me.grantland.autofittextview.R.styleable#AutofitTextView_minTextSize
         * @see me.grantland.autofittextview.R.attr#minTextSize
         */
        public static final int AutofitTextView_minTextSize=0;
        /**
         * <p>This symbol is the offset where the {@link me.grantland.autofittextview.R.attr#precision}
         * attribute's value can be found in the {@link #AutofitTextView} array.
         *
         * @attr ref me.grantland.autofittextview.R.styleable#AutofitTextView_precision
         * @see me.grantland.autofittextview.R.attr#precision
         */
        public static final int AutofitTextView_precision=1;
        /**
         * <p>This symbol is the offset where the {@link me.grantland.autofittextview.R.attr#sizeToFit}
         * attribute's value can be found in the {@link #AutofitTextView} array.
         *
         * @attr ref me.grantland.autofittextview.R.styleable#AutofitTextView_sizeToFit
         * @see me.grantland.autofittextview.R.attr#sizeToFit
         */
        public static final int AutofitTextView_sizeToFit=2;
    }
}
