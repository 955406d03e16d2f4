package me.dm7.barcodescanner.zxing;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int borderAlpha = 2130903104;
        public static final int borderColor = 2130903105;
        public static final int borderLength = 2130903106;
        public static final int borderWidth = 2130903107;
        public static final int cornerRadius = 2130903189;
        public static final int finderOffset = 2130903231;
        public static final int laserColor = 2130903327;
        public static final int laserEnabled = 2130903328;
        public static final int maskColor = 2130903404;
        public static final int roundedCorner = 2130903449;
        public static final int shouldScaleToFill = 2130903470;
        public static final int squaredFinder = 2130903481;
    }

    public static final class color {
        private color() {}

        public static final int viewfinder_border = 2131034346;
        public static final int viewfinder_laser = 2131034347;
        public static final int viewfinder_mask = 2131034348;
    }

    public static final class integer {
        private integer() {}

        public static final int viewfinder_border_length = 2131296281;
        public static final int viewfinder_border_width = 2131296282;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] BarcodeScannerView = {
                2130903104,
                2130903105,
                2130903106,
                2130903107,
                2130903189,
                2130903231,
                2130903327,
                2130903328,
                2130903404,
                2130903449,
                2130903470,
                2130903481
        };
        public static final int BarcodeScannerView_borderAlpha = 0;
        public static final int BarcodeScannerView_borderColor = 1;
        public static final int BarcodeScannerView_borderLength = 2;
        public static final int BarcodeScannerView_borderWidth = 3;
        public static final int BarcodeScannerView_cornerRadius = 4;
        public static final int BarcodeScannerView_finderOffset = 5;
        public static final int BarcodeScannerView_laserColor = 6;
        public static final int BarcodeScannerView_laserEnabled = 7;
        public static final int BarcodeScannerView_maskColor = 8;
        public static final int BarcodeScannerView_roundedCorner = 9;
        public static final int BarcodeScannerView_shouldScaleToFill = 10;
        public static final int BarcodeScannerView_squaredFinder = 11;
    }
}
